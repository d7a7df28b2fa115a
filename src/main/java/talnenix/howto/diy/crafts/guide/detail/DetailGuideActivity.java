/*
 * Shows one craft guide, identified by the guide id in the launching intent. The guide comes from
 * SessionCache if present, otherwise from the REST service, and is then cached. Loading builds a
 * square step-image pager whose first image must arrive before the pager gets its adapter; the
 * rest load after it, and the shared imagesLoaded counter drives the top progress bar. Once every
 * step image is counted, related guides come from the cache or a request. Page changes update the
 * instruction text and the step bar. onPause and onResume use mShouldReload to rebuild the pager
 * or refetch the guide.
 */
package talnenix.howto.diy.crafts.guide.detail;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.datamodel.GuideStep;
import talnenix.howto.diy.crafts.datamodel.GuideSupply;
import talnenix.howto.diy.crafts.guide.list.GuideListAdapter;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.restclient.RequestHelper;
import talnenix.howto.diy.crafts.util.AppiraterManager;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.SocialLayerHelper;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.ErrorDialog;
import talnenix.howto.diy.crafts.util.view.ExpandableHeightGridView;
import talnenix.howto.diy.crafts.util.view.image.RoundAvatarDrawable;
import talnenix.howto.diy.crafts.util.view.image.loaders.CoversImageLoader;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;

import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements View.OnClickListener only for the author avatar, which registers this activity as its
 * click listener in updateView.
 */
public class DetailGuideActivity extends TalnenixToolbarActivity implements View.OnClickListener {

	private Dialog mLoadingDialog;
	/**
	 * Null until a guide is loaded. handleGuideRequestSuccess resets it to null when the guide has
	 * no steps, which makes onResume refetch.
	 */
	private Guide mCurrentGuide;
	private String mCurrentGuideId;
	/**
	 * Set by onPause and read by onResume, so the first onResume after onCreate never reloads
	 * anything.
	 */
	private boolean mShouldReload = false;
	private ErrorDialog mErrorDialog;

	private ViewPager mStepsViewPager;
	private ImagePagerAdapter mPagerAdapter;
	private TextView mGuideTitle;
	private TextView mGuideUserName;
	private ImageView mGuideUserPicture;
	private ProgressBar mProgressBar;
	private TextView mSuppliesDetail;
	private TextView mInstructionsDetail;
	private TextView mSupplies;
	private ProgressBar mGuideProgress;
	private ScrollView mScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initializeView must run before the cache or request branch below, because
		// handleGuideRequestSuccess writes into the views it looks up.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_guide);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_top_bar);
		mProgressBar.setProgress(0);

		mCurrentGuideId = getIntent().getStringExtra(IntentManager.EXTRA_GUIDE_ID);

		initializeToolbarWithTitle(getString(R.string.guide_loading));
		sendAnalyticsScreen(getString(R.string.analytics_guide_detail));

		// The drop shadow view is hidden only on API 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.dropshadow).setVisibility(View.GONE);
		}

		initializeView();

		// A cache hit skips the network, the loading dialog and the invalidateOptionsMenu call
		// that the request path makes.
		if (SessionCache.hasGuide(mCurrentGuideId)) {
			mCurrentGuide = SessionCache.getGuide(mCurrentGuideId);
			handleGuideRequestSuccess();
		} else {
			handleGuideRequest();
		}

	}

	/**
	 * Stopping both loaders can leave imagesLoaded short of the step count. onResume then rebuilds
	 * the pager, because onPause has already set mShouldReload.
	 */
	@Override
	public void onStop() {
		if (imageLoader != null) {
			imageLoader.stop();
		}

		CoversImageLoader coverLoader = CoversImageLoader.getInstance();
		if (coverLoader != null) {
			coverLoader.stop();
		}

		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShouldReload = true;
	}

	/**
	 * The shared singleton loader is assigned in initializeView, which is why onStop null-checks
	 * it.
	 */
	private ImageLoader imageLoader;
	private ExpandableHeightGridView mRelatedGrid;
	private DisplayImageOptions options;
	private List<Guide> mRelatedGuides;
	private ProgressBar mSpinner;
	private int mScreenWidth;
	DetailOnPageChangeListener listener;

	/**
	 * Looks up the views, builds the disk-cached display options used for step images, and makes
	 * the pager a square of screen width. For example, a 1080 px wide display gives a 1080 x 1080
	 * pager.
	 */
	private void initializeView() {
		mRelatedGrid = (ExpandableHeightGridView) findViewById(R.id.grid_related);
		mScroll = (ScrollView) findViewById(R.id.scrollview);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		mStepsViewPager = (ViewPager) findViewById(R.id.viewpager_guide_images);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStepsViewPager.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mScreenWidth;
		mStepsViewPager.setLayoutParams(params);
		listener = new DetailOnPageChangeListener();
		// The listener is registered before any adapter exists. It fires only after the first step
		// image attaches the adapter.
		mStepsViewPager.setOnPageChangeListener(listener);

		mGuideUserPicture = (ImageView) findViewById(R.id.image_guide_user_profile);
		mGuideTitle = (TextView) findViewById(R.id.textview_guide_title);
		mGuideUserName = (TextView) findViewById(R.id.textview_guide_username);

		mSupplies = (TextView) findViewById(R.id.textview_supplies);
		mSuppliesDetail = (TextView) findViewById(R.id.textview_supplies_detail);
		mInstructionsDetail = (TextView) findViewById(R.id.textview_instructions_detail);
		mSpinner = (ProgressBar) findViewById(R.id.progress_bar);
		mGuideProgress = (ProgressBar) findViewById(R.id.progress_guide_steps);
		mGuideProgress.setProgressDrawable(getResources().getDrawable(
				R.drawable.detail_progress));
	}

	/**
	 * Starts the guide-detail request and then shows a loading dialog that either callback
	 * dismisses. The retry button of the error dialog calls this again, so each retry shows a new
	 * loading dialog.
	 */
	private void handleGuideRequest() {

		final Callback<Guide> onSuccess = new Callback<Guide>() {
			@Override
			public void success(final Guide guide, final Response response) {

				// The isFinishing guard drops the result when the activity is already closing, so
				// no dialogs or views of a dying window are touched.
				if (!isFinishing()) {

					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}

					if (mErrorDialog != null && mErrorDialog.isShowing()) {
						mErrorDialog.dismiss();
					}

					// A successful response with a null body is treated like a failure and shows
					// the retry dialog.
					if (guide == null) {
						handleGuideRequestError();
						return;
					}

					mCurrentGuide = guide;

					// Caching under the intent id lets a later visit to the same guide take the
					// SessionCache branch in onCreate.
					SessionCache.addGuide(mCurrentGuideId, mCurrentGuide);
					// Rebuilds the menu so onCreateOptionsMenu can set the like icon for the
					// loaded guide.
					invalidateOptionsMenu();
					handleGuideRequestSuccess();
				}
			}

			@Override
			public void failure(final RetrofitError error) {
				if (!isFinishing()) {
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					handleGuideRequestError();
				}
			}
		};

		RequestClient.getApiService().getGuideDetail(mCurrentGuideId,
				onSuccess);
		mLoadingDialog = CustomProgressDialog.show(this, "", "");
	}

	/**
	 * Requests a page of 10 related guides at a random offset and shows the spinner until either
	 * callback hides it.
	 */
	private void handleRelatedGuidesRequest() {
		final Callback<List<Guide>> onSuccess = new Callback<List<Guide>>() {

			@Override
			public void success(final List<Guide> guides,
					final Response response) {

				if (mSpinner.getVisibility() == View.VISIBLE) {
					mSpinner.setVisibility(View.GONE);
				}

				mRelatedGuides = guides;
				// A null or empty result is not cached, so a later visit asks again. The
				// navigation count is still updated below on any successful response.
				if (mRelatedGuides != null && mRelatedGuides.size() > 0) {
					SessionCache.addRelatedGuides(mCurrentGuideId,
							mRelatedGuides);
					updateRelatedView();
				}

				AppiraterManager.updateNavigationCount(DetailGuideActivity.this);
			}

			@Override
			public void failure(final RetrofitError error) {
				if (mSpinner.getVisibility() == View.VISIBLE) {
					mSpinner.setVisibility(View.GONE);
				}
			}
		};

		// The offset depends on the first category id. Category 6 draws 0 to 49, any other draws 0
		// to 299, and a null category list or null first entry keeps 0.
		int skip = 0;
		Random r = new Random();
		if (mCurrentGuide.getCategory() != null && mCurrentGuide.getCategory().get(0) != null) {
			if (mCurrentGuide.getCategory().get(0) == 6) {
				skip = r.nextInt(50);
			} else {
				skip = r.nextInt(300);
			}
		}

		RequestClient
				.getApiService()
				.getRelatedGuides(mCurrentGuideId, RequestHelper.getPaginatedQuery(skip, 10), onSuccess);
		mSpinner.setVisibility(View.VISIBLE);
	}

	/**
	 * Reveals the sections that stay hidden until the guide is known to have steps.
	 */
	private void showView() {
		findViewById(R.id.layout_guide_info).setVisibility(View.VISIBLE);
		mStepsViewPager.setVisibility(View.VISIBLE);
		findViewById(R.id.view_step_separator).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_instructions_detail).setVisibility(
				View.VISIBLE);
		findViewById(R.id.layout_guide_supplies).setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void updateView() {
		// For example, "paper boat" becomes "Paper boat". An empty title is kept as is.
		String title = mCurrentGuide.getTitle();
		// Only the first character is upper-cased and the rest is kept as is.
		String upperTitle = title.isEmpty() ? title : title.substring(0, 1).toUpperCase()
				+ title.substring(1);
		mGuideTitle.setText(upperTitle);

		// The author line prefers the full name and falls back to the username. With neither, the
		// name view is hidden, and that also keeps updateRelatedView from showing the related
		// section.
		if (mCurrentGuide.getUser() != null
				&& mCurrentGuide.getUser().getFullName() != null) {
			mGuideUserName.setText(getString(R.string.guide_author, mCurrentGuide
					.getUser().getFullName()));
		} else if (mCurrentGuide.getUser() != null
				&& mCurrentGuide.getUser().getUsername() != null) {
			mGuideUserName.setText(getString(R.string.guide_author, mCurrentGuide
					.getUser().getUsername()));
		} else {
			mGuideUserName.setVisibility(View.GONE);
		}

		// The grey placeholder shows until the avatar bitmap arrives. The completed bitmap is
		// wrapped in a RoundAvatarDrawable.
		mGuideUserPicture.setImageDrawable(getResources().getDrawable(
				R.drawable.profile_pic_ph_1_circle_bw));
		mGuideUserPicture.setOnClickListener(this);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		UsersImageLoader.getInstance().loadImage(
				UrlHelper.getUserPictureUrl(mCurrentGuide.getUser()), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						mGuideUserPicture.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.profile_pic_ph_1_circle_bw));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						mGuideUserPicture
								.setImageDrawable(new RoundAvatarDrawable(
										bitmap));
					}
				});

		List<GuideSupply> supplies = mCurrentGuide.getSupplyList();

		// Supplies are joined with newlines, so ["glue", "paper"] becomes "glue\npaper". With
		// none, only the supplies header is hidden.
		if (supplies != null && supplies.size() > 0) {
			StringBuilder suppliesString = new StringBuilder();
			for (int i = 0; i < supplies.size(); i++) {
				if (i != 0) {
					suppliesString.append('\n');
				}

				suppliesString.append(supplies.get(i).getSupplyText());
			}

			mSuppliesDetail.setText(suppliesString);
		} else {
			mSupplies.setVisibility(View.GONE);
		}
	}

	private void updateRelatedView() {
		// Fills the grid from mRelatedGuides, whether they came from the cache or the request.
		mRelatedGrid.setExpanded(true);

		mRelatedGrid.setAdapter(new GuideListAdapter(this, mRelatedGuides));

		// The related header and layout are shown only when the author name is visible.
		if (mGuideUserName.getVisibility() == View.VISIBLE) {
			findViewById(R.id.textview_related_header).setVisibility(
					View.VISIBLE);
			findViewById(R.id.layout_related).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail_guide, menu);
		// The like icon is chosen only for a logged-in user with a known guide id. Otherwise the
		// icon from the menu resource stays.
		if (SessionCache.getCurrentUser() != null && mCurrentGuideId != null) {
			if (SocialLayerHelper.hasLikedGuide(mCurrentGuideId)) {
				menu.findItem(R.id.action_like).setIcon(R.drawable.guide_liked_detail);
			} else {
				menu.findItem(R.id.action_like).setIcon(R.drawable.guide_likes_detail);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_share && mCurrentGuide != null) {
			handleShare();
			sendAnalyticsEvent("Android_Detail_Share", mCurrentGuide.getUid());
		} else if (item.getItemId() == R.id.action_comment && mCurrentGuide != null) {
			sendAnalyticsEvent("Android_Detail_Comments", mCurrentGuide.getUid());
            IntentManager.detailGuideCommentIntent(this, mCurrentGuideId);
		} else if (item.getItemId() == R.id.action_like && mCurrentGuide != null) {
			sendAnalyticsEvent("Android_Detail_Like", mCurrentGuide.getUid());
			handleGuideLike();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void handleShare() {
		IntentManager.shareGuideIntent(this, mCurrentGuide);
	}

	/**
	 * Creating the adapter starts the first-image load, and that load later attaches the adapter.
	 * Meanwhile step 1's text and the hidden sections are shown. Returns false for a null or empty
	 * step list.
	 */
	private boolean loadSteps() {
		boolean isValid = true;

		List<GuideStep> steps = mCurrentGuide.getStepList();

		if (steps != null && steps.size() > 0) {
			mPagerAdapter = new ImagePagerAdapter(steps);
			updateInstructions(0);
			showView();
		} else {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Runs once all step images are counted, using cached related guides when present.
	 */
	private void handleStepsLoaded() {
		if (SessionCache.hasRelatedGuides(mCurrentGuideId)) {
			mRelatedGuides = SessionCache.getRelatedGuides(mCurrentGuideId);
			updateRelatedView();
		} else {
			handleRelatedGuidesRequest();
		}
	}

	/**
	 * The position must be a valid index into the step list. Both callers pass 0 or a pager
	 * position.
	 */
	private void updateInstructions(int position) {
		GuideStep step = mCurrentGuide.getStepList().get(position);
		mInstructionsDetail.setText(step.getContent());
	}

	@Override
	public void onClick(View v) {
		// Only the avatar is handled. It opens the author's profile together with the current
		// session user.
		if (v == mGuideUserPicture && mCurrentGuide.getUser() != null) {
			sendAnalyticsEvent("Android_Detail_Profile", mCurrentGuide.getUid());
            IntentManager.profileIntent(this, SessionCache.getCurrentUser(), mCurrentGuide.getUser().getId());
        }
	}

	/**
	 * The helper's result is added to both like counters. For example, a result of 1 turns 10
	 * guide likes into 11, and a result of 0 leaves them unchanged. The menu is rebuilt so the
	 * like icon follows the new state.
	 */
	private void handleGuideLike() {
		int result = SocialLayerHelper.handleGuideLikeClick(this, SessionCache.getCurrentUser(), mCurrentGuide, null, null);
		invalidateOptionsMenu();
		if (result != 0) {
			try {
				// The NullPointerException catch covers a guide or session user whose stats, or
				// the session user itself, are null; the counters are then left unchanged.
				mCurrentGuide.getStats().setNumberOfLikes(mCurrentGuide.getStats().getNumberOfLikes() + result);
				SessionCache.getCurrentUser().getStats().setNumberOfLikes(SessionCache.getCurrentUser().getStats().getNumberOfLikes() + result);
			} catch (NullPointerException npe) {
				// The guide could not be updated, so skip this update.
			}
		}
	}

	/**
	 * Shared by the cache path and the network path. A guide without steps is dropped so that
	 * onResume refetches it, and the error dialog is shown.
	 */
	public void handleGuideRequestSuccess() {
		if (!loadSteps()) {
			mCurrentGuide = null;
			handleGuideRequestError();
		} else {
			updateView();
		}

	}

	/**
	 * The dialog is created once and reused, and its retry calls handleGuideRequest. If it is
	 * already showing it is not shown again. BadTokenException, raised when the window is gone,
	 * and any other exception are only logged.
	 */
	public void handleGuideRequestError() {
        try {
            if (mErrorDialog == null) {
                mErrorDialog = new ErrorDialog(this) {
                    @Override
                    public void onRetryPressed(ErrorDialog dialog) {
                        handleGuideRequest();
                    }
                };
            }
            if (mErrorDialog.isShowing()) {
                mErrorDialog.clearAnimation();
            } else {
                mErrorDialog.show();
            }

        } catch (WindowManager.BadTokenException bte) {
            bte.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Counts finished step-image loads. The rest of the steps count on success or failure, the
	 * first step only on success. It is shared by every load listener.
	 */
	private int imagesLoaded = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds only after a pause with a loaded guide and either images still uncounted or no
		// adapter yet. The new adapter reloads the first image and reattaches itself, so its
		// counter restarts at 0.
		if (mShouldReload && mCurrentGuide != null &&
				(imagesLoaded != mCurrentGuide.getStepList().size() || mStepsViewPager.getAdapter() == null)) {
			mShouldReload = false;
			mProgressBar.setProgress(0);
			imagesLoaded = 0;
			mPagerAdapter = new ImagePagerAdapter(mCurrentGuide.getStepList());
		} else if (mShouldReload && mCurrentGuide == null) {
			handleGuideRequest();
		}
	}

	/**
	 * Integer division leaves a remainder, so the last step is forced to 100. With 3 steps each is
	 * worth 33: position 0 gives 33, position 1 gives 66, and position 2 gives 100 rather than 99.
	 */
	private void updateProgress(int position) {
		if (position + 1 == mCurrentGuide.getStepList().size())
			mGuideProgress.setProgress(100);
		else {
			int imagePercent = (100 / mCurrentGuide.getStepList().size());
			mGuideProgress.setProgress((position + 1) * imagePercent);
		}

	}

	/**
	 * Holds the step list, starts loading the first image in its constructor, and serves one
	 * inflated image page per step.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<GuideStep> images;
		private LayoutInflater inflater;
		private int imagePercent = 0;

		ImagePagerAdapter(List<GuideStep> images) {
			this.images = images;
			inflater = getLayoutInflater();
			// The per-image share of the top bar, for example 100 / 7 = 14 for seven steps. The
			// top bar tops out at 98 and is then hidden.
			imagePercent = (100 / images.size());

			// Load first image
			GuideStep firstStep = images.get(0);
			imageLoader.loadImage(UrlHelper.getGuidePictureUrl(mCurrentGuideId,
					firstStep), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap bitmap) {
					// imagesLoaded is shared by every listener; onResume resets it for a rebuilt
					// adapter.
					imagesLoaded += 1;
					mProgressBar.setProgress(imagesLoaded * imagePercent);
					// The pager gets its adapter only once the first image is in. The remaining
					// images are then fetched.
					mStepsViewPager.setAdapter(mPagerAdapter);
					updateProgress(0);
					mGuideProgress.setVisibility(View.VISIBLE);
					handleIfAllImagesLoaded();
					loadAllImages();
				}
			});
		}

		/**
		 * Once every step image is in: related guides, bar hidden, title cleared.
		 */
		private void handleIfAllImagesLoaded() {
			// With a single step, the first image alone reaches the total, and loadAllImages then
			// starts nothing.
			if (imagesLoaded == images.size()) {
				handleStepsLoaded();
				mProgressBar.setVisibility(View.GONE);
				updateTitle("");
			}
		}

		public void loadAllImages() {
			// Starts at index 1 because the constructor already loaded index 0.
			for (int i = 1; i < images.size(); i++) {
				imageLoader.loadImage(UrlHelper.getGuidePictureUrl(
						mCurrentGuideId, images.get(i)), options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								imagesLoaded += 1;
								mProgressBar.setProgress(imagesLoaded
										* imagePercent);
								handleIfAllImagesLoaded();
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// A failed image still counts toward the total, so related guides
								// still load. This path leaves the top bar value and the toolbar
								// title as they are.
								imagesLoaded += 1;
								if (imagesLoaded == images.size()) {
									handleStepsLoaded();
									mProgressBar.setVisibility(View.GONE);
								}
							}
						});
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		/**
		 * Inflates a page and displays its step image with a fade-in. A failed load swaps in the
		 * grey logo. Tapping the image scrolls the screen back to the top.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			final View imageLayout = inflater.inflate(
					R.layout.layout_item_pager_image, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			GuideStep step = images.get(position);
			imageLoader.displayImage(UrlHelper.getGuidePictureUrl(
					mCurrentGuideId, step), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							Animation anim = AnimationUtils.loadAnimation(
									DetailGuideActivity.this, R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							imageView.setVisibility(View.GONE);
							ImageView errorImageView = (ImageView) imageLayout
									.findViewById(R.id.errorimage);
							errorImageView.setVisibility(View.VISIBLE);
							errorImageView
									.setImageResource(R.drawable.talnenix_logo_gray_large);
						}
					});

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mScroll != null) {
						mScroll.fullScroll(ScrollView.FOCUS_UP);
					}
				}
			});
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Sends the zero-based step position to analytics and updates the instruction text and the
	 * step bar for the selected page.
	 */
	public class DetailOnPageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			sendAnalyticsEvent("Android_Detail_Step_" + position);
			updateInstructions(position);
			updateProgress(position);

		}

	}


}
