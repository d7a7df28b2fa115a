/*
 * Feeds a two-page pager for a user's profile. Page 0 lists the guides the user made and page 1
 * the guides they liked, each shown by a GuideProfileListFragment built from the user id. Tab
 * titles carry counts taken once in the constructor, so they stay the same while the adapter
 * lives.
 */
package talnenix.howto.diy.crafts.guide.list.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import talnenix.howto.diy.crafts.datamodel.User;

public class GuideProfileListAdapter extends FragmentStatePagerAdapter {

    private String[] titles = new String[2];
    private GuideProfileListFragment mGuidesFragment;
    private GuideProfileListFragment mLikesFragment;
    private String mUser;

    public GuideProfileListAdapter(FragmentManager fm, User user) {
        super(fm);

        int guides = 0;
        int likes = 0;

        // If the stats are missing, the exception is printed and both counts stay 0, giving "0
        // Guides" and "0 Likes".
        try {
            guides = user.getStats().getNumberOfGuides();
            likes = user.getStats().getNumberOfLikes();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Only exactly 1 takes the singular: 1 gives "1 Guide", while 0 or 3 give "0 Guides" or "3
        // Guides".
        if (guides != 1) titles[0] = guides + " Guides";
        else titles[0] = guides + " Guide";

        if (likes != 1) titles[1] = likes + " Likes";
        else titles[1] = likes + " Like";

        mUser = user.getId();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // Each page's fragment is made once and reused; the position passed in tells it which list
        // to request.
        if (position == 0) {
            if (mGuidesFragment == null) mGuidesFragment = GuideProfileListFragment.newInstance(position, mUser);

            fragment = mGuidesFragment;
        }

        else {
            if (mLikesFragment == null) mLikesFragment = GuideProfileListFragment.newInstance(position, mUser);

            fragment = mLikesFragment;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
