/*
 * Base screen for guide creation that polls CreateManager once a second for upload progress. While
 * progress is below 100 it shows the progress bar and hides the drop shadow; at 100 it swaps them
 * back and stops rescheduling. Polling begins with showUploadingView and is cancelled in onStop.
 */
package talnenix.howto.diy.crafts.create;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;

public class CreateActivity extends TalnenixToolbarActivity {

    private static final int INTERVAL = 1000;
    protected ProgressBar mProgressBar;
    protected Handler mHandler = new Handler();
    /**
     * Reschedules itself every INTERVAL ms (1 s) only while progress is below 100.
     */
    protected Runnable mHandlerTask = new Runnable() {
        @Override
        public void run() {
            int progress = CreateManager.getInstance().getGuideProgress();
            if (progress == 100){
                mProgressBar.setVisibility(View.GONE);
                findViewById(R.id.dropshadow).setVisibility(View.VISIBLE);
            }else{
                mProgressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.dropshadow).setVisibility(View.GONE);
                mProgressBar.setProgress(progress);
                mHandler.postDelayed(mHandlerTask, INTERVAL);
            }
        }
    };


    /**
     * The first call only looks up the bar and leaves visibility to the task. The task then runs
     * at once on the calling thread instead of after a delay.
     */
    public void showUploadingView(){
        if (mProgressBar == null){
            mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }
        mHandlerTask.run();
    }

    @Override
    public void onStop() {
        // Removes the pending poll so it does not keep running while stopped; polling resumes only
        // when showUploadingView is called again.
        super.onStop();
        if (mHandler != null){
            mHandler.removeCallbacks(mHandlerTask);
        }
    }
}
