// Stand-in for the Appboy SDK (not served; a messaging service): it counts sessions and keeps the
// user and the opened pushes in memory, and sends nothing.
package com.appboy;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Appboy {
    private static Appboy sInstance;

    private int mOpenSessions;
    private String mUser;
    private final List<String> mOpenedPushes = new ArrayList<>();

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    public boolean openSession(Activity activity) {
        mOpenSessions++;
        return true;
    }

    public boolean closeSession(Activity activity) {
        mOpenSessions--;
        return true;
    }

    public boolean changeUser(String userId) {
        mUser = userId;
        return true;
    }

    public boolean logPushNotificationOpened(String campaignId) {
        mOpenedPushes.add(campaignId);
        return true;
    }
}
