/*
 * List adapter over the supply list the fragment passes in. Each row shows a supply's text and a
 * remove icon. Rows reuse recycled views through a holder stored in the view's tag. A tap on the
 * icon hands the row's position back to CreateSuppliesFragment.onRemovePressed, which changes the
 * list and calls notifyDataSetChanged.
 */
package talnenix.howto.diy.crafts.create.supplies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.GuideSupply;

import java.util.List;

public class CreateSuppliesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GuideSupply> mSupplies;
    private CreateSuppliesFragment mFragment;

    public CreateSuppliesAdapter(Context context, CreateSuppliesFragment fragment, List<GuideSupply> supplies) {
        mSupplies = supplies;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mSupplies.size();
    }

    @Override
    public Object getItem(int position) {
        return mSupplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row returns id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SuppliesHolder suppliesHolder;
        GuideSupply currentSupply = mSupplies.get(position);
        // A view is inflated and its holder built only when no recycled view is given. Otherwise
        // the holder comes back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_create_supplies_item, parent, false);
            suppliesHolder = new SuppliesHolder();
            suppliesHolder.suppliesText = (TextView) convertView.findViewById(R.id.textview_supplies);
            suppliesHolder.suppliesRemove = (ImageView) convertView.findViewById(R.id.image_remove);
            convertView.setTag(suppliesHolder);
        } else suppliesHolder = (SuppliesHolder) convertView.getTag();
        suppliesHolder.suppliesText.setText(currentSupply.getSupplyText());
        // The listener is replaced on every bind, so a recycled row reports its current position,
        // not the one it was first built for.
        suppliesHolder.suppliesRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.onRemovePressed(position);
            }
        });
        return convertView;
    }

    private static class SuppliesHolder {
        TextView suppliesText;
        ImageView suppliesRemove;
    }
}
