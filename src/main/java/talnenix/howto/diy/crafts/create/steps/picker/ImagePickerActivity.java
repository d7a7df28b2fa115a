/*
 * Lets the user choose up to LIMIT JPEG photos from the device's MediaStore and returns them in
 * the order picked. The gallery query fills a grid adapter. Each tap either starts a
 * SaveImageTask, which may write a smaller copy, or removes an earlier pick. The isSaving flag
 * makes taps wait until the previous task's thumbnail has loaded. mKeysList holds the pick order
 * and mSelectedImages maps each original path to its final Uri. handleDone reads both to build the
 * result array.
 */
package talnenix.howto.diy.crafts.create.steps.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.giljulio.imagepicker.model.Image;
import com.giljulio.imagepicker.utils.ImageInternalFetcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.CreateActivity;
import talnenix.howto.diy.crafts.util.view.image.loaders.ThumbsImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * A simple Image Picker Activity to allow users to select multiple images from
 * their local gallery.
 * 
 * Images are passed back as an array of file path Uris
 * 
 */
public class ImagePickerActivity extends CreateActivity {

	/*
	 * 
	 * Definitions
	 */

	public static final String TAG_IMAGE_URI = "TAG_IMAGE_URI";
	/**
	 * Once mSelectedImages holds this many entries, isOnLimit is set and further picks are refused
	 * with a toast.
	 */
	public static final int LIMIT = 10;
	/**
	 * Static, so it lives across instances of the activity; every exit path and every removal
	 * resets it to false.
	 */
	public static boolean isOnLimit = false;

	/*
	 * mKeysList keeps the selection order while mSelectedImages maps each
	 * key to its saved Uri as mSelectedImages.get(keysList.get(i))
	 */
	private List<String> mKeysList;
	/**
	 * An entry appears only when the background save finishes, so its size can lag mKeysList while
	 * a task is running.
	 */
	private Hashtable<String, Uri> mSelectedImages;

	public ImageInternalFetcher mImageFetcher;

	/*
	 * 
	 * UI
	 */
	private LinearLayout mSelectedImagesContainer;
	private HorizontalScrollView mHorizontalScroll;
	private TextView mSelectedImageEmptyMessage;

	private GridView mGalleryGridView;
	private ImageGalleryAdapter mGalleryAdapter;

	private MenuItem mActionDone;

	/*
	 * 
	 * Life Cycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_picker);

		initializeToolbarWithTitle(getString(R.string.create_thumbs_import));
		sendAnalyticsScreen(getString(R.string.analytics_create));

		// The dropshadow view stays visible only below Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.dropshadow).setVisibility(View.GONE);
		}

		initializeView();
		initializeGallery();
	}

	private void initializeView() {
		mSelectedImagesContainer = (LinearLayout) findViewById(R.id.selected_photos_container);
		mSelectedImageEmptyMessage = (TextView) findViewById(R.id.selected_photos_empty);
		mSelectedImages = new Hashtable<String, Uri>();
		mImageFetcher = new ImageInternalFetcher(this, 500);
		mHorizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalscroll_previews);
	}

	private void initializeGallery() {
		mGalleryAdapter = new ImageGalleryAdapter(this);
		mGalleryGridView = (GridView) findViewById(R.id.gallery_grid);

		// Default storage photos
		String[] projection = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.ORIENTATION };
		// Rows arrive newest first, so the grid shows the most recently added photos at the top.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");

		while (cursor.moveToNext()) {
			// We only want jpeg images
			String mimeType = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
			// Non-JPEG rows are skipped. The DATA column is a file path, so mUri.getPath() yields
			// that path, which is the selection key used everywhere.
			if (JPG.equals(mimeType)) {
				Uri uri = Uri
						.parse(cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA)));
				int orientation = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
				mGalleryAdapter.add(new Image(uri, orientation));
			}
		}
		cursor.close();
		mGalleryGridView.setAdapter(mGalleryAdapter);

		mGalleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Taps are ignored while isSaving is set, so at most one SaveImageTask is pending
				// at a time.
				if (!isSaving) {
					Image image = mGalleryAdapter.getItem(position);

					// A tap toggles the image: a path already in the map is removed, otherwise it
					// is added unless the limit is reached.
					if (mSelectedImages.containsKey(image.mUri.getPath())) { // already
						// selected
						image.isSelected = false;
						removeImage(image);
					} else { // add selection
						if (!isOnLimit) {
							image.isSelected = true;
							addImage(image.mUri);
						} else {
							Toast.makeText(ImagePickerActivity.this,
									"You can't import more than 10 steps at once.",
									Toast.LENGTH_LONG).show();
						}
					}
					// Update UI
					mGalleryAdapter.getView(position, v, parent);
				}
			}
		});
	}

	/*
	 * 
	 * Utils
	 */
	public void addImage(Uri image) {
		// Clears only when the thumbnail listener in SaveImageTask finishes; until then the Done
		// action stays disabled.
		isSaving = true;
		mActionDone.setEnabled(false);

		if (mKeysList == null) {
			mKeysList = new ArrayList<String>();
		}

		// The key is appended now, while the map entry comes later, so mKeysList records the order
		// in which images were tapped.
		mKeysList.add(image.getPath());

		final View rootView = LayoutInflater.from(this).inflate(
				R.layout.list_item_selected_thumbnail, null);
		// The new row keeps its progress bar until the task fills in the thumbnail.
		mSelectedImagesContainer.addView(rootView,
				mSelectedImagesContainer.getChildCount());

		// Checked before this pick's map entry exists, so a size of 0 means this is the first pick
		// and the strip must replace the empty message.
		if (mSelectedImages.size() == 0) {
			mSelectedImagesContainer.setVisibility(View.VISIBLE);
			mSelectedImageEmptyMessage.setVisibility(View.GONE);
		}

		// Runs after a delay so the newly added row has been laid out; scrollTo clamps the large x
		// to the real scroll range.
		mHorizontalScroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHorizontalScroll.scrollTo(9999, 0); // as far right as we can
			}
		}, 500);

		new SaveImageTask(rootView).execute(new Uri[] { image });
	}

	public void removeImage(Image image) {
		// Removal mirrors addImage: map entry, then the first matching key, then the row whose tag
		// matches.
		mSelectedImages.remove(image.mUri.getPath());

		int i = 0;
		while (mKeysList != null && i < mKeysList.size()) {
			if (mKeysList.get(i).equals(image.mUri.getPath())) {
				mKeysList.remove(i);
				break;
			}

			i++;
		}

		for (i = 0; i < mSelectedImagesContainer.getChildCount(); i++) {
			View v = mSelectedImagesContainer.getChildAt(i);
			// Each row's tag is set before isSaving is cleared, and taps wait for that, so a row
			// is tagged whenever a removal can run.
			if (v.getTag().equals(image.mUri)) {
				mSelectedImagesContainer.removeViewAt(i);
				break;
			}
		}

		if (mSelectedImages.size() == 0) {
			mSelectedImagesContainer.setVisibility(View.GONE);
			mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
		}

		// Dropping below LIMIT always allows a new pick.
		isOnLimit = false;
	}

	public boolean containsImage(Image image) {
		return mSelectedImages.containsKey(image.mUri.getPath());
	}

	/*
	 * 
	 * Actions
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_done, menu);

		// Kept so addImage and the thumbnail listener can disable and re-enable Done.
		mActionDone = menu.findItem(R.id.action_done);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			handleDone();
		} else if (item.getItemId() == android.R.id.home) {
			handleCancel();
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		handleCancel();
	}

	private void handleDone() {
		isOnLimit = false;

		// Example: picking A then B gives keys [A, B], so images[0] is A's saved Uri and images[1]
		// is B's.
		Uri[] images = new Uri[mSelectedImages.size()];
		int i = 0;
		while (mKeysList != null && i < mKeysList.size()) {
			images[i] = mSelectedImages.get(mKeysList.get(i));

			i++;
		}

		Intent intent = new Intent();
		intent.putExtra(TAG_IMAGE_URI, images);

		setResult(Activity.RESULT_OK, intent);
		finish();
		overrideFinishActivityTransition();
	}

	private void handleCancel() {
		isOnLimit = false;

		// No extras are returned on cancel.
		setResult(Activity.RESULT_CANCELED);
		finish();
		overrideFinishActivityTransition();
	}

	public Image getImageFromContentUri(Uri contentUri) {
		String[] cols = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.ORIENTATION };

		Cursor cursor = getContentResolver().query(contentUri, cols, null,
				null, null);
		// Only the first row of the query is read.
		cursor.moveToFirst();

		Uri uri = Uri.parse(cursor.getString(cursor
				.getColumnIndex(cols[0])));
		int orientation = cursor.getInt(cursor.getColumnIndex(cols[1]));
		cursor.close();

		return new Image(uri, orientation);
	}

	/*
	 * 
	 * Holder
	 */
	class ViewHolder {
		/**
		 * The image this recycled cell last showed, used to skip reloading the same thumbnail.
		 */
		Image mImage;
		ImageView mThumbnail;
	}

	/*
	 * 
	 * Adapter
	 */
	public class ImageGalleryAdapter extends ArrayAdapter<Image> {

		public ImageGalleryAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// A new cell is inflated only when no recycled view is offered; otherwise its holder
			// is reused from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.grid_item_gallery_thumbnail, null);
				holder = new ViewHolder();
				holder.mThumbnail = (ImageView) convertView
						.findViewById(R.id.thumbnail_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Image image = getItem(position);

			// Show selected state
			if (image.isSelected) {

				((FrameLayout) convertView).setForeground(getResources()
						.getDrawable(R.drawable.gallery_photo_selected));
			} else {
				((FrameLayout) convertView).setForeground(null);
			}

			// The fetcher is called only when the cell's image changes. The foreground above is
			// always refreshed, because selection state changes without the image changing.
			if (holder.mImage == null || !holder.mImage.equals(image)) {
				mImageFetcher.loadImage(image.mUri, holder.mThumbnail);
				holder.mImage = image;
			}

			return convertView;
		}
	}

	/**
	 * 
	 * Helpers
	 */
	private final String JPG = "image/jpeg";
	private boolean isSaving = false;

	/**
	 * Takes one original Uri and produces the Uri to return for it, either a downscaled copy or
	 * the original. Then, on the UI thread, it records the pick and fills in the placeholder row.
	 */
	private class SaveImageTask extends AsyncTask<Uri, Void, Uri> {

		public View rootView;
		/**
		 * Saved in doInBackground and read in onPostExecute; it is the key for the map and the row
		 * tag.
		 */
		public Uri oldUri;

		public SaveImageTask(View v) {
			this.rootView = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);

			// Calls the task's own addImage, not the activity's, so no new task is started.
			addImage(result);
		}

		@Override
		protected Uri doInBackground(Uri... params) {
			return resizeImage(params[0]);
		}

		private Uri resizeImage(Uri uri) {
			oldUri = uri;

			BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

			// First decode with inJustDecodeBounds=true to check dimensions
			btmapOptions.inJustDecodeBounds = true;
			// Only outWidth and outHeight are filled here; no pixels are decoded.
			Bitmap bm = BitmapFactory.decodeFile(uri.getPath(), btmapOptions);

			// Max length
			int w = btmapOptions.outWidth;
			int h = btmapOptions.outHeight;
			// Example: a 3000x2000 image has w > h and w > 1024, so the factor is 3000/1024 = 2.
			// The longer side decodes at about 1500 px.
			int scaleDownFactor = 0;
			if (h >= w && h > 1024) {
				scaleDownFactor = h / 1024;
			} else if (w > h && w > 1024) {
				scaleDownFactor = w / 1024;
			} else {
				// When neither side is over 1024, the original uri is returned and no copy is
				// written.
				return uri;
			}

			// Calculate inSampleSize
			btmapOptions.inSampleSize = scaleDownFactor;

			// Decode bitmap with inSampleSize
			btmapOptions.inJustDecodeBounds = false;
			// This second pass decodes the pixels at the reduced size.
			bm = BitmapFactory.decodeFile(uri.getPath(), btmapOptions);

			// A copy that cannot be made leaves the original.
			Uri saved = saveBitmap(bm);

			return saved != null ? saved : uri;
		}

		private Uri saveBitmap(Bitmap bm) {
			final String root = Environment.getExternalStorageDirectory()
					.toString();

			try {
				// Named with the current time in milliseconds, written to the root of external
				// storage.
				File file = new File(root, "Talnenix_"
						+ System.currentTimeMillis() + ".jpg");

				try (FileOutputStream out = new FileOutputStream(file)) {
					// The copy is saved as JPEG at quality 85; the stream is closed by
					// try-with-resources.
					bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
					out.flush();
				}

				return Uri.parse(file.getAbsolutePath());
			} catch (Exception e) {
				// A null result makes resizeImage fall back to the original Uri.
				return null;
			}
		}

		/**
		 * Runs on the UI thread after the save: it stores the result, tags the row, starts the
		 * thumbnail load and updates the limit flag.
		 */
		private void addImage(Uri contentUri) {
			// Key by the original path, value is the saved copy
			mSelectedImages.put(oldUri.getPath(), contentUri);

			// fill in thumbnail
			final ImageView thumbnail = (ImageView) rootView
					.findViewById(R.id.selected_photo);
			// removeImage compares this tag with the gallery Image's Uri, which is the same Uri
			// passed to addImage.
			rootView.setTag(oldUri);

			ThumbsImageLoader
					.getInstance()
					.displayImage(
							"file://" + contentUri.getPath(),
							thumbnail,
							new DisplayImageOptions.Builder()
									.showImageForEmptyUri(
											R.drawable.ic_launcher)
									.cacheOnDisk(true)
									.imageScaleType(
											ImageScaleType.IN_SAMPLE_INT)
									.build(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									// Hides the row's spinner once the thumbnail outcome is known.
									rootView.findViewById(R.id.progress_bar)
											.setVisibility(View.GONE);
									// Gallery clicks stay ignored and Done stays disabled until
									// the thumbnail has loaded, failed or been cancelled.
									isSaving = false;
									mActionDone.setEnabled(true);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									// Failure and cancellation reuse onLoadingComplete, so
									// isSaving is cleared and Done re-enabled in every outcome.
									onLoadingComplete(imageUri, view, null);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									onLoadingComplete(imageUri, view, null);
								}
							});

			// Adjust to square thumbnails
			int size = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			// 60 dp converted to pixels, for example 120 px on a display with density 2, gives a
			// square thumbnail.
			thumbnail.setLayoutParams(new FrameLayout.LayoutParams(size, size));

			// Compared after this entry is added, so the tenth pick sets isOnLimit and the
			// eleventh tap gets the toast.
			if (mSelectedImages.size() == LIMIT) {
				isOnLimit = true;
			} else {
				isOnLimit = false;
			}
		}
	}

}
