/*
 * Confirmation screen after a submit. It reads the guide's upload progress from CreateManager. At
 * 100 it shows the finished view. Otherwise it shows a progress bar and polls every INTERVAL ms
 * until progress reaches 100, then switches to the finished view and enables the first menu item.
 * The finished view sets a review message by user role and, for trusted or publisher users, moves
 * one draft to guides in the cached user's stats. Done or Back return to HomeActivity with a
 * "rate" extra.
 */
package talnenix.howto.diy.crafts.create.submit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.CreateManager;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.util.SessionCache;

import java.util.Arrays;

public class CreateSubmitedActivity extends TalnenixToolbarActivity {

    /**
     * Poll period in milliseconds, as postDelayed expects.
     */
    private static final int INTERVAL = 1000;

    /**
     * Created on the main thread, so mHandlerTask runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler();

    private ProgressBar mProgressBar;

    /**
     * Set in onCreateOptionsMenu; null until the menu exists, which onResume checks.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_submited);
        sendAnalyticsScreen(getString(R.string.analytics_create));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) findViewById(R.id.dropshadow).setVisibility(View.GONE);
        final int progress = CreateManager.getInstance().getGuideProgress();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Exactly 100 selects the finished view; any other value shows the progress view.
        if (progress == 100) showUploadedView();
        else showUploadingView(progress);
    }

    private void showUploadingView(int progress) {
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.dropshadow).setVisibility(View.GONE);
        // The first check runs at once. The task then re-posts itself until progress reaches 100.
        mHandlerTask.run();
    }


    private void showUploadedView() {
        findViewById(R.id.textview_thanks).setVisibility(View.VISIBLE);
        TextView reviewText = (TextView) findViewById(R.id.textview_review);
        User currentUser = SessionCache.getCurrentUser();

            // "trusted" is checked before "publisher", so a user with both roles gets the trusted
            // text. For either role the cached stats change: 3 guides and 5 drafts become 4 and 4.
            // Other users' stats stay as they are.
            if (Arrays.asList(currentUser.getRoles()).contains("trusted")) {
                reviewText.setText(getString(R.string.create_submitted_review_trusted));
                currentUser.getStats().setNumberOfGuides(currentUser.getStats().getNumberOfGuides() + 1);
                currentUser.getStats().setNumberOfDrafts(currentUser.getStats().getNumberOfDrafts() - 1);
            } else if (Arrays.asList(currentUser.getRoles()).contains("publisher")) {
                reviewText.setText(getString(R.string.create_submitted_review_publisher));
                currentUser.getStats().setNumberOfGuides(currentUser.getStats().getNumberOfGuides() + 1);
                currentUser.getStats().setNumberOfDrafts(currentUser.getStats().getNumberOfDrafts() - 1);
            } else {
                reviewText.setText(getString(R.string.create_submitted_review_maker));
            }

        // mProgressBar is null when the screen opened at 100 and showUploadingView never ran.
        if(mProgressBar != null) mProgressBar.setVisibility(View.GONE);
        findViewById(R.id.dropshadow).setVisibility(View.VISIBLE);
    }

    Runnable mHandlerTask = new Runnable() {
        @Override
        public void run() {
            int progress = CreateManager.getInstance().getGuideProgress();
            // At 100 the task does not re-post, and removeCallbacks clears any copy still queued.
            if (progress == 100) {
                showUploadedView();
                // Item 0 is the first item inflated from create_done; it stays disabled until
                // upload ends.
                mMenu.getItem(0).setEnabled(true);
                setTitle("");
                mHandler.removeCallbacks(mHandlerTask);
            } else {
                mProgressBar.setProgress(progress);
                // The bar shows the latest value, and the next check is scheduled INTERVAL ms
                // later.
                mHandler.postDelayed(mHandlerTask, INTERVAL);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the item's enabled state in line with progress on every resume, once the menu
        // exists.
        if (CreateManager.getInstance().getGuideProgress() == 100 && mMenu != null) mMenu.getItem(0).setEnabled(true);
        else if (mMenu != null) mMenu.getItem(0).setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling ends with the screen.
        mHandler.removeCallbacks(mHandlerTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.create_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) handleFinish();
        // Every item is reported as handled, so none reaches the superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes this screen; Home is then started on top.
        super.onBackPressed();
        handleFinish();
    }

    private void handleFinish() {
        // Ask to rate App
        Intent intent = new Intent(this, HomeActivity.class);
        // If HomeActivity is already in the task, CLEAR_TOP removes every activity above it,
        // including the create screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rate", true);
        startActivity(intent);
    }
}
