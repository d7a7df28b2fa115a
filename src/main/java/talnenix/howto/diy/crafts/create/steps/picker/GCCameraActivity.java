/*
 * Runs a full-screen camera that captures at most three photos. Each photo is saved rotated 90
 * degrees as a JPEG on external storage, and the Uris come back to the caller as an array under
 * TAG_IMAGE_URI. The camera is opened in onResume and released in onPause. A button press
 * autofocuses, then takes the picture. onPictureTaken hides the button and saves the bytes in
 * SaveImageTask, and that task's onPostExecute records the Uri, fills the matching thumbnail slot
 * and shows the button again. Pressing the button once three photos exist, or pressing back, ends
 * the activity through handleDone.
 */
package talnenix.howto.diy.crafts.create.steps.picker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.util.view.image.loaders.ThumbsImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GCCameraActivity extends TalnenixToolbarActivity 
	implements Camera.ShutterCallback, Camera.PictureCallback {

	private CameraPreview preview;
	Camera camera;
	SurfaceView mSurfaceView;
	SurfaceHolder mSurfaceHolder;
	ImageButton mTakePictureBtn;
	List<Uri> mUris = new ArrayList<Uri>();
	
	public static final String TAG_IMAGE_URI = "TAG_IMAGE_URI";
	
	@Override
	public void onCreate(Bundle bundle) {
		// The window feature is requested before super.onCreate and setContentView, because
		// Android rejects it once content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.fragment_camera);
		sendAnalyticsScreen(getString(R.string.analytics_create));
		
		initializeCamera();
		
		
	}
	

	private void initializeCamera(){
		// The preview wraps the layout's SurfaceView and is added over the full-screen
		// FrameLayout. It receives the Camera later, in getCamera.
		preview = new CameraPreview(GCCameraActivity.this,(SurfaceView)findViewById(R.id.surfaceView));
		preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		FrameLayout fullScreen = (FrameLayout) findViewById(R.id.layout);
		fullScreen.addView(preview);
		preview.setKeepScreenOn(true);
		
		
		mTakePictureBtn = (ImageButton) findViewById(R.id.take_picture);
		mTakePictureBtn.setEnabled(true);
		mTakePictureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//No more than 3 pictures are allowed (list of Uri has size greater or equal than 3).
				if(mUris.size()>=3){
					handleDone();
				}else{
					
					// camera is null when no camera exists or opening one failed; the
					// NullPointerException then closes the activity.
					try {
						camera.autoFocus(new Camera.AutoFocusCallback() {
							
							@Override
							public void onAutoFocus(boolean success, Camera focusedCamera) {
								// The picture is taken whether or not focusing succeeded.
								handleTakePicture();
							}
						});
					} catch (NullPointerException e) {
						finish();
					}
					
					
				}
			}
		});
		
		
	}
	
	
	private void handleTakePicture() {
		
		try {
			// This activity is both the shutter callback and the JPEG callback. With no raw
			// callback, onPictureTaken receives compressed JPEG bytes.
			camera.takePicture(GCCameraActivity.this, null, GCCameraActivity.this);
		} catch (RuntimeException ex) {
			// On failure only the stack trace is printed; the button stays visible for another
			// try.
			ex.printStackTrace();
		}
		
	}

	@Override
	protected void onPause() {
		// The preview is detached before the camera is released. The field is then nulled so that
		// onResume opens a fresh camera.
		if (camera != null) {
			camera.stopPreview();
			preview.setCamera(null);
			camera.release();
			camera = null;
		}

		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getCamera();
	}

	protected void getCamera() {

		int numCams = Camera.getNumberOfCameras();


		if (numCams > 0) {
			
			try {
				// Camera index 0 is opened. If opening throws, camera can stay null, and a later
				// button press then finishes the activity.
				camera = Camera.open(0);
				camera.startPreview();
	
				preview.setCamera(camera);
					} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onShutter() {
		
	}

	@Override
	public void onPictureTaken(byte[] bytes, Camera camera) {
		// The button is hidden so that no second capture starts before this save finishes.
		// onPostExecute shows it again.
		mTakePictureBtn.setVisibility(View.INVISIBLE);
	
		new SaveImageTask().execute(bytes);
		// Preview stops after a capture, so it is restarted here to allow the next shot while
		// saving runs in the background.
		camera.startPreview();
		preview.setCamera(camera);
		
		
		
	}


	private class SaveImageTask extends AsyncTask<byte[], Void, Uri> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			// A null result means the save failed. No Uri is added, but the button is still shown
			// again.
			if (result != null) {
				mUris.add(result);
				addImage(result);
			}
			updateCaptureButton();
			
		}
		
		
		private void updateCaptureButton(){
			// After the third photo the icon changes, and the next press calls handleDone.
			if(mUris.size()>=3){
				mTakePictureBtn.setImageResource(R.drawable.button_camera_final);
			}
			
			mTakePictureBtn.setVisibility(View.VISIBLE);
		}
		private void addImage(Uri contentUri){
			ImageView thumb;
			// mUris already includes the new Uri, so the first photo fills preview_1, the second
			// preview_2 and the third preview_3.
			switch (mUris.size()) {
			case 1:
				thumb = (ImageView) findViewById(R.id.preview_1);
			break;
			case 2:
				thumb = (ImageView) findViewById(R.id.preview_2);
				
			break;
			case 3:
				thumb = (ImageView) findViewById(R.id.preview_3);
				
			break;
			default:
				
				thumb = (ImageView) findViewById(R.id.preview_1);
				break;
			}
			
			 ThumbsImageLoader imageLoader = ThumbsImageLoader.getInstance();
			 		
		        DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		        
		        imageLoader.loadImage("file://"+contentUri.getPath(),
		        		options, new SimpleImageLoadingListener(){
		        			@Override
		        			public void onLoadingComplete(String imageUri, final View view,
		        					final Bitmap loadedImage) {
		        				super.onLoadingComplete(imageUri, view, loadedImage);
		        				
		        				Matrix matrix = new Matrix();
		        				// The saved file was already rotated 90 degrees. Adding 270 here
		        				// gives a full 360, so the thumbnail shows the camera's raw
		        				// orientation.
		        				matrix.postRotate(270);
		        				final Bitmap newLoadedImage = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(),
		        				        loadedImage.getHeight(), matrix, true); // rotating bitmap
		        				thumb.setImageBitmap(newLoadedImage);
		        			}			        			
		        		});
		     }
		

		@Override
		protected Uri doInBackground(byte[]... data) {

			// This runs off the UI thread and decodes the JPEG bytes delivered by onPictureTaken.
			Bitmap picture = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
			Matrix matrix = new Matrix();

			matrix.postRotate(90);

			// Rotating by 90 degrees swaps the dimensions, so a 1920x1080 capture becomes
			// 1080x1920.
			Bitmap rotatedBitmap = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
			// Only successfully saved images are counted toward the three-picture limit, on the UI
			// thread in onPostExecute.
			return saveBitmap(rotatedBitmap);
		}


		private Uri saveBitmap(Bitmap bm) {
			Uri uri = null;
			try {
				String path = Environment.getExternalStorageDirectory().toString();
			    File file = new File(path, "Talnenix_"+System.currentTimeMillis()+".jpg"); // the File to save to
			    try (OutputStream fOut = new FileOutputStream(file)) {
			        bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut); // saving the Bitmap to a file compressed as a JPEG with 85% quality
			        fOut.flush();
			    }
			    uri=Uri.parse(file.getAbsolutePath());
			} catch (Exception e) {
			    uri=null;
			}
			return uri;
		}
		
	}


	@Override
	public void onBackPressed() {
		// Back returns the photos taken so far as a normal result instead of cancelling.
		handleDone();
	}


	private void handleDone() {
		// The list is copied into a Uri array for the Parcelable-array extra. The array is empty
		// if no photo was saved, and the result is still RESULT_OK.
		Uri[] uris = new Uri[mUris.size()];
		
		int i=0;
		for (Uri uri : mUris) {
			uris[i++]=uri;
		}
		
		Intent intent = new Intent();
		intent.putExtra(TAG_IMAGE_URI, uris);
		setResult(RESULT_OK, intent);
		finish();
		overrideFinishActivityTransition();
		
	}

}
