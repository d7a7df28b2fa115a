/*
 * Shows one user's profile: name, website, bio, location, follower counts, avatar, a tabbed pager
 * of that user's guides and follow/unfollow buttons. onCreate reads a user id from the intent and
 * either takes the User from SessionCache or fetches it with RequestClient, caching the result;
 * both paths end in updateUserView, which fills the views and wires the pager and avatar loading.
 * mCurrentProfile is the state the other methods read; it stays null until one of those paths sets
 * it, which is why onResume and updateSocial check it. A follow click goes through
 * SocialLayerHelper, and the returned count change is written into the viewed profile's stats, any
 * cached copy and the signed-in user's stats.
 */
package talnenix.howto.diy.crafts.user.profile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.datamodel.UserLinks;
import talnenix.howto.diy.crafts.guide.list.profile.GuideProfileListAdapter;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.AppiraterManager;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.SocialLayerHelper;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.ErrorDialog;
import talnenix.howto.diy.crafts.util.view.image.RoundAvatarDrawable;
import talnenix.howto.diy.crafts.util.view.image.loaders.CoversImageLoader;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Covers the deprecated getResources().getDrawable(int) calls used to set the placeholder avatar.
 */
@SuppressWarnings("deprecation")
@ContentView(value = R.layout.activity_user_profile)
public class UserProfileActivity extends TalnenixToolbarActivity implements View.OnClickListener {

    @InjectView(R.id.textview_profile_username)
    private TextView mUserProfileName;
    @InjectView(R.id.textview_profile_userwebsite)
    private TextView mUserWebsite;
    @InjectView(R.id.layout_following)
    private RelativeLayout mFollowingLayout;
    @InjectView(R.id.layout_followers)
    private RelativeLayout mFollowersLayout;

    /**
     * The follow and following buttons are shown one at a time: follow when the signed-in user
     * does not follow this profile, following when they do; updateSocial and updateFollowers
     * switch them.
     */
    @InjectView(R.id.floating_button_follow)
    private FloatingActionButton mFollowButton;
    @InjectView(R.id.floating_button_following)
    private FloatingActionButton mFollowingButton;

    /**
     * Both count views hold plain integers written with String.valueOf, because shouldShowUserList
     * parses their text back into a number.
     */
    @InjectView(R.id.textview_followers)
    private TextView mFollowersStatus;
    @InjectView(R.id.textview_following)
    private TextView mFollowingStatus;

    /**
     * Set only by handleProfileRequest, and only while the activity is not finishing, so it can
     * still be null when the request callbacks run.
     */
    private Dialog mLoadingDialog;

    @InjectView(R.id.image_profile)
    private ImageView mUserImage;

    @InjectView(R.id.textview_profile_location)
    private TextView mUserLocation;
    @InjectView(R.id.textview_bio)
    private TextView mUserBio;

    /**
     * Null until a cache hit in onCreate or a successful network response fills it.
     */
    private User mCurrentProfile;
    /**
     * Used both as the SessionCache key and as the id passed to the getUser request.
     */
    private String mUserId;

    @InjectView(R.id.viewpager)
    private ViewPager mViewPager;
    @InjectView(R.id.tabs)
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty title; updateUserView replaces it with the profile's full name.
        initializeToolbarWithTitle("");
        sendAnalyticsScreen(getString(R.string.analytics_user));

        // On API 21 and later the dropshadow view is hidden; older versions keep it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        // retrieve user id
        mUserId = getIntent().getStringExtra(IntentManager.EXTRA_USER_ID);

        // A cache hit renders at once with no loading dialog and no network call.
        if (SessionCache.hasUser(mUserId)) {
            mCurrentProfile = SessionCache.getUser(mUserId);
            updateUserView();

        } else {

            // make http request
            handleProfileRequest();
        }
    }

    /**
     * Expects mCurrentProfile and its getProfileLinks() to be non-null, since both are
     * dereferenced without checks.
     */
    private void updateUserView() {
        // set username
        mUserProfileName.setText(mCurrentProfile.getUsername());
        updateTitle(mCurrentProfile.getFullName());

        UserLinks profileLinks = mCurrentProfile.getProfileLinks();
        // The website row, and its click listener, appear only for a non-null, non-empty website.
        if (profileLinks.getWebsite() != null && !profileLinks.getWebsite().equals("")) {
            mUserWebsite.setText(profileLinks.getWebsite());
            mUserWebsite.setVisibility(View.VISIBLE);
            mUserWebsite.setOnClickListener(this);

        } else {
            mUserWebsite.setVisibility(View.GONE);
        }

        // set user description
        String userBio = mCurrentProfile.getBio();
        if (userBio != null && userBio.length() != 0) {

            // strip long characters
            if (userBio.length() > 140) {
                // Bios longer than 140 characters are cut to 137 plus "...": a 200-character bio
                // becomes exactly 140 characters, and a bio of exactly 140 is shown whole.
                userBio = userBio.substring(0, 137) + "...";
            }

            mUserBio.setText(userBio);
            mUserBio.setVisibility(View.VISIBLE);

        } else {
            mUserBio.setVisibility(View.GONE);
        }

        // set location
        String location = mCurrentProfile.getLocation();
        if (location != null && !location.equals("")) {
            mUserLocation.setText(location);
            mUserLocation.setVisibility(View.VISIBLE);

        } else {
            mUserLocation.setVisibility(View.GONE);
        }

        // Without stats both counts are written as "0", so shouldShowUserList returns false and
        // the follower lists do not open.
        if (mCurrentProfile.getStats() != null) {

            updateStats();

            int profilePublish = mCurrentProfile.getStats().getNumberOfGuides();
            if (profilePublish > 0) {
                // The maker badge appears only when the profile has published at least one guide.
                findViewById(R.id.image_maker).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.image_maker).setVisibility(View.GONE);
            }

        } else {

            mFollowersStatus.setText(String.valueOf(0));
            mFollowingStatus.setText(String.valueOf(0));
            findViewById(R.id.image_maker).setVisibility(View.GONE);
        }

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.

        GuideProfileListAdapter adapter =
                new GuideProfileListAdapter(getSupportFragmentManager(),
                        mCurrentProfile);

        // Set up the ViewPager with the sections adapter.
        // how many tabs to pre-load
        mViewPager.setOffscreenPageLimit(adapter.getCount());
        // The offscreen limit set just above equals the page count, so all tab fragments are
        // created up front and kept alive while swiping.
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // The buttons shrink and fade to half size at mid-swipe and grow back: offset 0
                // gives 1, 0.3 gives 0.7, 0.5 gives 0.5 and 0.8 gives 0.8.
                float transformation = 1f;

                if (positionOffset > 0.5f) {
                    transformation = positionOffset;

                } else {
                    transformation = transformation - positionOffset;
                }

                if (mFollowButton != null) {

                    mFollowButton.setScaleX(transformation);
                    mFollowButton.setScaleY(transformation);
                    mFollowButton.setAlpha(transformation);
                }

                if (mFollowingButton != null) {

                    mFollowingButton.setScaleX(transformation);
                    mFollowingButton.setScaleY(transformation);
                    mFollowingButton.setAlpha(transformation);
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Page 0 is reported as the guides tab, and any other page as the likes tab.
                if (position == 0) {
                    sendAnalyticsEvent("Android_Profile_Guides");

                } else {
                    sendAnalyticsEvent("Android_Profile_Likes");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // set up tabs with viewpager
        mTabLayout.setupWithViewPager(mViewPager);

        // load user image
        mUserImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        // The placeholder is applied before loading and again when loading starts; only a
        // completed load replaces it, wrapped in a RoundAvatarDrawable. A failed load leaves the
        // placeholder in place.
        UsersImageLoader.getInstance().loadImage(UrlHelper.getUserPictureUrl(mCurrentProfile), options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);

                // apply placeholder > set default image
                mUserImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // apply loaded bitmap
                mUserImage.setImageDrawable(new RoundAvatarDrawable(loadedImage));

            }
        });

        // Runs after mCurrentProfile is set, so the buttons reflect the real follow state rather
        // than the hidden state from a null profile.
        updateSocial();

        // show content
        findViewById(R.id.layout_profile).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_profile_stats).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        if (v == mFollowersLayout) {
            // to followers

            sendAnalyticsEvent("Android_Profile_Followers");

            // should show followers list?
            if (shouldShowUserList(mFollowersStatus)) {

                // open user list with users Followers
                handleUserListIntent("followers");
            }

        } else if (v == mFollowingLayout) {
            // to following

            sendAnalyticsEvent("Android_Profile_Following");

            // should show following list?
            if (shouldShowUserList(mFollowingStatus)) {

                // open user list with Follows
                handleUserListIntent("following");
            }

        } else if (v == mUserWebsite) {
            // to website

            sendAnalyticsEvent("Android_Profile_Web");

            handleWebIntent();

        } else if (v == mFollowButton || v == mFollowingButton) {

            // user follow handler
            int result = SocialLayerHelper.handleFollowClick(this, SessionCache.getCurrentUser(), mCurrentProfile, null);
            // The value returned by handleFollowClick is a count change: 0 means nothing changed,
            // and any other value is added to the counts by updateFollowers.
            updateFollowers(result);
        }
    }

    /**
     * Expects mCurrentProfile stats and a signed-in user with stats, since both are read without
     * null checks.
     */
    private void updateFollowers(int result) {

        if (result == 0) {
            return;
        }

        User signedUser = SessionCache.getCurrentUser();

        // update followers count
        int newFollowersCount = mCurrentProfile.getStats().getNumberOfFollowers() + result;
        mCurrentProfile.getStats().setNumberOfFollowers(newFollowersCount);
        mFollowersStatus.setText(String.valueOf(mCurrentProfile.getStats().getNumberOfFollowers()));

        // update user cache
        User user = null;
        // A cached copy is looked up by getId first, then by getUserId, and gets the same new
        // follower count so later cache hits show it.
        if (mCurrentProfile.getId() != null && SessionCache.hasUser(mCurrentProfile.getId())) {
            user = SessionCache.getUser(mCurrentProfile.getId());

        } else if (mCurrentProfile.getUserId() != null && SessionCache.hasUser(mCurrentProfile.getUserId())) {
            user = SessionCache.getUser(mCurrentProfile.getUserId());
        }

        if (user != null) {
            // update number of followers
            user.getStats().setNumberOfFollowers(newFollowersCount);

        }

        int newFollowingCount = signedUser.getStats().getNumberOfFollowings() + result;
        signedUser.getStats().setNumberOfFollowings(newFollowingCount);

        // A result of 1 shows the following button; any other non-zero result shows the follow
        // button.
        if (result == 1) {
            mFollowingButton.setVisibility(View.VISIBLE);
            mFollowButton.setVisibility(View.GONE);

        } else {
            mFollowingButton.setVisibility(View.GONE);
            mFollowButton.setVisibility(View.VISIBLE);
        }
    }

    private void handleWebIntent() {
        IntentManager.openWebsiteIntent(this, mCurrentProfile.getProfileLinks().getWebsite());
    }

    /**
     * Integer.parseInt throws on non-numeric text, so this relies on the count views holding only
     * values written by String.valueOf.
     */
    private boolean shouldShowUserList(TextView textview) {
        String followingStatus = textview.getText().toString();
        int userNumber = Integer.parseInt(followingStatus);
        return (userNumber > 0);
    }

    private void handleUserListIntent(String action) {
        // The list is requested with getId, not getUserId.
        IntentManager.userListIntent(this, mCurrentProfile.getFullName(), mCurrentProfile.getId(), action);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the buttons and counts on every return to the screen, picking up any changes
        // made to SocialLayerHelper.userFollows or the cached stats while away.
        updateSocial();

        // On the first resume during a network load the profile is still null, so the stats are
        // skipped.
        if (mCurrentProfile != null && mCurrentProfile.getStats() != null) {
            updateStats();
        }
    }

    /**
     * Uses the singular label only when there is exactly one follower; zero and larger counts use
     * the plural.
     */
    private void updateStats() {

        if (mFollowersStatus != null) {

            int followers = mCurrentProfile.getStats().getNumberOfFollowers();
            mFollowersStatus.setText(String.valueOf(followers));

            // set text
            if (followers == 1) {
                ((TextView) findViewById(R.id.button_followers)).setText(getString(R.string.user_single_follower));

            } else {
                ((TextView) findViewById(R.id.button_followers)).setText(getString(R.string.user_followers));
            }
        }

        if (mFollowingStatus != null) {
            mFollowingStatus.setText(String.valueOf(mCurrentProfile.getStats().getNumberOfFollowings()));
        }

    }

    private void updateSocial() {

        // Both buttons stay hidden until a profile is loaded.
        if (mCurrentProfile == null) {
            mFollowingButton.setVisibility(View.GONE);
            mFollowButton.setVisibility(View.GONE);
            return;
        }

        // Counts as following only with a signed-in user and when userFollows holds either of the
        // profile's two ids.
        if (SessionCache.getCurrentUser() != null && mCurrentProfile != null &&
                (SocialLayerHelper.userFollows.contains(mCurrentProfile.getId())
                        || SocialLayerHelper.userFollows.contains(mCurrentProfile.getUserId()))) {

            mFollowingButton.setVisibility(View.VISIBLE);
            mFollowButton.setVisibility(View.GONE);

        } else {
            mFollowingButton.setVisibility(View.GONE);
            mFollowButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the covers loader when the activity is no longer visible; the avatar loader used
        // here is not stopped.
        CoversImageLoader imageLoader = CoversImageLoader.getInstance();
        if (imageLoader != null) {
            imageLoader.stop();
        }
    }

    /**
     * Error handling.
     */
    private ErrorDialog mErrorDialog;

    private void handleProfileRequest() {

        try {

            // Dialogs are never shown on a finishing activity.
            if (!isFinishing()) {
                mLoadingDialog = CustomProgressDialog.show(UserProfileActivity.this, "", "");
            }

            RequestClient.getApiService().getUser(mUserId, new Callback<User>() {
                @Override
                public void success(User user, Response response) {

                    // A successful retry also dismisses the error dialog left over from an earlier
                    // failure.
                    if (mErrorDialog != null && mErrorDialog.isShowing() && !isFinishing()) {
                        mErrorDialog.dismiss();
                    }

                    if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
                        mLoadingDialog.dismiss();
                    }

                    mCurrentProfile = user;
                    // Cached under the intent's id, so reopening the same profile takes the cache
                    // path in onCreate.
                    SessionCache.addUser(mUserId, mCurrentProfile);

                    // build view
                    updateUserView();

                    // The navigation count is updated only after a network load, not on a cache
                    // hit.
                    AppiraterManager.updateNavigationCount(UserProfileActivity.this);
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
                        mLoadingDialog.dismiss();
                    }

                    if (mErrorDialog == null) {
                        mErrorDialog = new ErrorDialog(UserProfileActivity.this) {

                            @Override
                            public void onRetryPressed(ErrorDialog dialog) {

                                handleProfileRequest();
                            }
                        };
                    }

                    // When the dialog is already showing after a repeated failure, it is reused
                    // instead of shown again.
                    if (mErrorDialog.isShowing()) {
                        mErrorDialog.clearAnimation();

                    } else if (!isFinishing()) {
                        mErrorDialog.show();
                    }
                }
            });

        } catch (WindowManager.BadTokenException e) {
            // activity window is gone; nothing to show
        }
    }

}
