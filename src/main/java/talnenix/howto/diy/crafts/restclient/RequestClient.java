/*
 * Builds and caches one Retrofit REST client for each of four backend services: configuration,
 * API, authentication and storage. Each getter creates its client on first call and keeps it in a
 * static field, so later calls return the same instance. The API, authentication and storage
 * clients take their endpoint from the discovery data in SessionCache when it is complete, and
 * otherwise from UrlHelper's base URL plus a fixed path. A request interceptor is attached to each
 * client and adds headers to every call; the three discovery-backed interceptors share the token
 * logic of AuthTokenInterceptor.
 */
package talnenix.howto.diy.crafts.restclient;

import talnenix.howto.diy.crafts.restclient.interfaces.ApiInterface;
import talnenix.howto.diy.crafts.restclient.interfaces.AuthInterface;
import talnenix.howto.diy.crafts.restclient.interfaces.ConfigurationInterface;
import talnenix.howto.diy.crafts.restclient.interfaces.StorageInterface;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.request.UrlHelper;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Client to perfom requests to the required services.
 */
public class RequestClient {

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_VERSION = "Version";

    private static final String AUTH_PATH = "/authentication/";
    private static final String STORAGE_PATH = "/storage/";
    private static final String API_PATH = "/api/";

    /**
     * Version header value used whenever discovery data cannot supply a service version, and
     * always for configuration requests.
     */
    private static final String DEFAULT_VERSION = "2.0";

    /**
     * Each field stays null until its getter first runs and is then reused; only the getters below
     * assign these fields.
     */
    private static ConfigurationInterface sConfigurationClient;
    private static ApiInterface sApiClient;
    private static AuthInterface sAuthClient;
    private static StorageInterface sStorageClient;

    /**
     * This interceptor does not extend AuthTokenInterceptor, so configuration requests never carry
     * the Authorization header.
     */
    public static class ConfigurationServiceInterceptor implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            // Add the version header to every configuration request
            request.addHeader(HEADER_VERSION, DEFAULT_VERSION);
        }
    }

    /**
     * Base class for the service interceptors, which call it after setting their own Version
     * header.
     */
    public static class AuthTokenInterceptor implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            // Add the authorization header to every request when an access token is stored
            if (!Preferences.getInstance().getAccessToken().equals("")) {
                // The stored token is sent as the whole header value, with nothing added to it,
                // and the header is skipped when the token is an empty string.
                request.addHeader(HEADER_AUTHORIZATION, Preferences.getInstance().getAccessToken());
            }
        }
    }

    public static class ApiServiceInterceptor extends AuthTokenInterceptor {
        @Override
        public void intercept(RequestFacade request) {

            // The version is read again on each request, so it follows later changes to the
            // discovery data even though the client's endpoint does not.
            try{
                request.addHeader(HEADER_VERSION, SessionCache.getDiscovery().getServices().getApi().getHeaders().getVersion());
            }catch(NullPointerException e){
                request.addHeader(HEADER_VERSION, DEFAULT_VERSION);
            }

            // Runs after the Version header is added, so the token check applies to every API
            // request.
            super.intercept(request);
        }
    }

    public static class AuthServiceInterceptor extends AuthTokenInterceptor {
        @Override
        public void intercept(RequestFacade request) {

            // Same per-request lookup and fallback as the API interceptor, but reads the
            // authentication service entry.
            try{
                request.addHeader(HEADER_VERSION, SessionCache.getDiscovery().getServices().getAuthentication().getHeaders().getVersion());
            }catch(NullPointerException e){
                request.addHeader(HEADER_VERSION, DEFAULT_VERSION);
            }

            super.intercept(request);
        }
    }

    public static class StorageServiceInterceptor extends AuthTokenInterceptor {
        @Override
        public void intercept(RequestFacade request) {

            // Same per-request lookup and fallback, reading the storage service entry.
            try{
                request.addHeader(HEADER_VERSION, SessionCache.getDiscovery().getServices().getStorage().getHeaders().getVersion());
            }catch(NullPointerException e){
                request.addHeader(HEADER_VERSION, DEFAULT_VERSION);
            }

            super.intercept(request);
        }
    }

    /**
     * @return Client to perform Configuration requests
     */
    public static ConfigurationInterface getConfigurationService() {
        // The endpoint does not depend on discovery data, so this client can be built before
        // discovery is cached.
        if (sConfigurationClient == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(UrlHelper.getAPIURL())
                    .setRequestInterceptor(new ConfigurationServiceInterceptor())
                    .build();
            sConfigurationClient = restAdapter.create(ConfigurationInterface.class);
        }
        return sConfigurationClient;
    }

    /**
     * @return Client to perform API requests
     */
    public static ApiInterface getApiService() {
        if (sApiClient == null) {
            String url;
            try {
                // The endpoint is the service URL followed directly by its base path, so a URL "U"
                // with base path "/b" gives "U/b". It is fixed once the client is built.
                url = SessionCache.getDiscovery().getServices().getApi().getUrl() + SessionCache.getDiscovery().getServices().getApi().getBasePath();
            } catch (NullPointerException e) {
                // If discovery is missing or incomplete, the endpoint becomes the general API URL
                // plus "/api/".
                url = UrlHelper.getAPIURL() + API_PATH;
            }

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .setRequestInterceptor(new ApiServiceInterceptor())
                    .build();
            sApiClient = restAdapter.create(ApiInterface.class);
        }
        return sApiClient;
    }

    /**
     * @return Client to perform Authentication requests
     */
    public static AuthInterface getAuthService() {
        if (sAuthClient == null) {
            String url;
            try {
                url = SessionCache.getDiscovery().getServices().getAuthentication().getUrl() + SessionCache.getDiscovery().getServices().getAuthentication().getBasePath();
            } catch (NullPointerException e) {
                // Fallback endpoint is the general API URL plus "/authentication/".
                url = UrlHelper.getAPIURL() + AUTH_PATH;
            }

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .setRequestInterceptor(new AuthServiceInterceptor())
                    .build();
            sAuthClient = restAdapter.create(AuthInterface.class);
        }
        return sAuthClient;
    }

    /**
     * @return Client to perform Storage services
     */
    public static StorageInterface getStorageService() {
        if (sStorageClient == null) {
            String url;
            try {
                url = SessionCache.getDiscovery().getServices().getStorage().getUrl() + SessionCache.getDiscovery().getServices().getStorage().getBasePath();
            } catch (NullPointerException e) {
                // Fallback endpoint is the general API URL plus "/storage/".
                url = UrlHelper.getAPIURL() + STORAGE_PATH;
            }

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .setRequestInterceptor(new StorageServiceInterceptor())
                    .build();
            sStorageClient = restAdapter.create(StorageInterface.class);
        }
        return sStorageClient;
    }
}
