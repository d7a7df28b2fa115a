/*
 * A process-wide singleton over the app's default SharedPreferences that stores simple values
 * under fixed keys. It holds the launch count, the shortcut flag, the social and navigation
 * counters read by AppiraterManager, the session token and user id, language choices and a config
 * string. Getters return a default when a key is absent: 0, false or the empty string. Every
 * setter writes with commit, which blocks until the value is saved.
 */
package talnenix.howto.diy.crafts.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import talnenix.howto.diy.crafts.TalneNixApplication;

public class Preferences {


    /**
     * These are key names in the default preferences file; renaming one leaves any value already
     * stored under the old name unread.
     */
    final private String PREFERENCES_TIMES_OPENED = "com.talnenix.timesOpened";
    final private String PREFERENCES_INSTALL_SHORTCUT = "com.talnenix.shortcut";
    final private String PREFERENCES_SOCIAL_COUNT = "com.talnenix.socialCount";
    final private String PREFERENCES_NAVIGATION_COUNT = "com.talnenix.navigationCount";
    final private String PREFERENCES_ACCESS_TOKEN = "com.talnenix.accessToken";
    final private String PREFERENCES_USER_ID = "com.talnenix.userId";
    final private String PREFERENCES_CURRENT_LANGUAGE = "com.talnenix.currentLanguage";
    final private String PREFERENCES_SECONDARY_LANGUAGE = "com.talnenix.secondaryLanguage";
    final private String PREFERENCES_CONFIG = "com.talnenix.config";

    /**
     * Created on the first getInstance call and reused after that.
     */
    protected static Preferences instance;

    protected Context context;
    protected SharedPreferences sharedPreferences;

    /**
     * Holding the application context keeps the singleton from referencing any Activity.
     * TalneNixApplication must already exist when the first instance is built.
     */
    protected Preferences() {
        context = TalneNixApplication.getInstance().getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Retrieves the existing instance or creates a new one.
     *
     * @return The Preferences instance
     */
    public static Preferences getInstance() {
        // The first call reads TalneNixApplication's context, so it must not happen before the
        // application object exists.
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    /**
     * Checks times application was opened.
     *
     * @return The number of times that the application was opened.
     */
    public int getTimesOpened() {
        return sharedPreferences.getInt(PREFERENCES_TIMES_OPENED, 0);
    }

    /**
     * Increments times application was opened.
     */
    public void incrementTimesOpened() {
        // Reading and writing are two steps: from 4 stored, the value committed is 5. A missing
        // key counts as 0, so the first call stores 1.
        int timesOpened = getTimesOpened();
        sharedPreferences.edit().putInt(PREFERENCES_TIMES_OPENED, timesOpened + 1).commit();
    }

    public String getAccessToken() {
        // An empty string stands for "nothing stored"; getUserId, both language getters and
        // getConfig use the same default.
        return sharedPreferences.getString(PREFERENCES_ACCESS_TOKEN, "");
    }

    public String getUserId() {
        return sharedPreferences.getString(PREFERENCES_USER_ID, "");
    }

    public void setUserId(String userId) {
        sharedPreferences.edit().putString(PREFERENCES_USER_ID, userId).commit();
    }

    public void setAccessToken(String accessToken) {
        sharedPreferences.edit().putString(PREFERENCES_ACCESS_TOKEN, accessToken).commit();
    }

    public int getSocialCount() {
        return sharedPreferences.getInt(PREFERENCES_SOCIAL_COUNT, 0);
    }

    public void incrementSocialCount() {
        int socialCount = getSocialCount();
        // Uses the same read-plus-one pattern. AppiraterManager compares this value with >= 6, and
        // resetSocialCount puts it back to 0.
        sharedPreferences.edit().putInt(PREFERENCES_SOCIAL_COUNT, socialCount + 1).commit();
    }

    public void resetSocialCount() {
        sharedPreferences.edit().putInt(PREFERENCES_SOCIAL_COUNT, 0).commit();
    }

    public int getNavigationCount() {
        return sharedPreferences.getInt(PREFERENCES_NAVIGATION_COUNT, 0);
    }

    public void incrementNavigationCount() {
        int navigations = getNavigationCount();
        // AppiraterManager compares this value with 12; resetNavigationCount clears it when the
        // user chooses "later".
        sharedPreferences.edit().putInt(PREFERENCES_NAVIGATION_COUNT, navigations + 1).commit();
    }

    public void resetNavigationCount() {
        sharedPreferences.edit().putInt(PREFERENCES_NAVIGATION_COUNT, 0).commit();
    }

    public void setShortcutInstalled(boolean installed) {
        sharedPreferences.edit().putBoolean(PREFERENCES_INSTALL_SHORTCUT, installed).commit();
    }

    public boolean isShortcutInstalled() {
        return sharedPreferences.getBoolean(PREFERENCES_INSTALL_SHORTCUT, false);
    }


    public void setCurrentLanguage(String language) {
        sharedPreferences.edit().putString(PREFERENCES_CURRENT_LANGUAGE, language).commit();
    }

    public String getCurrentLanguage() {
        return sharedPreferences.getString(PREFERENCES_CURRENT_LANGUAGE, "");
    }

    public void setSecondaryLanguage(String language) {
        sharedPreferences.edit().putString(PREFERENCES_SECONDARY_LANGUAGE, language).commit();
    }

    public String getSecondaryLanguage() {
        return sharedPreferences.getString(PREFERENCES_SECONDARY_LANGUAGE, "");
    }

    /**
     * The config is kept as one opaque string; nothing here looks inside it.
     */
    public void setConfig(String config) {
        sharedPreferences.edit().putString(PREFERENCES_CONFIG, config).commit();
    }

    public String getConfig() {
        return sharedPreferences.getString(PREFERENCES_CONFIG, "");
    }

}
