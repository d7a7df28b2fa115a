/*
 * Fills one page of the user pager: it loads a user's followers or followings from the API in
 * pages of 25 and shows them in a single-column RecyclerView, or an animated empty state when
 * there are none. onCreateView sends the first request and shows a loading dialog, and the scroll
 * listener asks for later pages. Every request goes through handleSocialRequest, whose callback
 * hands results to updateView. mUsersList, mIsLoading and the spinner are shared between the
 * listener, the callback and updateView.
 */
package talnenix.howto.diy.crafts.user.list;

import android.app.Dialog;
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

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.drafts.DraftsRecyclerViewDecorator;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewScrollListener;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.restclient.RequestHelper;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This fragment handles displaying the user list that is showing
 * the list of other users that a given user is connected to. Or, if the user is
 * logged in, it can handle displaying the list of other users that are connected
 * to the logged in user.
 *
 * This fragment is currently contained in the ViewPager in UserListActivity.
 *
 */
public class UserListFragment extends Fragment {
    /**
     * Bundle key for the tab index: 0 loads followers, and any other value loads followings.
     */
    public static final String ARG_POSITION = "position";

    private GridLayoutManager mLayoutManager;
    private UserRecyclerViewAdapter mUsersAdapter;
    /**
     * Holds every user received so far. Its size is the offset of the next request, and the
     * adapter holds this same list, so appended users appear after notifyDataSetChanged.
     */
    private List<User> mUsersList = new ArrayList<>();
    private RecyclerView mUsersListView;
    /**
     * Id of the user whose connections are listed, read from the host activity's EXTRA_USER_ID
     * extra.
     */
    private String mUser;
    private boolean mIsLoading = false;
    private View mNoUsers;
    private int mPosition;
    private ProgressBar mSpinner;
    private Dialog mLoadingDialog;

    /**
     * Page size. It also ends paging when the first page holds fewer users than this.
     */
    private final int mLimit = 25;
    private static final int COLUMN_COUNT = 1;

    public UserListFragment() {
    }

    /**
     * Puts the position in the arguments Bundle, so it is restored when the framework recreates
     * the fragment.
     */
    public static UserListFragment newInstance(int position) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only through newInstance; with the bare constructor getArguments()
        // returns null and this line throws.
        mPosition = getArguments().getInt(ARG_POSITION);
        mUser = getActivity().getIntent().getStringExtra(IntentManager.EXTRA_USER_ID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after a non-empty page has arrived. Rebinding rows on resume
        // re-reads each follow status from the session cache.
        if (mUsersAdapter != null) {
            mUsersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_users, container, false);
        mNoUsers = rootView.findViewById(R.id.layout_empty_collection);

        mLayoutManager = new GridLayoutManager(getActivity(), COLUMN_COUNT);
        mUsersListView = (RecyclerView) rootView.findViewById(R.id.list_users);

        // The parent listener class decides when loadMoreItems runs during scrolling.
        GuideRecyclerViewScrollListener scroller =
                new GuideRecyclerViewScrollListener(mLayoutManager) {

            @Override
            protected void loadMoreItems() {
                // Blocks a second page request while one is in flight. The flag is cleared in
                // updateView, after a later page is appended, or when the request fails.
                if (!mIsLoading) {
                    mIsLoading = true;
                    handleSocialRequest();
                    mSpinner.setVisibility(View.VISIBLE);
                }
            }

        };

        mUsersListView.addOnScrollListener(scroller);
        // Assigned before the first request is sent, because its callback reads mSpinner.
        mSpinner = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        handleSocialRequest();
        // Shown after the request is queued. Its callback runs later on the main thread, and the
        // dismiss checks there find the dialog.
        mLoadingDialog = CustomProgressDialog.show(getActivity(), "", "");
        return rootView;
    }

    /**
     * Asks for the next page, using the current list size as the offset. For example, after two
     * full pages it passes 50 and 25 to getPaginatedQuery. Results and errors come back through
     * socialCallback.
     */
    private void handleSocialRequest() {
        Callback<List<User>> socialCallback = new Callback<List<User>>() {

            @Override
            public void success(List<User> users, Response response) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // The spinner is shown only for pages triggered by scrolling, so the first page
                // usually skips this.
                if (mSpinner.getVisibility() == View.VISIBLE) {
                    mSpinner.setVisibility(View.GONE);
                }
                updateView(users);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Scrolling asks for the failed page again.
                mIsLoading = false;
                mSpinner.setVisibility(View.GONE);
                // If a later page fails, the rows already loaded stay on screen. The empty state
                // appears only when nothing has loaded.
                if (mUsersList.isEmpty()) {
                    handleEmptyView();
                }
            }

        };
        // Position 0 asks for followers; every other position asks for followings.
        if (mPosition == 0) {
            RequestClient.getApiService()
                    .getUserFollowers(mUser, RequestHelper.getPaginatedQuery(mUsersList.size(), mLimit),
                    socialCallback);
        } else {
            RequestClient.getApiService()
                    .getUserFollowing(mUser, RequestHelper.getPaginatedQuery(mUsersList.size(), mLimit),
                        socialCallback);
        }
    }

    /**
     * Hides the list, then after 250 ms shows the empty-collection layout with a grow-and-fade
     * animation.
     */
    private void handleEmptyView() {
        mUsersListView.setVisibility(View.GONE);
        mNoUsers.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation grow = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_and_fade_in);
                mNoUsers.setVisibility(View.VISIBLE);
                mNoUsers.startAnimation(grow);
            }
        }, 250);
    }

    /**
     * An empty page removes the scroll listeners, which ends paging; a non-empty page is appended.
     * For example, a first page of 10 users creates the adapter and, being under 25, also ends
     * paging. A first page of 25 keeps the listener, and a later empty page stops it.
     */
    private void updateView(List<User> users) {
        if (users.isEmpty()) {
            mUsersListView.clearOnScrollListeners();
        } else {
            mUsersList.addAll(users);
        }
        if (mUsersList.size() > 0) {
            if (mUsersAdapter == null) {
                // This setup runs once, guarded by the null adapter, so the decoration is never
                // added twice.
                mUsersListView.setHasFixedSize(true);
                mUsersListView.setLayoutManager(mLayoutManager);
                mUsersListView.addItemDecoration(new DraftsRecyclerViewDecorator(getActivity()));

                mUsersAdapter = new UserRecyclerViewAdapter(getActivity(), mUsersList);
                mUsersListView.setAdapter(mUsersAdapter);
                if (mUsersList.size() < mLimit) {
                    mUsersListView.clearOnScrollListeners();
                }
            } else {
                mUsersAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        } else {
            // Reached only while no user has ever been loaded, for example when the first page
            // comes back empty.
            handleEmptyView();
        }
    }
}
