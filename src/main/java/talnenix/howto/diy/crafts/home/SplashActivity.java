/*
 * Runs the start-up sequence before the home screen. It logs a screen view, installs a launcher
 * shortcut on first run, fetches discovery data and then the configuration, and finally either
 * loads the stored user or opens home. The config request always follows discovery, whether
 * discovery succeeded or not. A successful config is cached in SessionCache, and saved as JSON in
 * Preferences when it has categories, before the user step runs. Push-notification opens are
 * reported on each resume, and an Appboy session is kept open between onStart and onStop.
 */
package talnenix.howto.diy.crafts.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.appboy.Appboy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import talnenix.howto.diy.crafts.TalneNixApplication;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Config;
import talnenix.howto.diy.crafts.datamodel.Discovery;
import talnenix.howto.diy.crafts.datamodel.SignUpResponse;
import talnenix.howto.diy.crafts.i18n.LanguageHelper;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.ErrorDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends Activity {
    private ErrorDialog mErrorDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Locks the screen to portrait only when the portrait_only bool resource is true for the
        // current configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Tracker analytics = TalneNixApplication.getInstance().getDefaultTracker();

        analytics.setScreenName(getString(R.string.analytics_splash));
        analytics.send(new HitBuilders.ScreenViewBuilder().build());
        // Both helper flags are set to true each time this screen is created.
        CurrentUserHelpers.isCreateHelpAvailable = true;
        CurrentUserHelpers.isCTABannerAvailable = true;

        // The preference flag makes the shortcut broadcast go out once. installShortcut sets it
        // right after sending, whatever the launcher does with the request.
        if (!Preferences.getInstance().isShortcutInstalled()) {
            installShortcut();
        }

        // Starts the chain discovery, then config, then user or home. The splash layout stays up
        // until handleHomeIntent finishes the activity.
        handleDiscoveryRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so a push open is logged even when the activity is brought back
        // rather than created.
        processIntent();
    }

    private void processIntent() {
        final Bundle extras = getIntent().getExtras();

        // Only intents whose source extra is Appboy and that carry a cid extra are logged as
        // opened push notifications.
        if (extras != null && "Appboy".equals(extras.getString("source"))) {

            final String campaignId = extras.getString("cid");
            if (campaignId != null) {
                Appboy.getInstance(this).logPushNotificationOpened(campaignId);
            }
        }

        // Swapping in an empty intent means a later resume finds no extras, so the same push open
        // is not logged twice.
        setIntent(new Intent());
    }

    private void installShortcut() {
        // Create the intent that is executed once the shortcut is clicked.
        Intent shortcutIntent = new Intent(getApplicationContext(), SplashActivity.class);
        // ACTION_MAIN makes the shortcut start this activity the same way the launcher icon does.
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        // Build the intent that sends to the OS
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.ic_launcher));
        // The launcher, not this app, decides whether the shortcut is actually added.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);

        Preferences.getInstance().setShortcutInstalled(true);
    }

    private void requestHomeInfo() {
        // If a user id is stored, the user is loaded using the stored access token as the response
        // id. Otherwise the app goes straight to home.
        if (!Preferences.getInstance().getUserId().equals("")) {
            SignUpResponse response = new SignUpResponse();
            response.setId(Preferences.getInstance().getAccessToken());
            response.setUserId(Preferences.getInstance().getUserId());
            CurrentUserHelpers.getUser(this, null, response);
        } else {
            handleHomeIntent();
        }
    }

    private void handleConfigRequest() {

        RequestClient.getConfigurationService().getConfig(new Callback<Config>() {

            @Override
            public void success(Config config, Response response) {

                // Only a config with at least one category replaces the stored copy. A response
                // with an empty category list is still cached for this session, but the JSON saved
                // earlier stays in Preferences for CategoriesFragment to fall back on.
                if (config.getCategories() != null && config.getCategories().size() > 0) {
                    Gson gson = new Gson();
                    Preferences.getInstance().setConfig(gson.toJson(config));
                }

                SessionCache.addConfig(config);
                LanguageHelper.updateLanguageList(config.getLanguages());

                // Runs only after the config and language list are cached, so the next screens can
                // read them.
                requestHomeInfo();
            }

            @Override
            public void failure(RetrofitError error) {

                try {
                    // The dialog is built once and reused. Retry repeats only the config request,
                    // not discovery.
                    if (mErrorDialog == null) {
                        mErrorDialog = new ErrorDialog(SplashActivity.this) {
                            @Override
                            public void onRetryPressed(ErrorDialog dialog) {
                                handleConfigRequest();
                            }
                        };
                    }
                    // A further failure while the dialog is up only clears its animation instead
                    // of showing it a second time.
                    if (mErrorDialog.isShowing()) {
                        mErrorDialog.clearAnimation();
                    } else {
                        mErrorDialog.show();
                    }
                } catch (WindowManager.BadTokenException bte) {
                    bte.printStackTrace();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
    }

    public void handleHomeIntent() {
        // When a user is cached, its username becomes the Appboy user before home opens.
        if (SessionCache.getCurrentUser() != null) {
            Appboy.getInstance(this).changeUser(SessionCache.getCurrentUser().getUsername());
        }
        IntentManager.homeIntent(this);
        // Finishing removes the splash from the back stack, so Back from home does not return
        // here.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with closeSession in onStop, so each visible period counts as one Appboy session.
        Appboy.getInstance(this).openSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Appboy.getInstance(this).closeSession(this);
    }

    //Discovery request
    private void handleDiscoveryRequest() {
        RequestClient.getConfigurationService().getDiscovery(new Callback<Discovery>() {
            @Override
            public void success(Discovery discovery, Response response) {
                SessionCache.setDiscovery(discovery);
                handleConfigRequest();
            }

            @Override
            public void failure(RetrofitError error) {
                // Every use of discovery falls back to the app's own hosts, so start-up goes on.
                handleConfigRequest();
            }
        });
    }
}
