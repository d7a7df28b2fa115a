/*
 * Turns a list of guide comments into rows, each showing the author's name, a maker badge, an
 * avatar loaded in the background and drawn round, and the comment text. It reads the list it was
 * given without copying it, so the owner's changes show after a notify call. Rows for the
 * signed-in user's own comments are tinted and get a remove icon. A click on that icon is passed,
 * with the row position, to the context through RemoveCommentCallback. Tapping an avatar opens
 * that user's profile.
 */
package talnenix.howto.diy.crafts.guide.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.GuideComment;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.image.RoundAvatarDrawable;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;

import java.util.List;

public class GuideCommentsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	private List<GuideComment> mComments;
    private RemoveCommentCallback mCallback;

	// ImageLoader
	private UsersImageLoader mUsersImageLoader;
	private DisplayImageOptions mOptions;

	public GuideCommentsRecyclerViewAdapter(Context context, List<GuideComment> comments) {
		mContext = context;
		mComments = comments;
        // The context must implement RemoveCommentCallback; otherwise this cast throws
        // ClassCastException when the adapter is built.
        mCallback = (RemoveCommentCallback) context;

		// Init UIL
		mUsersImageLoader = UsersImageLoader.getInstance();
		// Rows with no picture url show the launcher icon; images are cached in memory and on disk
		// and decoded with an integer subsampling factor.
		mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.layout_guide_comment_item, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The position is captured for the remove click below; because the activity calls
		// notifyDataSetChanged after every change, the rows rebind and the captured value stays
		// current.
		final GuideComment comment = mComments.get(position);

		ViewHolder customHolder = (ViewHolder) holder;
		// username
		if (comment.getUser().getFullName() != null &&
                !comment.getUser().getFullName().equals("")) {
			customHolder.mCommentUsername
				.setText(comment.getUser().getFullName());
		} else {
			customHolder.mCommentUsername
				.setText(comment.getUser().getUsername());
		}

        // if current user is comment user
        if (SessionCache.getCurrentUser() != null &&
                SessionCache.getCurrentUser().getId().equals(comment.getUser().getId())) {

            customHolder.mCommentUsername
                    .setTextColor(mContext.getResources().getColor(R.color.pink));

            customHolder.mCommentRemove
                    .setVisibility(View.VISIBLE);
            customHolder.mCommentRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onRemovePressed(position);
                }
            });

        } else {
            customHolder.mCommentUsername
                    .setTextColor(mContext.getResources().getColor(R.color.black_ms_hint_text));

            customHolder.mCommentRemove
                    .setVisibility(View.GONE);
            customHolder.mCommentRemove.setOnClickListener(null);

        }

		// maker badge
		if (comment.getUser().getStats().getNumberOfGuides() > 0) {
			customHolder.mCommentUserBadge.setVisibility(View.VISIBLE);
		} else {
			customHolder.mCommentUserBadge.setVisibility(View.GONE);
		}

		// image
		customHolder.mCommentUserImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
		mUsersImageLoader.displayImage(
			UrlHelper.getUserPictureUrl(comment.getUser()),
			customHolder.mCommentUserImage,
			mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((ImageView) view).setImageDrawable(new RoundAvatarDrawable(loadedImage));
				}
			}
		);
		customHolder.mCommentUserImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the signed-in user, which may be null, along with the comment author's
				// id.
				IntentManager.profileIntent(mContext, SessionCache.getCurrentUser(), comment.getUser().getId());
			}
		});

        // content
		customHolder.mCommentContent.setText(comment.getContent());

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mComments == null ? 0 : mComments.size();
	}

    public interface RemoveCommentCallback {
        void onRemovePressed(int position);
    }

	/**
	 * Finds the row's child views once per inflated layout, so binding does not search for them
	 * again.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public View mCommentLayout;
		public ImageView mCommentUserImage;
		public ImageView mCommentUserBadge;
		public TextView mCommentUsername;
		public TextView mCommentContent;
        public ImageView mCommentRemove;

		public ViewHolder(View v) {
			super(v);
			mCommentLayout = v;
			mCommentUsername = (TextView) v.findViewById(R.id.text_user_profile_name);
			mCommentUserImage = (ImageView) v.findViewById(R.id.image_user_profile_picture);
			mCommentUserBadge = (ImageView) v.findViewById(R.id.image_maker);
			mCommentContent = (TextView) v.findViewById(R.id.text_comment);
            mCommentRemove = (ImageView) v.findViewById(R.id.image_remove);
		}
	}
}
