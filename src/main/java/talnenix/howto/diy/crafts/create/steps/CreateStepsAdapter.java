/*
 * Binds the GuideStep list to list rows. Each row shows the step number, the caption (or a pink
 * add-caption prompt), a thumbnail and a remove button that calls back into CreateStepsActivity
 * with the row position. A thumbnail comes from the step's local image Uri when it has one;
 * otherwise it comes from the cover-picture URL built for the GuideDraft singleton. The
 * constructor loads those remote covers ahead of time and reports each finished load to
 * CreateManager's progress. getView reuses the same cached options.
 */
package talnenix.howto.diy.crafts.create.steps;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.CreateManager;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideStep;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.image.loaders.ThumbsImageLoader;

import java.util.List;

public class CreateStepsAdapter extends BaseAdapter {

	private Context mContext;
	private List<GuideStep> mSteps;
	private LayoutInflater mInflater;
	private ThumbsImageLoader mThumbsImageLoader;
	private DisplayImageOptions mOptions;

	public CreateStepsAdapter(Context context, List<GuideStep> steps) {
		mContext = context;
		// The list is kept by reference, so getCount and getView always read its current contents.
		mSteps = steps;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mThumbsImageLoader = ThumbsImageLoader.getInstance();
		// Preloading and row display share these options: the launcher icon shows for an empty
		// URI, images are cached in memory and on disk, and they are downsampled by an integer
		// factor.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		

		for (GuideStep step : steps) {
			// Only steps without a local image are preloaded, because their thumbnails need the
			// remote cover URL.
			if (step.getStepImage() == null) {
				mThumbsImageLoader.loadImage(UrlHelper.getCoverPictureUrl(
						GuideDraft.getInstance(), step), mOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// Only onLoadingComplete is overridden, so a failed load never
								// increments progress.
								CreateManager.getInstance().incrementProgress();
							}
						});
			}
		}
	}

	private static class StepsHolder {
		TextView stepCaption;
		TextView stepNumber;
		ImageView stepImage;
		ImageView stepRemove;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// For ListView.INVALID_POSITION (-1) the row is not bound, and convertView is returned as
		// given, which may be null.
		if (position != ListView.INVALID_POSITION) {
			GuideStep currentStepsItem = mSteps.get(position);
			StepsHolder holder;

			// A new row inflates the layout once and caches its four views in a StepsHolder tag.
			// Recycled rows reuse that tag instead of calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.layout_create_step_item, parent, false);
				holder = new StepsHolder();
				holder.stepCaption = (TextView) convertView
						.findViewById(R.id.textview_caption);
				holder.stepNumber = (TextView) convertView
						.findViewById(R.id.textview_step);
				holder.stepImage = (ImageView) convertView
						.findViewById(R.id.image_step_preview);
				holder.stepRemove = (ImageView) convertView
						.findViewById(R.id.image_remove);
				convertView.setTag(holder);
			} else {
				holder = (StepsHolder) convertView.getTag();
			}
			// Both null and empty content show the prompt. Any other text is shown in the normal
			// black colour, so a recycled row never keeps the pink.
			if(currentStepsItem.getContent() == null || currentStepsItem.getContent().equals("")){
				holder.stepCaption.setText(mContext
						.getString(R.string.create_thumbs_add_caption));
				holder.stepCaption.setTextColor(mContext.getResources()
						.getColorStateList(R.color.pink));
			}else{
				holder.stepCaption.setText(currentStepsItem.getContent());
				holder.stepCaption.setTextColor(mContext.getResources()
						.getColorStateList(R.color.black_ms_text));
			}
			// The number is 1-based, so position 0 is formatted as step 1.
			holder.stepNumber.setText(mContext.getString(
					R.string.create_thumbs_step_number, position + 1));

			String url;
			Uri image = currentStepsItem.getStepImage();
			if (image != null) {
				url = "file://" + image.getPath();
			} else {
				url = UrlHelper.getCoverPictureUrl(GuideDraft.getInstance(),
						currentStepsItem);
			}
			
				mThumbsImageLoader.displayImage(url, holder.stepImage, mOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
								// The placeholder is set as each load starts, so a recycled row
								// does not show the previous step's thumbnail while the new one
								// loads.
								super.onLoadingStarted(imageUri, view);
								((ImageView)view).setImageDrawable(mContext.getResources()
										.getDrawable(R.drawable.profile_pic_ph_1_square_bw));
							}
					});
			
			// Adding listener to "remove step button"

			holder.stepRemove.setOnClickListener(new View.OnClickListener() {

				// mContext must be a CreateStepsActivity or this cast throws. The position is
				// captured at bind time, and each rebind replaces the listener.
				@Override
				public void onClick(View v) {
					((CreateStepsActivity) mContext).onRemovePressed(position);
				}
			});
		}
		return convertView;
	}

	@Override
	public int getCount() {
		
		return mSteps.size();
	}

	@Override
	public Object getItem(int position) {
		return mSteps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


}
