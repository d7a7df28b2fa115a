package talnenix.howto.diy.crafts.util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;

/**
 * Tells that a request failed and offers to try again. Retry closes the dialog and calls
 * {@link #onRetryPressed}; a new failure shows it again.
 */
public abstract class ErrorDialog extends Dialog {

	private final Button mRetryButton;

	public ErrorDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(context);
		message.setText(R.string.error_no_connection);
		layout.addView(message);

		mRetryButton = new Button(context);
		mRetryButton.setText(R.string.error_retry);
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onRetryPressed(ErrorDialog.this);
			}
		});
		layout.addView(mRetryButton);
		setContentView(layout);
	}

	public abstract void onRetryPressed(ErrorDialog dialog);

	/**
	 * Stops any animation running on the retry button.
	 */
	public void clearAnimation() {
		mRetryButton.clearAnimation();
	}
}
