/*
 * Keeps a single shared queue of guide steps and uploads them one at a time through a
 * TransferManager bound to the endpoint from resources. add pushes a step and starts an upload if
 * none is running. mLastProgress doubles as the busy flag: COMPLETED_EVENT_CODE means idle. On
 * completion the listener removes the step, marks it uploaded, starts the next one and bumps the
 * counter. On failure the listener resets to idle and retries the same step. getGuideProgress
 * turns the counter into a percentage of the draft's step list.
 */
package talnenix.howto.diy.crafts.create;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import talnenix.howto.diy.crafts.TalneNixApplication;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.steps.UploadStepRequest;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideStep;

import java.util.Stack;

/**
 * Upload steps in background
 */
public class CreateManager {

    private static CreateManager instance = null;

    /**
     * Any value other than COMPLETED_EVENT_CODE means an upload is in flight; upload sets -1 when
     * starting.
     */
    private int mLastProgress = ProgressEvent.COMPLETED_EVENT_CODE;
    /**
     * Uploads take the top of the stack, so the most recently added step goes first. remove
     * deletes by item, not by popping.
     */
    private Stack<GuideStep> mStack;
    private TransferManager mTransferManager;
    private GuideStep mUploadingItem;
    /**
     * Feeds getGuideProgress; raised on completion or by incrementProgress, lowered when an
     * uploaded step is removed.
     */
    private int mStepsUploaded = 0;

    protected CreateManager() {
        mStack = new Stack<>();
        String aws_access = TalneNixApplication.getInstance().getApplicationContext().getString(R.string.aws_access_key);
        String aws_secret = TalneNixApplication.getInstance().getApplicationContext().getString(R.string.aws_secret_key);

        aws_access = aws_access.replaceAll("_", "A").replaceAll("-", "6");
        aws_secret = aws_secret.replaceAll("_", "9").replaceAll("-", "r");

        AWSCredentials myCredentials = new BasicAWSCredentials(aws_access, aws_secret);
        AmazonS3Client s3Client = new AmazonS3Client(myCredentials, getTransferManagerConfig());
        s3Client.setEndpoint(TalneNixApplication.getInstance().getApplicationContext().getString(R.string.aws_s3_endpoint));
        // Path-style access puts the bucket name in the URL path instead of the host name, as the
        // configured endpoint requires.
        s3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));

        mTransferManager = new TransferManager(s3Client);

    }

    /**
     * Clears the queue and counters but keeps the transfer manager and mUploadingItem, so an
     * upload already in flight still reports to the listener.
     */
    public void resetInstance() {
        mStack.clear();
        mStepsUploaded = 0;
        mLastProgress = ProgressEvent.COMPLETED_EVENT_CODE;
    }

    public static CreateManager getInstance() {
        if (instance == null) {
            instance = new CreateManager();
        }
        return instance;
    }

    /**
     * Pushing always calls upload, which does nothing while another step is uploading; the
     * listener picks up the queued step afterwards.
     */
    public void add(GuideStep item) {
        mStack.push(item);
        upload();
    }

    public void remove(GuideStep item) {
        // The counter drops only for steps already marked uploaded, keeping it equal to finished
        // steps still in the guide.
        if (item.isUploaded()) mStepsUploaded--;
        mStack.remove(item);
    }

    private void upload() {
        if (!mStack.isEmpty() && mLastProgress == ProgressEvent.COMPLETED_EVENT_CODE){
            mLastProgress = -1;
            mUploadingItem = mStack.peek();
            // The step and its image go to UploadStepRequest together with the shared listener,
            // which reports progress events back to this manager.
            new UploadStepRequest(mProgressListener, mTransferManager,mUploadingItem, mUploadingItem.getStepImage()).execute();
        }
    }

    ProgressListener mProgressListener = new ProgressListener() {
        @Override
        public void progressChanged(ProgressEvent progressEvent) {
            // Every event overwrites the flag, so upload's idle check sees the latest code.
            mLastProgress = progressEvent.getEventCode();
            if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){
                // A step that the user removed while it was uploading is no longer counted.
                boolean queued = mStack.contains(mUploadingItem);
                // Removing the finished step before calling upload makes peek return a different
                // step, and the flag is already COMPLETED so the next upload can start.
                remove(mUploadingItem);
                mUploadingItem.setUploaded(true);
                upload();
                if (queued) mStepsUploaded++;
            } else if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
                // Back to idle: the failed step is still queued and goes again.
                mLastProgress = ProgressEvent.COMPLETED_EVENT_CODE;
                upload();
            }
        }
    };

    /**
     * Allows at most 3 connections, a 600,000 ms (10 min) socket timeout, a 60,000 ms (1 min)
     * connect timeout and up to 10 retries per request.
     */
    private ClientConfiguration getTransferManagerConfig() {
        ClientConfiguration s3Config = new ClientConfiguration();
        s3Config.setMaxConnections(3);
        s3Config.setSocketTimeout(600000);
        s3Config.setConnectionTimeout(60000);
        s3Config.setMaxErrorRetry(10);
        return s3Config;
    }

    public int getGuideProgress(){
        int stepsNumber = GuideDraft.getInstance().getStepList().size();
        // Integer percentage: with 4 steps and 3 uploaded, 3 * 100 / 4 = 75. With an empty step
        // list, 0 >= 0 gives 100, so no division by zero happens.
        return mStepsUploaded >= stepsNumber ? 100 : (mStepsUploaded * 100 / stepsNumber);
    }

    /**
     * Counts a step as uploaded without going through the queue.
     */
    public void incrementProgress(){
        mStepsUploaded++;
    }
}
