/*
 * Shows a form filled from the cached current user with six profile fields and an avatar, and
 * checks each field as it is typed. On save it sends only the changed fields to the API service
 * and uploads a newly chosen picture through the storage service. The values captured in
 * getProfileInfo serve as the baseline for the change test in handleSaveProfile and for restoring
 * the cached user when the update fails. Picking a picture runs through a chooser dialog, then a
 * chain of runtime permission checks, then the camera or gallery activity. onActivityResult
 * decodes the result at a reduced size into the avatar view and sets mHasChangedPicture and
 * mPictureFile, which the next save reads. A successful update opens the guide screen and finishes
 * this one.
 */
package talnenix.howto.diy.crafts.create.completeprofile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Toast;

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

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The layout comes from the ContentView annotation, and each InjectView field is filled by
 * injection rather than findViewById. The views are therefore read only after super.onCreate has
 * run.
 */
@ContentView(R.layout.activity_create_complete_profile)
public class CompleteProfileActivity extends TalnenixToolbarActivity implements View.OnClickListener {



    /**
     * REQUEST_CAMERA and REQUEST_EDIT are also permission request codes in
     * onRequestPermissionsResult. REQUEST_CAMERA and REQUEST_SELECT_FILE are also activity request
     * codes in handleActivityResult. Permission results and activity results arrive through
     * separate callbacks, so sharing a value between them causes no clash.
     */
    public static final int REQUEST_EDIT = 201;
    public static final int REQUEST_CAMERA = 202;
    public static final int REQUEST_SELECT_FILE = 203;

    /**
     * Besides showing the avatar, this view's layout width and height set the sample size when a
     * chosen picture is decoded.
     */
    @InjectView(R.id.image_profile_picture) private ImageView mProfilePicture;

    @InjectView(R.id.edit_username) private EditText mEditUsername;
    @InjectView(R.id.edit_fullname) private EditText mEditFullname;
    @InjectView(R.id.edit_email) private EditText mEditEmail;
    @InjectView(R.id.edit_website) private EditText mEditWebsite;
    @InjectView(R.id.edit_bio) private EditText mEditBio;
    @InjectView(R.id.edit_location) private EditText mEditLocation;
    @InjectView(R.id.textview_error) private TextView mErrorText;
    @InjectView(R.id.textview_complete_link) private TextView mInstructionsButton;

    @InjectView(R.id.input_layout_username) private TextInputLayout mUsernameInputLayout;
    @InjectView(R.id.input_layout_fullname) private TextInputLayout mFullnameInputLayout;
    @InjectView(R.id.input_layout_email) private TextInputLayout mEmailInputLayout;
    @InjectView(R.id.input_layout_website) private TextInputLayout mWebsiteInputLayout;
    @InjectView(R.id.input_layout_bio) private TextInputLayout mBioInputLayout;
    @InjectView(R.id.input_layout_location) private TextInputLayout mLocationInputLayout;

    /**
     * Set only in handleActivityResult and read by the upload in handleSaveProfile. It is only
     * used while mHasChangedPicture is true.
     */
    private File mPictureFile;
    /**
     * A new dialog is stored here at each save. handleProfileUpdated dismisses whichever dialog is
     * current, so it depends on this field being set before either update callback runs.
     */
    private Dialog mLoadingDialog;
    /**
     * Set in getProfileInfo from SessionCache. handleSaveProfile writes the changed fields into it
     * and reads its id for the update request.
     */
    private User mCurrentUser;

    /**
     * Baseline values from the last load. A field goes into the update form only when its text
     * differs from its baseline, and a failed update writes all six back into mCurrentUser. They
     * are not refreshed after a successful save, because the screen finishes then.
     */
    private String mPreviousUsername = "";
    private String mPreviousFullname = "";
    private String mPreviousEmail = "";
    private String mPreviousWebsite = "";
    private String mPreviousLocation = "";
    private String mPreviousBio = "";
    /**
     * Absolute path of the picture. It holds either the fixed camera target on external storage or
     * the path that getPath returns for a gallery item, and it is reset to an empty string when
     * decoding fails.
     */
    private String mPath;

    /**
     * True once a camera or gallery result has been accepted. It goes back to false on any decode
     * failure, so a save uploads mPictureFile only after a successful pick.
     */
    private boolean mHasChangedPicture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.screen_title_complete_profile));

        // Keeps the keyboard hidden when the screen opens, even though the form starts with
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sendAnalyticsScreen(getString(R.string.analytics_me_complete));
        // The separate drop shadow view stays visible only below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }
        // The loading dialog is shown before the profile is read. updateView dismisses it once the
        // fields are filled, and that happens synchronously inside getProfileInfo.
        mLoadingDialog = CustomProgressDialog.show(this, "", "");
        initializeView();
        getProfileInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for every menu item, not only for save, before the item is
        // handled.
        hideKeyboard();
        boolean handled;
        if (item.getItemId() == R.id.action_save) {
            handleSaveProfile();
            handled = true;
        }
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Init the main view
     */
    private void initializeView() {
        mInstructionsButton.setOnClickListener(this);
        findViewById(R.id.layout_profile_picture).setOnClickListener(this);
    }

    /**
     * Reads the user from the session cache rather than over the network. It then starts the
     * avatar load, copies the six field values into the baseline, and fills the form through
     * updateView.
     */
    public void getProfileInfo() {
        mCurrentUser = SessionCache.getCurrentUser();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // The image loads asynchronously. The avatar view keeps its layout image until
        // onLoadingComplete replaces it with a round drawable built from the loaded bitmap.
        UsersImageLoader.getInstance().loadImage(UrlHelper.getUserPictureUrl(mCurrentUser), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Runs only for a successful load, so a failed load leaves the existing image in
                // place.
                mProfilePicture.setImageDrawable(new RoundAvatarDrawable(loadedImage));
            }
        });
        mPreviousUsername = mCurrentUser.getUsername();
        mPreviousBio = mCurrentUser.getBio();
        mPreviousFullname = mCurrentUser.getFullName();
        // The website sits in the nested profile-links object. Save and rollback read and write it
        // through the same getter.
        mPreviousWebsite = mCurrentUser.getProfileLinks().getWebsite();
        mPreviousEmail = mCurrentUser.getEmail();
        mPreviousLocation = mCurrentUser.getLocation();


        updateView();
    }


    /**
     * Update the input fields with old values, stop the loading state and attach the input validators
     */
    public void updateView(){

        //Set previous values
        mEditUsername.setText(mPreviousUsername);
        // These setText calls run before the watchers below are added. Filling the form therefore
        // does not fire validation and does not mark empty required fields such as bio or location
        // as errors on load.
        mEditFullname.setText(mPreviousFullname);
        mEditWebsite.setText(mPreviousWebsite);
        mEditBio.setText(mPreviousBio);
        mEditLocation.setText(mPreviousLocation);
        mEditEmail.setText(mPreviousEmail);

        //Stop loading
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();

        //Validate the fields while typing
        mEditFullname.addTextChangedListener(new CompleteProfileTextwatcher(mEditFullname));
        // Each watcher holds its own field and validates only that field after every edit. That
        // field's error is then shown or cleared while the user types.
        mEditUsername.addTextChangedListener(new CompleteProfileTextwatcher(mEditUsername));
        mEditEmail.addTextChangedListener(new CompleteProfileTextwatcher(mEditEmail));
        mEditWebsite.addTextChangedListener(new CompleteProfileTextwatcher(mEditWebsite));
        mEditLocation.addTextChangedListener(new CompleteProfileTextwatcher(mEditLocation));
        mEditBio.addTextChangedListener(new CompleteProfileTextwatcher(mEditBio));
    }

    @Override
    public void onClick(View v) {
        // The picture area is matched by id and the instructions link by reference. Both listeners
        // are registered in initializeView.
        if(v.getId() == R.id.layout_profile_picture){
            handleChangePicture();
        }else if(v == mInstructionsButton){
            IntentManager.createInstructionsIntent(this);
        }
    }

    /**
     * Shows the message and hides it 2500 milliseconds later. A second call within that time
     * replaces the text, but the hide posted by the first call still runs at its own time.
     */
    public void showErrorMessage(String errormessage) {

        mErrorText.setText(errormessage);
        mErrorText.setVisibility(View.VISIBLE);
        mErrorText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mErrorText.setVisibility(View.GONE);
            }
        }, 2500);
    }



    /**
     * Validates the form, then compares each field with its baseline so that the update form
     * carries only the changed fields. When nothing has changed, a form with no fields set is
     * still sent. The picture upload depends only on mHasChangedPicture, not on the field
     * comparison.
     */
    public void handleSaveProfile(){

        //Get values
        String username = mEditUsername.getText().toString();
        // All six values are read before validation and before the username is transformed. Later
        // steps use these local copies, not the live field text.
        String fullname = mEditFullname.getText().toString();
        String website = mEditWebsite.getText().toString();
        String bio = mEditBio.getText().toString();
        String location = mEditLocation.getText().toString();
        String email = mEditEmail.getText().toString();

        //Validate input, stopping at the first invalid field
        if(!validateFullname() || !validateUsername() || !validateEmail() || !validateWebsite() || !validateLocation() || !validateBio())
            return;

        //Start the loading dialog
        mLoadingDialog = CustomProgressDialog.show(this, "", "");

        //Transform the username
        username = CurrentUserHelpers.transformUsername(username);
        // The field is updated to show the transformed username, and the transformed value, not
        // the typed one, is compared with the baseline. Validation ran on the typed text, before
        // this step.
        mEditUsername.setText(username);

        //Put the new values of user in UserUpdateForm
        UserUpdateForm userUpdateForm = new UserUpdateForm();
        if(!username.equals(mPreviousUsername)) {
            userUpdateForm.setUsername(username);
            // The cached user is changed here before the server answers, and rolled back if the
            // request fails.
            mCurrentUser.setUsername(username);
        }
        // Each remaining field follows the same pattern: set it in the form and in the cached user
        // only when its text differs from the baseline.
        if(!bio.equals(mPreviousBio)) {
            userUpdateForm.setBio(bio);
            mCurrentUser.setBio(bio);
        }
        if(!website.equals(mPreviousWebsite)) {
            // The website change goes into the form's nested profile-links object, matching how
            // the user object stores it.
            userUpdateForm.getProfileLinks().setWebsite(website);
            mCurrentUser.getProfileLinks().setWebsite(website);
        }
        if(!fullname.equals(mPreviousFullname)) {
            userUpdateForm.setFullName(fullname);
            mCurrentUser.setFullName(fullname);
        }
        if(!email.equals(mPreviousEmail)) {
            userUpdateForm.setEmail(email);
            mCurrentUser.setEmail(email);
        }
        if(!location.equals(mPreviousLocation)) {
            userUpdateForm.setLocation(location);
            mCurrentUser.setLocation(location);
        }

        // Both callbacks end in handleProfileUpdated, which dismisses the dialog. Success passes
        // null to mean no error, and failure passes the error's localized message.
        RequestClient.getApiService().updateUser(mCurrentUser.getId(), userUpdateForm, new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                handleProfileUpdated(null);
            }

            @Override
            public void failure(RetrofitError error) {
                // All six fields are restored. Unchanged fields already hold their baseline
                // values, so restoring them has no effect.
                mCurrentUser.setUsername(mPreviousUsername);
                mCurrentUser.setBio(mPreviousBio);
                mCurrentUser.getProfileLinks().setWebsite(mPreviousWebsite);
                mCurrentUser.setFullName(mPreviousFullname);
                mCurrentUser.setEmail(mPreviousEmail);
                mCurrentUser.setLocation(mPreviousLocation);
                handleProfileUpdated(error.getLocalizedMessage());
            }
        });

        // The picture upload runs alongside the profile update; the screen closes on the profile
        // result alone, and a failed upload is told in a toast.
        if (mHasChangedPicture) {
            // The upload always declares the file as JPEG, whether it came from the camera or the
            // gallery.
            final TypedFile image = new TypedFile("image/jpeg", mPictureFile);
            RequestClient.getStorageService().updateUserImage(SessionCache.getCurrentUser().getId(), image, new retrofit.Callback<UserImage>() {
                @Override
                public void success(UserImage userImage, Response response) {
                    // On success only the cached user's profile image id is updated.
                    // mHasChangedPicture stays true, so a later save on this screen would upload
                    // the same file again.
                    SessionCache.getCurrentUser().setProfileImageId(userImage.getId());
                }

                @Override
                public void failure(RetrofitError error) {
                    // The application context is used, so the toast does not rely on this
                    // activity, which may already have finished after a successful profile update.
                    Toast.makeText(getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }


    }

    /**
     * Called from both callbacks of the update request. It assumes mLoadingDialog was set by
     * handleSaveProfile.
     */
    public void handleProfileUpdated(String error) {
        // A null error means the update succeeded: the guide screen is opened, passing on the
        // EXTRA_GUIDE_DRAFT extra (false when absent), and this screen finishes.
        if(mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        // On error the screen stays open with the form values as typed, so the user can correct
        // them and save again.
        if(error != null)
            showErrorMessage(error);
        else{
            IntentManager.createGuideIntent(this, getIntent().getBooleanExtra(IntentManager.EXTRA_GUIDE_DRAFT, false));
            finish();
        }
    }

    /**
     * Fails on empty text or on more than 28 characters. It then sets the layout error and moves
     * focus to the field, so 28 characters passes and 29 fails. On success it clears both the
     * error text and the reserved error space.
     */
    private boolean validateFullname() {

        boolean status = false;

        if (TextUtils.isEmpty(mEditFullname.getText().toString())) {
            mFullnameInputLayout.setError(getString(R.string.edit_profile_error_no_valid_name));
            requestFocus(mEditFullname);
        } else if (mEditFullname.getText().toString().length() > 28) {
            mFullnameInputLayout.setError(getString(R.string.edit_profile_error_fullname_length));
            requestFocus(mEditFullname);
        } else {
            status = true;
            mFullnameInputLayout.setError(null);
            mFullnameInputLayout.setErrorEnabled(false);
        }
        return status;
    }

    /**
     * Required, with at most 20 characters. The limit applies to the text as typed, because
     * transformUsername runs only later, at save time.
     */
    private boolean validateUsername() {

        boolean status = false;
        if (TextUtils.isEmpty(mEditUsername.getText().toString())) {
            mUsernameInputLayout.setError(getString(R.string.edit_profile_error_no_valid_username));
            requestFocus(mEditUsername);
        } else if (mEditUsername.getText().toString().length() > 20) {
            mUsernameInputLayout.setError(getString(R.string.edit_profile_error_username_length));
            requestFocus(mEditUsername);
        } else {
            status = true;
            mUsernameInputLayout.setError(null);
            mUsernameInputLayout.setErrorEnabled(false);
        }
        return status;
    }

    /**
     * Optional field: empty text passes, and only non-empty text must satisfy isValidWebsite.
     */
    private boolean validateWebsite() {

        boolean status = false;

        if (!TextUtils.isEmpty(mEditWebsite.getText().toString()) && !TextUtils.isValidWebsite(mEditWebsite.getText().toString())) {
            mWebsiteInputLayout.setError(getString(R.string.edit_profile_error_no_valid_website));
            requestFocus(mEditWebsite);
        } else {
            status = true;
            mWebsiteInputLayout.setError(null);
            mWebsiteInputLayout.setErrorEnabled(false);
        }

        return status;
    }


    /**
     * Required, from 1 to 140 characters. A 141-character bio fails with the length message rather
     * than the empty message.
     */
    private boolean validateBio() {
        boolean status = false;

        if (TextUtils.isEmpty(mEditBio.getText().toString())) {
            mBioInputLayout.setError(getString(R.string.complete_profile_error_no_valid_bio));
            requestFocus(mEditBio);
        } else if (mEditBio.getText().toString().length() > 140) {
            mBioInputLayout.setError(getString(R.string.edit_profile_error_bio_length));
            requestFocus(mEditBio);
        } else {
            status = true;
            mBioInputLayout.setError(null);
            mBioInputLayout.setErrorEnabled(false);
        }
        return status;
    }

    /**
     * Required, from 1 to 30 characters, following the same pattern as the full name.
     */
    private boolean validateLocation() {

        boolean status = false;

        if (TextUtils.isEmpty(mEditLocation.getText().toString())) {
            mLocationInputLayout.setError(getString(R.string.complete_profile_error_no_valid_location));
            requestFocus(mEditLocation);
        } else if (mEditLocation.getText().toString().length() > 30) {
            mLocationInputLayout.setError(getString(R.string.edit_profile_error_location_length));
            requestFocus(mEditLocation);
        } else {
            status = true;
            mLocationInputLayout.setError(null);
            mLocationInputLayout.setErrorEnabled(false);
        }
        return status;
    }

    /**
     * The test is inverted compared with the other validators: it passes only when the text is
     * non-empty and isValidEmail accepts it. Every other case, empty included, shows the same
     * error.
     */
    private boolean validateEmail() {

        boolean status = false;

        if (!TextUtils.isEmpty(mEditEmail.getText().toString()) && TextUtils.isValidEmail(mEditEmail.getText().toString())) {
            status = true;
            mEmailInputLayout.setError(null);
            mEmailInputLayout.setErrorEnabled(false);
        } else {
            mEmailInputLayout.setError(getString(R.string.edit_profile_error_no_valid_email));
            requestFocus(mEditEmail);
        }
        return status;
    }


    /**
     * Let the user chose how to select a picture
     */
    private void handleChangePicture() {
        // The labels come from the same string resources that onClick compares against, so the
        // chosen item is identified by its text rather than its position.
        final CharSequence[] items = {
                getResources().getString(R.string.dialog_take_photo),
                getResources().getString(R.string.dialog_gallery),
                getResources().getString(R.string.edit_cancel)
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.edit_profile_picture));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getString(R.string.dialog_take_photo))) {
                        checkCameraPermission();
                } else if (items[item].equals(getResources().getString(R.string.dialog_gallery))) {
                        checkReadPermission();
                } else if (items[item].equals(getResources().getString(R.string.edit_cancel))) {
                    // Cancel only dismisses; no permission check or intent follows.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * First step of the camera chain: camera permission, then write-storage permission, then the
     * camera intent. Each step is reached either directly when its permission is already granted,
     * or later from onRequestPermissionsResult when the user grants it.
     */
    private void checkCameraPermission() {

        if (ContextCompat.checkSelfPermission(CompleteProfileActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, the explanation dialog is shown first and the system
            // request follows only after it is dismissed. Because the dialog is cancelable,
            // dismissing it in any way, including back, leads to the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(CompleteProfileActivity.this,
                    Manifest.permission.CAMERA)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(R.string.instructions_permission_profile_capture);
                // The confirm button has no listener. Pressing it only dismisses the dialog, and
                // the dismiss listener then makes the request.
                builder.setPositiveButton(R.string.dialog_confirm, null);
                final AlertDialog alert = builder.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The request is posted to run 200 milliseconds after the dismissal
                        // instead of running inside the dismiss callback.
                        mProfilePicture.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(CompleteProfileActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA);
                            }
                        }, 200);
                    }
                });
                alert.show();

            } else {

                ActivityCompat.requestPermissions(CompleteProfileActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA);
            }
        } else {
            checkWritePermission();
        }
    }

    /**
     * Second step of the camera chain. The camera writes its result to the external storage path
     * chosen in handleCameraIntent. A grant reached through onRequestPermissionsResult under
     * REQUEST_EDIT also ends in handleCameraIntent.
     */
    private void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(CompleteProfileActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(CompleteProfileActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(R.string.instructions_permission_profile_import);
                builder.setPositiveButton(R.string.dialog_confirm, null);
                final AlertDialog alert = builder.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mProfilePicture.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(CompleteProfileActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_EDIT);
                            }
                        }, 200);
                    }
                });
                alert.show();

            } else {

                ActivityCompat.requestPermissions(CompleteProfileActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EDIT);
            }
        } else {
            handleCameraIntent();
        }

    }

    /**
     * Gallery chain in a single step: read permission, then the gallery intent. This works the
     * same way as the camera checks, including the rationale dialog and the delayed request.
     */
    private void checkReadPermission(){

        if (ContextCompat.checkSelfPermission(CompleteProfileActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(CompleteProfileActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(R.string.instructions_permission_profile_import);
                builder.setPositiveButton(R.string.dialog_confirm, null);
                final AlertDialog alert = builder.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mProfilePicture.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The same request code as the case in onRequestPermissionsResult
                                // that opens the gallery.
                                ActivityCompat.requestPermissions(CompleteProfileActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            }
                        }, 200);
                    }
                });
                alert.show();

            } else {

                ActivityCompat.requestPermissions(CompleteProfileActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            handleGalleryIntent();
        }
    }

    /**
     * Create the intent to take a photo using the camera app and deliver the file
     */
    private void handleCameraIntent() {

        // The file name is fixed, so each capture overwrites the previous one.
        // handleActivityResult reads this same path back, so mPath must still hold it when the
        // camera returns.
        mPath = Environment.getExternalStorageDirectory()
                + File.separator + "guidecentraltemp.jpg";
        File pictureFile = new File(mPath);
        // The camera app receives a file URI for the target and the REQUEST_CAMERA code, which
        // onActivityResult routes to the camera branch.
        IntentManager.editPhotoFromCameraIntent(this, Uri.fromFile(pictureFile), REQUEST_CAMERA);
    }


    private void handleGalleryIntent() {
        // The gallery result comes back under REQUEST_SELECT_FILE with the picked item's URI in
        // the intent's data.
        IntentManager.editPhotoFromGalleryIntent(this, REQUEST_SELECT_FILE);
    }

    /**
     * React on the result of requesting for a picture
     * @throws NullPointerException
     */
    private void handleActivityResult(int requestCode, Intent imageReturnedIntent) throws NullPointerException{

        // Both branches decode twice: first for size only, then at a reduced sample size, and they
        // show the result in the avatar view. Any exception resets the picture state and reopens
        // the chooser.
        Bitmap bm = null;
        int imageHeight, imageWidth;
        float ratio;
        // Camera results carry no data that this branch reads; the picture is taken from the file
        // at mPath.
        if (requestCode == REQUEST_CAMERA) {

            mHasChangedPicture = true;
            mPictureFile = new File(mPath);
            try {
                //First decode with inJustDecodeBounds=true to check dimensions
                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                // This pass fills outWidth and outHeight without allocating pixels, so a large
                // photo can be measured cheaply.
                btmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPictureFile.getAbsolutePath(), btmapOptions);
                imageWidth = btmapOptions.outWidth;
                imageHeight = btmapOptions.outHeight;

                // A square image takes the else branch, because its height is not greater than its
                // width.
                if (imageHeight > imageWidth) {
                    ratio = (float) imageHeight / (float) imageWidth;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The sample size divides the long side by the view's width scaled by the
                    // aspect ratio. For example, a 3000 by 4000 photo gives ratio 1.333; with a
                    // 200-pixel view, (int)(266.6) is 266, and 4000 / 266 gives 15. BitmapFactory
                    // rounds that down to the power of two 8, so it decodes about 375 by 500.
                    opts.inSampleSize = imageHeight / (int) (mProfilePicture.getLayoutParams().width*ratio);
                    bm = BitmapFactory.decodeFile(mPictureFile.getAbsolutePath(), opts);
                } else {
                    ratio = (float) imageWidth / (float) imageHeight;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Same calculation using the view's height. For example, a 4000 by 3000 photo
                    // with a 200-pixel view height also gives 15, and the image is decoded at one
                    // eighth of its size.
                    opts.inSampleSize = imageWidth / (int) (mProfilePicture.getLayoutParams().height*ratio);
                    bm = BitmapFactory.decodeFile(mPictureFile.getAbsolutePath(), opts);
                }

                mProfilePicture.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
                // On any decode failure the stored path is cleared, the picture counts as
                // unchanged, and the picture chooser is shown again so the user can pick another
                // image.
                mHasChangedPicture = false;
                mPath = "";
                handleChangePicture();
            }

        }else if (requestCode == REQUEST_SELECT_FILE) {
            mHasChangedPicture = true;
            try {
                // For a gallery result a null intent throws here, and the catch below resets
                // mHasChangedPicture.
                Uri selectedImageUri = imageReturnedIntent.getData();
                // The picked URI is turned into a file path through the media store, so the same
                // path-based decoding and the later upload work for gallery items too.
                mPath = getPath(selectedImageUri);
                mPictureFile = new File(mPath);

                //First decode with inJustDecodeBounds=true to check dimensions
                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                btmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPath, btmapOptions);
                imageWidth = btmapOptions.outWidth;
                imageHeight = btmapOptions.outHeight;

                if (imageHeight > imageWidth) {
                    ratio = (float) imageHeight / (float) imageWidth;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Same sizing rule as the camera branch, applied to the gallery file.
                    opts.inSampleSize = imageHeight / (int) (mProfilePicture.getLayoutParams().width * ratio);
                    bm = BitmapFactory.decodeFile(mPath, opts);
                } else {
                    ratio = (float) imageWidth / (float) imageHeight;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = imageWidth / (int) (mProfilePicture.getLayoutParams().height * ratio);
                    bm = BitmapFactory.decodeFile(mPath, opts);
                }

                //Set the new bitmap in the layout
                mProfilePicture.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
                mHasChangedPicture = false;
                mPath = "";
                handleChangePicture();
            }
        }
    }

    /**
     * Method to get the path of an picture based on an uri
     */
    public String getPath(Uri uri) {
        // Queries the DATA column of the given URI and returns its value from the first row.
        // Because managedQuery is used, the activity manages the cursor's lifetime.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Method for receiving result of opening new activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave the current picture state unchanged.
        if (resultCode == RESULT_OK) {
            try {
                handleActivityResult(requestCode, data);

            } catch (NullPointerException e) {
                // A NullPointerException that escapes handleActivityResult also leaves the picture
                // marked as unchanged.
                mHasChangedPicture = false;
            }
        }
    }


    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Holds the field it was created for and, after each change, runs that field's validator,
     * matched by the view's id. An id that is not listed does nothing.
     */
    private class CompleteProfileTextwatcher implements TextWatcher {

        private CompleteProfileTextwatcher(View v) {
            view = v;
        }

        private View view;

        /**
         * Only afterTextChanged is used; the other two callbacks are intentionally empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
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
            }
        }
    }

    /**
     * Each grant continues the chain from where it stopped: camera leads to the write check, write
     * leads to the camera intent, and read leads to the gallery. A denial, or an empty result
     * array from an interrupted request, ends the flow without any message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWritePermission();
                }
                return;
            }
            case REQUEST_EDIT: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleCameraIntent();
                }
                return;
            }
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleGalleryIntent();
                }
                return;
            }
        }
    }
}
