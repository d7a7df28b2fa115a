/*
 * Lets the signed-in user edit their profile. It fills the form from the session user, checks
 * fields as they are typed and again on save, and sends only the fields that differ from the
 * loaded values. Loading the screen copies the session user's values into the mPrevious fields.
 * Those values drive change detection and are written back onto the in-memory user when the update
 * request fails. A new picture comes from the camera or the gallery after a chain of runtime
 * permission checks; it is previewed in the avatar view and uploaded as a separate request during
 * save. The caller learns the outcome through the activity result: RESULT_OK, RESULT_CANCELED or
 * RESULT_DELETE.
 */
package talnenix.howto.diy.crafts.user.currentuser.edit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.datamodel.UserImage;
import talnenix.howto.diy.crafts.datamodel.UserUpdateForm;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.image.RoundAvatarDrawable;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;
import talnenix.howto.diy.crafts.util.view.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The shared state lives in fields: the injected views, the snapshot of loaded values, the picture
 * flag and path, and one loading dialog reference that each network action replaces with the
 * dialog it shows.
 */
@ContentView(R.layout.activity_current_user_edit_profile)
public class CurrentUserEditProfileActivity extends TalnenixToolbarActivity implements View.OnClickListener {

    /**
     * These codes serve both activity results and permission requests.
     * PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, used for the storage read request, must stay
     * distinct from them.
     */
    public static final int REQUEST_EDIT = 201;
    /**
     * onRequestPermissionsResult reads this code as the answer to the CAMERA prompt.
     * onActivityResult reads it as the return from the capture intent opened in
     * handleCameraIntent.
     */
    public static final int REQUEST_CAMERA = 202;
    /**
     * onActivityResult routes this code to the branch that resolves the chosen gallery URI to a
     * file path.
     */
    public static final int REQUEST_SELECT_FILE = 203;
    /**
     * The value -2 does not clash with the platform's RESULT_OK (-1), RESULT_CANCELED (0) or the
     * user codes from RESULT_FIRST_USER (1) upward.
     */
    public static final int RESULT_DELETE = -2;
    /**
     * Written only in handleActivityResult after a camera or gallery result, and read by the
     * upload in handleSaveProfile while mHasChangedPicture is true.
     */
    private File mPictureFile;
    /**
     * getProfileInfo overwrites these defaults with the session user's values. A value the user
     * object returns as null stays null, and since field text never equals null, such a field
     * counts as changed on every save.
     */
    private String mPreviousUsername = "";
    private String mPreviousFullname = "";
    private String mPreviousEmail = "";
    private String mPreviousWebsite = "";
    private String mPreviousLocation = "";
    private String mPreviousBio = "";
    /**
     * Read only when the user has a PayPal provider, otherwise it stays null; updateView hides the
     * PayPal field in every case.
     */
    private String mPreviousPayPalEmail;

    @InjectView(R.id.edit_fullname)
    private EditText mEditFullname;
    @InjectView(R.id.input_layout_fullname)
    private TextInputLayout mFullnameInputLayout;
    @InjectView(R.id.image_profile_picture)
    private ImageView mProfilePicture;
    @InjectView(R.id.layout_password)
    private View mPasswordButton;
    @InjectView(R.id.layout_remove_account)
    private View mRemoveAccountButton;
    @InjectView(R.id.edit_username)
    private EditText mEditUsername;
    @InjectView(R.id.input_layout_username)
    private TextInputLayout mUsernameInputLayout;
    @InjectView(R.id.edit_email)
    private EditText mEditEmail;
    @InjectView(R.id.input_layout_email)
    private TextInputLayout mEmailInputLayout;
    @InjectView(R.id.edit_paypal_email)
    private EditText mEditPayPalEmail;
    @InjectView(R.id.input_layout_paypal_email)
    private TextInputLayout mPayPalEmailInputLayout;
    @InjectView(R.id.edit_bio)
    private EditText mEditBio;
    @InjectView(R.id.input_layout_bio)
    private TextInputLayout mBioInputLayout;
    @InjectView(R.id.edit_website)
    private EditText mEditWebsite;
    @InjectView(R.id.input_layout_website)
    private TextInputLayout mWebsiteInputLayout;
    @InjectView(R.id.edit_location)
    private EditText mEditLocation;
    @InjectView(R.id.input_layout_location)
    private TextInputLayout mLocationInputLayout;
    @InjectView(R.id.textview_error)
    private TextView mErrorText;

    /**
     * Set when a captured or picked image is accepted for preview, and cleared when reading it
     * fails. Save uploads mPictureFile only while this is true.
     */
    private boolean mHasChangedPicture = false;
    /**
     * Reset at the start of every save and set by each field that differs from its loaded value.
     * Together with mHasChangedPicture it decides between cancelling, updating, uploading or both.
     */
    private boolean mHasUserChanges = false;

    /**
     * Taken from SessionCache in getProfileInfo. Save writes the changed values onto it before the
     * update request returns, and the failure callback puts the loaded values back.
     */
    private User mCurrentUser;
    /**
     * Holds the fixed temporary file for camera captures, or the path resolved from a gallery URI.
     * It is set to an empty string when the image cannot be read.
     */
    private String mPath;

    /**
     * A single reference reused for every progress dialog. Showing a new one replaces it, and each
     * completion path dismisses whichever dialog is current.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.screen_title_edit_profile));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sendAnalyticsScreen(getString(R.string.analytics_me_edit));

        // This dialog covers the profile load and is dismissed at the end of updateView.
        mLoadingDialog = CustomProgressDialog.show(this, "", "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        // The watchers are attached before getProfileInfo fills the fields, so the setText calls
        // in updateView already fire them. The validators therefore run on the loaded values and
        // may show errors or move focus before the user types.
        initializeView();
        getProfileInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_save, menu);
        return true;
    }

    /**
     * Up navigation closes the screen as cancelled without saving, and save hides the keyboard
     * before validating. Every item, handled or not, is reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() == android.R.id.home) {
            handleResultCancel();
        } else if (item.getItemId() == R.id.action_save) {
            hideKeyboard();
            handleSaveProfile();
        }
        return true;
    }

    /**
     * Wires the three tappable rows to onClick and attaches a watcher to each text field. Each
     * watcher picks its validator by the id of the view it was built with.
     */
    private void initializeView() {
        mPasswordButton.setOnClickListener(this);
        mRemoveAccountButton.setOnClickListener(this);
        findViewById(R.id.layout_profile_picture).setOnClickListener(this);

        mEditFullname.addTextChangedListener(new EditProfileTextwatcher(mEditFullname));
        mEditUsername.addTextChangedListener(new EditProfileTextwatcher(mEditUsername));
        mEditEmail.addTextChangedListener(new EditProfileTextwatcher(mEditEmail));
        mEditPayPalEmail.addTextChangedListener(new EditProfileTextwatcher(mPayPalEmailInputLayout));
        mEditWebsite.addTextChangedListener(new EditProfileTextwatcher(mEditWebsite));
        mEditLocation.addTextChangedListener(new EditProfileTextwatcher(mEditLocation));
        mEditBio.addTextChangedListener(new EditProfileTextwatcher(mEditBio));
    }

    /**
     * Copies the session user's values into the snapshot fields and then into the form. The avatar
     * loads asynchronously and is set as a round drawable only when loading completes, independent
     * of the rest of this method.
     */
    public void getProfileInfo() {
        mCurrentUser = SessionCache.getCurrentUser();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        UsersImageLoader.getInstance().loadImage(UrlHelper.getUserPictureUrl(mCurrentUser), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProfilePicture.setImageDrawable(new RoundAvatarDrawable(loadedImage));
            }
        });
        mPreviousUsername = mCurrentUser.getUsername();
        mPreviousBio = mCurrentUser.getBio();
        mPreviousFullname = mCurrentUser.getFullName();
        mPreviousWebsite = mCurrentUser.getProfileLinks().getWebsite();
        mPreviousEmail = mCurrentUser.getEmail();
        mPreviousLocation = mCurrentUser.getLocation();
        // PayPal is optional, so both the provider container and its PayPal entry are checked
        // before the email is read.
        if (mCurrentUser.getPaymentProviders() != null && mCurrentUser.getPaymentProviders().getPaypal() != null) {
            mPreviousPayPalEmail = mCurrentUser.getPaymentProviders().getPaypal().getEmail();
        }
        updateView();
    }

    /**
     * Pushes the snapshot into the fields, closes the loading dialog opened in onCreate, and
     * decides which optional rows appear.
     */
    public void updateView() {
        mEditUsername.setText(mPreviousUsername);
        mEditFullname.setText(mPreviousFullname);
        mEditWebsite.setText(mPreviousWebsite);
        mEditBio.setText(mPreviousBio);
        mEditLocation.setText(mPreviousLocation);
        mEditEmail.setText(mPreviousEmail);
        mEditPayPalEmail.setVisibility(View.GONE);
        mPayPalEmailInputLayout.setVisibility(View.GONE);

        // The isFinishing check keeps dismiss away from a window that is already being torn down.
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.dismiss();
        }

        // Account removal is offered only when the user has no guides. This method only ever makes
        // the row and its separator visible.
        if (mCurrentUser.getStats().getNumberOfGuides() == 0) {
            mRemoveAccountButton.setVisibility(View.VISIBLE);
            findViewById(R.id.remove_account_bottom_separator).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The password and remove rows are matched by view reference; the picture row has no field, so
     * it is matched by id.
     */
    @Override
    public void onClick(View v) {
        if (v == mPasswordButton) {
            Intent intent = new Intent(this, CurrentUserEditPasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.layout_profile_picture) {
            handleChangePicture();
        } else if (v == mRemoveAccountButton) {
            showRemoveAccountDialog();
        }
    }

    /**
     * Asks for confirmation, and only the positive button sends the removal request. That button
     * shows a fresh progress dialog, which handleRemoveAccountResult dismisses on either outcome.
     */
    private void showRemoveAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(R.string.dialog_remove_text);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.dialog_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendAnalyticsEvent("Android_Profile_Edit_Delete");
                        mLoadingDialog = CustomProgressDialog.show(CurrentUserEditProfileActivity.this, "", "");
                        // Both callbacks lead into handleRemoveAccountResult with a success flag;
                        // the response body is not read.
                        RequestClient.getApiService().removeUser(mCurrentUser.getId(), new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                handleRemoveAccountResult(true);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                handleRemoveAccountResult(false);
                            }
                        });
                    }
                }
        );
        builder.setNegativeButton(R.string.edit_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are processed, so a cancelled camera or gallery leaves any
        // earlier picture choice in place.
        if (resultCode == Activity.RESULT_OK) {
            // In the camera branch, new File(mPath) sits outside the inner try, so a null mPath
            // surfaces here as a NullPointerException. The picture then counts as unchanged.
            try {
                handleActivityResult(requestCode, data);
            } catch (NullPointerException ignored) {
                mHasChangedPicture = false;
            }
        }
    }


    /**
     * Shows the message in the error text view and hides it again 2500 ms later through a runnable
     * posted on that view.
     */
    public void showErrorMessage(String message) {
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
        mErrorText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mErrorText.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * A save runs in three steps. It validates all fields, then collects the differing values into
     * a form while writing them onto the session user. It then sends the profile update and the
     * picture upload as independent requests.
     */
    public void handleSaveProfile() {
        mHasUserChanges = false;
        String username = mEditUsername.getText().toString();
        String fullName = mEditFullname.getText().toString();
        String website = mEditWebsite.getText().toString();
        String bio = mEditBio.getText().toString();
        String location = mEditLocation.getText().toString();
        String email = mEditEmail.getText().toString();

        // The validators run left to right and stop at the first failure, so only that field shows
        // its error and takes focus. The order is full name, username, email, website, location,
        // bio.
        if (!validateFullname() || !validateUsername() || !validateEmail() || !validateWebsite() || !validateLocation() || !validateBio()) {
            return;
        }

        // The dialog is shown before the no-change check, so the cancel path below must dismiss it
        // again, which handleResultCancel does.
        mLoadingDialog = CustomProgressDialog.show(this, "", "");

        // The transformed username is written back into the field, which fires its watcher and
        // revalidates it. This transformed value is the one compared and sent.
        username = CurrentUserHelpers.transformUsername(username);
        mEditUsername.setText(username);
        // The form carries only the fields that differ, so unchanged values are left out of the
        // request.
        final UserUpdateForm form = new UserUpdateForm();
        if (!username.equals(mPreviousUsername)) {
            mHasUserChanges = true;
            form.setUsername(username);
            mCurrentUser.setUsername(username);
        }
        if (!bio.equals(mPreviousBio)) {
            mHasUserChanges = true;
            form.setBio(bio);
            mCurrentUser.setBio(bio);
        }
        if (!website.equals(mPreviousWebsite)) {
            mHasUserChanges = true;
            form.getProfileLinks().setWebsite(website);
            mCurrentUser.getProfileLinks().setWebsite(website);
        }
        if (!fullName.equals(mPreviousFullname)) {
            mHasUserChanges = true;
            form.setFullName(fullName);
            mCurrentUser.setFullName(fullName);
        }
        if (!email.equals(mPreviousEmail)) {
            mHasUserChanges = true;
            form.setEmail(email);
            mCurrentUser.setEmail(email);
        }
        if (!location.equals(mPreviousLocation)) {
            mHasUserChanges = true;
            form.setLocation(location);
            mCurrentUser.setLocation(location);
        }

        // When only fields changed, the update callback ends the save. When a picture is involved,
        // the upload callback ends it, and an update failure only adds an error message.
        if (!mHasUserChanges && !mHasChangedPicture) {
            handleResultCancel();
        } else {
            if (mHasUserChanges) {
                RequestClient.getApiService().updateUser(mCurrentUser.getId(), form, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        // With a picture pending, the upload callback finishes the screen, so
                        // success here does nothing and leaves the finish to that callback.
                        if (!mHasChangedPicture) {
                            handleProfileUpdated(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A profile update failure shows the error and keeps the screen open. A
                        // picture upload started in the same save can still finish the activity
                        // with RESULT_OK. The session user goes back to what the server holds.
                        mCurrentUser.setUsername(mPreviousUsername);
                        mCurrentUser.setBio(mPreviousBio);
                        mCurrentUser.getProfileLinks().setWebsite(mPreviousWebsite);
                        mCurrentUser.setFullName(mPreviousFullname);
                        mCurrentUser.setEmail(mPreviousEmail);
                        mCurrentUser.setLocation(mPreviousLocation);
                        handleProfileUpdated(error.getLocalizedMessage());
                    }
                });
            }

            if (mHasChangedPicture) {
                try {
                    // mPictureFile holds the file chosen in handleActivityResult, not the one
                    // handleCameraIntent hands to the camera.
                    TypedFile typedImage = new TypedFile("image/jpeg", mPictureFile);
                    // The upload is addressed with the id of the user currently held in
                    // SessionCache.
                    RequestClient.getStorageService().updateUserImage(SessionCache.getCurrentUser().getId(), typedImage, new Callback<UserImage>() {
                        @Override
                        public void success(UserImage userImage, Response response) {
                            // Records the server's new image id on the session user before the
                            // screen closes with RESULT_OK.
                            SessionCache.getCurrentUser().setProfileImageId(userImage.getId());
                            handleProfileUpdated(null);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // an image upload error is ignored and the edit is finished anyway
                            handleProfileUpdated(null);
                        }
                    });
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    // No file to send: the save ends as after a failed upload.
                    handleProfileUpdated(null);
                }
            }
        }
    }

    /**
     * Common end of a save: null means finish with RESULT_OK, and any message means stay open and
     * show it. The loading dialog is dismissed in both cases.
     */
    public void handleProfileUpdated(String error) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (error != null) {
            showErrorMessage(error);
        } else {
            handleResultOk();
        }
    }

    /**
     * A failed removal keeps the screen open with an error. A successful one returns RESULT_DELETE
     * to the caller and closes with the shared finish transition.
     */
    private void handleRemoveAccountResult(boolean success) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (!success) {
            showErrorMessage(getString(R.string.edit_profile_error_remove_account));
        } else {
            setResult(RESULT_DELETE);
            finish();
            overrideFinishActivityTransition();
        }
    }

    /**
     * Also used when a save finds nothing to send, which is why it dismisses the loading dialog
     * that save has just shown.
     */
    private void handleResultCancel() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
        overrideFinishActivityTransition();
    }

    /**
     * Unlike handleResultCancel, this leaves the dialog alone, because its caller
     * handleProfileUpdated has already dismissed it.
     */
    private void handleResultOk() {
        setResult(Activity.RESULT_OK);
        finish();
        overrideFinishActivityTransition();
    }

    /**
     * The full name must be non-empty and at most 28 characters: 28 passes and 29 shows the length
     * error. A pass clears the error and collapses its space with setErrorEnabled(false).
     */
    private boolean validateFullname() {
        if (TextUtils.isEmpty(mEditFullname.getText().toString())) {
            mFullnameInputLayout.setError(getString(R.string.edit_profile_error_no_valid_name));
            requestFocus(mEditFullname);
            return false;
        } else if (mEditFullname.getText().toString().length() > 28) {
            mFullnameInputLayout.setError(getString(R.string.edit_profile_error_fullname_length));
            requestFocus(mEditFullname);
            return false;
        } else {
            mFullnameInputLayout.setError(null);
            mFullnameInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same rule as the full name with a 20-character limit. It checks the raw text, before save
     * transforms the username.
     */
    private boolean validateUsername() {
        if (TextUtils.isEmpty(mEditUsername.getText().toString())) {
            mUsernameInputLayout.setError(getString(R.string.edit_profile_error_no_valid_username));
            requestFocus(mEditUsername);
            return false;
        } else if (mEditUsername.getText().toString().length() > 20) {
            mUsernameInputLayout.setError(getString(R.string.edit_profile_error_username_length));
            requestFocus(mEditUsername);
            return false;
        } else {
            mUsernameInputLayout.setError(null);
            mUsernameInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The email may stay empty only if it was already empty when loaded; otherwise it must be a
     * valid address. A user with a stored email therefore cannot clear it, while one without can
     * leave it blank.
     */
    private boolean validateEmail() {
        if ((TextUtils.isEmpty(mPreviousEmail) && TextUtils.isEmpty(mEditEmail.getText().toString())) || TextUtils.isValidEmail(mEditEmail.getText().toString())) {
            mEmailInputLayout.setError(null);
            mEmailInputLayout.setErrorEnabled(false);
        } else {
            mEmailInputLayout.setError(getString(R.string.edit_profile_error_no_valid_email));
            requestFocus(mEditEmail);
            return false;
        }

        return true;
    }

    /**
     * Unlike the main email, an empty PayPal email fails.
     */
    private boolean validatePayPalEmail() {
        if (!TextUtils.isValidEmail(mEditPayPalEmail.getText().toString())) {
            mPayPalEmailInputLayout.setError(getString(R.string.edit_profile_error_no_valid_email));
            requestFocus(mEditPayPalEmail);
            return false;
        } else {
            mPayPalEmailInputLayout.setError(null);
            mPayPalEmailInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The bio is optional and only its length is limited: 140 characters pass and 141 fail.
     */
    private boolean validateBio() {
        if (mEditBio.getText().toString().length() > 140) {
            mBioInputLayout.setError(getString(R.string.edit_profile_error_bio_length));
            requestFocus(mEditBio);
            return false;
        } else {
            mBioInputLayout.setError(null);
            mBioInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The website is optional: empty text passes, and any other text must satisfy
     * TextUtils.isValidWebsite.
     */
    private boolean validateWebsite() {
        if (!TextUtils.isEmpty(mEditWebsite.getText().toString()) && !TextUtils.isValidWebsite(mEditWebsite.getText().toString())) {
            mWebsiteInputLayout.setError(getString(R.string.edit_profile_error_no_valid_website));
            requestFocus(mEditWebsite);
            return false;
        } else {
            mWebsiteInputLayout.setError(null);
            mWebsiteInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The location is optional with a 30-character limit: 30 passes and 31 fails.
     */
    private boolean validateLocation() {
        if (mEditLocation.getText().toString().length() > 30) {
            mLocationInputLayout.setError(getString(R.string.edit_profile_error_location_length));
            requestFocus(mEditLocation);
            return false;
        } else {
            mLocationInputLayout.setError(null);
            mLocationInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Offers camera, gallery or cancel. The tapped entry is matched by its text against the same
     * string resources used to build the list.
     */
    private void handleChangePicture() {
        final CharSequence[] items = {getResources().getString(R.string.dialog_take_photo),
                getResources().getString(R.string.dialog_gallery),
                getResources().getString(R.string.edit_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.edit_profile_picture));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getString(R.string.dialog_take_photo))) {
                    // The camera needs two grants in turn, CAMERA then WRITE_EXTERNAL_STORAGE,
                    // before the capture intent opens. The gallery needs only
                    // READ_EXTERNAL_STORAGE.
                    checkCameraPermission();
                } else if (items[item].equals(getResources().getString(R.string.dialog_gallery))) {
                    checkReadPermission();
                } else if (items[item].equals(getResources().getString(R.string.edit_cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * If CAMERA is already held, this moves straight on to the storage check. If not, it requests
     * the permission, first showing an explanation when the system reports one is due. The answer
     * arrives in onRequestPermissionsResult under REQUEST_CAMERA.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(R.string.instructions_permission_profile_capture);
                builder.setPositiveButton(R.string.dialog_confirm, null);
                AlertDialog alert = builder.create();
                // The request waits for the explanation dialog to close and then a further 200 ms
                // posted on the avatar view, so the system prompt comes only after the dialog has
                // gone.
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mProfilePicture.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(CurrentUserEditProfileActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA);
                            }
                        }, 200);
                    }
                });
                alert.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA);
            }
        } else {
            checkWritePermission();
        }
    }

    /**
     * Second step of the camera path, with the same pattern for WRITE_EXTERNAL_STORAGE under
     * REQUEST_EDIT. Once the permission is held, the capture intent opens.
     */
    private void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(R.string.instructions_permission_profile_import);
                builder.setPositiveButton(R.string.dialog_confirm, null);
                AlertDialog alert = builder.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mProfilePicture.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(CurrentUserEditProfileActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_EDIT);
                            }
                        }, 200);
                    }
                });
                alert.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EDIT);
            }
        } else {
            handleCameraIntent();
        }
    }

    /**
     * The gallery path follows the same pattern for READ_EXTERNAL_STORAGE under
     * PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE. Once the permission is held, the gallery opens.
     */
    private void checkReadPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(R.string.instructions_permission_profile_import);
                builder.setPositiveButton(R.string.dialog_confirm, null);
                AlertDialog alert = builder.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mProfilePicture.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(CurrentUserEditProfileActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            }
                        }, 200);
                    }
                });
                alert.show();
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            handleGalleryIntent();
        }
    }

    /**
     * Every capture is aimed at the same file in the root of external storage. mPath keeps that
     * path so handleActivityResult can read the photo back.
     */
    private void handleCameraIntent() {
        mPath = Environment.getExternalStorageDirectory() + File.separator + "guidecentraltemp.jpg";
        File pictureFile = new File(mPath);
        IntentManager.editPhotoFromCameraIntent(this, Uri.fromFile(pictureFile), REQUEST_CAMERA);
    }

    /**
     * The chosen image comes back through onActivityResult with REQUEST_SELECT_FILE.
     */
    private void handleGalleryIntent() {
        IntentManager.editPhotoFromGalleryIntent(this, REQUEST_SELECT_FILE);
    }

    /**
     * Decodes the chosen image at reduced size for the preview. A bounds-only pass reads the
     * dimensions. The real decode then uses a sample size close to the ratio of the image's
     * shorter side to the avatar's matching side.
     */
    private void handleActivityResult(int requestCode, Intent data) throws NullPointerException {
        if (requestCode == REQUEST_CAMERA) {
            mHasChangedPicture = true;
            mPictureFile = new File(mPath);
            try {
                Bitmap bm;
                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                btmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPictureFile.getAbsolutePath(), btmapOptions);
                int width = btmapOptions.outWidth;
                int height = btmapOptions.outHeight;
                // Example: a 3000 x 4000 portrait photo and a 200 px wide avatar give diff =
                // 1.333. Then 200 * 1.333 truncates to 266, and 4000 / 266 = 15, about 3000 / 200.
                // Square images take the else branch.
                if (height > width) {
                    float diff = height / (float) width;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = height / ((int) (mProfilePicture.getLayoutParams().width * diff));
                    bm = BitmapFactory.decodeFile(mPictureFile.getAbsolutePath(), opts);
                } else {
                    // For a 4000 x 3000 landscape photo and a 200 px tall avatar, the same steps
                    // also give 15.
                    float diff = width / (float) height;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = width / ((int) (mProfilePicture.getLayoutParams().height * diff));
                    bm = BitmapFactory.decodeFile(mPictureFile.getAbsolutePath(), opts);
                }
                // A file that does not decode counts as unreadable too.
                if (bm == null) throw new IllegalArgumentException("No image in " + mPath);
                mProfilePicture.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
                // The picture counts as unchanged, and the chooser opens again.
                mHasChangedPicture = false;
                mPath = "";
                handleChangePicture();
            }
        } else if (requestCode == REQUEST_SELECT_FILE) {
            mHasChangedPicture = true;

            try {
                // A null path from getPath makes new File throw here. That case lands in the catch
                // below, which clears the flag set above, and the chooser reopens.
                Uri selectedImageUri = data.getData();
                // The media store turns the content URI into a file path, because the upload sends
                // a File.
                mPath = getPath(selectedImageUri);

                mPictureFile = new File(mPath);
                Bitmap bm;
                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                btmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPath, btmapOptions);
                int width = btmapOptions.outWidth;
                int height = btmapOptions.outHeight;
                // Same sizing as the camera branch, reading from the resolved path.
                if (height > width) {
                    float diff = height / (float) width;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = height / ((int) (mProfilePicture.getLayoutParams().width * diff));
                    bm = BitmapFactory.decodeFile(mPath, opts);
                } else {
                    float diff = width / (float) height;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = width / ((int) (mProfilePicture.getLayoutParams().height * diff));
                    bm = BitmapFactory.decodeFile(mPath, opts);
                }
                // A file that does not decode counts as unreadable too.
                if (bm == null) throw new IllegalArgumentException("No image in " + mPath);
                mProfilePicture.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
                // The picture counts as unchanged, and the chooser opens again.
                mHasChangedPicture = false;
                mPath = "";
                handleChangePicture();
            }
        }
    }

    /**
     * Queries the media store DATA column for the URI and returns its value from the first row.
     * managedQuery ties the cursor to this activity's lifecycle. The result is null when that row
     * holds no path.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Encodes the avatar's current bitmap as JPEG at quality 100 and returns the bytes. It expects
     * the avatar drawable to be a BitmapDrawable.
     */
    private byte[] getBitmapBytes() {
        Bitmap bm = ((BitmapDrawable) mProfilePicture.getDrawable()).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        return baos.toByteArray();
    }

    /**
     * The keyboard is forced visible only when the view actually took focus, and that soft input
     * mode stays set on the window afterwards.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Continues the permission chains started by the check methods. A denial, or the empty result
     * array of a cancelled request, ends the chain without any message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The code used by checkReadPermission. When it is granted, the gallery opens.
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleGalleryIntent();
                }
                break;
            }
            // With CAMERA granted, the storage check follows and may prompt again.
            case REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWritePermission();
                }
                break;
            }
            // With storage write granted, both camera prerequisites are now held, so the capture
            // opens.
            case REQUEST_EDIT: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleCameraIntent();
                }
                break;
            }
        }
    }

    /**
     * Runs one validator after each edit, chosen by the id of the view the watcher was created
     * with. A view whose id is not in the switch gets no validation.
     */
    private class EditProfileTextwatcher implements TextWatcher {

        private View view;

        private EditProfileTextwatcher(View view) {

            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edit_fullname:
                    validateFullname();
                    break;
                case R.id.edit_username:
                    validateUsername();
                    break;
                case R.id.edit_email:
                    validateEmail();
                    break;
                case R.id.edit_location:
                    validateLocation();
                    break;
                case R.id.edit_website:
                    validateWebsite();
                    break;
                case R.id.edit_bio:
                    validateBio();
                    break;
                case R.id.edit_paypal_email:
                    validatePayPalEmail();
                    break;
            }
        }
    }
}
