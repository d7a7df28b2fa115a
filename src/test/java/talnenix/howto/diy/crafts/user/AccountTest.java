/*
 * Tests sign-up, log-in, password reset and social sign-in, plus the signed-in profile with its
 * edit, password and delete screens, sign-out and the notification list. Tests act through menu
 * items and clicks. They then check both the app's session in SessionCache and Preferences and the
 * fake server's JSON user records, which the helpers here read directly. Most steps finish
 * asynchronously, so checks wait for their condition before asserting.
 */
package talnenix.howto.diy.crafts.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import talnenix.howto.diy.crafts.AppTest;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.drafts.DraftsActivity;
import talnenix.howto.diy.crafts.guide.detail.DetailGuideActivity;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.signup.SignUpActivity;
import talnenix.howto.diy.crafts.signup.SignUpEmailActivity;
import talnenix.howto.diy.crafts.signup.SignUpLogInActivity;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserProfileActivity;
import talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditPasswordActivity;
import talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditProfileActivity;
import talnenix.howto.diy.crafts.user.currentuser.notification.NotificationListActivity;
import talnenix.howto.diy.crafts.user.currentuser.wallet.CurrentUserBalanceActivity;
import talnenix.howto.diy.crafts.user.profile.UserProfileActivity;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.SocialLayerHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Returns the error text of the TextInputLayout with the given id, or null when no error is
     * set.
     */
    private static CharSequence error(Activity activity, int inputLayoutId) {
        return ((TextInputLayout) activity.findViewById(inputLayoutId)).getError();
    }

    /**
     * Linear search of the server's users array by exact username. It returns the stored
     * JsonObject itself, so later reads see server updates, or null if no user matches.
     */
    private JsonObject user(String username) {
        for (com.google.gson.JsonElement each : server.data().getAsJsonArray("users")) {
            if (each.getAsJsonObject().get("username").getAsString().equals(username)) return each.getAsJsonObject();
        }
        return null;
    }

    /**
     * With no one signed in, the home profile item opens the sign-up chooser.
     */
    private SignUpActivity signUpScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pickMenuItem(home, R.id.action_profile);
        return started(SignUpActivity.class);
    }

    /**
     * Waits until the cached user has this username, then checks that the stored user id matches
     * it and that a non-empty access token was saved.
     */
    private static void waitSignedIn(String username) {
        waitFor(() -> SessionCache.getCurrentUser() != null && username.equals(SessionCache.getCurrentUser().getUsername()));
        assertEquals(SessionCache.getCurrentUser().getId(), Preferences.getInstance().getUserId());
        assertFalse(Preferences.getInstance().getAccessToken().isEmpty());
    }

    @Test
    public void signUpByEmailChecksEachFieldThenSignsIn() {
        SignUpActivity chooser = signUpScreen();
        chooser.findViewById(R.id.button_email).performClick();
        SignUpEmailActivity form = started(SignUpEmailActivity.class);

        // On an empty form, the first error shown is the one on the full name.
        pickMenuItem(form, R.id.action_sign_up);
        assertEquals(form.getString(R.string.sign_up_screen_error_no_valid_name), error(form, R.id.input_layout_fullname));
        type(form, R.id.edit_fullname, "Eve Tinker");
        type(form, R.id.edit_username, "Eve Tinker");
        // An email with no domain suffix fails validation.
        type(form, R.id.edit_email, "eve@example");
        pickMenuItem(form, R.id.action_sign_up);
        assertEquals(form.getString(R.string.sign_up_screen_error_no_valid_email), error(form, R.id.input_layout_email));
        type(form, R.id.edit_email, "eve@example.com");
        type(form, R.id.edit_password, "pass1");
        type(form, R.id.edit_password_confirmation, "pass2");
        pickMenuItem(form, R.id.action_sign_up);
        assertEquals(form.getString(R.string.sign_up_screen_error_password_does_not_match), error(form, R.id.input_layout_password_confirmation));
        // No account was created while the fields were invalid, so the fixture count of 4 users is
        // unchanged.
        assertEquals(4, server.data().getAsJsonArray("users").size());

        type(form, R.id.edit_password_confirmation, "pass1");
        pickMenuItem(form, R.id.action_sign_up);
        // The username is read back from the field rather than taken as it was typed.
        String username = text(form, R.id.edit_username);
        waitSignedIn(username);
        assertEquals("Eve Tinker", user(username).get("fullName").getAsString());
        waitFor(form::isFinishing);
        // The form finishes with RESULT_OK after a successful sign-up.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void logInShowsTheServerErrorThenSignsInByUsernameOrEmail() {
        SignUpActivity chooser = signUpScreen();
        chooser.findViewById(R.id.layout_login).performClick();
        SignUpLogInActivity login = started(SignUpLogInActivity.class);

        pickMenuItem(login, R.id.action_log_in);
        // Logging in with an empty form puts the username error on the email layout.
        assertEquals(login.getString(R.string.sign_up_screen_error_no_valid_username), error(login, R.id.input_layout_email));
        type(login, R.id.edit_email, "ben");
        type(login, R.id.edit_password, "wrong");
        pickMenuItem(login, R.id.action_log_in);
        waitFor(() -> login.findViewById(R.id.textview_error).getVisibility() == View.VISIBLE);
        // The server's error message is shown as it was sent.
        assertEquals("Login failed: wrong username or password", text(login, R.id.textview_error));

        // An upper-case form of the account's email is accepted.
        type(login, R.id.edit_email, "BEN@example.com");
        type(login, R.id.edit_password, "secret2");
        pickMenuItem(login, R.id.action_log_in);
        waitSignedIn("ben");
        waitFor(login::isFinishing);
        // After login, the liked state of guide g1 is available.
        assertTrue(SocialLayerHelper.hasLikedGuide("g1"));
    }

    @Test
    public void resetPasswordSendsTheEmail() {
        SignUpLogInActivity login = Robolectric.buildActivity(SignUpLogInActivity.class).setup().get();
        login.findViewById(R.id.button_remember_password).performClick();
        type(login, R.id.edit_email, "cleo@example.com");
        pickMenuItem(login, R.id.action_remember_password);
        waitFor(() -> text(login, R.id.textview_remember_password).equals(login.getString(R.string.sign_up_screen_remember_email_sent)));
        // The server recorded exactly one reset request, for the typed address.
        assertEquals("[\"cleo@example.com\"]", server.data().getAsJsonArray("resetEmails").toString());
    }

    @Test
    public void twitterAndFacebookSignInCreateTheAccountOnce() {
        SignUpActivity chooser = signUpScreen();
        chooser.findViewById(R.id.button_twitter).performClick();
        waitSignedIn("tinkerer");
        assertEquals("5001", user("tinkerer").get("twitter").getAsString());
        waitFor(chooser::isFinishing);

        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        again.findViewById(R.id.button_twitter).performClick();
        waitFor(again::isFinishing);
        // A second Twitter sign-in with the same account leaves 5 users: the 4 fixtures plus the
        // one created above.
        assertEquals(5, server.data().getAsJsonArray("users").size());

        SignUpActivity facebook = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        facebook.findViewById(R.id.button_facebook).performClick();
        waitSignedIn("robincrafter");
        // The Facebook account is created with its location stored on the server.
        assertEquals("Lisbon", user("robincrafter").get("location").getAsString());
    }

    /**
     * Opens the signed-in user's own profile from home and waits until the profile layout is
     * visible.
     */
    private CurrentUserProfileActivity ownProfile() {
        HomeActivity home = launchSignedIn();
        pickMenuItem(home, R.id.action_profile);
        CurrentUserProfileActivity profile = started(CurrentUserProfileActivity.class);
        waitFor(() -> profile.findViewById(R.id.layout_profile).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void ownProfileShowsDetailsCountsAndRows() {
        CurrentUserProfileActivity profile = ownProfile();
        assertEquals("ana", text(profile, R.id.textview_profile_username));
        assertEquals("Ana Maker", profile.getTitle().toString());
        assertEquals("ana.example.com", text(profile, R.id.textview_profile_userwebsite));
        // In order: followers, following, likes, guides and drafts.
        assertEquals(Arrays.asList("1", "1", "2", "4", "2"), Arrays.asList(text(profile, R.id.textview_followers),
                text(profile, R.id.textview_following), text(profile, R.id.textview_likes_number),
                text(profile, R.id.textview_guides_number), text(profile, R.id.textview_drafts_number)));
        // The notification count arrives after the other figures, so it is waited for separately.
        waitFor(() -> text(profile, R.id.textview_notifications_number).equals("2"));

        profile.findViewById(R.id.layout_drafts).performClick();
        started(DraftsActivity.class);
        profile.findViewById(R.id.layout_earnings).performClick();
        started(CurrentUserBalanceActivity.class);
    }

    @Test
    public void editProfileChecksThenSavesFieldsAndTheCameraPhoto() throws IOException {
        CurrentUserProfileActivity profile = ownProfile();
        profile.findViewById(R.id.floating_button).performClick();
        CurrentUserEditProfileActivity edit = started(CurrentUserEditProfileActivity.class);
        // The remove-account option is hidden for this account, unlike the one used in the delete
        // test.
        assertEquals(View.GONE, edit.findViewById(R.id.layout_remove_account).getVisibility());

        // A full name that is too long is rejected on save with the length error.
        type(edit, R.id.edit_fullname, "Ana Maker With A Very Long Name");
        pickMenuItem(edit, R.id.action_save);
        assertEquals(edit.getString(R.string.edit_profile_error_fullname_length), error(edit, R.id.input_layout_fullname));

        type(edit, R.id.edit_fullname, "Ana M.");
        type(edit, R.id.edit_bio, "Paper first.");
        // The test media provider is registered under the "media" authority before the picture
        // flow uses it.
        Robolectric.setupContentProvider(talnenix.howto.diy.crafts.MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.layout_profile_picture).performClick();
        // Item 0 of the picture dialog starts the camera in this test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A 400 by 300 JPEG at quality 80 is written to this fixed file before the camera result
        // is delivered.
        File photo = new File(Environment.getExternalStorageDirectory(), "guidecentraltemp.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The camera result carries no data Intent; the photo exists only as the file written
        // above.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

        pickMenuItem(edit, R.id.action_save);
        waitFor(edit::isFinishing);
        JsonObject ana = user("ana");
        assertEquals("Ana M.", ana.get("fullName").getAsString());
        assertEquals("Paper first.", ana.get("bio").getAsString());
        // The image id reaches the server record after the save has finished, so the test waits
        // for it on the returned user object.
        waitFor(() -> ana.has("profileImageId"));
        assertEquals(ana.get("profileImageId").getAsString(), SessionCache.getCurrentUser().getProfileImageId());
    }

    @Test
    public void aGalleryPickThatCannotBeReadLeavesThePictureUnchanged() throws IOException {
        CurrentUserProfileActivity profile = ownProfile();
        profile.findViewById(R.id.floating_button).performClick();
        CurrentUserEditProfileActivity edit = started(CurrentUserEditProfileActivity.class);
        Robolectric.setupContentProvider(talnenix.howto.diy.crafts.MediaStoreProvider.class, "media");
        // Clearing the gallery means the first pick finds no row in the media store.
        talnenix.howto.diy.crafts.MediaStoreProvider.GALLERY.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.layout_profile_picture).performClick();
        // The media store has no row for the first pick; the second is a file that is no image,
        // which decodes to nothing, as on a device.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notAnImage = new File(Environment.getExternalStorageDirectory(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("shopping list".getBytes());
        }
        // Two gallery picks are made, the first on an empty store and the second on a file that is
        // not an image; neither may change the picture.
        for (int pick = 0; pick < 2; pick++) {
            if (pick == 1) talnenix.howto.diy.crafts.MediaStoreProvider.GALLERY.add(notAnImage);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
            shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        }
        // The picture dialog stays open after the picks, so it is dismissed before saving.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        pickMenuItem(edit, R.id.action_save);
        waitFor(edit::isFinishing);
        // The save sends no image, so the server record still lacks profileImageId.
        assertFalse(user("ana").has("profileImageId"));
    }

    @Test
    public void aStoredSessionWhoseUserIsGoneStillOpensHome() {
        // A token together with a user id that no server user has; the splash must still reach
        // home.
        Preferences.getInstance().setAccessToken(ANA_TOKEN);
        Preferences.getInstance().setUserId("u9");
        Robolectric.buildActivity(talnenix.howto.diy.crafts.home.SplashActivity.class).setup();
        started(HomeActivity.class);
    }

    @Test
    public void changePasswordChecksTheConfirmationThenSaves() {
        CurrentUserProfileActivity profile = ownProfile();
        profile.findViewById(R.id.floating_button).performClick();
        CurrentUserEditProfileActivity edit = started(CurrentUserEditProfileActivity.class);
        edit.findViewById(R.id.layout_password).performClick();
        CurrentUserEditPasswordActivity password = started(CurrentUserEditPasswordActivity.class);

        type(password, R.id.edit_password, "newsecret");
        type(password, R.id.edit_password_confirmation, "other");
        pickMenuItem(password, R.id.action_save);
        // Mismatched passwords show the error and block the save.
        assertEquals(password.getString(R.string.sign_up_screen_error_password_does_not_match), error(password, R.id.input_layout_password_confirmation));
        type(password, R.id.edit_password_confirmation, "newsecret");
        pickMenuItem(password, R.id.action_save);
        waitFor(password::isFinishing);
        // The server stores the new password as it was sent.
        assertEquals("newsecret", user("ana").get("password").getAsString());
    }

    @Test
    public void passwordScreenGoesUpWithNoFieldFocused() {
        launchSignedIn();
        // The password screen is built directly after signing in; the Up item must finish it.
        CurrentUserEditPasswordActivity password = Robolectric.buildActivity(CurrentUserEditPasswordActivity.class).setup().visible().get();
        shadowOf(password).clickMenuItem(android.R.id.home);
        assertTrue(password.isFinishing());
    }

    @Test
    public void signOutAfterConfirmation() {
        CurrentUserProfileActivity profile = ownProfile();
        pickMenuItem(profile, R.id.action_sign_out);
        // The positive button confirms the sign-out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(profile::isFinishing);
        assertNull(SessionCache.getCurrentUser());
        assertEquals("", Preferences.getInstance().getAccessToken());
        // The token is also removed from the server's token map.
        assertFalse(server.data().getAsJsonObject("tokens").has(ANA_TOKEN));
    }

    @Test
    public void deleteAccountIsOfferedWithoutGuidesAndSignsOut() {
        // The session for user u4 is set directly, with no login.
        Preferences.getInstance().setAccessToken("token-dana");
        Preferences.getInstance().setUserId("u4");
        CurrentUserProfileActivity profile = Robolectric.buildActivity(CurrentUserProfileActivity.class).setup().get();
        waitFor(() -> profile.findViewById(R.id.layout_profile).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.floating_button).performClick();
        // The edit screen is started for a result; the test builds it from the same intent and
        // later feeds its result code back to the profile.
        Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        CurrentUserEditProfileActivity edit = Robolectric.buildActivity(CurrentUserEditProfileActivity.class, editIntent).setup().get();

        edit.findViewById(R.id.layout_remove_account).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertNull(user("dana"));
        // When the profile receives the edit screen's result, it finishes and the stored user id
        // is cleared.
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        waitFor(profile::isFinishing);
        assertEquals("", Preferences.getInstance().getUserId());
    }

    @Test
    public void notificationsShowTheTemplatesAndOpenWhatTheyAreAbout() {
        CurrentUserProfileActivity profile = ownProfile();
        profile.findViewById(R.id.layout_notifications).performClick();
        NotificationListActivity notifications = started(NotificationListActivity.class);
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.list_notifications);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Titles are filled from the config's activity templates, and the date is relative, ending
        // in "ago".
        assertEquals(Arrays.asList("Ben Builder liked Paper fan", "Ben Builder follows you"), rowTexts(list, R.id.text_notification_title));
        assertTrue(rowTexts(list, R.id.text_notification_date).get(0).endsWith("ago"));

        // The first row opens the guide it refers to, and the second opens the profile of the user
        // who follows.
        tapRow(list, 0, 0);
        assertEquals("g1", started(DetailGuideActivity.class).getIntent().getStringExtra("guideId"));
        tapRow(list, 1, 0);
        assertEquals("u2", started(UserProfileActivity.class).getIntent().getStringExtra("user_id"));
    }

    @Test
    public void notificationsWithoutTheirTemplatesDoNotCrash() {
        signInAna();
        // With the whole "activities" object removed, there are no templates at all.
        JsonObject activities = server.data().getAsJsonObject("config").remove("activities").getAsJsonObject();
        // No templates anywhere: nothing is listed.
        Robolectric.buildActivity(NotificationListActivity.class).setup();
        // A fixed one-second wait: this step has no state to wait for, and it passes as long as
        // the list screen keeps running.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);

        // The templates come back without the "follow" one, so the follow row is still listed but
        // with an empty title.
        activities.remove("follow");
        server.data().getAsJsonObject("config").add("activities", activities);
        NotificationListActivity notifications = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.list_notifications);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Ben Builder liked Paper fan", ""), rowTexts(list, R.id.text_notification_title));
    }
}
