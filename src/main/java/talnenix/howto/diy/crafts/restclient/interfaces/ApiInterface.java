package talnenix.howto.diy.crafts.restclient.interfaces;

import talnenix.howto.diy.crafts.datamodel.Cashout;
import talnenix.howto.diy.crafts.datamodel.Earnings;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.datamodel.GuideComment;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideLikeForm;
import talnenix.howto.diy.crafts.datamodel.GuideUpdateForm;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.datamodel.UserActivity;
import talnenix.howto.diy.crafts.datamodel.UserActivityCount;
import talnenix.howto.diy.crafts.datamodel.UserSocialInfo;
import talnenix.howto.diy.crafts.datamodel.UserUpdateForm;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit Interface for most Talnenix API Requests.
 */
public interface ApiInterface {

    /**
     * Get the featured collection of guides, including their users.
     *
     * @param callback
     */
    @GET("/guides/featured?filter[include]=user")
    void getFeaturedGuideCollection(Callback<List<Guide>> callback);

    /**
     * Get a collection of guides by some filter query.
     *
     * @param callback
     * @param query
     */
    @GET("/guides")
    void getGuideCollection(
            @Query("filter") String query,
            Callback<List<Guide>> callback);

    /**
     * Gets guide detail with user.
     *
     * @param guideId  - guide id
     * @param callback
     */
    @GET("/guides/{idguide}?filter[include]=user")
    void getGuideDetail(
            @Path("idguide") String guideId,
            Callback<Guide> callback);

    /**
     * Gets the related guides.
     *
     * @param id       - guide Id
     * @param query
     * @param callback
     */
    @GET("/guides/{idguide}/related")
    void getRelatedGuides(
            @Path("idguide") String id,
            @Query("filter") String query,
            Callback<List<Guide>> callback);

    /**
     * Get the trending guides collection.
     *
     * @param queryStringParams
     * @param cb
     */
    @GET("/guides/trending")
    void getTrendingCollection(
            @Query("filter") String queryStringParams,
            Callback<List<Guide>> cb);


    /**
     * Gets a Talnenix user via Id.
     *
     * @param id       - user id
     * @param callback
     */
    @GET("/users/{iduser}")
    void getUser(
            @Path("iduser") String id,
            Callback<User> callback);

    /**
     * Gets the activity for a user.
     *
     * @param userId
     * @param callback
     */
    @GET("/users/{iduser}/activity")
    void getUserActivity(
            @Path("iduser") String userId,
            Callback<List<UserActivity>> callback);

    /**
     * Get the activity count for a user.
     *
     * @param iduser
     * @param callback
     */
    @GET("/users/{iduser}/activity/stats")
    void getUserActivityCount(
            @Path("iduser") String iduser,
            Callback<UserActivityCount> callback);

    /**
     * Gets a collection of cashouts for a user.
     *
     * @param userId            - id of the user
     * @param callback - callback callback.
     */
    @GET("/users/{iduser}/cashouts?filter[order]=updatedAt DESC")
    void getUserCashouts(
            @Path("iduser") String userId,
            Callback<List<Cashout>> callback);

    /**
     * Get a collection of users.
     *
     * @param queryStringParams
     * @param cb
     */
    @GET("/users")
    void getUserCollection(
            @Query("filter") String queryStringParams,
            Callback<List<User>> cb);

    /**
     * Get the collection of a user's draft guides.
     *
     * @param queryString
     * @param cb
     */
    @GET("/guides/drafts")
    void getUserDrafts(
            @Query("filter") String queryString,
            Callback<List<GuideDraft>> cb);

    /**
     * Gets a collection of earnings for a user.
     *
     * @param userId
     * @param callback
     */
    @GET("/users/{iduser}/earnings")
    void getUserEarnings(
            @Path("iduser") String userId,
            Callback<List<Earnings>> callback);


    /**
     * Gets a collection of followers of a certain user
     *
     * @param id       - id of the user
     * @param query    - query string params
     * @param callback - callback callback.
     */
    @GET("/users/{iduser}/followers")
    void getUserFollowers(
            @Path("iduser") String id,
            @Query("filter") String query,
            Callback<List<User>> callback);

    /**
     * Gets a collection of people a user follows.
     *
     * @param id       - id of the user
     * @param query    - query string params
     * @param callback - callback callback.
     */
    @GET("/users/{iduser}/following")
    void getUserFollowing(
            @Path("iduser") String id,
            @Query("filter") String query,
            Callback<List<User>> callback);

    /**
     * Gets a collection of guides liked by a user
     *
     * @param id       - id of the user
     * @param query    - query string params
     * @param callback - callback callback.
     */
    @GET("/users/{iduser}/likes")
    void getUserLikes(
            @Path("iduser") String id,
            @Query("filter") String query,
            Callback<List<Guide>> callback);

    /**
     * Gets user's social information.
     *
     * @param id       - user id
     * @param callback
     */
    @GET("/users/{iduser}/social")
    void getUserSocialInfo(
            @Path("iduser") String id,
            Callback<UserSocialInfo> callback);

    /**
     * Follow a user.
     *
     * @param iduser   - user id
     * @param callback - callback
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @PUT("/users/{iduser}/followers")
    void followUser(
            @Path("iduser") String iduser,
            @Body Object o,
            Callback<Response> callback);

    /**
     * Like a guide to a user's liked collection.
     *
     * @param iduser
     * @param guideLikeForm
     * @param cb
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @PATCH("/users/{iduser}/likes")
    void likeGuide(
            @Path("iduser") String iduser,
            @Body GuideLikeForm guideLikeForm,
            Callback<Response> cb);

    /**
     * Gets a collection of guide comments by some filter query.
     *
     * @param queryString - filter query
     * @param callback
     */
    @GET("/comments")
    void getGuideComments(
            @Query("filter") String queryString,
            Callback<List<GuideComment>> callback);

    /**
     * Posts a guide comment.
     *
     * @param tempGuideComment
     * @param callback
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @POST("/comments")
    void postGuideComment(
            @Body GuideComment tempGuideComment,
            Callback<GuideComment> callback);

    /**
     * Creates a draft from a JSON object.
     *
     * @param gDraft   - the guide being created
     * @param callback - callback
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @POST("/guides")
    void createDraft(
            @Body Guide gDraft,
            Callback<Guide> callback);

    /**
     * Requests a cashout for a user.
     *
     * @param iduser   - user id
     * @param cb       - callback
     */
    @POST("/users/{iduser}/cashouts")
    void requestCashout(
            @Path("iduser") String iduser,
            @Body Object o,
            Callback<Response> cb);

    /**
     * Removes a comment based on comment Id.
     *
     * @param idcomment - id of the comment
     * @param cb        - callback
     */
    @DELETE("/comments/{idcomment}")
    void removeGuideComments(
            @Path("idcomment") String idcomment,
            Callback<Response> cb);


    /**
     * Removes a draft via guide ID.
     *
     * @param idguide  - id of the guide
     * @param callback - callback callback.
     */
    @DELETE("/guides/{idguide}")
    void removeDraft(
            @Path("idguide") String idguide,
            Callback<Response> callback);

    /**
     * Removes a user.
     *
     * @param iduser   - user id
     * @param cb       - callback
     */
    @DELETE("/users/{iduser}")
    void removeUser(
            @Path("iduser") String iduser,
            Callback<Response> cb);

    /**
     * Submit a draft for review.
     *
     * @param idGuide - id of the guide
     * @param cb      - callback
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @POST("/guides/{idguide}/submit")
    void submitDraft(
            @Path("idguide") String idGuide,
            @Body Object o,
            Callback<Response> cb);

    /**
     * Unfollow a user.
     *
     * @param iduser   - user id
     * @param callback - callback
     */
    @DELETE("/users/{iduser}/followers")
    void unfollowUser(
            @Path("iduser") String iduser,
            Callback<Response> callback);

    /**
     * Unlike a guide.
     *
     * @param iduser
     * @param id
     * @param cb
     */
    @DELETE("/users/{iduser}/likes?type=guide")
    void unlikeGuide(
            @Path("iduser") String iduser,
            @Query("id") String id,
            Callback<Response> cb);

    /**
     * Updates fields in a draft. Its a list of forms.
     *
     * @param idguide
     * @param guideForm
     * @param cb
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @PATCH("/guides/{idguide}")
    void updateDraft(
            @Path("idguide") String idguide,
            @Body List<GuideUpdateForm> guideForm,
            Callback<Response> cb);


    /**
     * Updates user data that is mutable.
     *
     * @param idUser
     * @param userForm
     * @param cb
     */
    @PATCH("/users/{iduser}")
    void updateUser(
            @Path("iduser") String idUser,
            @Body UserUpdateForm userForm,
            Callback<Response> cb);

}
