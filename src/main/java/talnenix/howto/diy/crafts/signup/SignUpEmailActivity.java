package talnenix.howto.diy.crafts.signup;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.SignUpForm;
import talnenix.howto.diy.crafts.datamodel.SignUpResponse;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.text.TextUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Email sign-up form. Each field is validated as it is edited, and all fields are validated again
 * when the sign-up action is pressed.
 */
@ContentView(R.layout.activity_signup_email)
public class SignUpEmailActivity extends TalnenixToolbarActivity {
	
	private Dialog mLoadingDialog;

	@InjectView(R.id.input_layout_fullname)
	private TextInputLayout mFullnameInputLayout;

	@InjectView(R.id.input_layout_username)
	private TextInputLayout mUsernameInputLayout;

	@InjectView(R.id.input_layout_email)
	private TextInputLayout mEmailInputLayout;

	@InjectView(R.id.input_layout_password)
	private TextInputLayout mPasswordInputLayout;

	@InjectView(R.id.input_layout_password_confirmation)
	private TextInputLayout mPasswordConfirmationInputLayout;

	@InjectView(R.id.edit_fullname)
	private EditText mEditFullname;

	@InjectView(R.id.edit_username)
	private EditText mEditUsername;

	@InjectView(R.id.edit_email)
	private EditText mEditEmail;

	@InjectView(R.id.edit_password)
	private EditText mEditPassword;

	@InjectView(R.id.edit_password_confirmation)
	private EditText mEditConfirmPassword;

	@InjectView(R.id.textview_error)
	private TextView mErrorText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeToolbarWithTitle(getString(R.string.screen_title_signup));
		sendAnalyticsScreen(getString(R.string.analytics_signup_email));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.dropshadow).setVisibility(View.GONE);
		}

		initializeView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sign_up, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = false;
		if (item.getItemId() == R.id.action_sign_up) {
			onSignUpPressed();
			itemSelected = true;
		} else {
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;
	}

	/**
	 * Initialize view.
	 */
	private void initializeView() {
		// Each watcher revalidates only its own field after every edit, so errors appear and clear
		// while typing.
		mEditFullname.addTextChangedListener(new SignUpEmailTextwatcher(mEditFullname));
		mEditUsername.addTextChangedListener(new SignUpEmailTextwatcher(mEditUsername));
		mEditEmail.addTextChangedListener(new SignUpEmailTextwatcher(mEditEmail));
		mEditPassword.addTextChangedListener(new SignUpEmailTextwatcher(mEditPassword));
		mEditConfirmPassword.addTextChangedListener(new SignUpEmailTextwatcher(mEditConfirmPassword));
	}

	/**
	 * Sign up button pressed. If all fields are valid, show big progress dialog while the request
	 * is made with the required parameters.
	 */
	private void onSignUpPressed() {

		// The && short-circuits, so only the first invalid field shows a new error and takes
		// focus. Later fields keep whatever error state they already had.
		if (validateFullname() && validateUsername() && validateEmail()
				&& validatePassword() && validatePasswordConfirmation()) {

			// The username is normalized and written back, so the field shows exactly what is
			// sent. setText also fires the username watcher, which runs validateUsername again.
			String username = CurrentUserHelpers.transformUsername(mEditUsername.getText().toString());

			mEditUsername.setText(username);

			// The dialog is kept in a field so the request callbacks can reach it. On success it
			// goes to CurrentUserHelpers, and on failure it is dismissed here.
			mLoadingDialog = CustomProgressDialog.show(this, "", "");

			handleSignUpEmail(username);
		}
	}

	/**
	 * Handle sign up via email. Make a request, receive the sign up response and login the user
	 * @param username username of the user
	 */
	private void handleSignUpEmail(String username) {
		RequestClient.getAuthService().signUp(new SignUpForm(mEditFullname.getText().toString(), username, mEditEmail.getText().toString(),
				mEditPassword.getText().toString()), new retrofit.Callback<SignUpResponse>() {
			@Override
			public void success(SignUpResponse signUpResponse, Response response) {
				sendAnalyticsEvent("Android_Signup_Email_Completed");

				// The response id is stored as the access token. It and the user id are saved
				// before the profile is handled or fetched.
				Preferences.getInstance().setAccessToken(signUpResponse.getId());
				Preferences.getInstance().setUserId(signUpResponse.getUserId());

				// Use the user profile from the response if present, otherwise request it
				if (signUpResponse.getUserProfile() != null) {
					CurrentUserHelpers.handleUserSigned(SignUpEmailActivity.this, mLoadingDialog,
							signUpResponse.getUserProfile());
				} else {
					CurrentUserHelpers.getUser(SignUpEmailActivity.this, mLoadingDialog, signUpResponse);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// A null message falls back to the no-connection text in showErrorMessage.
				showErrorMessage(getErrorMessage(error));
			}

		});
	}

	/**
	 * Validate the fullname object. To be valid, this cannot be empty and cannot have more than the
	 * specified number of characters.
	 * @return if the fullname is valid or not
	 */
	private boolean validateFullname() {
		boolean valid = false;
		// A full name must be 1 to 28 characters. For example, 29 characters is rejected with the
		// length error.
		if (TextUtils.isEmpty(mEditFullname.getText().toString())) {
			mFullnameInputLayout.setError(getString(R.string.sign_up_screen_error_no_valid_name));
			requestFocus(mEditFullname);
		} else if (mEditFullname.getText().toString().length() > 28) {
			mFullnameInputLayout.setError(getString(R.string.edit_profile_error_fullname_length));
			requestFocus(mEditFullname);
		} else {
			// Disabling the error as well as clearing it removes the error area under the field.
			mFullnameInputLayout.setError(null);
			mFullnameInputLayout.setErrorEnabled(false);
			valid = true;
		}
		return valid;
	}

	/**
	 * Validate the username. To be valid, it can't be empty nor have more than the specified
	 * number of characters.
	 * @return if the username is valid or not
	 */
	private boolean validateUsername() {
		boolean valid = false;
		// A username must be 1 to 20 characters. This check runs on the raw text, before
		// transformUsername is applied.
		if (TextUtils.isEmpty(mEditUsername.getText().toString())) {
			mUsernameInputLayout.setError(getString(R.string.sign_in_screen_error_no_valid_username));
			requestFocus(mEditUsername);
		} else if (mEditUsername.getText().toString().length() > 20) {
			mUsernameInputLayout.setError(getString(R.string.edit_profile_error_username_length));
			requestFocus(mEditUsername);
		} else {
			mUsernameInputLayout.setError(null);
			mUsernameInputLayout.setErrorEnabled(false);
			valid = true;
		}
		return valid;
	}

	/**
	 * Validate the email. To be valid, it can't be empty nor contain an invalid email
	 * @return if the email is valid or not
	 */
	private boolean validateEmail() {
		boolean valid = false;
		// Emptiness is checked first; both failures show the same message.
		if (TextUtils.isEmpty(mEditEmail.getText().toString())
				|| !TextUtils.isValidEmail(mEditEmail.getText().toString())) {
			mEmailInputLayout.setError(getString(R.string.sign_up_screen_error_no_valid_email));
			requestFocus(mEditEmail);
		} else {
			mEmailInputLayout.setError(null);
			mEmailInputLayout.setErrorEnabled(false);
			valid = true;
		}
		return valid;
	}

	/**
	 * Validate the password. To be valid, it can't be empty.
	 * @return if the password is valid or not
	 */
	private boolean validatePassword() {
		boolean valid = false;
		// The only rule for the password is that it is not empty; there is no length or content
		// rule.
		if (TextUtils.isEmpty(mEditPassword.getText().toString())) {
			mPasswordInputLayout.setError(getString(R.string.sign_in_screen_error_no_valid_password));
			requestFocus(mEditPassword);
		} else {
			mPasswordInputLayout.setError(null);
			mPasswordInputLayout.setErrorEnabled(false);
			valid = true;
		}
		return valid;
	}

	/**
	 * Validate the password confirmation. To be valid, it has to match the password.
	 * @return if the password is valid or not
	 */
	private boolean validatePasswordConfirmation() {
		boolean valid = false;
		// This is an exact, case-sensitive comparison. In onSignUpPressed it only runs after
		// validatePassword has passed.
		if (!mEditConfirmPassword.getText().toString().equals(mEditPassword.getText().toString())) {
			mPasswordConfirmationInputLayout.setError(getString(R.string.sign_up_screen_error_password_does_not_match));
			requestFocus(mEditConfirmPassword);
		} else {
			mPasswordConfirmationInputLayout.setError(null);
			mPasswordConfirmationInputLayout.setErrorEnabled(false);
			valid = true;
		}
		return valid;
	}

	/**
	 * Displays an error message under the action bar.
	 * @param msg the message to show. If null, displays a predetermined message.
	 */
	public void showErrorMessage(String msg) {
		// The message hides after 2500 ms. Each call posts its own hide, so an earlier call's
		// timer can hide a message shown by a later call sooner.
		String message = msg == null ? getString(R.string.error_no_connection) : msg;

		mErrorText.setText(message);
		mErrorText.setVisibility(View.VISIBLE);
		mErrorText.postDelayed(new Runnable() {
			@Override
			public void run() {
				mErrorText.setVisibility(View.GONE);
			}
		}, 2500);
	}

	private void requestFocus(View view) {
		// The keyboard is forced visible only when the view actually took focus.
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Chooses which validator to run from the id of the watched view.
	 */
	private class SignUpEmailTextwatcher implements TextWatcher {

		private View view;

		private SignUpEmailTextwatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (view.getId()) {
				case R.id.edit_fullname:
					validateFullname();
					break;
				case R.id.edit_username:
					validateUsername();
					break;
				case R.id.edit_email:
					validateEmail();
					break;
				case R.id.edit_password:
					validatePassword();
					break;
				case R.id.edit_password_confirmation:
					validatePasswordConfirmation();
					break;
			}
		}
	}

}
