package talnenix.howto.diy.crafts.util.view.text;

import android.util.Patterns;

/**
 * Checks of the text users type in forms.
 */
public final class TextUtils {

	private TextUtils() {}

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean isValidEmail(CharSequence text) {
		return !isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/**
	 * An address such as "example.com" or "http://example.com/page".
	 */
	public static boolean isValidWebsite(CharSequence text) {
		return !isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
	}
}
