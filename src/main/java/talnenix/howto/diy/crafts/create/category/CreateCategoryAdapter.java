/*
 * Lists categories with a selector icon that marks those whose code is in the draft's category
 * list, and makes a tap select exactly one category. The tapped code replaces the contents of
 * values, which is then stored back into the draft and redrawn on every row. The same list is then
 * sent to the server as an "add" patch on "/category". The callbacks are empty, so the local draft
 * and the shown selection change whatever the request's outcome.
 */
package talnenix.howto.diy.crafts.create.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Collection;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideUpdateForm;
import talnenix.howto.diy.crafts.restclient.RequestClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<Collection> mCategories;
    private LayoutInflater mInflater;
    private List<Integer> values;

    public CreateCategoryAdapter(Context context, List<Collection> items) {
        mContext = context;
        mCategories = items;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once here. Taps change this list in place and then hand it to setCategory, so the
        // marks and the draft stay in step.
        values = GuideDraft.getInstance().getCategory();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Collection currentCategory = mCategories.get(position);

        CategoryHolder holder;

        // Holder pattern: views are inflated and looked up once, then cached in the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_create_list_item, parent, false);
            holder = new CategoryHolder();

            holder.categoryName = (TextView) convertView.findViewById(R.id.textview_item);
            holder.categorySelector = (ImageView) convertView.findViewById(R.id.image_selector);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        holder.categoryName.setText(currentCategory.getCapitalizedName());
        if(isOnList(currentCategory.getCode())){
            holder.categorySelector.setImageDrawable(mContext.getResources().getDrawable(R.drawable.connected_account_selector));
        } else {
            holder.categorySelector.setImageDrawable(mContext.getResources().getDrawable(R.drawable.connect_account_selector));
        }
        // Set again on every bind, because a recycled row may now show a different category; the
        // click uses the final currentCategory captured here.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear-then-add keeps a single selection: with values [2, 5], tapping the
                // category with code 7 leaves [7].
                values.clear();
                addToList(currentCategory.getCode());
                GuideDraft.getInstance().setCategory(values);
                // Redraws every row, so the previously selected row loses its mark.
                CreateCategoryAdapter.this.notifyDataSetChanged();
                GuideUpdateForm form = new GuideUpdateForm("add", "/category", values);
                List<GuideUpdateForm> array = new ArrayList<>();
                array.add(form);
                RequestClient.getApiService().updateDraft(GuideDraft.getInstance().getId(), array, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response otherResponse) {}

                    @Override
                    public void failure(RetrofitError error) {}
                });
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private boolean isOnList(Integer code) {
        boolean contains = false;
        for(Integer value : values) {
            // == covers two nulls and the same boxed instance, while equals compares values that
            // are boxed separately. For example, two separately boxed 1000s fail == but pass
            // equals.
            if(code == value || (code != null && code.equals(value))) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private void addToList(Integer code) {
        values.add(code);
    }

    private static class CategoryHolder {
        ImageView categorySelector;
        TextView categoryName;
    }
}
