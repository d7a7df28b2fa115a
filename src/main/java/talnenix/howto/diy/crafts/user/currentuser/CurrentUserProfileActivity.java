/*
 * Shows the signed-in user's profile: name, website, bio, location, avatar and counts for
 * followers, following, likes, guides, drafts and unseen activity. onCreate picks the data source:
 * the session cache if it holds a user, otherwise a fetch through CurrentUserHelpers using the
 * stored user id and token, otherwise an immediate sign-out. loadCurrentUser and updateUserView
 * fill the views from the shared mCurrentProfile, and a separate request fills the unseen-activity
 * count. updateStats writes counts as plain integer text, and onClick later parses that text to
 * decide whether a list is worth opening. Signing out clears the cached user and the stored
 * credentials whatever the server answers, then closes the screen.
 */
package talnenix.howto.diy.crafts.user.currentuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.SignUpResponse;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.datamodel.UserActivityCount;
import talnenix.howto.diy.crafts.datamodel.UserLinks;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditProfileActivity;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.image.RoundAvatarDrawable;
import talnenix.howto.diy.crafts.util.view.image.loaders.CoversImageLoader;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_current_user_profile)
public class CurrentUserProfileActivity extends TalnenixToolbarActivity implements View.OnClickListener {

	@InjectView(R.id.textview_profile_username)
	private TextView mUserProfileName;
	
	@InjectView(R.id.textview_profile_location)
	private TextView mUserLocation;
	
	@InjectView(R.id.textview_profile_userwebsite)
	private TextView mUserWebsite;

	@InjectView(R.id.textview_bio)
	private TextView mUserBio;

	@InjectView(R.id.image_profile)
	private ImageView mUserImage;

	@InjectView(R.id.floating_button)
	private FloatingActionButton mEditButton;

	@InjectView(R.id.textview_followers)
	private TextView mFollowersStatus;

	@InjectView(R.id.layout_followers)
	private RelativeLayout mFollowersLayout;

	@InjectView(R.id.textview_following)
	private TextView mFollowingStatus;
	
	@InjectView(R.id.layout_following)
	private RelativeLayout mFollowingLayout;
	
	@InjectView(R.id.textview_likes_number)
	private TextView mLikesStatus;
	
	@InjectView(R.id.textview_guides_number)
	private TextView mGuidesStatus;
	
	@InjectView(R.id.textview_drafts_number)
	private TextView mDraftsStatus;
	
	@InjectView(R.id.textview_notifications_number)
	private TextView mActivityStatus;
	
	/**
	 * Profile being displayed, taken from SessionCache. Every view-filling method dereferences it
	 * and its stats without a null check, so they may run only once this is set.
	 */
	private User mCurrentProfile;
	/**
	 * Progress dialog shared with the request callbacks. onCreate and handleActivityRequest each
	 * assign a new one, and the callbacks dismiss whichever is stored here when they run.
	 */
	private Dialog mLoadingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_user_profile);
		// Title starts empty; updateUserView replaces it with the user's full name.
		initializeToolbarWithTitle("");

		sendAnalyticsScreen(getString(R.string.analytics_me));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.dropshadow).setVisibility(View.GONE);
		}

		// Wires only the three sections that are always tappable; guides, likes, drafts and
		// notifications get their listeners in showPostNotificationView once they are made
		// visible.
		initializeView();
		
		
		mCurrentProfile = SessionCache.getCurrentUser();
		// Three cases: a cached user is drawn at once; with no cached user but a non-empty stored
		// id, the profile is fetched behind a loading dialog; with neither, the user is signed out
		// without confirmation.
		if (mCurrentProfile != null) { // If the current profile is on cache we
										// just load it
			loadCurrentUser();
		} else if (!"".equals(Preferences.getInstance().getUserId())) { // if
																		// not
																		// on
																		// cache
																		// check
																		// if we
																		// have
																		// user
																		// preferences,
																		// if
																		// so
																		// make
																		// a
																		// request
																		// for
																		// profile
			mLoadingDialog = CustomProgressDialog.show(this, "", "");
			// The SignUpResponse only carries the stored user id and access token into
			// CurrentUserHelpers.getUser; the token is passed through setId as written.
			SignUpResponse user = new SignUpResponse();
			user.setUserId(Preferences.getInstance().getUserId());
			user.setId(Preferences.getInstance().getAccessToken());
			CurrentUserHelpers.getUser(this, mLoadingDialog, user);
		} else { // else there is no user so we logout
			handleLogout();
		}
	}
	
	private void initializeView() {
		mEditButton.setOnClickListener(this);
		mFollowersLayout.setOnClickListener(this);
		mFollowingLayout.setOnClickListener(this);
	}
	
	/**
	 * Takes the current user information and updates the UI
	 */
	public void loadCurrentUser() {
		// Callers other than onCreate may reach this while the field is still null, so it is
		// reread from the cache before use.
		if (mCurrentProfile == null) {
			mCurrentProfile = SessionCache.getCurrentUser();
		}
		// The activity-count request is only queued here; the views are filled first, and the
		// count shows 0 until a callback overwrites it.
		handleActivityRequest();
		updateUserView();
		mActivityStatus.setText(Integer.toString(0));
	}
	
	private void handleActivityRequest() {
		// Retrofit delivers these callbacks later, on the main thread, so they can touch views
		// directly and may run after the activity has started finishing.
		RequestClient.getApiService().getUserActivityCount(mCurrentProfile.getId(), new Callback<UserActivityCount>() {

			@Override
			public void success(UserActivityCount activityCount, Response response) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
					mLoadingDialog.dismiss();
				}
				
				// Example: a total of 1 gives the singular label and "1", and a total of 5 gives
				// the plural label and "5". A null body, null unseen block or a total of 0 shows
				// "0" and leaves the label as the layout has it.
				if (activityCount != null && activityCount.getUnseen() != null && activityCount.getUnseen().getTotal() > 0) {
					if (activityCount.getUnseen().getTotal() == 1) {
						((TextView)findViewById(R.id.textview_notifications_text)).setText(getString(R.string.user_profile_screen_single_activity));
					} else {
						((TextView)findViewById(R.id.textview_notifications_text)).setText(getString(R.string.user_profile_screen_activity));
					} 
					mActivityStatus.setText(Integer.toString(activityCount.getUnseen().getTotal()));
					
				} else {
					mActivityStatus.setText(Integer.toString(0));
				} 
					
				// Both outcomes finish by revealing the post and notification sections, so a
				// failed count request never hides them.
				showPostNotificationView();
			}
			
			@Override
			public void failure(RetrofitError error) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				mActivityStatus.setText(Integer.toString(0));
				showPostNotificationView();
			}
		});
		// The dialog is stored after the request is queued; because the callbacks arrive later on
		// the main thread, they see this dialog and not an earlier one.
		mLoadingDialog = CustomProgressDialog.show(this, "", "");
	}
	
	private void updateUserView() {
		// Username goes in the body text, while the full name becomes the toolbar title.
		mUserProfileName.setText(mCurrentProfile.getUsername());
		updateTitle(mCurrentProfile.getFullName());
		
		// Profile links are assumed present; only the website inside them is checked for null or
		// empty.
		UserLinks links = mCurrentProfile.getProfileLinks();
		// The website row is shown and made tappable only for a non-empty address, which onClick
		// opens.
		if (links.getWebsite() != null && !links.getWebsite().equals("")) {
			mUserWebsite.setText(links.getWebsite());
			mUserWebsite.setVisibility(View.VISIBLE);
			mUserWebsite.setOnClickListener(this);
		} else {
			mUserWebsite.setVisibility(View.GONE);
		}

		String bio = mCurrentProfile.getBio();
		if (bio != null && bio.length() != 0) {
			// Long bios are cut to exactly 140 characters: a 200-character bio keeps its first 137
			// characters plus "...". A bio of exactly 140 is kept whole.
			if (bio.length() > 140) {
				bio = bio.substring(0, 137) + "...";
			}
			mUserBio.setText(bio);
			mUserBio.setVisibility(View.VISIBLE);
		} else {
			mUserBio.setVisibility(View.GONE);
		}

		String location = mCurrentProfile.getLocation();
		if (location != null && !location.equals("")) {
			mUserLocation.setText(location);
			mUserLocation.setVisibility(View.VISIBLE);
		} else {
			mUserLocation.setVisibility(View.GONE);
		}

		updateStats();

		// Placeholder avatar shown until loadProfileImage delivers the real picture.
		mUserImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
		
		// Maker badge appears only for users with at least one guide.
		if (mCurrentProfile.getStats().getNumberOfGuides() > 0) {
			findViewById(R.id.image_maker).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.image_maker).setVisibility(View.GONE);
		}
		
		loadProfileImage();
		// Profile and stats blocks are revealed only after all their fields have been filled.
		findViewById(R.id.layout_profile).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_profile_stats).setVisibility(View.VISIBLE);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.current_user_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final int id = item.getItemId();

		if (id == R.id.action_sign_out) {
			sendAnalyticsEvent("Android_Profile_Signout");
			// Passing false routes the menu sign-out through the confirmation dialog.
			handleLogout(false);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	private void handleLogout(boolean fromRemove) {
		// True skips confirmation; onActivityResult uses it after the edit screen reports an
		// account deletion.
		if (fromRemove) {
			handleLogout();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage(R.string.dialog_signout);
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					handleLogout();
				}
			});
			builder.setNegativeButton(R.string.edit_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void handleLogout() {
		// The in-memory user is dropped at once, but the stored id and token are cleared only when
		// the server call returns.
		SessionCache.setCurrentUser(null);
		
		// Success and failure do the same local sign-out, so a network error never leaves the
		// stored credentials in place.
		RequestClient.getAuthService().logOut(new Object(), new Callback<Response>() {
			@Override
			public void success(Response result, Response response) {
				Preferences.getInstance().setUserId("");
				Preferences.getInstance().setAccessToken("");
				finish();
				overrideFinishActivityTransition();
			}
			
			@Override
			public void failure(RetrofitError error) {
				Preferences.getInstance().setUserId("");
				Preferences.getInstance().setAccessToken("");
				finish();
				overrideFinishActivityTransition();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Injected fields are matched by identity, while sections only looked up by id are matched
		// by view id.
		if (v == mFollowersLayout) {
			sendAnalyticsEvent("Android_Profile_Followers");
			// A follower or following count of zero blocks navigation to an empty list.
			if (shouldShowUserList(mFollowersStatus)) {
				handleUserListIntent("followers");
			}
		} else if (v == mFollowingLayout) {
			sendAnalyticsEvent("Android_Profile_Following");
			if (shouldShowUserList(mFollowingStatus)) {
				handleUserListIntent("following");
			}
		} else if (v == mUserWebsite) {
			sendAnalyticsEvent("Android_Profile_Web");
			IntentManager.openWebsiteIntent(this, mCurrentProfile.getProfileLinks().getWebsite());
		} else if (v == mEditButton) {
			sendAnalyticsEvent("Android_Profile_Edit");
			// This request code is matched again in onActivityResult to handle the edit screen's
			// result.
			IntentManager.editProfileIntent(this, CurrentUserEditProfileActivity.REQUEST_EDIT);
		} else if (v.getId() == R.id.layout_notifications) {
			sendAnalyticsEvent("Android_Profile_Notifications");
			IntentManager.notificationsIntent(this);
		} else if (v.getId() == R.id.layout_guides) {
			sendAnalyticsEvent("Android_Profile_Guides");
			// Guides are not count-checked here because their listener is only set when the guide
			// count is above zero.
			IntentManager.guideListIntent(this, mCurrentProfile.getId(), "guides");
		} else if (v.getId() == R.id.layout_likes) {
			sendAnalyticsEvent("Android_Profile_Likes");
			if (shouldShowUserList(mLikesStatus)) {
				IntentManager.guideListIntent(this, mCurrentProfile.getId(), "likes");
			}
		} else if (v.getId() == R.id.layout_drafts) {
			sendAnalyticsEvent("Android_Profile_Drafts");
			IntentManager.draftsIntent(this);
		} else if (v.getId() == R.id.layout_earnings) {
			sendAnalyticsEvent("Android_Profile_Earnings");
			IntentManager.earningsIntent(this);
		}
	}
	
	/**
	 * Expects the text to be a plain integer such as "3", as updateStats writes it; any other text
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private boolean shouldShowUserList(TextView status) {
		// Get status text
		String statusText = status.getText().toString();

		// Parse the int value
		int userNumber = Integer.parseInt(statusText);

		return userNumber > 0;
	}
	
	private void handleUserListIntent(String collection) {
		IntentManager.userListIntent(this, mCurrentProfile.getFullName(), mCurrentProfile.getId(), collection);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The same request code as editProfileIntent in onClick.
		if (requestCode == CurrentUserEditProfileActivity.REQUEST_EDIT) {
			if (resultCode == Activity.RESULT_OK) {
				
				// RESULT_OK redraws from the existing mCurrentProfile without fetching the profile
				// again.
				updateUserView();
			} else if (resultCode == CurrentUserEditProfileActivity.RESULT_DELETE) {
				// Log out without asking for confirmation
				handleLogout(true);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Counts and avatar are redrawn each time the screen returns to the front, but only once a
		// profile is loaded; the first resume after a fetch from preferences may come before that.
		if (mCurrentProfile != null) {
			updateStats();
			loadProfileImage();
		}
	}
	
	private void updateStats() {

		// Each block checks its injected view for null before writing to it.
		if (mFollowersStatus != null) {
			int followers = mCurrentProfile.getStats().getNumberOfFollowers();
			mFollowersStatus.setText(String.valueOf(followers));
			// The label beside the number switches to singular only for exactly 1; both 0 and 2
			// use the plural form.
			if (followers == 1) {
				((TextView) findViewById(R.id.button_followers)).setText(getString(R.string.user_single_follower));
			} else {
				((TextView) findViewById(R.id.button_followers)).setText(getString(R.string.user_followers));
			}
		}

		if (mFollowingStatus != null) {
			// Following has no singular or plural label switch, only the number.
			mFollowingStatus.setText(String.valueOf(mCurrentProfile.getStats().getNumberOfFollowings()));
		}

		if (mLikesStatus != null) {
			int likes = mCurrentProfile.getStats().getNumberOfLikes();
			if (likes == 1) {
				((TextView) findViewById(R.id.textview_likes_text)).setText(getString(R.string.user_profile_screen_single_like));
			} else {
				((TextView) findViewById(R.id.textview_likes_text)).setText(getString(R.string.user_profile_screen_likes));
			}
			mLikesStatus.setText(String.valueOf(likes));
		}
		
		if (mGuidesStatus != null) {
			int guides = mCurrentProfile.getStats().getNumberOfGuides();
			if (guides == 1) {
				((TextView) findViewById(R.id.textview_guides_text)).setText(getString(R.string.user_profile_screen_single_guide));
			} else {
				((TextView) findViewById(R.id.textview_guides_text)).setText(getString(R.string.user_profile_screen_guides));
			}
			mGuidesStatus.setText(String.valueOf(guides));
		}
		
		if (mDraftsStatus != null) {
			int drafts = mCurrentProfile.getStats().getNumberOfDrafts();

			if (drafts == 1) {
				((TextView) findViewById(R.id.textview_drafts_text)).setText(getString(R.string.user_profile_screen_single_draft));
			} else {
				((TextView) findViewById(R.id.textview_drafts_text)).setText(getString(R.string.user_profile_screen_drafts));
			}
			mDraftsStatus.setText(String.valueOf(drafts));
		}
		// Every stats refresh also rechecks which sections should be shown.
		showPostNotificationView();
	}
	
	public void showPostNotificationView() {
		// The notifications section is shown unconditionally.
		findViewById(R.id.layout_notifications).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_notifications).setOnClickListener(this);
		// Guides and likes are only ever made visible here, never hidden, so a count dropping to 0
		// leaves them on screen. Drafts are hidden again at 0: one draft then none hides that row
		// on the next refresh.
		if (mCurrentProfile.getStats().getNumberOfGuides() > 0) {
			findViewById(R.id.layout_guides).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_guides).setOnClickListener(this);
		}
		
		if (mCurrentProfile.getStats().getNumberOfLikes() > 0) {
			findViewById(R.id.layout_likes).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_likes).setOnClickListener(this);
		}
		
		if (mCurrentProfile.getStats().getNumberOfDrafts() > 0) {
			findViewById(R.id.layout_drafts).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_drafts).setOnClickListener(this);
		}else {
			findViewById(R.id.layout_drafts).setVisibility(View.GONE);
		}
	}
	
	private void loadProfileImage() {
		// An empty URL shows the launcher icon, results are cached on disk, and images are
		// downsampled by whole-number factors.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// The loader is not bound to a view; the listener sets the drawable itself, showing the
		// placeholder on start and a round avatar on success. On failure the placeholder stays.
		UsersImageLoader.getInstance().loadImage(UrlHelper.getUserPictureUrl(mCurrentProfile), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);

				mUserImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mUserImage.setImageDrawable(new RoundAvatarDrawable(loadedImage));
			}
		});
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The shared CoversImageLoader is stopped whenever the screen leaves view, with a guard
		// against a null instance.
		final CoversImageLoader imageLoader = CoversImageLoader.getInstance();
		if (imageLoader != null) {
			imageLoader.stop();
		}
	}
}
