/*
 * Keeps an in-memory record of which guides the signed-in user has liked and which users they
 * follow, and uses it to pick follow and like icons and to toggle those states on click. The click
 * handlers switch the icon first, log an analytics event, then send the matching request through
 * the API service. Likes and unfollows change the local sets before the request, while a follow is
 * added only when its request succeeds. addSocialInfo fills the sets from server-provided social
 * info and clearSocialInfo empties them, and comment posting and deletion use the same API service
 * with tracking.
 */
package talnenix.howto.diy.crafts.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import talnenix.howto.diy.crafts.TalneNixApplication;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.datamodel.GuideComment;
import talnenix.howto.diy.crafts.datamodel.GuideLikeForm;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.datamodel.UserSocialInfo;
import talnenix.howto.diy.crafts.restclient.RequestClient;

import java.util.HashSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialLayerHelper {

	/**
	 * Guide ids the user has liked, read by setGuideLikeStatus, hasLikedGuide and the like click
	 * handler; private, so only this class changes it.
	 */
	private static HashSet<String> userLikes = new HashSet<String>();
	/**
	 * Ids of followed users. A user can match by either getId() or getUserId(), so either form may
	 * be stored, depending on which follow request succeeded. It is public, so other classes can
	 * change it too.
	 */
	public static HashSet<String> userFollows = new HashSet<String>();
	
	// handle Follow status
	public static void setFollowStatus(final Context context, final User signedUser, final User currentUser, ImageView status) {
		// The button hides when the viewed user is the signed-in user, compared against both of
		// the viewed user's ids.
		if (signedUser != null && (signedUser.getId().equals(currentUser.getId()) 
				|| signedUser.getId().equals(currentUser.getUserId()))) {
			status.setVisibility(View.GONE);
		} else {
			
			// Otherwise it is shown, with the "following" icon only when someone is signed in and
			// either id is in userFollows; with no signed-in user it is always the "follow" icon.
			if (signedUser != null && (userFollows.contains(currentUser.getId()) 
					|| userFollows.contains(currentUser.getUserId()))) {
				status.setVisibility(View.VISIBLE);
				status.setImageDrawable(context.getResources().getDrawable(R.drawable.following_user_selector));
			} else {
				status.setVisibility(View.VISIBLE);
				status.setImageDrawable(context.getResources().getDrawable(R.drawable.follow_user_selector));
			}
		}		
	}
	
	// handle click on Follow-button
	public static int handleFollowClick(final Context context, final User signedUser, final User currentUser, ImageView status) {
		// Returns 1 after a follow, -1 after an unfollow and 0 when no one is signed in, in which
		// case the sign-up screen opens instead. getId() is checked before getUserId(), and the id
		// that matched is passed on, so the same form is removed locally and sent to the server.
		if (signedUser != null) {
			if (userFollows.contains(currentUser.getId())) {
				handleUnfollow(context, signedUser, currentUser.getId(), status);
				return -1;
			} else if (userFollows.contains(currentUser.getUserId())) {
				handleUnfollow(context, signedUser, currentUser.getUserId(), status);
				return -1;
			} else {
				handleFollow(context, currentUser, status);
				return 1;
			}
		} else {
			IntentManager.signUpIntent(context);
			return 0;
		}
	}
	
	private static void handleFollow(final Context context, final User currentUser, ImageView status) {
		TalneNixApplication.getInstance().getDefaultTracker().send(
	    		new HitBuilders.EventBuilder()
	        		.setCategory("ui_action")
	        		.setAction("Android_Social_Follow")
	        		.build());
		if (status != null) {
			// The icon changes before the request returns; userFollows changes only in the success
			// callbacks below.
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.following_user_selector));
		}
		// The first attempt uses getId(); only a success adds that id, and on failure the retry
		// stores getUserId() if that request succeeds.
		RequestClient.getApiService().followUser(currentUser.getId(), new Object(), new Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				userFollows.add(currentUser.getId());
			}
			
			@Override
			public void failure(RetrofitError error) {
				// retry with the alternative user id
				RequestClient.getApiService().followUser(currentUser.getUserId(), new Object(), new Callback<Response>() {

					@Override
					public void success(Response result, Response response) {
						userFollows.add(currentUser.getUserId());
					}
					
					@Override
					public void failure(RetrofitError error) {
					}
				});
			}
		});
		
		// Called right after the request is sent, whatever its outcome.
		AppiraterManager.updateSocialCount(context);
	}
	
	private static void handleUnfollow(final Context context, final User signedUser, final String userId, ImageView status) {
		TalneNixApplication.getInstance().getDefaultTracker().send(
	    		new HitBuilders.EventBuilder()
	        		.setCategory("ui_action")
	        		.setAction("Android_Social_Unfollow")
	        		.build());
		if (status != null) {
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.follow_user_selector));
		}
		// The id leaves the set before the request is sent, and the empty callbacks leave it
		// removed whatever the server replies.
		userFollows.remove(userId);
		RequestClient.getApiService().unfollowUser(userId, new Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				
			}
		});
	}
	

	public static void handleGuideComment(final Context context, final GuideComment comment, final Runnable onFailure) {
		
		// On success the server-assigned id is copied onto the same comment object the caller
		// holds, so a later removal can use it.
		RequestClient.getApiService().postGuideComment(comment, new Callback<GuideComment>() {

			@Override
			public void success(GuideComment responseComment, Response response) {
				TalneNixApplication.getInstance().getDefaultTracker().send(
			    		new HitBuilders.EventBuilder()
			        		.setCategory("ui_action")
			        		.setAction("Android_Social_Comment")
			        		.build());
				// Tracking and the social count happen only on success here, unlike likes and
				// follows.
				AppiraterManager.updateSocialCount(context);
				comment.setId(responseComment.getId());
			}
			
			@Override
			public void failure(RetrofitError error) {
				// onFailure is run without a null check, so callers must pass one.
				Toast.makeText(context, R.string.error_no_connection, Toast.LENGTH_LONG).show();
				// The caller takes back the comment that never got an id.
				onFailure.run();
			}
		});
	}

	
	/**
	 * Sends the tracking event and the delete request; the response is ignored and neither local
	 * set changes.
	 */
	public static void handleRemoveGuideComment(String commentId) {
		
		TalneNixApplication.getInstance().getDefaultTracker().send(
	    		new HitBuilders.EventBuilder()
	        		.setCategory("ui_action")
	        		.setAction("Android_Social_Comment_Delete")
	        		.build());

		RequestClient.getApiService().removeGuideComments(commentId, new Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				
			}
		});
	}
	

	
	// handle Guide-Like status
	public static void setGuideLikeStatus(final Context context, final User signedUser, final Guide guide, ImageView status) {
		// A NullPointerException from a null context, guide or status is caught and printed,
		// leaving the icon as it was.
		try {
			if (signedUser != null && userLikes.contains(guide.getId())) {
				status.setImageDrawable(context.getResources().getDrawable(R.drawable.guide_liked_selector));
			} else {
				status.setImageDrawable(context.getResources().getDrawable(R.drawable.guide_like_selector));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	// regardless signedIn or not, check whether current user have liked @guide
	public static boolean hasLikedGuide(String guideId) {
		return userLikes.contains(guideId);
	}
	
	// handle click on Guide-Like -button
	public static int handleGuideLikeClick(final Context context, final User signedUser, final Guide guide, ImageView status, TextView guideLikes) {
		// Same return rule as handleFollowClick: 1 for a like, -1 for an unlike, 0 when the
		// sign-up screen is opened.
		if (signedUser != null) {
			if (userLikes.contains(guide.getId())) {
				handleGuideUnlike(context, signedUser, guide, status, guideLikes);
				return -1;
			} else {
				handleGuideLike(context, signedUser, guide, status, guideLikes);
				return 1;
			}
		} else {
			// show signIn

			IntentManager.signUpIntent(context);
			return 0;
		}
	}
	
	private static void handleGuideLike(final Context context, final User signedUser, final Guide guide, ImageView status, TextView guideLikes) {
		TalneNixApplication.getInstance().getDefaultTracker().send(
	    		new HitBuilders.EventBuilder()
	        		.setCategory("ui_action")
	        		.setAction("Android_Social_Like")
	        		.build());

		// The like is recorded locally before the request, and its callbacks are empty, so the set
		// keeps it whatever the server replies.
		userLikes.add(guide.getId());
		if (status != null) {
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_liked));
		}
		// An empty label is left alone; otherwise the shown count is parsed, raised and written to
		// both the label and the guide, so "7" becomes "8" and setNumLikes(8). A non-numeric label
		// makes parseInt throw NumberFormatException.
		if (guideLikes != null && !guideLikes.getText().toString().equals("")) {
			int numLikes = Integer.parseInt(guideLikes.getText().toString());
			numLikes++;
			guideLikes.setText(Integer.toString(numLikes));
			guide.setNumLikes(numLikes);
		}
			
		RequestClient.getApiService().likeGuide(signedUser.getId(), new GuideLikeForm(guide.getId()), new Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				
			}
		});
		
		AppiraterManager.updateSocialCount(context);
	}
	
	private static void handleGuideUnlike(final Context context, final User signedUser, final Guide guide, ImageView status, TextView guideLikes) {
		
		TalneNixApplication.getInstance().getDefaultTracker().send(
	    		new HitBuilders.EventBuilder()
	        		.setCategory("ui_action")
	        		.setAction("Android_Social_Unlike")
	        		.build());

		userLikes.remove(guide.getId());
		if (status != null) {
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_like));
		}
		// Mirror of the like case: "8" becomes "7" on both the label and the guide.
		if (guideLikes != null && !guideLikes.getText().toString().equals("")) {
			int numLikes = Integer.parseInt(guideLikes.getText().toString());
			numLikes--;
			guideLikes.setText(Integer.toString(numLikes));
			guide.setNumLikes(numLikes);
		}
		RequestClient.getApiService().unlikeGuide(signedUser.getId(), guide.getId(), new Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				
			}
		});
	}
	
	public static void clearSocialInfo() {
		// Empties both sets so no earlier state remains.
		userFollows.clear();
		userLikes.clear();
	}
	
	public static void addSocialInfo(UserSocialInfo socialInfo) {
		// Adds to what is already present rather than replacing it, so clearSocialInfo must come
		// first to drop old ids; both returned collections must be non-null.
		userLikes.addAll(socialInfo.getGuideLikes());
		userFollows.addAll(socialInfo.getFollowing());
	}
}
