package talnenix.howto.diy.crafts.guide.list;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.restclient.RequestHelper;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity used to display guides based on user information (user id or user id + collection type)
 */
@ContentView(R.layout.activity_guides)
public class GuideListActivity extends TalnenixToolbarActivity implements View.OnClickListener {

    /**
     * Id of the user whose guides are listed. It is read from the EXTRA_USER_ID extra, and no request
     * is made when it is absent.
     */
    private String mUser;
    private String mCollection;
    /**
     * The adapter is given this same list instance, so appending here is what adds rows. Its size
     * is also the offset sent for the next page.
     */
    private List<Guide> mGuidesList = new ArrayList<Guide>();

    @InjectView(R.id.grid_guides)
    private RecyclerView mGuidesGridView;

    private GuideRecyclerViewAdapter mGuidesAdapter;
    private GridLayoutManager mLayoutManager;

    @InjectView(R.id.floating_button)
    private FloatingActionButton mCreateButton;

    @InjectView(R.id.progress_bar)
    private ProgressBar mSpinner;

    private Dialog mLoadingDialog;
    private ErrorDialog mErrorDialog;

    /**
     * Page size for each request. A reply shorter than this is treated as the last page.
     */
    private final int mLimit = 10;
    /**
     * True while a scroll-triggered page request is in flight, so repeated scroll events do not
     * send duplicate requests. It is cleared after a later page is merged in handleListView, or
     * when the request fails.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = "";

        if (getIntent().hasExtra(IntentManager.EXTRA_TITLE)) {
            title = getIntent().getStringExtra(IntentManager.EXTRA_TITLE);
        } else {
            title = getString(R.string.screen_title_user_guides);
        }

        initializeToolbarWithTitle(title);

        sendAnalyticsScreen(getString(R.string.analytics_user_guide_collection));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        mUser = getIntent().getStringExtra(IntentManager.EXTRA_USER_ID);
        mCollection = getIntent().getStringExtra(IntentManager.EXTRA_USER_COLLECTION);

        // Number of grid columns depends on the device configuration
        mLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.num_colums));

        // Requests the next page and shows the bottom spinner, unless a request is already
        // pending.
        RecyclerView.OnScrollListener scrollListener = new GuideRecyclerViewScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                if (!mIsLoading) {
                    mIsLoading = true;
                    handleSocialRequest();
                    mSpinner.setVisibility(View.VISIBLE);
                }
            }
        };

        mGuidesGridView.addOnScrollListener(scrollListener);

        // The first page is requested only when a user id was supplied.
        if (mUser != null) {
            handleSocialRequest();
        }

        // Retrofit delivers callbacks later on the main thread, so this dialog is assigned before
        // success or failure checks it. With no request there is nothing to wait for.
        if (mUser != null) mLoadingDialog = CustomProgressDialog.show(this, "", "");
    }

    /**
     * Methods that handles the social request
     */
    private void handleSocialRequest() {

        Callback<List<Guide>> callback = new Callback<List<Guide>>() {
            @Override
            public void success(List<Guide> list, Response response) {
                // Dismissing a dialog whose window is already detached throws
                // IllegalArgumentException. It is caught so the new guides are still merged below.
                try {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing())
                        mLoadingDialog.dismiss();

                    if (mSpinner != null && mSpinner.getVisibility() == View.VISIBLE)
                        mSpinner.setVisibility(View.GONE);

                    if (mErrorDialog != null && mErrorDialog.isShowing() && !(GuideListActivity.this).isFinishing()) {
                        mErrorDialog.dismiss();
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }

                updateView(list);
            }

            @Override
            public void failure(RetrofitError error) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing())
                    mLoadingDialog.dismiss();

                // Scrolling asks for the failed page again.
                mIsLoading = false;
                mSpinner.setVisibility(View.GONE);

                // The error dialog is created once and reused. Retry sends the same offset,
                // because the list did not grow on failure.
                if (mErrorDialog == null) {
                    mErrorDialog = new ErrorDialog(GuideListActivity.this) {
                        @Override
                        public void onRetryPressed(ErrorDialog dialog) {
                            handleSocialRequest();
                        }
                    };
                }

                // If the dialog is already showing it is not shown a second time; only its
                // animation is cleared.
                if (mErrorDialog.isShowing())
                    mErrorDialog.clearAnimation();
                else
                    {
                    if (!isFinishing()) mErrorDialog.show();
                }
            }
        };
        // Check if the user is looking the user likes guides
        if ("likes".equals(mCollection))
            RequestClient.getApiService().getUserLikes(mUser, RequestHelper.getUserLikesQuery(mGuidesList.size(), mLimit), callback);
        else
            RequestClient.getApiService().getGuideCollection(RequestHelper.getUserGuidesQuery(mUser, mGuidesList.size(), mLimit), callback);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Activity stopped. Stop image loading
        if (mGuidesAdapter != null) {
            mGuidesAdapter.stopImageLoader();
        }
    }


    /**
     * Updates the view based on the social request result
     */
    private void updateView(List<Guide> newGuides) {
        // Pagination used. Update data model so user can see more guides
        if (mGuidesList != null && newGuides != null)
            mGuidesList.addAll(newGuides);

        // If the guide list contains guides populate the list view
        if (mGuidesList != null && mGuidesList.size() > 0) {
            handleListView();

            // A short or null page means no more data. For example, 7 guides against a limit of 10
            // ends paging by removing the scroll listener.
            if (newGuides == null || newGuides.size() < mLimit) { // End of list has been reached
                mGuidesGridView.clearOnScrollListeners();
            }
        } else {
            // Reached only when no guide has ever been loaded, e.g. an empty first page.
            handleEmptyView();
        }
    }

    /**
     * Handles the list layout updating based on guide list available
     */
    private void handleListView() {
        // If the adapter is null then create it otherwise items are simply added
        if (mGuidesAdapter == null) {
            // The grid is wired up only when the first non-empty page arrives.
            mGuidesGridView.setHasFixedSize(true);
            mGuidesGridView.setLayoutManager(mLayoutManager);

            mGuidesGridView.addItemDecoration(new GuideRecyclerViewDecorator(this));

            // Shares mGuidesList rather than copying it, so later addAll calls appear after
            // notifyDataSetChanged.
            mGuidesAdapter = new GuideRecyclerViewAdapter(this, mGuidesList);

            mGuidesGridView.setAdapter(mGuidesAdapter);

            // Show create button
            mCreateButton.setVisibility(View.VISIBLE);
            // The create button becomes visible only once the list has guides.
            mCreateButton.setOnClickListener(this);
        } else {
            mGuidesAdapter.notifyDataSetChanged();
            // Re-enables scroll paging once the page is on screen.
            mIsLoading = false;
        }
    }

    /**
     * Utility method that handles the empty view display
     */
    private void handleEmptyView() {
        mGuidesGridView.setVisibility(View.GONE);
        final View emptyLayout = findViewById(R.id.layout_empty_collection);
        final TextView noGuides = (TextView) findViewById(R.id.textview_no_results);

        // Shows the empty message after a 250 ms delay, with a grow-and-fade animation.
        noGuides.postDelayed(new Runnable() {

            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(GuideListActivity.this, R.anim.grow_and_fade_in);

                if (mCollection != null && mCollection.equals("likes")) {
                    // Viewing your own likes gives a different message than viewing another user's
                    // likes.
                    if (SessionCache.getCurrentUser() != null && mUser.equals(SessionCache.getCurrentUser().getId()))
                        noGuides.setText(getResources().getString(R.string.no_guides_current_user_like));
                    else
                        noGuides.setText(getResources().getString(R.string.no_guides_user_like));
                } else {
                    noGuides.setText(getResources().getString(R.string.no_guides));
                }

                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.startAnimation(a);
            }
        }, 250);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When resuming update likes to change the status if necessary
        if (mGuidesAdapter != null) {
            mGuidesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCreateButton) {
            // If the user attempts to create a new guide without being logged in redirect to the sign up screen
            if (SessionCache.getCurrentUser() == null) {
                IntentManager.signUpIntent(this);
            } else {
                IntentManager.createGuideIntent(this);
            }
        }
    }
}
