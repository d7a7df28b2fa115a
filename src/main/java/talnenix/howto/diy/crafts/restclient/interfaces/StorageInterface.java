package talnenix.howto.diy.crafts.restclient.interfaces;

import talnenix.howto.diy.crafts.datamodel.UserImage;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * Retrofit interface for storage endpoints, such as images.
 */
public interface StorageInterface {

    /**
     * Uploads a user photo.
     * @param userId
     * @param image
     * @param callback
     */
    @Multipart
    @POST("/images/users/{iduser}/profile")
    void updateUserImage(@Path("iduser") String userId,
                         @Part("image") TypedFile image,
                         Callback<UserImage> callback);
}
