package talnenix.howto.diy.crafts.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.datamodel.User;

import java.util.List;

/**
 * Yet another view pager.
 * Holds the fragments for the search tab.
 */
public class SearchAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    /**
     * Titles are indexed by page position and must match getItem: 0 is guides and 1 is users.
     */
    private String[] titles = {"   Guides", "   Users"};

    // fragments
    private SearchGuidesFragment mGuidesFragment;
    private SearchUsersFragment mUsersFragment;

    public SearchAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Each fragment is created once and kept, so updateGuides and updateUsers reach the same
     * instance. Position 1 is users, and every other position is guides.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 1) {
            if (mUsersFragment == null) {
                mUsersFragment = SearchUsersFragment.create();
            }
            fragment = mUsersFragment;
        } else {
            if (mGuidesFragment == null) {
                mGuidesFragment = SearchGuidesFragment.create();
            }
            fragment = mGuidesFragment;
        }
        return fragment;
    }

    /**
     * Pages restored from saved state come back here without getItem, so the fields follow them.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 1) mUsersFragment = (SearchUsersFragment) fragment;
        else mGuidesFragment = (SearchGuidesFragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        // SearchActivity also uses this count as the offscreen page limit.
        return 2;
    }

    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Updates the search fragment's guide tab contents.
     * @param guidesList - list of guides
     */
    public void updateGuides(List<Guide> guidesList) {
        // An update sent before getItem has created the fragment is dropped.
        if (mGuidesFragment != null) {
            mGuidesFragment.addGuides(guidesList);
        }
    }

    /**
     * Updates the search fragment's user tab contents.
     * @param usersList - list of users
     */
    public void updateUsers(List<User> usersList) {
        if (mUsersFragment != null) {
            mUsersFragment.addUsers(usersList);
        }
    }
}
