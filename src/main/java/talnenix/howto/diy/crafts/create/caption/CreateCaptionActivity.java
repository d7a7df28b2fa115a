/*
 * Lets the user edit the captions of the shared GuideDraft's steps, one step per pager page, with
 * a progress bar that follows the current page. When the screen is created it copies every step's
 * content into mPrevCaptions. Back and Up write that copy back into the draft, which discards any
 * edits. Save instead sends the whole step list to the server as a single "add" patch on
 * "/stepList", and closes the screen only if the request succeeds. mSteps is read once in onCreate
 * and sizes both the progress steps and the snapshot, so the code relies on the step list keeping
 * its length while the screen is open.
 */
package talnenix.howto.diy.crafts.create.caption;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.CreateActivity;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideUpdateForm;
import talnenix.howto.diy.crafts.restclient.RequestClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateCaptionActivity extends CreateActivity {
    private ViewPager mCaptionPager;

    private int mSteps;
    private ProgressBar mCaptionProgress;
    private String[] mPrevCaptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_caption);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard as the screen opens. SHOW_FORCED keeps it up until it is
        // dismissed explicitly, rather than letting it close on focus changes.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        initializeToolbarWithTitle(getString(R.string.screen_title_caption));
        sendAnalyticsScreen(getString(R.string.analytics_create));

        // The drop-shadow view is hidden on API 21 and above, and kept only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        // This must be set before initializeView, because updateProgress divides by it and
        // getPrevCaptions sizes its array from it.
        mSteps = GuideDraft.getInstance().getStepList().size();

        //set up caption pager and progress
        initializeView();
        // The snapshot is taken before the user can type anything, so it holds the draft's
        // contents as they were when the screen opened.
        getPrevCaptions();
    }

    /**
     * Set up views
     */
    private void initializeView() {
        mCaptionProgress = (ProgressBar) findViewById(R.id.progress_caption_steps);

        setUpCaptionsView();

        mCaptionProgress.setProgressDrawable(getResources().getDrawable(R.drawable.caption_progress));
        // Uses the same extra as the pager's starting page, defaulting to 0 (the first step), so
        // the bar matches the page first shown.
        updateProgress(getIntent().getIntExtra("EXTRA_STEP_NUMBER", 0));

    }

    /**
     * Set up caption viewpager and select the requested step.
     */
    private void setUpCaptionsView() {
        mCaptionPager = (ViewPager) findViewById(R.id.viewpager_caption);
        CreateCaptionAdapter captionAdapter = new CreateCaptionAdapter(getSupportFragmentManager());
        mCaptionPager.setAdapter(captionAdapter);
        // The listener is attached after this call, so the initial page is not reported through
        // onPageSelected; initializeView sets the first progress value itself.
        mCaptionPager.setCurrentItem(getIntent().getIntExtra("EXTRA_STEP_NUMBER", 0));

        mCaptionPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateProgress(position);
            }
        });

    }

    /**
     * Update step progress
     *
     * @param position current page number
     */
    private void updateProgress(int position) {
        // Each page adds an integer share, and the last page is forced to 100 so the division
        // remainder is not lost. For example, with 3 steps page 0 shows 33, page 1 shows 66 and
        // page 2 shows 100 rather than 99.
        if ((position + 1) == mSteps) {
            mCaptionProgress.setProgress(100);
        } else {
            int imagePercent = 100 / mSteps;
            mCaptionProgress.setProgress(imagePercent * (position + 1));
        }
    }

    /**
     * Save original values as backup
     */
    private void getPrevCaptions() {
        mPrevCaptions = new String[mSteps];
        // Copies each step's content string by index, so restorePreviousValues can put it back at
        // the same position.
        for (int i = 0; i < mSteps; i++) {
            mPrevCaptions[i] = GuideDraft.getInstance().getStepList().get(i).getContent();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_save, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before either action, so it does not stay open over the screen
        // being closed or the error snackbar.
        hideKeyboard();
        if (item.getItemId() == android.R.id.home) {
            restorePreviousValues();
            finishActivity();
        } else if (item.getItemId() == R.id.action_save) {
            // Unlike Up and Back, saving does not restore the snapshot, and the screen stays open
            // until the server replies.
            handleUpdateSteps();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back discards caption edits the same way Up does.
        restorePreviousValues();
        finishActivity();
    }

    /**
     * Update captions
     */
    private void handleUpdateSteps() {
        // The whole step list is sent as one "add" operation on "/stepList", wrapped in a
        // one-element list of patch forms.
        GuideUpdateForm form = new GuideUpdateForm("add", "/stepList", GuideDraft.getInstance().getStepList());
        List<GuideUpdateForm> array = new ArrayList<>();
        array.add(form);
        RequestClient.getApiService().updateDraft(GuideDraft.getInstance().getId(), array, new Callback<Response>() {
            @Override
            public void success(Response response, Response otherResponse) {
                // On success the edited captions stay in the draft, since the snapshot is not
                // restored.
                finishActivity();
            }

            @Override
            public void failure(RetrofitError error) {
                // Every failure shows the same no-connection message, anchored to the pager, and
                // the screen stays open so saving can be tried again.
                showSnackbarMessage(getString(R.string.error_no_connection), findViewById(R.id.viewpager_caption));
            }

            // Reads the error response body line by line into one string, dropping line breaks;
            // returns null if reading fails.
            protected String getErrorMessage(RetrofitError error) {
                StringBuilder sb = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(error.getResponse()
                            .getBody().in()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    return null;
                }
                return sb.toString();
            }
        });
    }

    /**
     * Restore modified values to original when user navigates back
     */
    private void restorePreviousValues() {
        // The loop runs over the snapshot's length and indexes the live step list by the same
        // positions.
        for (int i = 0; i < mPrevCaptions.length; i++) {
            GuideDraft.getInstance().getStepList().get(i).setContent(mPrevCaptions[i]);
        }
    }

    private void finishActivity() {
        finish();
        overrideFinishActivityTransition();
    }
}
