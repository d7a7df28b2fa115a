/*
 * Second step of guide creation, where the user picks which step's image becomes the draft's cover
 * from a grid fed by the shared GuideDraft's step list. CreateCoverAdapter records the choice in
 * GuideDraft and on the server. The Next menu action reads that choice back and moves on to
 * CreateSubmitActivity only once a non-empty cover step id is set.
 */
package talnenix.howto.diy.crafts.create.cover;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.CreateActivity;
import talnenix.howto.diy.crafts.create.submit.CreateSubmitActivity;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_create_cover)
public class CreateCoverActivity extends CreateActivity {

    @InjectView(R.id.layout_covers)
    private GridView mCovers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.screen_title_create));
        sendAnalyticsScreen(getString(R.string.analytics_create));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        CreateCoverAdapter coverAdapter = new CreateCoverAdapter(this, GuideDraft.getInstance().getStepList());
        mCovers.setAdapter(coverAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Next is reported as handled even when no cover is set, so the press is consumed and the
        // user stays here with the snackbar.
        if (item.getItemId() == R.id.action_next) {
            if (hasCover()) {
                Intent intent = new Intent(this, CreateSubmitActivity.class);
                startActivity(intent);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private boolean hasCover() {
        boolean result = false;
        // A null or empty cover id counts as no cover.
        if (GuideDraft.getInstance().getCoverStepId() == null || GuideDraft.getInstance().getCoverStepId().equals("")) {
            showSnackbarMessage(getString(R.string.create_submit_error_cover), findViewById(R.id.layout_root));
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops the pending task posted on the inherited handler so it does not run while the
        // screen is paused.
        mHandler.removeCallbacks(mHandlerTask);
    }
}
