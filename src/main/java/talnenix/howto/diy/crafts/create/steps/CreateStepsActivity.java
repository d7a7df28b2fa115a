/*
 * Lets the user build the ordered step list of a guide draft: images from the camera screen or the
 * gallery picker become GuideStep entries in a drag-sortable list, mirrored to the server draft
 * through updateDraft patch requests. mStepsList starts as GuideDraft's step list and is handed
 * back with setStepList after each import. New steps are registered one request at a time by
 * handleCreateSteps, a reorder sends the whole list, and a deletion reaches the server and
 * CreateManager only once its undo Snackbar closes. Capture needs camera, then write-storage
 * permission; import needs read permission. Next opens the cover screen only with six or more
 * steps, all captioned.
 */
package talnenix.howto.diy.crafts.create.steps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.CreateActivity;
import talnenix.howto.diy.crafts.create.CreateManager;
import talnenix.howto.diy.crafts.create.caption.CreateCaptionActivity;
import talnenix.howto.diy.crafts.create.cover.CreateCoverActivity;
import talnenix.howto.diy.crafts.create.steps.picker.GCCameraActivity;
import talnenix.howto.diy.crafts.create.steps.picker.ImagePickerActivity;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideStep;
import talnenix.howto.diy.crafts.datamodel.GuideUpdateForm;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;

@SuppressWarnings("deprecation")
public class CreateStepsActivity extends CreateActivity implements View.OnClickListener, 
																   AdapterView.OnItemClickListener

{
	//Request Codes
	private static final int RESULT_IMAGE_PICKER = 9000;
	
	/**
	 * Set only when onCreate finds an existing draft; while set, onResume hides the progress bar
	 * instead of calling showUploadingView.
	 */
	private boolean 			mShouldLoadDraft = false;
	/**
	 * Stays null until onCreate loads a draft or the first image result arrives, which is why
	 * onResume and onActivityResult check it first.
	 */
	private CreateStepsAdapter 	mStepsAdapter;
	private List<GuideStep>		mStepsList;
	/**
	 * Set while handleCreateSteps walks the list. The walk reaches steps appended meanwhile, so a
	 * second one would register the step in flight again.
	 */
	private boolean				mCreatingSteps = false;
	
	//Views
	private Button				mImportButton;
	private Button				mCaptureButton;
	private DragSortListView 	mStepsListView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create);

		initializeToolbarWithTitle(getString(R.string.screen_title_create));
		sendAnalyticsScreen(getString(R.string.analytics_create));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			findViewById(R.id.dropshadow).setVisibility(View.GONE);
		initializeView();
		
		// onActivityResult still allows this to be null and creates an empty list in that case.
		mStepsList = GuideDraft.getInstance().getStepList();
		
		if (GuideDraft.getInstance().isDraft())
		{
			mShouldLoadDraft = true;
			showUploadingView();
			if (mStepsAdapter == null)
			{
				mStepsAdapter = new CreateStepsAdapter(this, mStepsList);
				mStepsListView.setAdapter(mStepsAdapter);
			}
		}
		
	}
	
	private void initializeView ()
	{
		mImportButton = (Button) findViewById(R.id.button_import);
		mImportButton.setOnClickListener(this);
		
		mCaptureButton = (Button) findViewById(R.id.button_capture);
		mCaptureButton.setOnClickListener(this);

		mStepsListView = (DragSortListView) findViewById(R.id.listview);
		mStepsListView.setDropListener(onDrop);
		mStepsListView.setDragScrollProfile(scrollProfile);
		mStepsListView.setOnItemClickListener(this);

		// Drag Sort Library initialization
		DragSortController controller = new DragSortController(mStepsListView);
		controller.setDragHandleId(R.id.drag_handle);
		// Swipe removal is off, so onRemovePressed is the only way a step leaves the list.
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DRAG);
		controller.setBackgroundColor(0xffeeeeee);
		mStepsListView.setFloatViewManager(controller);
		mStepsListView.setOnTouchListener(controller);
		mStepsListView.setDragEnabled(true);
		
		// The flag is static, so once the banner is closed it stays hidden on later visits for as
		// long as the flag keeps that value.
		if (CurrentUserHelpers.isCreateHelpAvailable)
		{
			findViewById(R.id.image_banner_close).setOnClickListener(this);
			findViewById(R.id.textview_banner).setOnClickListener(this);
		}
		else
		{
			findViewById(R.id.image_banner_close).setVisibility(View.GONE);
			findViewById(R.id.textview_banner).setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_next, menu);
		return true;
	}
	

	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_next)
		{
			// The step count is checked first. With 5 steps only the steps error shows, even if
			// captions are missing. With 6 steps and one empty caption, the caption error shows.
			if (mStepsList.size() < 6)
				showSnackbarMessage(getString(R.string.create_thumbs_error_steps), findViewById(R.id.layout_root));
			else if (!hasCaption())
				showSnackbarMessage(getString(R.string.create_thumbs_error_caption), findViewById(R.id.layout_root));
			else
			{
				Intent intent = new Intent(this, CreateCoverActivity.class);
				startActivity(intent);
			}

			// The Next item counts as handled whether or not it navigates.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the rows because the list may have changed while another screen, such as the
		// caption screen from onItemClick, was on top.
		if (mStepsAdapter != null)
			mStepsAdapter.notifyDataSetChanged();
		// A progress of exactly 100 counts as finished; any other value shows the uploading view
		// unless a draft was loaded.
		if (!mShouldLoadDraft && CreateManager.getInstance().getGuideProgress() != 100)
			showUploadingView();
		else if (mProgressBar != null)
		{
			mProgressBar.setVisibility(View.GONE);
			findViewById(R.id.dropshadow).setVisibility(View.VISIBLE);
		}
	}
	
	private boolean hasCaption()
	{
		boolean hasCaption = true;
		// A null or empty caption fails the check and the loop stops at the first such step. An
		// empty list passes, but Next only reaches this check with six or more steps.
		for (GuideStep step: mStepsList)
		{
			if (step.getContent() == null || step.getContent().equals(""))
			{
				hasCaption = false;
				break;
			}
		}
		return hasCaption;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		// Buttons are matched by identity and banner views by id. The Snackbar's UNDO action also
		// uses this listener, but the undo itself is done in the Snackbar's dismiss callback.
		if(v == mCaptureButton) {
			sendAnalyticsEvent("Android_Create_Capture");
			checkCameraPermission();
		} else if(v == mImportButton) {
			sendAnalyticsEvent("Android_Create_Import");
			checkReadPermission();
		} else if (v.getId() == R.id.image_banner_close) {
			findViewById(R.id.layout_banner).setVisibility(View.GONE);
			CurrentUserHelpers.isCreateHelpAvailable = false;
		} else if (v.getId() == R.id.textview_banner)
		{
		    // Any null along the discovery chain throws and falls back to a fixed guidelines
		    // address.
		    try {
		        IntentManager.webViewIntent(this, getString(R.string.screen_title_create), SessionCache.getDiscovery().getServices().getWebsite().getUrl() + SessionCache.getDiscovery().getServices().getWebsite().getPages().getGuidelines());
		    } catch(NullPointerException npe) {
		        IntentManager.webViewIntent(this, getString(R.string.screen_title_create),"http://www.maker-site.example/maker-program/guidelines");
		    }
		}
	}
	
	private void checkCameraPermission() {
		// Capture is a chain: camera permission, then checkWritePermission, then the camera
		// screen. Each denied step is requested and resumed from onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA))
			{
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setCancelable(true);
	            builder.setMessage(R.string.instructions_permission_capture);
	            builder.setPositiveButton(R.string.dialog_confirm, null);
	            AlertDialog alert = builder.create();
	            // The dialog is cancelable, and this listener runs however it is dismissed. The
	            // permission request follows either the button or a cancel.
	            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The request is posted 200 ms after the dialog closes rather than made
						// inside the dismiss callback.
						mCaptureButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								// A grant continues with the write-storage check in
								// onRequestPermissionsResult.
								ActivityCompat.requestPermissions(CreateStepsActivity.this, new String[] { Manifest.permission.CAMERA }, PERMISSIONS_REQUEST_CAMERA);
							}
						}, 200);
					}
				});
	            alert.show();
	        } else {

	            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, PERMISSIONS_REQUEST_CAMERA);
	        }
		} else {
			checkWritePermission();
		}
	}
	
	private void checkWritePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// A grant opens the camera.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		} else {
			handleCameraIntent();
		}
	}
	
	
	private void checkReadPermission() {
		// Import needs only read permission; a grant goes straight to the gallery picker.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_EXTERNAL_STORAGE))
			{
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setCancelable(true);
	            builder.setMessage(R.string.instructions_permission_import);
	            builder.setPositiveButton(R.string.dialog_confirm, null);
	            AlertDialog alert = builder.create();
	            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
					@Override
					public void onDismiss(DialogInterface dialog) {
						mImportButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								// A grant opens the gallery.
								ActivityCompat.requestPermissions(CreateStepsActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
							}
						}, 200);
					}
				});
	            alert.show();
	        } else {

	            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
	        }
		} else {
			handleGalleryIntent();
		}
	}
	
	
	private void handleCameraIntent() {
		Intent captureIntent = new Intent(this, GCCameraActivity.class);
        // Camera and gallery share one request code, so onActivityResult handles both results the
        // same way.
        startActivityForResult(captureIntent, RESULT_IMAGE_PICKER);
	}

	private void handleGalleryIntent()
	{
		Intent galleryIntent = new Intent(this, ImagePickerActivity.class);
		startActivityForResult(galleryIntent, RESULT_IMAGE_PICKER);
	}
	


	@SuppressLint("ValidFragment")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_IMAGE_PICKER:
			// Any result other than RESULT_OK, such as a cancel, leaves the list unchanged.
			if(resultCode == Activity.RESULT_OK) {
				if (mStepsList == null)
					mStepsList = new ArrayList<GuideStep>();
				
				// RESULT_OK must carry a Parcelable array under TAG_IMAGE_URI; a missing extra or
				// null data makes this line throw.
				Parcelable[] picked = data.getParcelableArrayExtra(ImagePickerActivity.TAG_IMAGE_URI);
				Uri[] imageUris = new Uri[picked.length];
				// Every element must be a Uri, or System.arraycopy throws ArrayStoreException.
				System.arraycopy(picked, 0, imageUris, 0, picked.length);
				for (Uri imageUri: imageUris)
					mStepsList.add(new GuideStep(imageUri));

				if (mStepsAdapter == null)
				{
					mStepsAdapter = new CreateStepsAdapter(this, mStepsList);
					mStepsListView.setAdapter(mStepsAdapter);
				}
				else
					mStepsAdapter.notifyDataSetChanged();
				
				// The walk always starts at 0 and skips steps with a server id, so it also retries
				// steps a failed earlier request left unregistered. If a walk is already running,
				// it reaches the new steps itself.
				if (!mCreatingSteps)
					handleCreateSteps(0);
				
				GuideDraft.getInstance().setStepList(mStepsList);
				
				// If the progress bar is already showing, only its value is refreshed from
				// CreateManager.
				if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
					mProgressBar.setProgress(CreateManager.getInstance().getGuideProgress());
				else
					showUploadingView();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CreateCaptionActivity.class);
		intent.putExtra("EXTRA_STEP_NUMBER", position);
		startActivity(intent);
		
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Stops the pending mHandlerTask runs while the screen is not in the foreground.
	    mHandler.removeCallbacks(mHandlerTask);
	}
	
	/**
	 * Registers the steps without a server id one after another, starting at the given position.
	 * @param position
	 */
	private void handleCreateSteps(final int position)
	{
		// The walk ends when the position passes the list's current size. With [A with id, B, C],
		// position 0 skips A, B and C are sent in turn, and position 3 clears the flag.
		mCreatingSteps = position < mStepsList.size();
		if (!mCreatingSteps)
			return;
		
		final GuideStep item = mStepsList.get(position);
		if (hasServerId(item))
			handleCreateSteps(position + 1);
		else
		{
	        // A JSON Patch style add at /stepList/- asks the server to append an empty step, whose
	        // ids are then copied onto the local one.
	        GuideUpdateForm form = new GuideUpdateForm("add", "/stepList/-", new Object());
	        List<GuideUpdateForm> array = new ArrayList<GuideUpdateForm>();
	        array.add(form);

	        // The next position is requested only from this callback, so at most one add request
	        // per walk is in flight.
	        RequestClient.getApiService().updateDraft(GuideDraft.getInstance().getId(), array, new retrofit.Callback<Response>() {
	        	
				@Override
				public void success(Response restResult, Response response) {
					GsonConverter converter = new GsonConverter(new Gson());
					try {
						GuideDraft restDraft = (GuideDraft) converter.fromBody(restResult.getBody(), GuideDraft.class);
						// The server appends the step, so it is the last of its list.
						GuideStep added = restDraft.getStepList().get(restDraft.getStepList().size() - 1);
						// Only the id and file id are taken from the server's step. The local step
						// keeps its own image and caption.
						item.setId(added.getId());
						item.setFileId(added.getFileId());
						// The step is handed to CreateManager only after it has a server id.
						CreateManager.getInstance().add(item);
						handleCreateSteps(position + 1);
					} catch (ConversionException e) {
						e.printStackTrace();
						// A body that cannot be parsed is skipped like a failure. The step keeps
						// no id and is retried on the next walk.
						handleCreateSteps(position + 1);
					}
					
				}
				
				@Override
				public void failure(RetrofitError restError) {
					// Failed steps stay local-only until a later walk retries them.
					handleCreateSteps(position + 1);
				}
				protected String getErrorMessage(RetrofitError error) {
				    BufferedReader reader = null;
				    StringBuilder sb = new StringBuilder();
				    try {
				        reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
				        String line;
				        while((line = reader.readLine()) != null) {
				            sb.append(line);
				        }
				    } catch (IOException e) {
				        return null;
				    }

				    return sb.toString();
				}
			});
		}
	}
	
	public void onRemovePressed(final int position)
	{
		final GuideStep step = mStepsList.get(position);
		// Steps that never reached the server hold no place in its list; -1 when this one has none.
		int registered = 0;
		// Worked example: [A with id, B without, C with id]. Removing C counts 1 registered step
		// before it, so serverPosition is 1. Removing B gives -1, and no request is sent.
		for (GuideStep before : mStepsList.subList(0, position))
			if (hasServerId(before))
				registered++;
		final int serverPosition = hasServerId(step) ? registered : -1;
		// The row disappears at once, but the server and CreateManager are only told when the
		// Snackbar closes without UNDO.
		mStepsList.remove(position);
		mStepsAdapter.notifyDataSetChanged();
		Snackbar.make(findViewById(R.id.layout_root), "Step deleted", Snackbar.LENGTH_LONG).setAction("UNDO", CreateStepsActivity.this)
        .setActionTextColor(getResources().getColor(R.color.pink_ms)).setCallback(new Snackbar.Callback(){
 			@Override
 			public void onDismissed(Snackbar snackbar, int event) {
 				super.onDismissed(snackbar, event);
 				// Any other dismissal commits the deletion, including a timeout or this Snackbar
 				// being replaced by a later one.
 				if (event == Snackbar.Callback.DISMISS_EVENT_ACTION)
 				{
 					// UNDO puts the same step object back at its old index and sends nothing to
 					// the server.
 					mStepsList.add(position, step);
 					mStepsAdapter.notifyDataSetChanged();
 				}
 				else
 				{
 					if (serverPosition >= 0)
 						removeStep(serverPosition);
 					CreateManager.getInstance().remove(step);
 				}
 			}
 	      }).show();
	}
	
	/**
	 * A step has a server id once the server registered it.
	 */
	private static boolean hasServerId(GuideStep step)
	{
		return step.getId() != null && !step.getId().equals("");
	}

	private void removeStep(int position)
	{
        // Removes by index, so the server's list must have the same order as the local one, less the
        // steps that never reached it.
        GuideUpdateForm form = new GuideUpdateForm("/stepList/" + position);
        List<GuideUpdateForm> array = new ArrayList<GuideUpdateForm>();
        array.add(form);
		
        // Success and failure are both ignored, and a failed removal is not retried.
        RequestClient.getApiService().updateDraft(GuideDraft.getInstance().getId(), array, new retrofit.Callback<Response>() {
        	
			@Override
			public void success(Response result, Response response) {
			}
			
			@Override
			public void failure(RetrofitError restError) {
			}
		});
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
    @Override
    public void drop(int from, int to) 
    {
     // The adapter wraps mStepsList, so its index matches the list's. Dragging from 0 to 2 in [A,
     // B, C]: removing A gives [B, C], and inserting at 2 gives [B, C, A].
     GuideStep item = (GuideStep) mStepsAdapter.getItem(from);
     mStepsAdapter.notifyDataSetChanged();
     mStepsList.remove(from);
     mStepsList.add(to, item);

     // The whole reordered list is sent as the value at /stepList, so the server receives the new
     // order in one request.
     GuideUpdateForm form = new GuideUpdateForm("add", "/stepList", mStepsList);
     List<GuideUpdateForm> array = new ArrayList<GuideUpdateForm>();
     array.add(form);
     // The reply is ignored, and a failed request is not retried.
     RequestClient.getApiService().updateDraft(GuideDraft.getInstance().getId(), array, new retrofit.Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				
			}

			@Override
			public void failure(RetrofitError restError) {
			}
			protected String getErrorMessage(RetrofitError error) {
			    BufferedReader reader = null;
			    StringBuilder sb = new StringBuilder();
			    try {
			        reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
			        String line;
			        while((line = reader.readLine()) != null) {
			            sb.append(line);
			        }
			    } catch (IOException e) {
			        return null;
			    }

			    return sb.toString();
			}
		});
    }
	};
	
	private DragSortListView.DragScrollProfile scrollProfile = new DragSortListView.DragScrollProfile() {
    @Override
        public float getSpeed(float w, long t) {
            // Above 0.8 the speed is count times 1000; with 5 steps that is 5000. Up to 0.8 it
            // grows linearly, so 0.5 gives 5.
            if (w > 0.8f) {
                return mStepsAdapter.getCount() / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Read opens the gallery, write opens the camera, and camera moves on to the write-storage
		// check. An empty result, as when the request is cancelled, does nothing.
		switch (requestCode) {
			case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					handleGalleryIntent();
				break;
			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					handleCameraIntent();
				break;
			case PERMISSIONS_REQUEST_CAMERA:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					checkWritePermission();
				break;
		}
	}

}
