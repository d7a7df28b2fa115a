/*
 * Shows the tag list it was given, one row per string with a "#" prefix, and passes each row's
 * remove tap back to the fragment by position. The constructor keeps the fragment's list reference
 * rather than copying it, so the fragment's edits appear here once notifyDataSetChanged is called.
 */
package talnenix.howto.diy.crafts.create.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;

import java.util.List;

public class CreateTagsAdapter extends BaseAdapter{

    private CreateTagsFragment mFragment;
    private LayoutInflater mInflater;
    private List<String> mTags;

	public CreateTagsAdapter(Context context, CreateTagsFragment fragment, List<String> tags){
        this.mTags = tags;
        this.mFragment = fragment;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TagHolder holder = null;
		final String currentTag = mTags.get(position);

		// A holder is built only when a row is first inflated and is stored in the view's tag, so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_create_supplies_item, parent, false);

			holder = new TagHolder();
			holder.tagText = (TextView)convertView.findViewById(R.id.textview_supplies);
			holder.tagRemove = (ImageView)convertView.findViewById(R.id.image_remove);
			convertView.setTag(holder);
		}else {
			holder = (TagHolder) convertView.getTag();
		}

		holder.tagText.setText("#" + currentTag);
		// The listener is replaced on every bind so a recycled row reports its current position
		// rather than the one it was first built for.
		holder.tagRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFragment.onRemovePressed(position);
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
        return mTags.size();
	}

	@Override
	public Object getItem(int position) {
		return mTags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the two child views of a row between binds.
	 */
	private static class TagHolder{

		ImageView tagRemove;
		TextView tagText;

	}



}
