/*
 * Builds and launches Intents for the app's own screens and for outside apps such as the camera,
 * gallery, browser, share sheet and app store. Each method creates one Intent, fills extras under
 * the EXTRA_ keys declared here, and starts it from the given Context. The methods that take an
 * Activity use startActivityForResult, so the caller's onActivityResult gets the passed code back.
 * Some methods send an analytics event first. A few choose the target by state: profileIntent by
 * comparing user ids, createGuideIntent by CurrentUserHelpers checks, and rateIntent by device
 * manufacturer.
 */
package talnenix.howto.diy.crafts.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import talnenix.howto.diy.crafts.TalneNixApplication;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.completeprofile.CompleteProfileActivity;
import talnenix.howto.diy.crafts.create.drafts.DraftsActivity;
import talnenix.howto.diy.crafts.create.instructions.CTAInstructionsActivity;
import talnenix.howto.diy.crafts.create.instructions.CreateInstructionsActivity;
import talnenix.howto.diy.crafts.create.translation.CreateTranslationActivity;
import talnenix.howto.diy.crafts.datamodel.Collection;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.guide.comment.GuideCommentsActivity;
import talnenix.howto.diy.crafts.guide.detail.DetailGuideActivity;
import talnenix.howto.diy.crafts.guide.list.GuideListActivity;
import talnenix.howto.diy.crafts.guide.list.categories.GuideCategoryListActivity;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.more.MoreActivity;
import talnenix.howto.diy.crafts.more.WebActivity;
import talnenix.howto.diy.crafts.search.SearchActivity;
import talnenix.howto.diy.crafts.signup.SignUpActivity;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserProfileActivity;
import talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditProfileActivity;
import talnenix.howto.diy.crafts.user.currentuser.notification.NotificationListActivity;
import talnenix.howto.diy.crafts.user.currentuser.wallet.CurrentUserBalanceActivity;
import talnenix.howto.diy.crafts.user.currentuser.wallet.guides.CurrentUserGuidesEarningsActivity;
import talnenix.howto.diy.crafts.user.currentuser.wallet.paid.CurrentUserPaidActivity;
import talnenix.howto.diy.crafts.user.currentuser.wallet.pending.CurrentUserPendingActivity;
import talnenix.howto.diy.crafts.user.list.UserListActivity;
import talnenix.howto.diy.crafts.user.profile.UserProfileActivity;
import talnenix.howto.diy.crafts.util.request.UrlHelper;

import java.util.Locale;

public class IntentManager {

    /**
     * IMAGE_TYPE narrows the gallery picker to images; PLAIN_TYPE marks shared guide text.
     */
    public static final String IMAGE_TYPE = "image/*";
    public static final String PLAIN_TYPE = "text/plain";

    /**
     * The receiving activities must read these extras with the same constants. EXTRA_TITLE is
     * reused for a collection header, a category name, the likes title and a web page title.
     * EXTRA_USER_ID and EXTRA_USER_COLLECTION travel together to both list screens.
     */
    public final static String EXTRA_USER_COLLECTION = "userCollection";
    public final static String EXTRA_CATEGORY = "category";
    public final static String EXTRA_TITLE = "collectionTitle";
    public final static String EXTRA_TAG = "tag";
    public final static String EXTRA_USER_ID = "user_id";
    public final static String EXTRA_GUIDE_ID = "guideId";
    public final static String EXTRA_GUIDE_DRAFT = "guideDraft";
    public final static String EXTRA_URL = "url";

    /**
     * resultCode is passed as the request code, and the given Activity's onActivityResult receives
     * it back.
     */
    public static void editProfileIntent(Activity context, int resultCode) {
        Intent intent = new Intent(context, CurrentUserEditProfileActivity.class);
        context.startActivityForResult(intent, resultCode);
    }

    /**
     * With EXTRA_OUTPUT, the camera app writes the photo to fileUri instead of returning it in the
     * result, so the caller must keep that Uri to read the image afterwards. The size-limit and
     * facing-camera extras are requests that the camera app may not honour.
     */
    public static void editPhotoFromCameraIntent(Activity context, Uri fileUri, int resultCode) {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 32400);
        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        context.startActivityForResult(cameraIntent, resultCode);
    }

    public static void editPhotoFromGalleryIntent(Activity context, int resultCode) {
        // Picks from external image content with type IMAGE_TYPE; the chosen item's Uri comes back
        // as the data of the result Intent.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType(IMAGE_TYPE);
        context.startActivityForResult(pickPhoto, resultCode);
    }

    public static void profileIntent(Context context, User currentUser, String userId) {
        // Only a non-null currentUser whose id equals userId opens the user's own profile screen,
        // which takes no extra. A null currentUser or a different id logs an analytics event and
        // opens the other-user profile with the id as an extra.
        if (currentUser != null && currentUser.getId().equals(userId)) {
            // it's current user
            IntentManager.currentUserProfileIntent(context);
        } else {//it is other user
            TalneNixApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("Android_Profile_Other")
                    .build());
            IntentManager.userProfileIntent(context, userId);
        }
    }

    public static void userProfileIntent(Context context, String userId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    public static void currentUserProfileIntent(Context context) {
        Intent intent = new Intent(context, CurrentUserProfileActivity.class);
        context.startActivity(intent);
    }

    public static void shareGuideIntent(Context context, Guide guide) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(PLAIN_TYPE);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.guide_share_subject));
        // guide_share_text is a format string filled with the guide title and the URL from
        // UrlHelper. The chooser wrapper lets the user pick the target app each time.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.guide_share_text, guide.getTitle(), UrlHelper.getGuideUrl(guide)));
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.guide_share_chooser)));
    }

    public static void rateIntent(Context context) {

        // Both store strings are format patterns filled with this package name. The branch must
        // match the title choice in AppiraterManager.showRateDialog.
        if(Build.MANUFACTURER.equals("Amazon")){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format( context.getString(R.string.appirator_marketamzn_url), context.getPackageName()))));
        }
        else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format( context.getString(R.string.appirator_market_url), context.getPackageName()))));
        }
    }

    public static void detailGuideCommentIntent(Activity context, String guideId) {
        // The event is sent before the comments screen is started, so it is counted even if
        // starting fails.
        TalneNixApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("Android_Detail")
                .build());
        Intent intent = new Intent(context, GuideCommentsActivity.class);
        intent.putExtra(EXTRA_GUIDE_ID, guideId);
        context.startActivity(intent);
    }

    public static void detailGuideIntent(Context context, String guideId) {
        Intent intent = new Intent(context, DetailGuideActivity.class);
        intent.putExtra(EXTRA_GUIDE_ID, guideId);
        context.startActivity(intent);
    }

    public static void openWebsiteIntent(Context context, String url) {
        String composedUrl = url;
        if (!url.matches("(?i)https?://.*")) {
            composedUrl = "http://" + url;
        } else {
            // The scheme in lower case, as the browsers' filters match it.
            int colon = url.indexOf(':');
            composedUrl = url.substring(0, colon).toLowerCase(Locale.US) + url.substring(colon);
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW hands the Uri to whatever installed app handles its scheme.
        i.setData(Uri.parse(composedUrl));
        context.startActivity(i);
    }

    /**
     * header is sent under EXTRA_TITLE, together with the user id and collection name.
     */
    public static void userListIntent(Context context, String header, String userId, String userCollection) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(EXTRA_TITLE, header);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_USER_COLLECTION, userCollection);
        context.startActivity(intent);
    }

    public static void guideCategoryListIntent(Context context, Collection category) {
        Intent intent = new Intent(context, GuideCategoryListActivity.class);
        // The category code and its capitalized name go under separate keys; the name travels as
        // EXTRA_TITLE.
        intent.putExtra(EXTRA_CATEGORY, category.getCode());
        intent.putExtra(EXTRA_TITLE, category.getCapitalizedName());
        context.startActivity(intent);
    }

    public static void guideListIntent(Context context, String userId, String userCollection) {
        Intent intent = new Intent(context, GuideListActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_USER_COLLECTION, userCollection);

        // A title extra is added only when the collection equals the likes title string, ignoring
        // case. Any other collection reaches GuideListActivity without EXTRA_TITLE.
        if (userCollection.equalsIgnoreCase(context.getString(R.string.screen_title_user_likes))) {
            intent.putExtra(EXTRA_TITLE, context.getString(R.string.screen_title_user_likes));
        }
        context.startActivity(intent);
    }

    public static void homeIntent(Context context) {
        final Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    public static void searchIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void moreIntent(Context context) {
        Intent intent = new Intent(context, MoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the in-app WebActivity and passes url unchanged. openWebsiteIntent, by contrast,
     * normalises the URL and hands it to an outside app.
     */
    public static void webViewIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    public static void notificationsIntent(Context context) {
        Intent intent = new Intent(context, NotificationListActivity.class);
        context.startActivity(intent);
    }

    public static void signUpIntent(Context context) {
        final Intent intent = new Intent(context, SignUpActivity.class);
        context.startActivity(intent);
    }

    public static void draftsIntent(Context context) {
        Intent intent = new Intent(context, DraftsActivity.class);
        context.startActivity(intent);
    }

    public static void createGuideIntent(Context context) {
        // When CurrentUserHelpers reports creation unavailable, a long toast is shown and no
        // screen opens. Otherwise the call continues with asDraft set to false.
        if(CurrentUserHelpers.isCreateAvailable(context)){
            IntentManager.createGuideIntent(context, false);
        } else {
            Toast.makeText(context, context.getString(R.string.draft_unavailable), Toast.LENGTH_LONG).show();
        }

    }

    public static void createGuideIntent(Context context, boolean asDraft) {
        Intent intent;
        // An incomplete profile leads to CompleteProfileActivity instead, and the analytics event
        // is sent only on the create path. EXTRA_GUIDE_DRAFT is put on whichever Intent was
        // chosen, so the profile screen receives the flag too.
        if (CurrentUserHelpers.isProfileCompleted()) {
            TalneNixApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("Android_Create")
                    .build());
            intent = new Intent(context, CreateTranslationActivity.class);
        } else {
            intent = new Intent(context, CompleteProfileActivity.class);
        }
        intent.putExtra(EXTRA_GUIDE_DRAFT, asDraft);
        context.startActivity(intent);
    }

    public static void createInstructionsIntent(Context context) {
        Intent intent = new Intent(context, CreateInstructionsActivity.class);
        context.startActivity(intent);
    }

    public static void earningsIntent(Context context) {
        Intent intent = new Intent(context, CurrentUserBalanceActivity.class);
        context.startActivity(intent);
    }

    public static void ctaMakerProgram(Context context) {
        Intent intent = new Intent(context, CTAInstructionsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The three wallet screens, pending, paid and per-guide earnings, each open without extras.
     */
    public static void handlePendingEarningsIntent(Context context) {
        Intent intent = new Intent(context, CurrentUserPendingActivity.class);
        context.startActivity(intent);
    }

    public static void handlePaidEarningsIntent(Context context) {
        Intent intent = new Intent(context, CurrentUserPaidActivity.class);
        context.startActivity(intent);
    }

    public static void handleGuidesEarningsIntent(Context context) {
        Intent intent = new Intent(context, CurrentUserGuidesEarningsActivity.class);
        context.startActivity(intent);
    }
}
