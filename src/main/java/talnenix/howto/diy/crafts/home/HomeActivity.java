/*
 * Runs the home screen: a toolbar, four tabbed pages from HomeAdapter (featured, recent, trending,
 * categories) and a floating button that opens guide creation or sign-up. Swiping between pages
 * scales and fades that button, and selecting a page updates the title, the button's visibility
 * and analytics. On every resume it either reloads the signed-in user from stored credentials or
 * refreshes the profile menu icon with the unseen-activity badge, then has the menu prepared
 * again. The menu opens language settings, search, FAQ, rating, profile or sign-up and other
 * screens, and the home button scrolls every page back to the top.
 */
package talnenix.howto.diy.crafts.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.SignUpResponse;
import talnenix.howto.diy.crafts.datamodel.UserActivityCount;
import talnenix.howto.diy.crafts.i18n.SettingsLanguageSelectorActivity;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.util.AppiraterManager;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_home_feed)
public class HomeActivity extends TalnenixToolbarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @InjectView(R.id.floating_button)
    private FloatingActionButton mCreateButton;

    @InjectView(R.id.tabs)
    private TabLayout mTabLayout;

    @InjectView(R.id.viewpager)
    private ViewPager mViewPager;

    private HomeAdapter mAdapter;
    /**
     * Set only once the menu is created; badge callbacks that arrive before that leave the icon
     * alone.
     */
    private MenuItem mProfileItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendAnalyticsScreen(getString(R.string.analytics_home));
        initializeToolbarWithTitle(getString(R.string.home_tab_title_featured));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) findViewById(R.id.dropshadow).setVisibility(View.GONE);

        mAdapter = new HomeAdapter(getSupportFragmentManager());
        // The limit equals the page count (4), so every page stays attached while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mViewPager.setAdapter(mAdapter);

        // This call creates the tabs from the adapter, so the icons below can only be set after
        // it; the adapter supplies no titles, which leaves the tabs icon-only.
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(this);

        mTabLayout.getTabAt(HomeAdapter.FEATURED).setIcon(R.drawable.tab_featured);
        mTabLayout.getTabAt(HomeAdapter.RECENT).setIcon(R.drawable.tab_recent);
        mTabLayout.getTabAt(HomeAdapter.TRENDING).setIcon(R.drawable.tab_trending);
        mTabLayout.getTabAt(HomeAdapter.CATEGORIES).setIcon(R.drawable.tab_categories);

        mCreateButton.setVisibility(View.VISIBLE);
        mCreateButton.setOnClickListener(this);

        // A count of 0 marks the first launch, which is recorded for the rating prompt before the
        // count goes up.
        if (Preferences.getInstance().getTimesOpened() == 0) AppiraterManager.updateFirstLaunched(this);
        Preferences.getInstance().incrementTimesOpened();

        // Ask for a rating when started with the "rate" extra set
        if (getIntent().hasExtra("rate") && getIntent().getBooleanExtra("rate", false)) {
            AppiraterManager.shouldRateAppCritical(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored access token without a cached user means the session must be rebuilt: a
        // SignUpResponse is filled from the saved user id and token and handed to
        // CurrentUserHelpers. Otherwise the badge is refreshed, which does nothing when no user is
        // signed in.
        if (!Preferences.getInstance().getAccessToken().equals("") && SessionCache.getCurrentUser() == null) {
            SignUpResponse response = new SignUpResponse();
            response.setUserId(Preferences.getInstance().getUserId());
            response.setId(Preferences.getInstance().getAccessToken());
            CurrentUserHelpers.getUser(this, null, response);
        }

        else handleNotificationCount();

        // Forces the options menu to be prepared again, which reruns onPrepareOptionsMenu.
        invalidateOptionsMenu();
    }

    public void handleNotificationCount() {
        if (SessionCache.getCurrentUser() != null) {
            Callback<UserActivityCount> callback = new Callback<UserActivityCount>() {
                @Override
                public void success(UserActivityCount userActivityCount, Response response) {
                    // Any unseen activity (a total above 0) shows the badge icon and none shows
                    // the plain one; a failed request leaves the icon as it was.
                    if (userActivityCount.getUnseen().getTotal() > 0 && mProfileItem != null) {
                        mProfileItem.setIcon(R.drawable.ic_action_profile_badge);
                    }

                    else if (mProfileItem != null) mProfileItem.setIcon(R.drawable.ic_action_profile);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            };

            // Asks the server for the signed-in user's activity counts; the result only drives the
            // profile icon.
            RequestClient.getApiService().getUserActivityCount(SessionCache.getCurrentUser().getId(), callback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        mProfileItem = menu.findItem(R.id.action_profile);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_language) {
            sendAnalyticsEvent("Android_Menu_Language");
            Intent intent = new Intent(this, SettingsLanguageSelectorActivity.class);
            startActivity(intent);
        }

        else if (item.getItemId() == R.id.action_search) {
            sendAnalyticsEvent("Android_Menu_Search");
            IntentManager.searchIntent(this);
        }

        else if (item.getItemId() == R.id.action_faq) {
            sendAnalyticsEvent("Android_Menu_FAQ");

            try {
                // The FAQ address is the discovery website URL joined with its FAQ page path; if
                // any part of that chain is null, a fixed address is opened instead.
                IntentManager.webViewIntent(this, getString(R.string.screen_title_more_faq), SessionCache.getDiscovery().getServices().getWebsite().getUrl() + SessionCache.getDiscovery().getServices().getWebsite().getPages().getFaq());
            } catch (NullPointerException e) {
                IntentManager.webViewIntent(this, getString(R.string.screen_title_more_faq), "http://www.howto-portal.example/faqs");
            }
        }

        else if (item.getItemId() == R.id.action_rate_us) {
            sendAnalyticsEvent("Android_Menu_Rate");
            AppiraterManager.rateApp(this);
        }

        else if (item.getItemId() == R.id.action_more) {
            sendAnalyticsEvent("Android_Menu_More");
            IntentManager.moreIntent(this);
        }

        else if (item.getItemId() == R.id.action_maker_program) {
            sendAnalyticsEvent("Android_Menu_MP");
            IntentManager.ctaMakerProgram(this);
        }

        else if (item.getItemId() == R.id.action_profile) {
            sendAnalyticsEvent("Android_Menu_Profile");
            if (SessionCache.getCurrentUser() != null) IntentManager.currentUserProfileIntent(this);
            else IntentManager.signUpIntent(this);
        }

        else if (item.getItemId() == android.R.id.home) {
            // The home button scrolls all pages back to the top.
            mAdapter.scrollUp();
        }

        // Every item, including any not matched above, is reported as handled.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides whichever item sits third in the inflated menu, each time the menu is prepared.
        menu.getItem(2).setVisible(false);
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scale and alpha fall linearly from 1 to 0.5 at the swipe's midpoint and rise again after
        // it: an offset of 0.2 gives 0.8, 0.5 gives 0.5, and 0.8 gives 0.8.
        float transformation = 1.0f;

        if (positionOffset > 0.5f) transformation = positionOffset;
        else transformation -= positionOffset;

        mCreateButton.setScaleX(transformation);
        mCreateButton.setScaleY(transformation);
        mCreateButton.setAlpha(transformation);
    }

    @Override
    public void onPageSelected(int position) {
        String analyticsCode;

        if (position == HomeAdapter.FEATURED) {
            updateTitle(getString(R.string.home_tab_title_featured));
            analyticsCode = "Android_Featured";
            mCreateButton.setVisibility(View.VISIBLE);
        }

        else if (position == HomeAdapter.RECENT) {
            updateTitle(getString(R.string.home_tab_title_recent));
            analyticsCode = "Android_Recent";
            mCreateButton.setVisibility(View.VISIBLE);
        }

        else if (position == HomeAdapter.TRENDING) {
            updateTitle(getString(R.string.home_tab_title_trending));
            analyticsCode = "Android_Trending";
            mCreateButton.setVisibility(View.VISIBLE);
        }

        else {
            updateTitle(getString(R.string.home_tab_title_categories));
            mCreateButton.setVisibility(View.GONE);
            analyticsCode = "Android_Categories";
        }

        sendAnalyticsEvent(analyticsCode);
    }

    @Override
    public void onClick(View view) {
        // Creating a guide needs a signed-in user; without one, sign-up opens instead.
        if (view == mCreateButton) {
            if (SessionCache.getCurrentUser() == null) IntentManager.signUpIntent(this);
            else IntentManager.createGuideIntent(this);
        }
    }
}
