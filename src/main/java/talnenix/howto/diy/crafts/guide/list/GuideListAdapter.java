package talnenix.howto.diy.crafts.guide.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.SocialLayerHelper;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.image.loaders.CoversImageLoader;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListView adapter for guide cards. Its binding matches GuideRecyclerViewAdapter.
 */
public class GuideListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; the owner's changes show after notifyDataSetChanged.
     */
    private List<Guide> mGuides;
    private Context mContext;
    private LayoutInflater mInflater;

    private CoversImageLoader mCoversImageLoader;
    private UsersImageLoader mUsersImageLoader;
    private DisplayImageOptions mOptions;

    /**
     * Image URLs already faded in. Entries are never removed, so each distinct URL animates only
     * once while this adapter lives.
     */
    private Map<String, Boolean> mUrls = new HashMap<>();

    public GuideListAdapter(Context context, List<Guide> guides) {
        mContext = context;
        mGuides = guides;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mCoversImageLoader = CoversImageLoader.getInstance();
        mUsersImageLoader = UsersImageLoader.getInstance();

        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher) // Generic display in case of incorrect url
                .cacheOnDisk(true) // Cache image on disk
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // Scale down the image
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mGuides != null ? mGuides.size() : 0;
    }

    @Override
    public Guide getItem(int position) {
        return mGuides.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        GuideHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        final Guide currentGuide = mGuides.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_guide_collection_item, parent, false);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new GuideHolder();
            holder.guideName = (TextView) convertView.findViewById(R.id.textview_guide_title);
            holder.guidePreview = (ImageView) convertView.findViewById(R.id.image_guide_preview);
            holder.guideLikes = (TextView) convertView.findViewById(R.id.textview_guide_likes);
            holder.likesImage = (ImageView) convertView.findViewById(R.id.image_guide_likes);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView and the ImageView.
            holder = (GuideHolder) convertView.getTag();
        }

        // Number of likes assigned to guideLikes
        Integer numLikes;
        // Stats take precedence over getNumLikes, and 0 is used when both are missing. numLikes is
        // null only when stats exist but carry no count.
        if (currentGuide.getStats() != null) {
            numLikes = currentGuide.getStats().getNumberOfLikes();
        } else if (currentGuide.getNumLikes() != null) {
            numLikes = currentGuide.getNumLikes();
        } else {
            numLikes = 0;
        }

        String guideTitle = "";
        if (currentGuide.getTitle() != null) {
            try {
                // Upper-cases only the first character, e.g. "paper crane" becomes "Paper crane".
                guideTitle = currentGuide.getTitle().substring(0, 1).toUpperCase() + currentGuide.getTitle().substring(1);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                // guideTitle is the same
            }
        }

        holder.guideName.setText(guideTitle);
        // The logo is shown centred while the cover loads; the loaded bitmap is stretched with
        // FIT_XY.
        mCoversImageLoader.displayImage(UrlHelper.getListCoverPictureUrl(currentGuide), holder.guidePreview,
                mOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.talnenix_logo_white));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                        ((ImageView) view).setImageBitmap(loadedImage);

                        // Fade in only the first time this URL is displayed.
                        if (!mUrls.containsKey(imageUri)) {  // If the url has NOT been previously displayed perform animation
                            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_long);
                            ((ImageView) view).setAnimation(anim);
                            anim.start();

                            mUrls.put(imageUri, true);
                        }
                    }
                });

        if (numLikes == null) {
            // Hidden only in the stats-without-count case above.
            holder.guideLikes.setVisibility(View.GONE);
        } else {
            holder.guideLikes.setText(numLikes.toString());
            holder.guideLikes.setVisibility(View.VISIBLE);
        }

        SocialLayerHelper.setGuideLikeStatus(mContext,  SessionCache.getCurrentUser(), currentGuide, holder.likesImage);

        holder.likesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Likes on the current user's own guides are ignored
                if (SessionCache.getCurrentUser() == null || !SessionCache.getCurrentUser().getId().equals(currentGuide.getUid())) {
                    // A nonzero result is added to both the guide's and the current user's like
                    // totals.
                    int result = SocialLayerHelper.handleGuideLikeClick(mContext,  SessionCache.getCurrentUser(), currentGuide, holder.likesImage, holder.guideLikes);

                    if (result != 0) {
                        // Missing stats or no signed-in user ends the update with a
                        // NullPointerException. The guide's total may already have changed by
                        // then.
                        try {
                            currentGuide.getStats().setNumberOfLikes(currentGuide.getStats().getNumberOfLikes() + result);
                            SessionCache.getCurrentUser().getStats().setNumberOfLikes(SessionCache.getCurrentUser().getStats().getNumberOfLikes() + result);
                        } catch (NullPointerException e) {
                            // Nothing to do
                        }
                    }

                }
            }
        });

        // When item is clicked for the selected guide
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide is cached by id first, since the detail screen is opened with only the
                // id.
                SessionCache.addGuide(currentGuide.getId(), currentGuide);
                IntentManager.detailGuideIntent(mContext, currentGuide.getId());
            }
        });

        return convertView;
    }

    /**
     * When activity stops images must stop loading
     */
    public void stopImageLoader() {
        mCoversImageLoader.stop();
        mUsersImageLoader.stop();
    }

    private static class GuideHolder {
        TextView guideName;
        TextView guideLikes; // String representation of the the number of people who liked the guide
        ImageView guidePreview; // Guide main image (cover)
        ImageView likesImage; // Likes image (thumb up)
    }
}
