/*
 * Static helpers for the signed-in user: feature and banner checks, turning a display name into a
 * dotted lowercase ASCII username, a profile-completeness test and the end of the sign-in flow.
 * The sign-in path is getUser, which fetches a user by id, or handleUserSigned directly; the
 * latter caches the user, tags the crash reporter, loads social info and then, by the calling
 * activity's type, dismisses the dialog and routes onward. State lives in SessionCache,
 * Preferences and SocialLayerHelper, not in this class. The public static flags are mutable
 * globals read by the banner check.
 */
package talnenix.howto.diy.crafts.user.currentuser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.SignUpResponse;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.datamodel.UserSocialInfo;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.home.SplashActivity;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.signup.SignUpActivity;
import talnenix.howto.diy.crafts.user.currentuser.notification.NotificationListActivity;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.SocialLayerHelper;

import java.text.Normalizer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CurrentUserHelpers {
    /**
     * Mutable globals; setting isCTABannerAvailable to false turns off the maker banner for every
     * caller.
     */
    public static boolean isCreateHelpAvailable = true;
    public static boolean isCTABannerAvailable = true;

    /**
     * True only on devices with more than one processor and when the boolean resource named amazon
     * is false.
     */
    public static boolean isCreateAvailable(Context context) {
        return (Runtime.getRuntime().availableProcessors() > 1) && !context.getResources().getBoolean(R.bool.amazon);
    }

    /**
     * Shown to anonymous users, or to users with zero guides; a current user is assumed to have
     * non-null stats.
     */
    public static boolean isMakerProgramBannerAvailable(Context context) {
        return isCreateAvailable(context) && isCTABannerAvailable &&
                (SessionCache.getCurrentUser() == null || SessionCache.getCurrentUser().getStats().getNumberOfGuides() == 0);
    }

    private final static String FIELD_CHANNELS = "channels";
    private final static String FIELD_USER = "user";

    /**
     * Null comes back unchanged. Example: "José Luis" lowers and gets '.' for the space
     * ("josé.luis"); NFD splits the accent, which the ASCII filter drops; the '.' becomes "-" and
     * then "." again, giving "jose.luis". "  Ann " gives "..ann.", then "-ann-", then "ann" after
     * trimming.
     */
    public static String transformUsername(String userName) {
        if (userName != null) {
            userName = userName.toLowerCase().replace(' ', '.');
            // Characters other than word characters and '+' become "-", so a '+' survives into the
            // result.
            String searchPattern = "[^\\w+]";

            String nfdNormalizedString = Normalizer.normalize(userName, Normalizer.Form.NFD);
            userName = nfdNormalizedString
                    .replaceAll("[^\\p{ASCII}]", "") //Remove accents
                    .replaceAll(searchPattern, "-") //Replace special chars
                    .replaceAll("\\s+", "-") // replace spaces with -
                    .replaceAll("[-]+", "-") //replace duplicate -
                    .replaceAll("^-", "") //remove - in the begining
                    .replaceAll("-$", "") //remove - in the end
                    .replaceAll("-", "."); //replace remaining - with .
        }
        return userName;
    }

    /**
     * Needs a cached current user; bio, full name, email and location must each be non-null and
     * not "".
     */
    public static boolean isProfileCompleted() {

        User currentUser = SessionCache.getCurrentUser();
        return currentUser.getBio() != null && !currentUser.getBio().equals("") &&
                currentUser.getFullName() != null && !currentUser.getFullName().equals("") &&
                currentUser.getEmail() != null && !currentUser.getEmail().equals("") &&
                currentUser.getEmail() != null && !currentUser.getEmail().equals("") &&
                currentUser.getLocation() != null && !currentUser.getLocation().equals("");


    }

    /**
     * Stores the token from the sign-up response, then requests the user by its user id.
     */
    public static void getUser(final Activity activity,final Dialog dialog,SignUpResponse signUpResponse) {
        Preferences.getInstance().setAccessToken(signUpResponse.getId());
        RequestClient.getApiService().getUser(signUpResponse.getUserId(), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                handleUserSigned(activity, dialog, user);
            }

            @Override
            public void failure(RetrofitError error) {
                // The caller's screen is freed and told; a start-up goes on to home, which asks
                // for the user again.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(activity, R.string.error_no_connection, Toast.LENGTH_LONG).show();
                if (activity instanceof SplashActivity) {
                    ((SplashActivity) activity).handleHomeIntent();
                }
            }
        });
    }

    public static void handleUserSigned(final Activity activity, final Dialog dialog, User user) {
        // The user is cached and old social info cleared before the request, so a failed social
        // request leaves the social info empty.
        SessionCache.setCurrentUser(user);
        SocialLayerHelper.clearSocialInfo();

        // crashlytics tracking user ID
        Crashlytics.setUserIdentifier(user.getId());
        // The email is passed to Crashlytics only when it is non-empty.
        if (user.getEmail() != null && !user.getEmail().equals("")) {
            Crashlytics.setUserEmail(user.getEmail());
        }

        Crashlytics.setUserName(user.getUsername());

        RequestClient.getApiService().getUserSocialInfo(user.getId(), new Callback<UserSocialInfo>() {
            @Override
            public void success(UserSocialInfo userSocialInfo, Response response) {
                SocialLayerHelper.addSocialInfo(userSocialInfo);
                onResult();
            }

            @Override
            public void failure(RetrofitError error) {
                // A social-info failure still completes sign-in; only the social data is missing.
                onResult();
            }

            // Shared end of both outcomes: the caller's dialog is released before the screen moves
            // on.
            private void onResult() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The next step depends on the caller's type. The last branch casts to
                // TalnenixToolbarActivity, so any other caller must extend it.
                // SignUpLogInActivity lands there: it returns RESULT_OK and finishes.
                if (activity instanceof SignUpActivity) {
                    activity.finish();
                    ((TalnenixToolbarActivity) activity).overrideFinishActivityTransition();
                } else if (activity instanceof SplashActivity) {
                    ((SplashActivity) activity).handleHomeIntent();
                } else if (activity instanceof CurrentUserProfileActivity) {
                    ((CurrentUserProfileActivity) activity).loadCurrentUser();
                } else if (activity instanceof NotificationListActivity) {
                    ((NotificationListActivity) activity).handleNotificationsRequest();
                }
                 else if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).handleNotificationCount();
                } else {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    ((TalnenixToolbarActivity) activity).overrideFinishActivityTransition();
                }

            }
        });
    }
}
