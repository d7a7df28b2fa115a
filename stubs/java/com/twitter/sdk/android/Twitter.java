// Stand-in for Twitter Kit (not served; its sign-in cannot finish here): holds the session of the
// stand-in login.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    private static final SessionManager<TwitterSession> sSessionManager = new SessionManager<>();

    public Twitter(TwitterAuthConfig authConfig) {
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sSessionManager;
    }
}
