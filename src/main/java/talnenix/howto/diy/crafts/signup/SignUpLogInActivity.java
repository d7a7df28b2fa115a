/*
 * Signs a user in with email and password, or switches the same screen to a password-reset flow,
 * talking to the auth service through Retrofit callbacks. Text watchers re-check the fields on
 * every edit, and the visible menu item (log in or reset) tells both the watchers and the user
 * which mode is active. A login success stores the access token and user id, then hands the shared
 * loading dialog to CurrentUserHelpers to finish the sign-in. Failures dismiss that dialog and
 * flash an error banner for 2.5 seconds.
 */
package talnenix.howto.diy.crafts.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.SignInForm;
import talnenix.howto.diy.crafts.datamodel.SignUpForm;
import talnenix.howto.diy.crafts.datamodel.SignUpResponse;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.text.TextUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_signup_login)
public class SignUpLogInActivity extends TalnenixToolbarActivity {

    @InjectView(R.id.edit_email)
    private EditText mEditEmail;
    @InjectView(R.id.edit_password)
    private EditText mEditPassword;
    @InjectView(R.id.input_layout_email)
    private TextInputLayout mEmailInputLayout;
    @InjectView(R.id.input_layout_password)
    private TextInputLayout mPasswordInputLayout;
    @InjectView(R.id.button_remember_password)
    private TextView mRememberPassword;
    @InjectView(R.id.textview_error)
    private TextView mErrorText;

    /**
     * Both items stay null until onCreateOptionsMenu runs; only one of them is visible at a time,
     * and that one marks the mode: log in or password reset.
     */
    private MenuItem mLogInButton;
    private MenuItem mRememberButton;

    /**
     * Progress dialog of the request in flight; callbacks dismiss it only if it is still showing,
     * and on login success it is passed on to CurrentUserHelpers instead of being dismissed here.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeToolbarWithTitle(getString(R.string.screen_title_signup_login));
        sendAnalyticsScreen(getString(R.string.analytics_signin_email));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        initializeView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.log_in, menu);

        mLogInButton = menu.findItem(R.id.action_log_in);
        mRememberButton = menu.findItem(R.id.action_remember_password);
        // The reset action starts hidden; onRememberPasswordClick swaps which of the two items is
        // shown.
        mRememberButton.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both own items are consumed with true; any other item, such as toolbar navigation, goes
        // to the superclass.
        boolean retValue = true;

        if (item.getItemId() == R.id.action_log_in) {
            handleLoginPressed();
        } else if (item.getItemId() == R.id.action_remember_password) {
            handleRememberPasswordPressed();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    private void initializeView() {
        // One watcher per field, so each edit re-validates only the field that changed.
        mEditEmail.addTextChangedListener(new SignUpLoginTextwatcher(mEditEmail));
        mEditPassword.addTextChangedListener(new SignUpLoginTextwatcher(mEditPassword));
    }

    private void handleRememberPasswordPressed() {
        // Reset needs a full email pattern match, not just a non-empty field as login does.
        if (validateEmail()) {
            hideKeyboard();
            // The progress dialog is shown with an empty title and message.
            mLoadingDialog = CustomProgressDialog.show(this, "", "");
            // Only the email is set on the form sent to resetPassword.
            SignUpForm userSignUpRequest = new SignUpForm();
            userSignUpRequest.setEmail(mEditEmail.getText().toString());

            RequestClient.getAuthService().resetPassword(userSignUpRequest, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    sendAnalyticsEvent("Android_Reset_Password_Completed");
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        // The listener is attached before dismiss so the keyboard is hidden once
                        // the dialog is gone; if the dialog is no longer showing, no listener is
                        // set and the keyboard is left as it is.
                        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mEditEmail.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            }
                        });
                        mLoadingDialog.dismiss();
                    }
                    // Runs whether or not the dialog was still showing.
                    showPasswordSentView();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // showErrorMessage turns a null message into the no-connection text.
                    showErrorMessage(getErrorMessage(error));
                }
            });
        }
    }

    private void handleLoginPressed() {
        // The && short-circuits: with an empty email the password is not checked, so only the
        // email error is shown and only that field gets focus.
        if (validateUsername() && validatePassword()) {
            mLoadingDialog = CustomProgressDialog.show(this, "", "");
            RequestClient.getAuthService().logIn(new SignInForm(mEditEmail.getText().toString(), mEditPassword.getText().toString()), new Callback<SignUpResponse>() {
                @Override
                public void success(SignUpResponse userSignUpResponse, Response response) {
                   sendAnalyticsEvent("Android_Login_Completed");

                    // Token and user id are saved before the profile step, so they persist even if
                    // fetching the profile later fails.
                    Preferences.getInstance().setAccessToken(userSignUpResponse.getId());
                    Preferences.getInstance().setUserId(userSignUpResponse.getUserId());

                    // When the login response already carries the profile, it goes straight to
                    // handleUserSigned; otherwise getUser fetches it by user id first, and both
                    // paths dismiss the dialog when done.
                    if (userSignUpResponse.getUserProfile() != null) {
                        CurrentUserHelpers.handleUserSigned(SignUpLogInActivity.this, mLoadingDialog, userSignUpResponse.getUserProfile());
                    } else {
                        CurrentUserHelpers.getUser(SignUpLogInActivity.this, mLoadingDialog, userSignUpResponse);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    showErrorMessage(getErrorMessage(error));
                }
            });
        }
    }

    /**
     * Switches the screen into reset mode: the password views are hidden and the email field is
     * emptied. It is public and takes a View, the shape of a click handler.
     */
    public void onRememberPasswordClick(View v) {
        sendAnalyticsEvent("Android_Reset_Password");

        //hide password views
        findViewById(R.id.textview_remember_password).setVisibility(View.VISIBLE);
        mEditPassword.setVisibility(View.GONE);
        mPasswordInputLayout.setVisibility(View.GONE);

        //change email view
        mEditEmail.setText("");
        // setText above fires the watcher while the reset item is still hidden, so
        // validateUsername marks the now empty field; these calls clear that error again.
        mEmailInputLayout.setHint(getString(R.string.sign_up_screen_hint_email));
        mEmailInputLayout.setError(null);
        mEmailInputLayout.setErrorEnabled(false);

        //handle Menu Items
        mLogInButton.setVisible(false);
        // From here the email watcher runs validateEmail instead of validateUsername.
        mRememberButton.setVisible(true);
        mRememberPassword.setVisibility(View.GONE);
    }

    /**
     * Final state of the reset flow: only the confirmation text stays, and no menu action is left
     * to press.
     */
    private void showPasswordSentView() {
        //Sent password
        TextView rememberText = (TextView) findViewById(R.id.textview_remember_password);
        rememberText.setText(getString(R.string.sign_up_screen_remember_email_sent));

        //hide views
        mEditEmail.setVisibility(View.GONE);
        mEmailInputLayout.setVisibility(View.GONE);

        //handle Menu Items
        mRememberButton.setVisible(false);
    }

    /**
     * Shared by both fields; afterTextChanged picks the check by the id of the view it was built
     * with.
     */
    private class SignUpLoginTextwatcher implements TextWatcher {

        private View view;

        private SignUpLoginTextwatcher(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //Unused method
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Unused method
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edit_email:
                    // mRememberButton is null before the menu exists, so edits made then are
                    // checked as a username.
                    if (mRememberButton != null && mRememberButton.isVisible()) {
                        validateEmail();
                    } else {
                        validateUsername();
                    }
                    break;
                case R.id.edit_password:
                    validatePassword();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Login only requires a non-empty email field; on failure it sets the layout error and focuses
     * the field, on success it clears the error.
     */
    private boolean validateUsername() {
        boolean validUsername = false;
        if (TextUtils.isEmpty(mEditEmail.getText().toString())) {
            mEmailInputLayout.setError(getString(R.string.sign_up_screen_error_no_valid_username));
            requestFocus(mEditEmail);
        } else {
            mEmailInputLayout.setError(null);
            // Disabling the error after clearing it removes the layout's error area, not just its
            // text.
            mEmailInputLayout.setErrorEnabled(false);
            validUsername = true;
        }
        return validUsername;
    }

    private boolean validatePassword() {
        boolean validPassword = false;
        if (TextUtils.isEmpty(mEditPassword.getText().toString())) {
            mPasswordInputLayout.setError(getString(R.string.sign_up_screen_error_no_valid_password));
            requestFocus(mEditPassword);
        } else {
            mPasswordInputLayout.setError(null);
            mPasswordInputLayout.setErrorEnabled(false);
            validPassword = true;
        }
        return validPassword;
    }

    private boolean validateEmail() {
        boolean validEmail = false;
        if (!Patterns.EMAIL_ADDRESS.matcher(mEditEmail.getText().toString()).matches()) {
            mEmailInputLayout.setError(getString(R.string.sign_up_screen_error_no_valid_email));
            requestFocus(mEditEmail);
        } else {
            mEmailInputLayout.setError(null);
            mEmailInputLayout.setErrorEnabled(false);
            validEmail = true;
        }
        return validEmail;
    }

    /**
     * Public so other code can show a message on this screen; each call shows the banner and hides
     * it 2500 ms later.
     */
    public void showErrorMessage(String message) {
        if (message == null) {
            message = getString(R.string.error_no_connection);
        }
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
        // postDelayed runs the hide on the UI thread after 2500 ms, so the banner disappears on
        // its own.
        mErrorText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mErrorText.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
