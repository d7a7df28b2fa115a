/*
 * Lets the signed-in user set a new password. Two text fields are checked as the user types, and
 * checked again when the save menu item is pressed. Only when both checks pass is an update form
 * holding the password sent for the cached current user. The loading dialog shown before that
 * request is dismissed in a shared result handler, which either shows a timed error banner or
 * closes the screen. Validation errors live on the two TextInputLayouts, so the per-field watchers
 * and the save path set and clear the same messages.
 */
package talnenix.howto.diy.crafts.user.currentuser.edit;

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
import talnenix.howto.diy.crafts.datamodel.UserUpdateForm;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.text.TextUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Injected views are filled once super.onCreate has set this layout, so initializeView must run
 * after that call.
 */
@ContentView(R.layout.activity_current_user_edit_profile_password)
public class CurrentUserEditPasswordActivity extends TalnenixToolbarActivity {

    @InjectView(R.id.input_layout_password)
    private TextInputLayout mPasswordInputLayout;

    @InjectView(R.id.input_layout_password_confirmation)
    private TextInputLayout mConfirmationInputLayout;

    @InjectView(R.id.textview_error)
    private TextView mErrorText;

    @InjectView(R.id.edit_password)
    private EditText mEditPassword;

    @InjectView(R.id.edit_password_confirmation)
    private EditText mEditConfirmPassword;

    /**
     * Created only in handleSavePassword after both checks pass; handleUserUpdated reads it, so
     * that handler relies on a save having started first.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.screen_title_edit_profile));
        sendAnalyticsScreen(getString(R.string.analytics_me_edit_password));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }
        initializeView();
    }

    private void initializeView() {

        // Each field gets its own watcher that holds the field, so afterTextChanged can tell by
        // view id which check to rerun.
        mEditPassword.addTextChangedListener(new EditPasswordTextwatcher(mEditPassword));
        mEditConfirmPassword.addTextChangedListener(new EditPasswordTextwatcher(mEditConfirmPassword));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.create_save, menu);
        return true;
    }

    /**
     * Shows the message inline and posts a hide 2500 ms later; there is no dialog, so the screen
     * stays usable while it shows.
     */
    public void showErrorMessage(String message) {
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
        mErrorText.postDelayed(new Runnable() {
            public void run() {
                mErrorText.setVisibility(View.GONE);
            }
        }, 2500);
    }

    public void handleSavePassword() {

        // The && short-circuits: when the password is empty, the confirmation check is skipped on
        // this press.
        if(validatePassword() && validatePasswordConfirmation()){
            // Empty title and message; the dialog stays up until a callback reaches
            // handleUserUpdated.
            mLoadingDialog = CustomProgressDialog.show(this, "", "");
            UserUpdateForm updateUserPassword = new UserUpdateForm();
            // Only the password is set on this form before it is sent.
            updateUserPassword.setPassword(mEditPassword.getText().toString());
            // Both Retrofit callbacks funnel into handleUserUpdated, success with true and failure
            // with false.
            RequestClient.getApiService().updateUser(SessionCache.getCurrentUser().getId(), updateUserPassword, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    handleUserUpdated(true);
                }

                @Override
                public void failure(RetrofitError error) {
                   handleUserUpdated(false);
                }
            });
        }

    }

    /**
     * On failure the screen stays open with the error banner so the user can press save again; on
     * success the activity finishes with the custom exit transition.
     */
    public void handleUserUpdated(boolean isSuccess){
        if(mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        if(!isSuccess){
            showErrorMessage(getString(R.string.edit_profile_error_change_password));
        }else {
            finish();
            overrideFinishActivityTransition();
        }
    }

    /**
     * Any non-empty text passes. On failure it sets the layout error and focuses the field; on
     * success it clears the error and also disables the layout's error area.
     */
    private boolean validatePassword() {
        boolean isValid = false;
        if (TextUtils.isEmpty(mEditPassword.getText().toString())) {
            mPasswordInputLayout.setError(getString(R.string.sign_up_screen_error_no_valid_password));
            requestFocus(mEditPassword);
        } else {
            mPasswordInputLayout.setError(null);
            mPasswordInputLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private boolean validatePasswordConfirmation() {
        boolean isValid = false;
        // Exact string comparison, so two empty fields count as a match; the empty case is left to
        // validatePassword.
        if (!mEditConfirmPassword.getText().toString().equals(mEditPassword.getText().toString())) {
            mConfirmationInputLayout.setError(getString(R.string.sign_up_screen_error_password_does_not_match));
            requestFocus(mEditConfirmPassword);
        } else {
            mConfirmationInputLayout.setError(null);
            mConfirmationInputLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /** Handle Action Bar Items Click Events */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any item is handled, save included.
        hideKeyboard();
        if (item.getItemId() == android.R.id.home) {
            finish();
            overrideFinishActivityTransition();
        } else if (item.getItemId() == R.id.action_save) {
            handleSavePassword();
        }
        // Returns true for every item, even one matching neither branch.
        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private class EditPasswordTextwatcher implements TextWatcher {

        private View view;

        private EditPasswordTextwatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do Nothing
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do Nothing
        }

        /**
         * Runs after every edit and rechecks only the field that changed, so editing the first
         * field does not recheck the confirmation.
         */
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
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
