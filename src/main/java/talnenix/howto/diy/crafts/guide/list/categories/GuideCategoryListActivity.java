/*
 * Shows two tabbed guide lists in a ViewPager, with a floating button for starting a new guide.
 * onCreate sets the toolbar title from the launching intent and records an analytics screen, then
 * initializeView builds the pager and its adapter, attaches the tabs and wires up the button.
 * While the user swipes between pages the button is scaled and faded. A click on it opens sign-up
 * when SessionCache has no current user, and guide creation otherwise.
 */
package talnenix.howto.diy.crafts.guide.list.categories;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity for displaying collections of guides
 */
@ContentView(R.layout.activity_category)
public class GuideCategoryListActivity extends TalnenixToolbarActivity implements View.OnClickListener {
	// RoboGuice view injection
	@InjectView(R.id.viewpager)
	private ViewPager mViewPager;
	@InjectView(R.id.tabs)
	private TabLayout mTabLayout;
	@InjectView(R.id.floating_button)
	private FloatingActionButton mCreateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title comes from the EXTRA_TITLE extra and is null when the intent lacks it.
		initializeToolbarWithTitle(getIntent().getStringExtra(IntentManager.EXTRA_TITLE));

		sendAnalyticsScreen(getString(R.string.analytics_guide_collection));
		initializeView();
	}

	private void initializeView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The separate drop shadow view is hidden only on API 21 and above, so older versions
			// keep showing it.
			findViewById(R.id.dropshadow).setVisibility(View.GONE);
		}

		GuideCategoryListAdapter adapter = new GuideCategoryListAdapter(getSupportFragmentManager());
		// The offscreen limit equals the page count (2), so every page stays created and keeps its
		// loaded list when the user swipes away.
		mViewPager.setOffscreenPageLimit(adapter.getCount());
		mViewPager.setAdapter(adapter);

		// Setup scroll listener to animate the fab
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The value dips to 0.5 at mid-swipe and returns to 1 at rest: offset 0 gives 1,
				// offset 0.25 gives 0.75, offset 0.5 gives 0.5, and offset 0.8 gives 0.8.
				float transformation = positionOffset > 0.5f ? positionOffset : 1 - positionOffset;
				mCreateButton.setScaleX(transformation);
				mCreateButton.setScaleY(transformation);
				mCreateButton.setAlpha(transformation);
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// setupWithViewPager creates the tabs from the adapter's page titles, so the icons must be
		// set after this call.
		mTabLayout.setupWithViewPager(mViewPager);
		// Tab indices 0 and 1 match the adapter's two titles.
		mTabLayout.getTabAt(0).setIcon(R.drawable.tab_recent);
		mTabLayout.getTabAt(1).setIcon(R.drawable.tab_trending);

		mCreateButton.setVisibility(View.VISIBLE);
		mCreateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the floating button is handled here, and other views passed to this listener are
		// ignored.
		if (v == mCreateButton) {
			//Login screen
			if (SessionCache.getCurrentUser() == null) {
				IntentManager.signUpIntent(this);
			} else {
				IntentManager.createGuideIntent(this);
			}
		}
	}
}
