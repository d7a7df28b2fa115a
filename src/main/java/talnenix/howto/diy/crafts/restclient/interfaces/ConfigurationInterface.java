package talnenix.howto.diy.crafts.restclient.interfaces;

import talnenix.howto.diy.crafts.datamodel.Config;
import talnenix.howto.diy.crafts.datamodel.Discovery;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Talnenix API Retrofit interface for configuration endpoints.
 */
public interface ConfigurationInterface {

    /**
     * Gets important configuration variables.
     *
     * @param callback
     */
    @GET("/config")
    void getConfig(Callback<Config> callback);


    /**
     * Gets the discovery data.
     * @param callback
     */
    @GET("/discovery")
    void getDiscovery(Callback<Discovery> callback);
}
