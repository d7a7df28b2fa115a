/*
 * Binds each User in the list it was given to a row showing a name, a maker badge, a round avatar
 * and a follow toggle; tapping the row opens that user's profile. The list is stored without
 * copying, so its owner appends users and calls notifyDataSetChanged. Avatars load through a
 * shared image loader with disk and memory caching, and a map of URLs already shown keeps the
 * fade-in from replaying. Follow clicks update follower and following counts held in the session
 * cache.
 */
package talnenix.howto.diy.crafts.user.list;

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
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.SocialLayerHelper;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.image.RoundAvatarDrawable;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recycler view adapter hold {@link User} fragments in part of a list. This is connected to
 * RecyclerViews and the underlying behavior is nearly identical to ListViews with a few additional
 * benefits.
 *
 */
public class UserRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<User> mUsersList;
    private UsersImageLoader mUsersImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Avatar URLs that have already faded in once. Entries are never removed, so each URL animates
     * only on its first completed load in this adapter.
     */
    private Map<String, Boolean> mUrls = new HashMap<String, Boolean>();
    /**
     * Looks up the row's child views once per inflated row so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mUserLayout;
        public TextView mUserName;
        public ImageView mUserImage;
        public ImageView mUserMaker;
        public ImageView mUserFollowStatus;

        public ViewHolder(View v) {
            super(v);
            mUserLayout = v;
            mUserName = (TextView) v.findViewById(R.id.text_user_profile_name);
            mUserImage = (ImageView) v.findViewById(R.id.image_user_profile_picture);
            mUserMaker = (ImageView) v.findViewById(R.id.image_maker);
            mUserFollowStatus = (ImageView) v.findViewById(R.id.image_follow_status);
        }
    }

    public UserRecyclerViewAdapter(Context context, List<User> users) {
        mContext = context;
        mUsersList = users;
        mUsersImageLoader = UsersImageLoader.getInstance();
        // An empty URI shows the launcher icon. IN_SAMPLE_INT decodes images subsampled by a
        // whole-number factor, which saves memory.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_user_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User currentUser = mUsersList.get(position);
        final ViewHolder customHolder = (ViewHolder) holder;
        // The full name is preferred; the username is used only when the full name is null, so an
        // empty full name still wins.
        if (currentUser.getFullName() != null) {
            customHolder.mUserName.setText(currentUser.getFullName());
        } else {
            customHolder.mUserName.setText(currentUser.getUsername());
        }
        // The badge shows only when stats and a guide count are present and the count is above 0.
        // Otherwise it is set to GONE explicitly, since recycled rows keep their previous
        // visibility.
        if ((currentUser.getStats() != null)
                && (currentUser.getStats().getNumberOfGuides() != null)
                && (currentUser.getStats().getNumberOfGuides() > 0)) {
            customHolder.mUserMaker.setVisibility(View.VISIBLE);
        } else {
            customHolder.mUserMaker.setVisibility(View.GONE);
        }
        mUsersImageLoader.displayImage(UrlHelper.getUserPictureUrl(currentUser), customHolder.mUserImage,
                mOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Sets a placeholder when loading starts, so a recycled row does not keep
                        // showing the previous user's avatar.
                        super.onLoadingStarted(imageUri, view);
                        ((ImageView) view).setImageDrawable(
                                mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ((ImageView) view).setImageDrawable(new RoundAvatarDrawable(loadedImage));
                        // Only the first completed load of a URL fades in; later loads of the same
                        // URL, such as cache hits after scrolling, show at once.
                        if (!mUrls.containsKey(imageUri)) {
                            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_long);
                            ((ImageView) view).setAnimation(anim);
                            anim.start();
                            mUrls.put(imageUri, true);
                        }
                    }
                });

        // The icon's starting state comes from comparing the signed-in user with this row's user.
        SocialLayerHelper.setFollowStatus(mContext, SessionCache
                        .getCurrentUser(), currentUser,
                customHolder.mUserFollowStatus);
        customHolder.mUserFollowStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null anywhere in this block, such as no signed-in user or missing stats,
                // throws a NullPointerException. The catch swallows it, so any count updates after
                // that point are skipped.
                try {
                    User signedUser = SessionCache.getCurrentUser();
                    int result = SocialLayerHelper.handleFollowClick(mContext,
                            signedUser, currentUser, customHolder.mUserFollowStatus);

                    // A non-zero result is added to both counts. For example, a result of 1 raises
                    // the cached target's followers from 10 to 11 and the signed-in user's
                    // followings by 1.
                    if (result != 0) {
                        User user = null;
                        // The cached copy is looked up by getId first and then by getUserId. If
                        // neither is cached, only the signed-in user's count changes.
                        if ((currentUser.getId() != null) && SessionCache.hasUser(currentUser.getId())) {
                            user = SessionCache.getUser(currentUser.getId());
                        } else if ((currentUser.getUserId() != null) && SessionCache.hasUser(currentUser.getUserId())) {
                            user = SessionCache.getUser(currentUser.getUserId());
                        }
                        if (user != null) {
                            user.getStats()
                                    .setNumberOfFollowers(user.getStats().getNumberOfFollowers() + result);
                        }
                        SessionCache.getCurrentUser().getStats()
                                .setNumberOfFollowings(signedUser.getStats().getNumberOfFollowings() + result);
                    }
                } catch (NullPointerException npe) {
                    //nothing to do here
                }
            }
        });
        customHolder.mUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens with getUserId when it is present and falls back to getId.
                // This is the reverse of the order used for the follow lookup above.
                if (currentUser.getUserId() != null) {
                    IntentManager.profileIntent(mContext,
                            SessionCache.getCurrentUser(), currentUser.getUserId());
                } else {
                    IntentManager.profileIntent(mContext,
                            SessionCache.getCurrentUser(), currentUser.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mUsersList == null ? 0 : mUsersList.size();
    }
}
