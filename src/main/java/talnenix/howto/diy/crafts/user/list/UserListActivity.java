/*
 * Shows a two-tab pager holding the follower and following lists of one user, with the toolbar
 * title taken from an intent extra. onCreate sets the title, builds the pager and its tabs, then
 * records an analytics screen. The collection extra picks which tab opens first.
 */
package talnenix.howto.diy.crafts.user.list;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.util.IntentManager;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * This is the activity that handles displaying followers and following data
 * of users - logged in or not
 */
@ContentView(R.layout.activity_users)
public class UserListActivity extends TalnenixToolbarActivity {

    /**
     * Filled by view injection from the views in R.layout.activity_users; the pager hosts the two
     * list pages.
     */
    @InjectView(R.id.viewpager)
    private ViewPager mViewPager;
    @InjectView(R.id.tabs)
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getIntent().getStringExtra(IntentManager.EXTRA_TITLE));
        initializeView();
        sendAnalyticsScreen(getString(R.string.analytics_user_follows));
    }

    private void initializeView() {
        // From Lollipop on, the separate drop-shadow view is hidden; on older versions it stays as
        // the layout sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }
        // A missing EXTRA_USER_COLLECTION extra makes this null, and the equals call below then
        // throws.
        String collection = getIntent().getStringExtra(IntentManager.EXTRA_USER_COLLECTION);
        UserPagerViewAdapter viewPagerAdapter =
                new UserPagerViewAdapter(getSupportFragmentManager(), this);
        // The offscreen limit equals the page count, 2, so both list fragments stay alive and keep
        // their loaded lists while the user switches tabs.
        mViewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());
        mViewPager.setAdapter(viewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Only the exact string "followers" opens tab 0. Any other value, for example "following",
        // opens tab 1.
        if (collection.equals("followers")) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }
    }
}
