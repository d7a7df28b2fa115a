/*
 * Screen with privacy, feedback and terms buttons, dispatched by view id in onClick. The privacy
 * and terms buttons open a web view at the discovery data's website URL plus a page path. They
 * fall back to a fixed URL when any part of that chain is missing. Feedback hides the buttons and
 * adds a feedback form fragment under APPBOY_TAG. Back, the home button and a finished feedback
 * all go through handleBack. handleBack uses that tag to choose between removing the form, which
 * restores the buttons, and closing the screen.
 */
package talnenix.howto.diy.crafts.more;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.appboy.ui.AppboyFeedbackFragment;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_more)
public class MoreActivity extends TalnenixToolbarActivity {

    @InjectView(R.id.layout_fragment_container)
    private FrameLayout mFragmentContainer;

    /**
     * Fallback addresses used when the discovery data cannot supply the privacy or terms page.
     */
    private final String URL_PRIVACY = "http://www.sample-site.example/privacy";
    private final String URL_TERMS = "http://www.sample-site.example/terms";
    /**
     * Shared by handleFeedback, which adds the form under this tag, and handleBack, which looks it
     * up to tell whether the form is showing.
     */
    private final String APPBOY_TAG = "appboyFragment";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initializeToolbarWithTitle(getString(R.string.screen_title_more));
        sendAnalyticsScreen(getString(R.string.analytics_more));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_policy:
                sendAnalyticsEvent("Android_More_Privacy");

                // A null anywhere in the SessionCache chain throws NullPointerException, which is
                // caught to open the fixed URL instead.
                try {
                    IntentManager.webViewIntent(
                            this,
                            getString(R.string.screen_title_more_policy),
                            SessionCache.getDiscovery().getServices().getWebsite().getUrl() + SessionCache.getDiscovery().getServices().getWebsite().getPages().getPrivacy());
                } catch (NullPointerException ex) {
                    IntentManager.webViewIntent(
                            this,
                            getString(R.string.screen_title_more_policy),
                            URL_PRIVACY);
                }
                break;
            case R.id.button_feedback:
                sendAnalyticsEvent("Android_More_Feedback");

                handleFeedback();
                break;
            // Any id other than privacy and feedback opens the terms page.
            default:
                sendAnalyticsEvent("Android_More_Terms");

                try {
                    IntentManager.webViewIntent(
                            this,
                            getString(R.string.screen_title_more_terms),
                            SessionCache.getDiscovery().getServices().getWebsite().getUrl() + SessionCache.getDiscovery().getServices().getWebsite().getPages().getTerms());
                } catch (NullPointerException ex) {
                    IntentManager.webViewIntent(
                            this,
                            getString(R.string.screen_title_more_terms),
                            URL_TERMS);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled; other items are still reported as consumed.
        if (item.getItemId() == android.R.id.home) {
            handleBack();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(APPBOY_TAG);

        // Without a form, back leaves the screen; with one, it only removes the form and returns
        // to the buttons.
        if (fragment == null) {
            finish();
            overrideFinishActivityTransition();
        }
        else {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            handleFeedbackFinished();
        }
    }

    private void handleFeedback() {
        // Swaps the visible layouts before the form is added: the container is shown and the
        // buttons are hidden.
        mFragmentContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_buttons).setVisibility(View.GONE);

        AppboyFeedbackFragment appboyFeedbackFragment = new AppboyFeedbackFragment();
        appboyFeedbackFragment.setFeedbackFinishedListener(new AppboyFeedbackFragment.FeedbackFinishedListener() {
            @Override
            public void onFeedbackFinished(AppboyFeedbackFragment.FeedbackResult feedbackResult) {
                sendAnalyticsEvent("Android_More_Feedback_Completed");
                showSnackbarMessage(getString(R.string.more_screen_feedback_sent), findViewById(R.id.layout_root));
                // The form is removed as back removes it, so the next feedback adds a new one.
                handleBack();
            }

            @Override
            public String beforeFeedbackSubmitted(String s) {
                // Passes the feedback text through unchanged.
                return s;
            }
        });

        // Added with APPBOY_TAG so handleBack can find and remove it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_fragment_container, appboyFeedbackFragment, APPBOY_TAG)
                .commit();
    }

    private void handleFeedbackFinished() {
        mFragmentContainer.setVisibility(View.GONE);
        findViewById(R.id.layout_buttons).setVisibility(View.VISIBLE);

        // Hides any keyboard left open by the form's text input.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }
}
