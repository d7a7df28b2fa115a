/*
 * Supplies the ViewPager's pages: a Recent list at position 0 and a Trending list at every other
 * position. Each page is a GuideCategoryListFragment that getItem creates on first request and
 * caches in a field, so later calls for the same position return the same instance. The page count
 * and the tab titles both come from the titles array.
 */
package talnenix.howto.diy.crafts.guide.list.categories;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Adapter for use within viewpager
 */
public class GuideCategoryListAdapter extends FragmentStatePagerAdapter {
	/**
	 * getCount returns the length of this array, so it sets the number of pages.
	 */
	private String[] titles = {"   Recent", "   Trending"};

	public GuideCategoryListAdapter(FragmentManager fm) {
		super(fm);
	}

	private GuideCategoryListFragment mRecentFragment;
	private GuideCategoryListFragment mTrendingFragment;

	@Override
	public Fragment getItem(int position) {
		GuideCategoryListFragment fragment;
		// Any position other than 0 gets the trending fragment.
		if (position == 0) {
			if (mRecentFragment == null) {
				mRecentFragment = GuideCategoryListFragment.newInstance(position);
			}
			fragment = mRecentFragment;
		} else {
			if (mTrendingFragment == null) {
				mTrendingFragment = GuideCategoryListFragment.newInstance(position);
			}
			fragment = mTrendingFragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
