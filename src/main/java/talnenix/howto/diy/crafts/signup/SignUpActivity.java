/*
 * Presents the sign-up choices and starts the chosen flow. Email sign-up and log-in open their own
 * activities for a result, while Facebook and Twitter show a progress dialog and hand off to
 * SignUpHelper. A RESULT_OK from either child activity closes this screen. Every other activity
 * result belongs to a provider login and is routed by mTwitterAuthClient: to the Twitter client
 * when it is set, otherwise to the Facebook CallbackManager created in onCreate.
 */
package talnenix.howto.diy.crafts.signup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_signup)
public class SignUpActivity extends TalnenixToolbarActivity {

    /**
     * Request codes for the two child activities; onActivityResult treats any other request code
     * as a provider login result.
     */
    private final int REQUEST_LOGIN = 204;

    private final int REQUEST_SIGN_UP_EMAIL = 205;

    /**
     * Progress dialog shown when a provider sign-up starts and handed to SignUpHelper, whose
     * failure paths dismiss it.
     */
    private Dialog mLoadingDialog;

    /**
     * Set only by a Twitter tap and cleared by a Facebook tap; whether it is null decides which
     * SDK receives activity results.
     */
    private TwitterAuthClient mTwitterAuthClient;
    private CallbackManager mCallbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeToolbarWithTitle(getString(R.string.screen_title_signup));
        sendAnalyticsScreen(getString(R.string.analytics_signup));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        initializeFacebookSDK();
    }


    private void initializeFacebookSDK() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        // LoginManager is a singleton, so this callback receives the outcome of logins started by
        // SignUpHelper.signUpFacebook once mCallbackManager is fed the activity result.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Passes the dialog shown in onClick just before the login started, so the
                        // helper can dismiss it later.
                        SignUpHelper.requestFacebookInfo(SignUpActivity.this, mLoadingDialog, loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Only an authorization error while a token is still cached causes a
                        // retry: that session is logged out and the login is started again. Other
                        // errors and cancellation leave the screen as it is.
                        if (error instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                                SignUpHelper.signUpFacebook(SignUpActivity.this);
                            }
                        }
                    }
                });
    }


    /**
     * Dispatches on the tapped view's id; any id other than the four handled here does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.layout_login) {
            sendAnalyticsEvent("Android_Login");
            Intent intent = new Intent(this, SignUpLogInActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        } else if (v.getId() == R.id.button_facebook) {
            sendAnalyticsEvent("Android_Signup_Facebook");
            mLoadingDialog = CustomProgressDialog.show(this, "", "");
            // Clearing the Twitter client makes onActivityResult route the coming Facebook login
            // result to mCallbackManager instead.
            if (mTwitterAuthClient != null) {
                mTwitterAuthClient = null;
            }
            SignUpHelper.signUpFacebook(this);
        } else if (v.getId() == R.id.button_twitter) {
            sendAnalyticsEvent("Android_Signup_Twitter");
            mLoadingDialog = CustomProgressDialog.show(this, "", "");
            // A new client is created on each tap and kept in the field so that onActivityResult
            // can pass the authorization result back to it.
            mTwitterAuthClient = new TwitterAuthClient();
            SignUpHelper.signUpTwitter(mTwitterAuthClient, this, mLoadingDialog);
        } else if (v.getId() == R.id.button_email) {
            sendAnalyticsEvent("Android_Signup_Email");
            Intent intent = new Intent(this, SignUpEmailActivity.class);
            startActivityForResult(intent, REQUEST_SIGN_UP_EMAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_SIGN_UP_EMAIL) {
            if (resultCode == RESULT_OK) {
                finish();
            }

        } else {
            if (mTwitterAuthClient != null) {
                mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
            } else {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
