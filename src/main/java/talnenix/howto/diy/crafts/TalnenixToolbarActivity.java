/*
 * Base activity that gives every subclass the same slide/fade transitions on opening and closing,
 * plus an optional portrait lock. It also provides an analytics tracker and an Appboy session that
 * opens in onStart and closes in onStop. Protected helpers set the toolbar title, send screen
 * views and events, turn a Retrofit error body into a readable message, show a snackbar and hide
 * the soft keyboard.
 */
package talnenix.howto.diy.crafts;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.appboy.Appboy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

import roboguice.activity.RoboActionBarActivity;

public class TalnenixToolbarActivity extends RoboActionBarActivity {

    /**
     * Set in onCreate from the shared application tracker, so the analytics helpers below work
     * only after onCreate has run.
     */
    protected Tracker mAnalytics;

    /**
     * Three distinct request codes (200, 201, 202) for storage-read, storage-write and camera
     * permission requests, so their results can be told apart.
     */
    protected final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 200;
    protected final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 201;
    protected final int PERMISSIONS_REQUEST_CAMERA = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {        super.onCreate(savedInstanceState);

        overrideStartActivityTransition();

        mAnalytics = TalneNixApplication.getInstance().getDefaultTracker();

        // Portrait lock is switched by a boolean resource; any activity whose runtime class name
        // contains GCCameraActivity keeps its own orientation.
        if (getResources().getBoolean(R.bool.portrait_only) && !(this.getClass().toString().contains("GCCameraActivity"))){

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {

        // The exit animation is set after super.onBackPressed, which finishes the activity, so it
        // overrides the default close transition.
        super.onBackPressed();

        overrideFinishActivityTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items not matched here are reported as handled.
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                this.overrideFinishActivityTransition();
                break;
        }
        return true;
    }

    public void overrideStartActivityTransition(){
        overridePendingTransition(R.anim.slide_in_activity, R.anim.fade_out_activity);
    }

    public void overrideFinishActivityTransition(){
        overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_out_activity);
    }

    /**
     * If the layout has no R.id.toolbar view, no support action bar is set, but the title is still
     * applied.
     */
    protected void initializeToolbarWithTitle(String title){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
        }
        setTitle(title);
    }

    public void updateTitle(String title) {

        setTitle(title);
    }

    protected void sendAnalyticsScreen(String screenName){
        mAnalytics.setScreenName(screenName);
        mAnalytics.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void sendAnalyticsEvent(String eventName){
        sendAnalyticsEvent(eventName, null);
    }

    /**
     * Every event is sent with category "ui_action"; a null label sends the event without a label.
     */
    protected void sendAnalyticsEvent(String eventName, String label){
        if (label != null){
            mAnalytics.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction(eventName)
                    .setLabel(label)
                    .build());
        }else{
            mAnalytics.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction(eventName)
                    .build());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Appboy.getInstance(this).openSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Appboy.getInstance(this).closeSession(this);
    }

    /**
     * Reads the whole error response body, joining lines without separators, and expects JSON of
     * the form {"error":{"message":...}}. Returns null if there is no response or body, reading
     * fails, the JSON lacks those keys or the message is empty. Otherwise the first letter is
     * uppercased, so "invalid token" becomes "Invalid token".
     */
    protected String getErrorMessage(RetrofitError error){
        String errorMessage = null;
        StringBuilder total = new StringBuilder();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException | NullPointerException e){
            return errorMessage;
        }

        String body = total.toString();

        try {
            JSONObject obj = new JSONObject(body);
            JSONObject errorObject = obj.getJSONObject("error");
            String message = errorObject.getString("message");
            if (message != null && !message.equals("")){
                errorMessage = message.substring(0, 1).toUpperCase() + message.substring(1);
            }
        } catch (JSONException | NullPointerException e) {}
        return errorMessage;
    }

    protected void showSnackbarMessage(String text, View rootLayout){
        Snackbar.make(rootLayout, text, Snackbar.LENGTH_LONG).show();
    }

    public void hideKeyboard(){
        // With no focused view there is no window token, so nothing is done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
