package talnenix.howto.diy.crafts.create.steps;

import android.net.Uri;
import android.os.AsyncTask;

import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import talnenix.howto.diy.crafts.TalneNixApplication;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideStep;
import talnenix.howto.diy.crafts.util.SessionCache;

import java.io.File;

/**
 * AsyncTask to upload image to Amazon storage
 */
public class UploadStepRequest extends AsyncTask<Void, Void, Void> {

    private final String AWS_STEP_BUCKET = "images/guides/";
    private final String AWS_FILE_EXTENSION = ".jpg";

    private ProgressListener mProgress;
    private TransferManager mTransferManager;
    private GuideStep mStep;
    private Uri mUri;

    /**
     * Instantiates a new upload step request.
     *
     * @param progressListener the progress listener
     * @param tm the TransferManager for Amazon storage
     * @param step the guide step to be updated
     * @param uri the image URI
     */
    public UploadStepRequest(ProgressListener progressListener, TransferManager tm,
            GuideStep step, Uri uri) {
        mProgress = progressListener;
        mTransferManager = tm;
        mStep = step;
        mUri = uri;
    }

    @Override
    protected Void doInBackground(Void... params) {

    	
        File f = new File(mUri.getPath());
        PutObjectRequest por = new PutObjectRequest(getBucketName(),
                getObjectKey(), f);
        
        ObjectMetadata metadata = new ObjectMetadata();
        // 60 * 60 * 24 * 15 = 1296000 seconds, which is 15 days.
        metadata.setCacheControl("max-age=" + (60 * 60 * 24 * 15));
        por.setMetadata(metadata);
        
   		// TransferManager.upload returns as soon as the transfer starts. This task ends without
   		// waiting, and completion is reported only through mProgress, which the request carries
   		// from the start, so a transfer that ends at once is still heard.
   		por.setGeneralProgressListener(mProgress);
   		mTransferManager.upload(por);
        
        return null;
    }

    private String getBucketName() {
       String bucketName;
		try {
			// A null anywhere in the discovery chain throws, and the bucket falls back to the
			// aws_bucket string resource.
			bucketName = SessionCache.getDiscovery().getStorage().getBuckets().getFilesystem();
		} catch (NullPointerException e) {
			 bucketName = TalneNixApplication.getInstance()
					.getApplicationContext().getResources().getString(R.string.aws_bucket);
		}
        
        return bucketName;
    }

    private String getObjectKey() {
        return AWS_STEP_BUCKET
                + GuideDraft.getInstance().getId() 
                + "/"
                + mStep.getId() + "/" + mStep.getFileId() + AWS_FILE_EXTENSION;
    }
}
