/*
 * Binds a shared list of guides into grid cells of a RecyclerView. Each bind works out a like
 * count, capitalizes the title, loads the cover through the covers loader with a placeholder and a
 * first-time fade, and wires a like handler and an open-detail handler. The list is held by
 * reference, so the owning activity appends pages to it and calls notifyDataSetChanged;
 * getItemCount reads its current size. stopImageLoader halts both loaders and is called from the
 * activity's onStop.
 */
package talnenix.howto.diy.crafts.guide.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class GuideRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list object, not a copy. Items appended elsewhere appear after the
     * adapter is notified.
     */
    private List<Guide> mGuidesList;
    private Context mContext;

    private CoversImageLoader mCoversImageLoader;
    private UsersImageLoader mUsersImageLoader;
    private DisplayImageOptions mOptions;

    /**
     * Image URIs that have already faded in once. Entries are only added, never removed, so a
     * recycled cell showing the same cover again skips the animation.
     */
    private Map<String, Boolean> mUrls = new HashMap<>();

    /**
     * Keeps the child views found once at creation, so binding does not call findViewById each
     * time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mGuideLayout;
        public TextView mGuideName;
        public ImageView mGuidePreview;
        public ImageView mGuideLikes;
        public TextView mGuideNumberLikes;

        public ViewHolder(View v) {
            super(v);
            mGuideLayout = v;
            mGuideName = (TextView) v.findViewById(R.id.textview_guide_title);
            mGuidePreview = (ImageView) v.findViewById(R.id.image_guide_preview);
            mGuideLikes = (ImageView) v.findViewById(R.id.image_guide_likes);
            mGuideNumberLikes = (TextView) v.findViewById(R.id.textview_guide_likes);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public GuideRecyclerViewAdapter(Context context, List<Guide> guidesList) {
        mGuidesList = guidesList;
        mContext = context;

        mCoversImageLoader = CoversImageLoader.getInstance();
        mUsersImageLoader = UsersImageLoader.getInstance();

        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher) // Generic display in case of incorrect url
                .cacheOnDisk(true) // Cache image on disk
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // Scale down the image
                .build();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_guide_collection_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        final ViewHolder customHolder = (ViewHolder) holder;
        final Guide currentGuide = mGuidesList.get(position);

        // Number of likes assigned to mGuideNumberLikes
        Integer numLikes;
        // The stats count wins, then the plain numLikes field, else 0. For example, stats with 12
        // likes shows "12", no stats with numLikes 3 shows "3", and neither shows "0".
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
                // Upper-cases only the first character, so "paper crane" becomes "Paper crane". An
                // empty title throws StringIndexOutOfBoundsException, which is caught, and the
                // cell shows "".
                guideTitle = currentGuide.getTitle().substring(0, 1).toUpperCase() + currentGuide.getTitle().substring(1);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                // guideTitle is the same
            }
        }

        customHolder.mGuideName.setText(guideTitle);
        mCoversImageLoader.displayImage(UrlHelper.getListCoverPictureUrl(currentGuide), customHolder.mGuidePreview,
                mOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // While loading, the white logo is shown centered. It is replaced and
                        // rescaled to FIT_XY once the bitmap arrives.
                        super.onLoadingStarted(imageUri, view);
                        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.talnenix_logo_white));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Check if imageview and loaded bitmap are valid
                        if (view != null && loadedImage != null) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                            ((ImageView) view).setImageBitmap(loadedImage);

                            // The fade runs only on the first completed load of each URI during
                            // this adapter's life.
                            if (!mUrls.containsKey(imageUri)) {  // If the url has NOT been previously displayed perform animation
                                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_long);
                                ((ImageView) view).setAnimation(anim);
                                anim.start();

                                mUrls.put(imageUri, true);
                            }

                        }
                    }
                });

        // Only the stats branch can leave numLikes null, and then the count is hidden. The other
        // branches always give a value.
        if (numLikes == null) {
            customHolder.mGuideNumberLikes.setVisibility(View.GONE);
        } else {
            customHolder.mGuideNumberLikes.setText(numLikes.toString());
            customHolder.mGuideNumberLikes.setVisibility(View.VISIBLE);
        }

        SocialLayerHelper.setGuideLikeStatus(mContext, SessionCache.getCurrentUser(), currentGuide, customHolder.mGuideLikes);
        customHolder.mGuideLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Likes on the current user's own guides are ignored
                if (SessionCache.getCurrentUser() == null || !SessionCache.getCurrentUser().getId().equals(currentGuide.getUid())) {
                    int result = SocialLayerHelper.handleGuideLikeClick(mContext, SessionCache.getCurrentUser(), currentGuide, customHolder.mGuideLikes, customHolder.mGuideNumberLikes);

                    // A non-zero result is added as a delta to both totals. For example, 1 turns a
                    // guide's 12 likes into 13 and also raises the user's count by 1. If the guide
                    // has no stats, the NPE also skips the user's update, but the views that were
                    // passed to the helper are still handled by it.
                    if (result != 0) {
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
        customHolder.mGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caches the guide under its id before launching the detail screen with that same
                // id.
                SessionCache.addGuide(currentGuide.getId(), currentGuide);
                IntentManager.detailGuideIntent(mContext, currentGuide.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items instead of throwing.
        return mGuidesList == null ? 0 : mGuidesList.size();
    }

    /**
     * When activity stops images must stop loading
     */
    public void stopImageLoader() {
        // Stops both loaders obtained in the constructor. Cells still loading keep the placeholder
        // until they are bound again.
        mCoversImageLoader.stop();
        mUsersImageLoader.stop();
    }
}
