/*
 * Shows one guide feed, chosen by the position argument. Featured guides load in a single request;
 * recent or trending guides load ten at a time as the user scrolls. Every request reports to the
 * shared callback, which appends the page, refreshes the adapter and clears mIsLoading. Paging
 * offsets come from the number of guides already held, and a page shorter than the page size
 * removes the scroll listener, which ends further loads. The adapter's image loader is stopped in
 * onStop, and all items are rebound in onResume.
 */
package talnenix.howto.diy.crafts.home.spotlight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewAdapter;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewDecorator;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewScrollListener;
import talnenix.howto.diy.crafts.home.HomeAdapter;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.restclient.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GuidesFragment extends Fragment {
    public final static String ARG_POSITION = "position";

    private RecyclerView mGuidesGridView;
    protected int mPosition;
    private List<Guide> mGuideList;
    private ProgressBar mSpinner;
    /**
     * Page size. A page shorter than this marks the end of the feed.
     */
    private int mLimit = 10;
    /**
     * Blocks overlapping page loads. It is set before each request and cleared when a page
     * arrives or the request fails.
     */
    private boolean mIsLoading = false;
    private GuideRecyclerViewAdapter mGuidesAdapter;
    private GridLayoutManager mLayoutManager;

    @Override
    public void onStop() {
        super.onStop();

        if (mGuidesAdapter != null) {
            // Stops the adapter's image loading while the fragment is not visible.
            mGuidesAdapter.stopImageLoader();
        }
    }

    public static GuidesFragment create(int position) {
        GuidesFragment fragment = new GuidesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments that create sets. A fragment built without create would fail
        // here.
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every item so changes made on other screens show up on return.
        updateGuidesSocial();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_guides, container, false);
        mGuideList = new ArrayList<Guide>();
        mGuidesGridView = (RecyclerView) rootView.findViewById(R.id.grid_guides);

        mLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.num_colums));
        GuideRecyclerViewScrollListener scrollListener = new GuideRecyclerViewScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Ignores scroll triggers while a page is in flight, so the same offset is not
                // requested twice.
                if (!mIsLoading) {
                    mIsLoading = true;
                    handleGuidesRequest();
                    // The spinner appears only for pages after the first. The first request runs
                    // without it.
                    mSpinner.setVisibility(View.VISIBLE);

                }
            }
        };

        mGuidesGridView.setHasFixedSize(true);
        mGuidesGridView.setLayoutManager(mLayoutManager);

        mGuidesGridView.addItemDecoration(new GuideRecyclerViewDecorator(getActivity()));
        
        mGuidesAdapter = new GuideRecyclerViewAdapter(getActivity(), mGuideList);

        mGuidesGridView.setAdapter(mGuidesAdapter);

        mSpinner = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // The featured feed gets no scroll listener, so it never loads more than its single
        // response.
        if (mPosition == HomeAdapter.FEATURED) {
            handleFeaturedGuidesRequest();
        } else {
            mGuidesGridView.addOnScrollListener(scrollListener);
            handleGuidesRequest();
        }

        return rootView;
    }

    public void updateGuidesSocial() {
        if (mGuidesAdapter != null) {
            mGuidesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared by all three requests. Failure hides the spinner and lets a scroll ask again.
     */
    private Callback mCallback = new Callback<List<Guide>>() {

        @Override
        public void success(List<Guide> guides, Response response) {
            if (mSpinner.getVisibility() == View.VISIBLE) {
                mSpinner.setVisibility(View.GONE);
            }
            addGuides(guides);
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (mSpinner.getVisibility() == View.VISIBLE) {
                mSpinner.setVisibility(View.GONE);
            }
            // Scrolling asks for the failed page again.
            mIsLoading = false;
        }
    };

    private void addGuides(List<Guide> guideList) {
        // For example, with mLimit 10, a page of 7 guides removes the scroll listener and paging
        // ends. A full page of 10 keeps it.
        if (guideList.size() == 0 || guideList.size() < mLimit) {
            mGuidesGridView.clearOnScrollListeners();
        }

        mGuideList.addAll(guideList);
        mGuidesAdapter.notifyDataSetChanged();
        // Cleared only after the new guides are added, so the next offset already counts them.
        mIsLoading = false;
    }

    private void handleFeaturedGuidesRequest() {
        RequestClient.getApiService().getFeaturedGuideCollection(mCallback);
    }

    private void handleGuidesRequest() {
        mIsLoading = true;
        if (mPosition == HomeAdapter.RECENT) {
            // The offset is the number of guides already held. For example, with 20 guides held,
            // the next call asks for 10 starting at 20.
            RequestClient.getApiService().getGuideCollection(RequestHelper.getRecentQuery(mGuideList.size(), mLimit), mCallback);
        } else {
            RequestClient.getApiService().getTrendingCollection(RequestHelper.getTrendingQuery(mGuideList.size(), mLimit), mCallback);
        }
    }

    public void scrollUp() {
        if (mLayoutManager != null) {
            // Does nothing until onCreateView has built the layout manager.
            mLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }
}
