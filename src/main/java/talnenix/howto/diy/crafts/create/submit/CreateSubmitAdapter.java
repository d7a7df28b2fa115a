/*
 * Pager adapter for the three submit pages, keyed by position: 0 is category, 1 is tags, and any
 * other position is supplies. Titles follow the same order. Each getItem call builds a new
 * fragment.
 */
package talnenix.howto.diy.crafts.create.submit;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import talnenix.howto.diy.crafts.create.category.CreateCategoryFragment;
import talnenix.howto.diy.crafts.create.supplies.CreateSuppliesFragment;
import talnenix.howto.diy.crafts.create.tags.CreateTagsFragment;

public class CreateSubmitAdapter extends FragmentStatePagerAdapter {
    private Context mContext;

    public CreateSubmitAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields the supplies page. Because getCount is 3, that is
        // only position 2.
        return position == 0 ? CreateCategoryFragment.newInstance() : position == 1 ? CreateTagsFragment.newInstance() : CreateSuppliesFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "CATEGORY" : position == 1 ? "TAGS" : "SUPPLIES";
    }

}
