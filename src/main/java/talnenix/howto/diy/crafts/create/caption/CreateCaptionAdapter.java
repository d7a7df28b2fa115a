/*
 * Supplies one caption page per step of the shared GuideDraft, creating each page's fragment from
 * its index and re-reading the page count from the step list on every call.
 */
package talnenix.howto.diy.crafts.create.caption;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import talnenix.howto.diy.crafts.datamodel.GuideDraft;

public class CreateCaptionAdapter extends FragmentStatePagerAdapter {

    public CreateCaptionAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        return CreateCaptionFragment.create(pos);
    }

    @Override
    public int getCount() {
        return GuideDraft.getInstance().getStepList().size();
    }
}
