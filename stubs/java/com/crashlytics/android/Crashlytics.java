// Stand-in for Crashlytics (not served): keeps the user it is told about, reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String sUserIdentifier;
    private static String sUserEmail;
    private static String sUserName;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        sUserEmail = email;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }
}
