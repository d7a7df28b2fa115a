package talnenix.howto.diy.crafts.util.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Borderless loading spinner shown while a request runs. Back cancels it.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(new ProgressBar(context));
		setCancelable(true);
	}

	/**
	 * Creates the dialog and shows it at once. Title and message are not shown.
	 */
	public static Dialog show(Context context, CharSequence title, CharSequence message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.show();
		return dialog;
	}
}
