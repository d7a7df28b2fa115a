// Stand-in for Twitter Kit's login (not served; Twitter's sign-in cannot finish here): the login
// finishes at once with the account in stubs/resources/signin.properties.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import stubs.SignInSettings;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(SignInSettings.get("twitter.token"), SignInSettings.get("twitter.secret")),
                Long.parseLong(SignInSettings.get("twitter.userId")), SignInSettings.get("twitter.userName"));
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
