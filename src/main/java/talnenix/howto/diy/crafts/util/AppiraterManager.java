/*
 * Decides when to ask the user to rate the app, and shows that request as a dialog. Two counters
 * kept by Preferences, for social and navigation actions, are raised through updateSocialCount and
 * updateNavigationCount. Each raise runs shouldRateApp, which reads flags from a private
 * ".appirater" preferences file and, when they allow it, calls showRateDialog. The dialog's
 * buttons write the outcome back to that file: rating or declining stops every later prompt, while
 * postponing clears both counters and stamps a time that checkReminderDate holds against a one-day
 * wait. shouldRateAppCritical skips the counter test and checks only the flags and the wait.
 */
package talnenix.howto.diy.crafts.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import talnenix.howto.diy.crafts.TalneNixApplication;
import talnenix.howto.diy.crafts.R;

public class AppiraterManager {

    /**
     * 86400000 ms is 24 hours, the wait after "later" before the prompt may appear again; 6 social
     * or 12 navigation actions are needed before the counter test passes.
     */
    static final private long MILIS_UNTIL_REMIND = 86400000;
    static final private int SOCIAL_UNTIL_PROMPT = 6;
    static final private int NAVIGATION_UNTIL_PROMPT = 12;

    /**
     * Show Appirator PopUp
     *
     * @param context The Activity
     */
    private static void showRateDialog(final Context context) {
        // Prompt state lives in its own file, named after the package plus ".appirater", apart
        // from the counters, which Preferences keeps in the default preferences. Every method here
        // must build this same name to see the same flags.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        String appName = context.getString(R.string.appirator_app_title);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.appirater, null);

        TextView title = (TextView) layout.findViewById(R.id.title);
        // The title text and the store URL chosen by IntentManager.rateIntent both branch on the
        // same manufacturer string, so the two branches should stay in step.
        if(Build.MANUFACTURER.equals("Amazon")) {
            title.setText(context.getString(R.string.rate_title_amazon));
        } else {
            title.setText(context.getString(R.string.rate_title));
        }

        Button rateButton = (Button) layout.findViewById(R.id.rate);
        // rate_now is a format pattern whose placeholder receives the app title read above.
        rateButton.setText(String.format(context.getString(R.string.rate_now), appName));
        rateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AppiraterManager.rateApp(context);
                if (editor != null) {
                    // Once rateclicked is set, shouldRateApp returns false and
                    // shouldRateAppCritical does nothing from then on. The store is opened before
                    // the flag is written.
                    editor.putBoolean("rateclicked", true);
                    editor.commit();
                }
                TalneNixApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("Android_iRate_Yes")
                        .build());
                dialog.dismiss();
            }
        });

        Button rateLaterButton = (Button) layout.findViewById(R.id.rateLater);
        rateLaterButton.setText(context.getString(R.string.rate_later));
        rateLaterButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (editor != null) {
                    // Postponing clears both counters, so 6 or 12 fresh actions are needed again.
                    // It also stamps the current time, so checkReminderDate holds the prompt back
                    // for a day.
                    Preferences.getInstance().resetSocialCount();
                    Preferences.getInstance().resetNavigationCount();
                    editor.putLong("date_reminder_pressed", System.currentTimeMillis());
                    editor.commit();
                }
                TalneNixApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("Android_iRate_Later")
                        .build());
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) layout.findViewById(R.id.cancel);
        cancelButton.setText(context.getString(R.string.rate_cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (editor != null) {
                    // dontshow, like rateclicked, blocks every later prompt; nothing in this class
                    // clears either flag.
                    editor.putBoolean("dontshow", true);
                    editor.commit();
                }
                TalneNixApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("Android_iRate_No")
                        .build());
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        // A tap outside does not close the dialog. setCancelable is not called, so the back key
        // can still close it without writing any flag, and the next counted action may show it
        // again.
        dialog.setCanceledOnTouchOutside(false);
        // The cast means context must be an Activity. Showing is skipped while that Activity is
        // finishing, and a BadTokenException from a window whose token is gone is caught and
        // printed instead of ending the app.
        if (!((Activity) context).isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if the conditions are correct for showing RATE US
     *
     * @param context The Activity
     * @return True if the rate dialog must be shown
     */
    private static boolean shouldRateApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        // All four conditions must hold. Example: dontshow and rateclicked unset, social count 6,
        // navigation count 3, no "later" time stored. 6 >= 6 satisfies the either-or counter test
        // and checkReminderDate(0) is true, so the dialog is shown.
        return !prefs.getBoolean("dontshow", false)
                && !prefs.getBoolean("rateclicked", false)
                && (Preferences.getInstance().getSocialCount() >= SOCIAL_UNTIL_PROMPT ||
                Preferences.getInstance().getNavigationCount() >= AppiraterManager.NAVIGATION_UNTIL_PROMPT)
                && checkReminderDate(prefs.getLong("date_reminder_pressed", 0));
    }

    /**
     * Uses the same flag and reminder checks as shouldRateApp but no counter test, and it shows
     * the dialog itself instead of returning a result.
     */
    public static void shouldRateAppCritical(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshow", false) &&
                !prefs.getBoolean("rateclicked", false) &&
                checkReminderDate(prefs.getLong("date_reminder_pressed", 0))) {
            showRateDialog(context);
        }
    }

    /**
     * A stored 0 means "later" was never pressed, so the prompt is allowed. Otherwise a full day
     * must pass: pressed at T and checked at T + 3600000 gives 3600000 < 86400000, so false; at T
     * + 86400000 the result is true.
     */
    private static boolean checkReminderDate(long date_reminder_pressed) {
        boolean result = true;
        if (date_reminder_pressed != 0) {
            long currentDate = System.currentTimeMillis();
            result = (currentDate - date_reminder_pressed) >= MILIS_UNTIL_REMIND;
        }
        return result;
    }

    /**
     * Call this method to inform the manager that a social action was performed
     * and checks whether we need to show the Rate Us PopUp
     *
     * @param context The activty
     */
    public static void updateSocialCount(Context context) {
        //Increment the social counter
        Preferences.getInstance().incrementSocialCount();
        // The count is raised before the check, so the sixth call is the first that can pass on
        // social count. Until a button records a choice, every further call shows the dialog
        // again.
        if (shouldRateApp(context)) {
            showRateDialog(context);
        }
    }

    /**
     * Call this method to inform the manager that a navigation action was performed
     * and checks whether we need to show the Rate Us PopUp
     *
     * @param context The activty
     */
    public static void updateNavigationCount(Context context) {
        //Increment the navigation counter
        Preferences.getInstance().incrementNavigationCount();
        // Same order as updateSocialCount, with a threshold of 12 navigations.
        if (shouldRateApp(context)) {
            showRateDialog(context);
        }
    }

    /**
     * Call this method to inform the timestamp for the first time that the app has been launch
     *
     * @param context The activty
     */
    public static void updateFirstLaunched(Context context) {
        // Get SharedPreferences
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
        // Writes date_firstlaunch into the same ".appirater" file. commit writes synchronously,
        // and each call replaces the earlier timestamp.
        SharedPreferences.Editor editor = prefs.edit();

        //Save the current time
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Open the store application page.
     *
     * @param context the activity
     */
    public static void rateApp(Context context) {
        // Delegates to IntentManager.rateIntent, which picks the store URL by manufacturer.
        IntentManager.rateIntent(context);
    }
}
