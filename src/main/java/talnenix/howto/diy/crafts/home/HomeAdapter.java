/*
 * Supplies HomeActivity's four pages: position 3 is the categories fragment, and positions 0 to 2
 * are GuidesFragment instances created with their own position. Each fragment is created once on
 * demand and kept in a field, so later calls and scrollUp reach the same objects. The public
 * position constants are shared with the activity for tab icons and page handling.
 */
package talnenix.howto.diy.crafts.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import talnenix.howto.diy.crafts.home.spotlight.CategoriesFragment;
import talnenix.howto.diy.crafts.home.spotlight.GuidesFragment;

public class HomeAdapter extends FragmentStatePagerAdapter {

    public static final int FEATURED = 0;
    public static final int RECENT = 1;
    public static final int TRENDING = 2;
    public static final int CATEGORIES = 3;

    private CategoriesFragment mCategoriesFragment;
    private GuidesFragment mFeaturedFragment;
    private GuidesFragment mRecentFragment;
    private GuidesFragment mTrendingFragment;

    public HomeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (position == CATEGORIES) {
            if (mCategoriesFragment == null) mCategoriesFragment = CategoriesFragment.newInstance();
            fragment = mCategoriesFragment;
        }

        else if (position == FEATURED) {
            if (mFeaturedFragment == null) mFeaturedFragment = GuidesFragment.create(FEATURED);
            fragment = mFeaturedFragment;
        }

        else if (position == RECENT) {
            if (mRecentFragment == null) mRecentFragment = GuidesFragment.create(RECENT);
            fragment = mRecentFragment;
        }

        else {
            if (mTrendingFragment == null) mTrendingFragment = GuidesFragment.create(TRENDING);
            fragment = mTrendingFragment;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No titles are given, because HomeActivity gives the tabs icons instead.
        return null;
    }

    public void scrollUp() {
        // Scrolls in a fixed order; a fragment not yet created throws, and the catch ends the call
        // there, so the fragments after it are left as they are.
        try {
            mFeaturedFragment.scrollUp();
            mTrendingFragment.scrollUp();
            mRecentFragment.scrollUp();
            mCategoriesFragment.scrollUp();
        }

        catch (NullPointerException e) {

        }
    }
}
