/*
 * Carries out the provider sign-ups started by SignUpActivity. For Twitter, the app authorizes and
 * then posts a provider form built from the session's token, secret, user id and name. For
 * Facebook, signUpFacebook only starts the login; SignUpActivity's callback then calls
 * requestFacebookInfo, which reads the Graph "me" profile and posts a form built from it. On a
 * successful post, both paths store the access token and user id in Preferences, then hand either
 * the returned profile or a profile fetch to CurrentUserHelpers. On any failure they only dismiss
 * the dialog. Contexts are cast to SignUpActivity, so callers must pass that activity.
 */
package talnenix.howto.diy.crafts.signup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.SignUpProviderForm;
import talnenix.howto.diy.crafts.datamodel.SignUpResponse;
import talnenix.howto.diy.crafts.datamodel.UserImage;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SignUpHelper {

    /**
     * Sign up using a Twitter account.
     */
    public static void signUpTwitter(TwitterAuthClient twitterAuthClient, Context context, final Dialog dialog) {
        // The cast throws ClassCastException for any other context.
        final SignUpActivity activity = (SignUpActivity) context;
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                // Token and secret come from the session manager's active session, while the user
                // id and name come from the authorize result.
                TwitterSession twitterSession = Twitter.getSessionManager().getActiveSession();
                TwitterAuthToken authToken = twitterSession.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;

                SignUpProviderForm signUpProviderForm = new SignUpProviderForm(token, secret,
                        String.valueOf(twitterSessionResult.data.getUserId()), twitterSessionResult
                        .data.getUserName());
                RequestClient.getAuthService().signUpProvider(signUpProviderForm, new retrofit.Callback<SignUpResponse>() {
                    @Override
                    public void success(SignUpResponse signUpResponse, Response response) {
                        Preferences.getInstance().setAccessToken(signUpResponse.getId());
                        Preferences.getInstance().setUserId(signUpResponse.getUserId());


                        // A response that already carries the profile is used directly; otherwise
                        // CurrentUserHelpers requests it using the response.
                        if (signUpResponse.getUserProfile() != null) {
                            CurrentUserHelpers.handleUserSigned(activity, dialog, signUpResponse.getUserProfile());
                        } else {
                            CurrentUserHelpers.getUser(activity, dialog, signUpResponse);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {

                        // Nothing beyond dismissing the dialog is shown to the user here.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }
                });

            }


            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Sign up using a Facebook account.
     */
    public static void signUpFacebook(Activity activity) {
        // The result of this login is delivered through the activity's onActivityResult to the
        // CallbackManager, and from there to the FacebookCallback that SignUpActivity registered.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }


    /**
     * Request some info from facebook once the accessToken has been received for the signup
     */
    public static void requestFacebookInfo(final Context context, final Dialog loadingDialog, final AccessToken accessToken) {
        final SignUpActivity activity = (SignUpActivity) context;
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {
                        try
                        {
                            // Each field defaults to an empty string when the key is absent. For
                            // example, {"id":"42","name":"A"} yields empty gender, email and
                            // location rather than nulls.
                            String id = "";
                            if (user.has("id")) {
                                id = user.getString("id");
                            }

                            String name = "";
                            if (user.has("name")) {
                                name = user.getString("name");
                            }

                            String gender = "";
                            if (user.has("gender")) {
                                gender = user.getString("gender");
                            }

                            String email = "";
                            if (user.has("email")) {
                                email = user.getString("email");
                            }

                            // Location is a nested object whose "name" supplies the city; a
                            // location without a name leaves the value empty.
                            String location = "";
                            if (user.has("location")) {
                                JSONObject city = user.getJSONObject("location");
                                if (city.has("name")) {
                                    location = city.getString("name");
                                }
                            }

                            SignUpProviderForm signUpProviderForm = new SignUpProviderForm(accessToken.getToken(),
                                    id, name, gender, email, location);
                            // id is reassigned above, so it cannot be captured by the inner
                            // callback; this final copy carries it into the upload call.
                            final String pictureId = id;
                            RequestClient.getAuthService().signUpProvider(signUpProviderForm, new retrofit.Callback<SignUpResponse>() {
                                @Override
                                public void success(SignUpResponse signUpResponse, Response response) {
                                    Preferences.getInstance().setAccessToken(signUpResponse.getId());
                                    Preferences.getInstance().setUserId(signUpResponse.getUserId());

                                    // The picture is uploaded only when the server answers 201
                                    // Created and storage write permission is held, because
                                    // uploadPicture first writes the file to public external
                                    // storage.
                                    if (response.getStatus() == HttpURLConnection.HTTP_CREATED && ContextCompat.checkSelfPermission(activity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        // The image loader works asynchronously, so the file write
                                        // and upload happen after this callback goes on to the
                                        // CurrentUserHelpers call below.
                                        uploadPicture(pictureId);
                                    }

                                    if (signUpResponse.getUserProfile() != null) {
                                        CurrentUserHelpers.handleUserSigned(activity, loadingDialog, signUpResponse.getUserProfile());
                                    } else {
                                        CurrentUserHelpers.getUser(activity, loadingDialog, signUpResponse);
                                    }

                                }

                                @Override
                                public void failure(RetrofitError error) {

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                }
                            });

                        } catch (JSONException e) {
                            // Thrown when a present key holds a value of an unexpected type, such
                            // as a "location" that is not an object; the sign-up is then abandoned
                            // with only the dialog dismissed.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
        // Runs the Graph request off the calling thread; onCompleted above receives the result.
        request.executeAsync();
    }


    public static void uploadPicture(final String id) {
        // Asks Facebook for a 180x180 profile picture of the given user id.
        String pictureUrl = "https://graph.facebook.com/" + id + "/picture?width=180&height=180";
        UsersImageLoader.getInstance().loadImage(pictureUrl, null, new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_launcher)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The bitmap is encoded as JPEG at quality 100 into memory before being
                        // written out.
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] b = baos.toByteArray();

                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // The file is named after the Facebook id in the public Pictures
                        // directory, so a repeat sign-up for the same id overwrites the earlier
                        // file.
                        File file = new File(path, id + ".jpg");

                        try {
                            // Try-with-resources closes the stream before the file is handed to
                            // the upload, so the whole image is on disk when it is read.
                            try (OutputStream os = new FileOutputStream(file)) {
                                os.write(b);
                            }

                            TypedFile typedImage = new TypedFile("image/jpeg", file);
                            // The upload targets whichever user SessionCache holds when the image
                            // finishes loading.
                            RequestClient.getStorageService().updateUserImage(
                                    SessionCache.getCurrentUser().getId(), typedImage, new retrofit.Callback<UserImage>() {

                                        @Override
                                        public void success(final UserImage result, Response response) {
                                            // The server's image id is recorded on the cached user
                                            // so that later reads see the new picture.
                                            SessionCache.getCurrentUser().setProfileImageId(result.getId());
                                        }

                                        @Override
                                        public void failure(final RetrofitError error) {


                                        }
                                    });
                        } catch (IOException ex) {
                            // A failed write is only logged, and no upload is attempted.
                            Log.d("Saving Image", "Error: " + ex);
                        }
                    }
                }
        );
    }
}
