/*
 * Shows one of a user's guide lists in a grid, paging through the server ten guides at a time. The
 * first request goes out when the view is built, and each later one when the scroll listener asks
 * for more; every request's offset is the number of guides already held. Callbacks append the page
 * to mGuidesList, which the grid adapter shares, then show either the grid or an animated empty
 * message. Paging stops once a page comes back shorter than the limit, or a request fails while
 * items are already shown.
 */
package talnenix.howto.diy.crafts.guide.list.profile;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GuideProfileListFragment extends Fragment {

    private RecyclerView mGuidesGridView;
    private GuideRecyclerViewAdapter mGuidesAdapter;
    /**
     * Holds every page loaded so far; its size is the offset of the next request, and the grid
     * adapter reads this same list.
     */
    private List<Guide> mGuidesList = new ArrayList<>();
    private final int mLimit = 10;
    private ProgressBar mSpinner;
    /**
     * Set when the scroll listener starts a request and cleared once that page is shown, so
     * repeated scroll events do not fire several requests.
     */
    private boolean mIsLoading = false;
    private View mNoGuides;

    private final int GUIDES = 0;
    private final int LIKES = 1;

    public static final String ARG_POSITION = "position";
    public static final String ARG_USER = "user";

    private int mPosition;
    private String mUser;

    public GuideProfileListFragment() {

    }

    /**
     * The index picks the list: 1 (LIKES) requests liked guides, and any other value requests the
     * user's own guides.
     */
    public static GuideProfileListFragment newInstance(int index, String user) {
        GuideProfileListFragment fragment = new GuideProfileListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, index);
        args.putString(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
        mUser = getArguments().getString(ARG_USER);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mGuidesAdapter != null) mGuidesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mGuidesAdapter != null) mGuidesAdapter.stopImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_guides, container, false);

        mGuidesGridView = (RecyclerView) rootView.findViewById(R.id.grid_guides);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.num_colums));

        GuideRecyclerViewScrollListener listener = new GuideRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Skipped while a request is outstanding; the spinner stays visible until a
                // callback hides it.
                if (!mIsLoading) {
                    mIsLoading = true;
                    handleGuideRequest();
                    mSpinner.setVisibility(View.VISIBLE);
                }
            }
        };

        mGuidesGridView.addOnScrollListener(listener);

        mGuidesGridView.setHasFixedSize(true);

        mGuidesGridView.setLayoutManager(gridLayoutManager);
        mGuidesGridView.addItemDecoration(new GuideRecyclerViewDecorator(getActivity()));

        mSpinner = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mNoGuides = rootView.findViewById(R.id.layout_empty_collection);

        TextView emptyText = (TextView) rootView.findViewById(R.id.textview_no_result);

        if (mPosition == LIKES) {
            emptyText.setText(getString(R.string.no_guides_user_like));
        } else emptyText.setText(getString(R.string.no_guides_user_create));

        // First page. The offset is mGuidesList.size(), which is 0 on a fresh fragment. A view
        // rebuilt by the pager shows what is already loaded.
        if (mGuidesAdapter != null) mGuidesGridView.setAdapter(mGuidesAdapter);
        else handleGuideRequest();
        return rootView;
    }

    private void handleGuideRequest() {

        // Both callbacks touch views only while getActivity() is non-null and not finishing,
        // because a response can arrive after the fragment is detached.
        Callback<List<Guide>> callback = new Callback<List<Guide>>() {
            @Override
            public void success(List<Guide> guides, Response response) {
                Context context = getActivity();

                if (context != null && !((Activity) context).isFinishing()) {
                    if (mSpinner.getVisibility() == View.VISIBLE) mSpinner.setVisibility(View.GONE);

                    updateView(guides);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Context context = getActivity();

                if (context != null && !((Activity) context).isFinishing()) {
                    if (mSpinner.getVisibility() == View.VISIBLE) mSpinner.setVisibility(View.GONE);

                    // Null means no new items: the grid keeps what it already has, or shows the
                    // empty message when nothing was ever loaded.
                    updateView(null);
                }

            }
        };

        // The offset is the count already held and the limit is 10, so with 20 guides loaded the
        // next request uses offset 20 and limit 10.
        if (mPosition == LIKES) {
            RequestClient.getApiService().getUserLikes(mUser, RequestHelper.getUserLikesQuery(mGuidesList.size(), mLimit), callback);
        }

        else {
            RequestClient.getApiService().getGuideCollection(RequestHelper.getUserGuidesQuery(mUser, mGuidesList.size(), mLimit), callback);
        }
    }

    private void updateView(List<Guide> guides) {

        if (mGuidesList != null && guides != null) mGuidesList.addAll(guides);

        if (mGuidesList != null && mGuidesList.size() > 0) {
            handleListView();

            // A page shorter than the limit, or a failed request, ends paging by removing the
            // scroll listener; with a limit of 10, a page of 7 is the last one.
            if (guides == null || guides.size() < mLimit) mGuidesGridView.clearOnScrollListeners();
        }

        else handleEmptyView();
    }

    /**
     * Hides the grid, then 250 ms later shows the empty layout with the grow_and_fade_in
     * animation.
     */
    private void handleEmptyView() {
        mGuidesGridView.setVisibility(View.GONE);

        mNoGuides.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(mNoGuides.getContext(), R.anim.grow_and_fade_in);
                mNoGuides.setVisibility(View.VISIBLE);
                mNoGuides.startAnimation(animation);
            }
        }, 250);
    }

    /**
     * The first non-empty page creates the adapter over mGuidesList itself, so later pages
     * appended to that list only need a notify. Only that later branch clears mIsLoading, which
     * the first request never set.
     */
    private void handleListView() {
        if (mGuidesAdapter == null) {
            mGuidesAdapter = new GuideRecyclerViewAdapter(getActivity(), mGuidesList);
            mGuidesGridView.setAdapter(mGuidesAdapter);
        }

        else {
            mGuidesAdapter.notifyDataSetChanged();
            mIsLoading = false;
        }
    }

}
