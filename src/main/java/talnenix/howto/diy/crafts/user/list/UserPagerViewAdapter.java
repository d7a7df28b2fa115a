/*
 * Supplies the two pages of the user pager. Position 0 is the followers list and every other
 * position is the following list, each a UserListFragment created on first request and then
 * reused. The page count is fixed at two, and tab titles come from string resources through the
 * given context.
 */
package talnenix.howto.diy.crafts.user.list;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import talnenix.howto.diy.crafts.R;

/**
 * PageViewAdapter that creates fragments to be used for tab views used in
 * {@link UserListActivity}
 */
public class UserPagerViewAdapter extends FragmentStatePagerAdapter {

    /**
     * Cached per adapter instance, so repeated getItem calls for a position return the same
     * fragment.
     */
    private UserListFragment mFollowersFragment;
    private UserListFragment mFollowingFragment;
    private Context mContext;

    public UserPagerViewAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, such as 1, returns the following fragment.
        if (position == 0) {
            if (mFollowersFragment == null) {
                mFollowersFragment = UserListFragment.newInstance(position);
            }
            return mFollowersFragment;
        }
        if (mFollowingFragment == null) {
            mFollowingFragment = UserListFragment.newInstance(position);
        }
        return mFollowingFragment;
    }

    @Override
    public int getCount() {
        // The activity also uses this count as the pager's offscreen page limit.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ?
                mContext.getString(R.string.user_followers) :
                mContext.getString(R.string.user_following);
    }
}
