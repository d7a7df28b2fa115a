// Stand-in for the Facebook SDK's Graph API request (Facebook cannot be reached here): the "me"
// request answers with the profile in stubs/resources/signin.properties.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.SignInSettings;

public class GraphRequest {
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /**
     * Calls back at once on the caller's thread, unlike the Facebook SDK, which sends the request
     * in the background and calls back later.
     */
    public void executeAsync() {
        JSONObject me = new JSONObject();
        try {
            me.put("id", SignInSettings.get("facebook.id"));
            me.put("name", SignInSettings.get("facebook.name"));
            me.put("gender", SignInSettings.get("facebook.gender"));
            me.put("email", SignInSettings.get("facebook.email"));
            me.put("location", new JSONObject().put("name", SignInSettings.get("facebook.location")));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        mCallback.onCompleted(me, new GraphResponse());
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
