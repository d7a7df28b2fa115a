/*
 * Fetches guides page by page from the REST API and shows them in a grid, for one tab position and
 * for the category or tag in the host activity's intent. onCreateView sets up the grid and a
 * scroll listener, fires the first request and shows a loading dialog. Scrolling near the end
 * fires further requests, guarded by mIsLoading. Each request uses the current list size as its
 * offset and mLimit as its count. A successful response is appended to mGuidesList and the grid is
 * refreshed, while a failure shows an error dialog whose retry repeats the request.
 */
package talnenix.howto.diy.crafts.guide.list.categories;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewAdapter;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewDecorator;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewScrollListener;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.restclient.RequestHelper;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GuideCategoryListFragment extends Fragment {
	private final static int RECENT = 0;
	private final static int TRENDING = 1;
	private List<Guide> mGuidesList = new ArrayList<>();
	/**
	 * Page size of each request; a response with fewer items than this is treated as the last
	 * page.
	 */
	private final int mLimit = 10;
	/**
	 * Tab index from ARG_POSITION, compared against RECENT (0) and TRENDING (1).
	 */
	private int mPosition;
	/**
	 * Stays 0 when the intent has no EXTRA_CATEGORY.
	 */
	private int mCategory;
	/**
	 * Null unless the intent carries EXTRA_TAG; a non-null tag switches the queries from
	 * category-based to tag-based.
	 */
	private String mTag;
	public static final String ARG_POSITION = "position";
	private RecyclerView mGuidesGridView;
	private TextView mNoGuides;
	/**
	 * Set by the scroll listener before a paging request and cleared in handleListView after a
	 * later response, so only one extra page is fetched at a time.
	 */
	private boolean mIsLoading = false;
	private ProgressBar mSpinner;
	private GuideRecyclerViewAdapter mGuidesAdapter;
	private Dialog mLoadingDialog;
	private ErrorDialog mErrorDialog;

	/**
	 * Return a new instance of the GuideCategoryListFragment.
	 *
	 * @param position An index for the selected tab.
	 * @return GuideCategoryListFragment
	 */
	public static GuideCategoryListFragment newInstance(int position) {
		GuideCategoryListFragment fragment = new GuideCategoryListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments, so the fragment must be created through newInstance.
		mPosition = getArguments().getInt(ARG_POSITION);
		if (getActivity().getIntent().hasExtra(IntentManager.EXTRA_CATEGORY)) {
			mCategory = getActivity().getIntent().getIntExtra(IntentManager.EXTRA_CATEGORY, 0);
		}
		if (getActivity().getIntent().hasExtra(IntentManager.EXTRA_TAG)) {
			mTag = getActivity().getIntent().getStringExtra(IntentManager.EXTRA_TAG);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter stays null until the first non-empty response arrives.
		if (mGuidesAdapter != null) {
			mGuidesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(mGuidesAdapter != null) {
			// Stops the adapter's image loading while the fragment is not visible.
			mGuidesAdapter.stopImageLoader();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_recycler_guides, container, false);

		mGuidesGridView = (RecyclerView) rootView.findViewById(R.id.grid_guides);

		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.num_colums));
		GuideRecyclerViewScrollListener scrollListener = new GuideRecyclerViewScrollListener(layoutManager) {
			@Override
			protected void loadMoreItems() {
				if(!mIsLoading) {
					mIsLoading = true;
					handleGuideRequest();
					// The bottom spinner marks a paging load, and the success callback hides it
					// again.
					mSpinner.setVisibility(View.VISIBLE);
				}
			}
		};
		mGuidesGridView.addOnScrollListener(scrollListener);
		mGuidesGridView.setHasFixedSize(true);
		mGuidesGridView.setLayoutManager(layoutManager);
		mGuidesGridView.addItemDecoration(new GuideRecyclerViewDecorator(getActivity()));
		mSpinner = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		mNoGuides = (TextView) rootView.findViewById(R.id.textview_no_results);

		handleGuideRequest();
		// Both the success and the failure callbacks dismiss this dialog.
		mLoadingDialog = CustomProgressDialog.show(getActivity(), "", "");
		return rootView;
	}

	private void handleGuideRequest() {
		//Get proper request based on mode
		String query = "";
		// The query depends on the tab and on whether a tag was given. The offset is the number of
		// guides already loaded: with 20 loaded, the next query asks for offset 20 and limit 10.
		if (mPosition == RECENT) {
			if (mTag != null) {
				// substring(1) drops the first character of the tag before it goes into the query.
				query = RequestHelper.getTagRecentQuery(mTag.substring(1, mTag.length()), mGuidesList.size(), mLimit);
			} else {
				query = RequestHelper.getCategoryRecentQuery(mCategory, mGuidesList.size(), mLimit);
			}
		} else if (mPosition == TRENDING) {
			if (mTag != null) {
				query = RequestHelper.getTagTrendingQuery(mTag.substring(1, mTag.length()), mGuidesList.size(), mLimit);
			} else {
				query = RequestHelper.getCategoryTrendingQuery(mCategory, mGuidesList.size(), mLimit);
			}
		}

		//Make request
		RequestClient.getApiService().getGuideCollection(query, new Callback<List<Guide>>() {
			@Override
			public void success(List<Guide> guides, Response response) {

				Context context = GuideCategoryListFragment.this.getActivity();
				// A response can arrive after the fragment is detached or its activity is
				// finishing, so returning early keeps the callback from touching the views.
				if (context == null || ((Activity) context).isFinishing()) {
					return;
				}
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				if (mSpinner.getVisibility() == View.VISIBLE) {
					mSpinner.setVisibility(View.GONE);
				}

				// A successful retry also closes an open error dialog.
				if (mErrorDialog != null && mErrorDialog.isShowing()) {
					mErrorDialog.dismiss();
				}
				updateView(guides);
			}

			@Override
			public void failure(RetrofitError error) {
				Context context = GuideCategoryListFragment.this.getActivity();
				if (context == null || ((Activity) context).isFinishing()) {
					return;
				}
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}

				// The error dialog is built once and reused. Its retry repeats the request with
				// the same list size, so the offset does not change.
				if(mErrorDialog == null) {
					mErrorDialog = new ErrorDialog(context)
					{

						@Override
						public void onRetryPressed(ErrorDialog dialog) {
							GuideCategoryListFragment.this.handleGuideRequest();
						}
					};
				}
				// If the dialog is already showing, only its animation is cleared rather than
				// showing it a second time.
				if(mErrorDialog.isShowing()) {
					mErrorDialog.clearAnimation();
				}else {
					mErrorDialog.show();
				}
			}
		});
	}

	private void updateView(List<Guide> list) {
		if (mGuidesList != null) {
			mGuidesList.addAll(list);
		}
		if (mGuidesList != null && mGuidesList.size() > 0) {
			handleListView();
			// A short page, for example 7 items when 10 were asked for, removes the scroll
			// listeners so no further requests are made.
			if (list.size() < mLimit) {
				mGuidesGridView.clearOnScrollListeners();
			}
		} else {
			// Reached only when no guides have been loaded at all.
			handleEmptyView();
		}
	}

	private void handleEmptyView() {
		mGuidesGridView.setVisibility(View.GONE);
		// The no-guides message appears 250 ms later with its grow-and-fade animation.
		mNoGuides.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_and_fade_in);
				mNoGuides.setText(getResources().getString(R.string.no_guides));
				mNoGuides.setVisibility(View.VISIBLE);
				mNoGuides.startAnimation(animation);
			}
		}, 250);
	}

	private void handleListView() {
		// The first non-empty response creates the adapter over the shared mGuidesList, so later
		// appends only need notifyDataSetChanged.
		if (mGuidesAdapter == null) {
			mGuidesAdapter = new GuideRecyclerViewAdapter(getActivity(), mGuidesList);
			mGuidesGridView.setAdapter(mGuidesAdapter);
		} else {
			mGuidesAdapter.notifyDataSetChanged();
			mIsLoading = false;
		}
	}
}
