// Stand-in for the Appboy SDK (not served; a messaging service): its calls do nothing and nothing
// is sent.
package com.appboy;

import android.app.Activity;
import android.content.Context;

public class Appboy {
    private static Appboy sInstance;

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    public void openSession(Activity activity) {
    }

    public void closeSession(Activity activity) {
    }

    public void changeUser(String userId) {
    }

    public void logPushNotificationOpened(String campaignId) {
    }
}
