package talnenix.howto.diy.crafts.restclient.interfaces;

import talnenix.howto.diy.crafts.datamodel.SignInForm;
import talnenix.howto.diy.crafts.datamodel.SignUpForm;
import talnenix.howto.diy.crafts.datamodel.SignUpProviderForm;
import talnenix.howto.diy.crafts.datamodel.SignUpResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * Retrofit interface for the authentication service: sign-up, log-in, password reset and log-out.
 */
public interface AuthInterface {

    /**
     * Signs up a new user by email.
     *
     * @param form     - full name, username, email and password
     * @param callback - the access token and the user
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @POST("/signup")
    void signUp(@Body SignUpForm form, Callback<SignUpResponse> callback);

    /**
     * Signs up or in through Twitter or Facebook; 201 means a new account.
     *
     * @param form     - the provider's token and profile
     * @param callback - the access token and the user
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @POST("/signup/provider")
    void signUpProvider(@Body SignUpProviderForm form, Callback<SignUpResponse> callback);

    /**
     * Logs in by email or username and password.
     *
     * @param form     - credentials
     * @param callback - the access token and the user
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @POST("/login")
    void logIn(@Body SignInForm form, Callback<SignUpResponse> callback);

    /**
     * Sends the password reset email.
     *
     * @param form     - the email alone
     * @param callback
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @POST("/reset")
    void resetPassword(@Body SignUpForm form, Callback<Response> callback);

    /**
     * Ends the session of the access token.
     *
     * @param body     - empty
     * @param callback
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=utf-8"})
    @POST("/logout")
    void logOut(@Body Object body, Callback<Response> callback);
}
