/*
 * Runs a two-tab search screen where the search key, the toolbar search action, a tab switch or
 * the error dialog's retry sends the typed text as a guide query or a user query, depending on the
 * selected tab. Every search goes through handleSearch, which asks shouldSearch first;
 * shouldSearch sets mIsSearching so that only one request is outstanding, and the success
 * callbacks or handleError clear it again. Results go to SearchAdapter, which forwards them to the
 * matching tab fragment, and an empty result shows the no-results view instead. A loading dialog
 * is opened after each request is sent and closed by its callbacks. The floating create button
 * shows on the guides tab and fades while the pager is swiped.
 */
package talnenix.howto.diy.crafts.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.restclient.RequestHelper;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.ErrorDialog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Toolbar activity that uses sticky tabs for switching between two different fragment lists
 * based on search parameters. Guides are populated first by default.
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends TalnenixToolbarActivity
        implements TextView.OnEditorActionListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index of the selected tab: 0 sends guide searches, any other value sends user searches.
     */
    private int mCurrentPage = 0;
    /**
     * Set by shouldSearch when a request starts; while it is true, further searches are dropped
     * until a success callback or handleError resets it.
     */
    private boolean mIsSearching = false;

    private ErrorDialog mErrorDialog;
    /**
     * Replaced on every search that is sent, and dismissed by that search's callbacks or by
     * handleError.
     */
    private Dialog mLoadingDialog;

    @InjectView(R.id.floating_button)
    private FloatingActionButton mCreateButton;
    @InjectView(R.id.layout_empty_collection)
    private View mNoResultsText;
    @InjectView(R.id.edittext_search)
    private EditText mSearchEditText;
    @InjectView(R.id.tabs)
    private TabLayout mTabLayout;
    @InjectView(R.id.search_viewpager)
    private ViewPager mViewPager;

    // used for the view pager
    private SearchAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        sendAnalyticsScreen(getString(R.string.analytics_search));

        initializeView();

        // Initial focus on input, bring up keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getWindow().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Initialize the UI and view contents of this activity. Particularly, set the data for
     * sliding tabbed layouts.
     */
    private void initializeView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // hide dropshadow
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        mAdapter = new SearchAdapter(getSupportFragmentManager());
        // The limit equals the page count of 2, so both tab fragments are created and kept alive,
        // and results can reach either one through the adapter.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // sets the logos for each tab
        mViewPager.addOnPageChangeListener(this);
        // getTabAt relies on setupWithViewPager having built one tab per adapter page, so these
        // calls must come after it.
        mTabLayout.getTabAt(0).setIcon(R.drawable.tab_guides);
        mTabLayout.getTabAt(1).setIcon(R.drawable.tab_makers);
        mCreateButton.setVisibility(View.VISIBLE);
        mCreateButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus is requested in a posted runnable, so it runs after the pending layout pass rather
        // than during onResume.
        mSearchEditText.post(new Runnable() {
            @Override
            public void run() {
                mSearchEditText.requestFocus();
            }
        });
        mSearchEditText.setOnEditorActionListener(this);
    }

    /**
     * Show the empty view in case there are no results.
     */
    private void showEmptyView() {
        // Waits 250 ms, then makes the no-results view visible and runs its grow-and-fade
        // animation.
        mNoResultsText.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.grow_and_fade_in);
                mNoResultsText.setVisibility(View.VISIBLE);
                mNoResultsText.startAnimation(animation);
            }
        }, 250);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = true;
        if (item.getItemId() == R.id.action_search) {
            handleSearch(mSearchEditText.getText().toString());
        } else {
            isSelected = super.onOptionsItemSelected(item);
        }
        return isSelected;
    }

    /**
     * Should this activity initiate a search based on previously loaded data?
     *
     * @return whether to search.
     */
    private boolean shouldSearch() {
        // Returns false for empty input or while a request is outstanding. Otherwise it marks a
        // search as running, so every true result must end in a callback that clears the flag.
        boolean shouldSearch = true;

        String input = mSearchEditText.getText().toString();
        if (input == null || input.equals("") || mIsSearching) {
            shouldSearch = false;
        } else {
            mIsSearching = true;
        }

        return shouldSearch;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handleSearch(mSearchEditText.getText().toString());
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // shrink and fade the create button towards the middle of a page swipe
        float transformation = 1.0F;
        // The scale and alpha are the larger of offset and 1 minus offset. For example, 0.2 gives
        // 0.8, 0.5 gives 0.5 and 0.9 gives 0.9, so the button is smallest halfway through a swipe.
        if (positionOffset > 0.5F) {
            transformation = positionOffset;
        } else {
            transformation -= positionOffset;
        }
        mCreateButton.setScaleX(transformation);
        mCreateButton.setScaleY(transformation);
        mCreateButton.setAlpha(transformation);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page is stored before searching, so handleSearch sends the query for the newly
        // selected tab; if a request is still outstanding, shouldSearch drops this one.
        mCurrentPage = position;
        // update details based on search
        handleSearch(mSearchEditText.getText().toString());

        // Only the guides tab shows the create button.
        if (position == 0) {
            mCreateButton.setVisibility(View.VISIBLE);
        } else {
            mCreateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handle errors, show an error dialog back to user.
     */
    private void handleError() {
        // allow the search to be retried
        mIsSearching = false;
        // Showing a dialog after the activity's window is gone throws BadTokenException; that
        // exception and any other are caught and printed, so the search screen keeps running.
        try {
            // hide the loading dialog
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }

            // One error dialog is created lazily and reused; its retry button re-runs whatever
            // text is currently in the search field.
            if (mErrorDialog == null) {
                mErrorDialog = new ErrorDialog(this) {
                    @Override
                    public void onRetryPressed(ErrorDialog dialog) {
                        handleSearch(mSearchEditText.getText().toString());
                    }
                };
            }

            // if the error dialog is already showing, clear its animation
            if (mErrorDialog.isShowing()) {
                // If the dialog is already open, only its animation is cleared instead of showing
                // it a second time.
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
     * Handle a Talnenix search request.
     */
    private void handleSearch(String query) {
        if (shouldSearch()) {
            // Hides the no-results view left over from a previous empty search.
            if (mNoResultsText.getVisibility() == View.VISIBLE) {
                mNoResultsText.setVisibility(View.GONE);
            }

            if (mCurrentPage == 0) {
                // track what we are searching for most
                sendAnalyticsEvent("Android_Search_Guides");
                // Passes null to the guides fragment ahead of the request; the success callback
                // later replaces it with the real results.
                mAdapter.updateGuides(null);
                RequestClient.getApiService().getGuideCollection(
                        RequestHelper.getSearchGuideQuery(query),
                        new Callback<List<Guide>>() {
                            @Override
                            public void success(List<Guide> guides, Response response) {
                                // On success, closes the loading dialog and any error dialog left
                                // from an earlier failure, then allows the next search.
                                mLoadingDialog.dismiss();

                                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                                    mErrorDialog.dismiss();
                                }

                                mIsSearching = false;

                                // An empty list only shows the no-results view; the adapter is not
                                // updated with it.
                                if (guides.isEmpty()) {
                                    showEmptyView();
                                } else {
                                    mAdapter.updateGuides(guides);
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                handleError();
                            }
                        });
            } else {
                // track what we are searching for most
                sendAnalyticsEvent("Android_Search_Users");
                // A null list makes the users fragment clear its previously loaded users before
                // the new request.
                mAdapter.updateUsers(null);
                RequestClient.getApiService().getUserCollection(
                        RequestHelper.getSearchUserQuery(query),
                        new Callback<List<User>>() {
                            @Override
                            public void success(List<User> users, Response response) {
                                mLoadingDialog.dismiss();

                                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                                    mErrorDialog.dismiss();
                                }

                                mIsSearching = false;

                                if (users.isEmpty()) {
                                    showEmptyView();
                                } else {
                                    mAdapter.updateUsers(users);
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                handleError();
                            }
                        });
            }

            // Opens the loading dialog only when a request was actually sent; the success
            // callbacks and handleError dismiss it.
            mLoadingDialog = CustomProgressDialog.show(this, "", "");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCreateButton) {
            // A visitor who is not signed in is sent to sign-up instead of guide creation.
            if (SessionCache.getCurrentUser() == null) {
                IntentManager.signUpIntent(this);
            } else {
                IntentManager.createGuideIntent(this);
            }
        }
    }
}
