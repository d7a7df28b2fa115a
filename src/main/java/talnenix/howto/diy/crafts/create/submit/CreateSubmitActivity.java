/*
 * Shows the category, tags and supplies pages of the current GuideDraft as tabs, and submits the
 * draft from the toolbar menu. Submitting first checks that the draft has at least one category,
 * tag and supply, then opens a progress dialog, sends submitDraft and waits for its callback.
 * Every outcome goes through handleSubmitResult, which closes the dialog and opens
 * CreateSubmitedActivity on success. The dialog field must be set before handleSubmitResult runs.
 * Changing tabs hides or shows the soft keyboard depending on the page.
 */
package talnenix.howto.diy.crafts.create.submit;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.CreateActivity;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;

/**
 * The RoboGuice annotation sets the layout, so onCreate never calls setContentView itself.
 */
@ContentView(R.layout.activity_create_submit)
public class CreateSubmitActivity extends CreateActivity implements ViewPager.OnPageChangeListener {
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.screen_title_create));
        sendAnalyticsScreen(getString(R.string.analytics_create));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        initializeView();
    }

    private void initializeView() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        CreateSubmitAdapter adapter = new CreateSubmitAdapter(getSupportFragmentManager(), this);
        // Setting the limit to the page count keeps all three fragments alive at once, so swiping
        // never destroys a page or loses what was typed into it.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Registered after setupWithViewPager, so onPageSelected below gets page changes,
        // including those made by tapping a tab.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for every menu item, before the item is checked.
        hideKeyboard();
        if (item.getItemId() == R.id.action_submit) {
            // An invalid draft has already shown its message in isValidDraft; the item is still
            // reported as handled.
            if (isValidDraft()) {
                sendAnalyticsEvent("Android_Create_Submit");
                // Empty title and message: the dialog only shows progress.
                mLoadingDialog = CustomProgressDialog.show(this, "", "");
                // For a draft in state 80, no request is sent and the confirmation screen opens
                // directly, as after a successful submit.
                if (GuideDraft.getInstance().getState() == 80)    handleSubmitResult(true);
                else handleSubmitRequest();
            }
            return true;
        }
        // Any other item, such as Up, goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in order and stop at the first empty list, so only one message shows. With no
     * categories and no tags, only the category error appears.
     */
    private boolean isValidDraft() {
        boolean isValid = false;
        if (GuideDraft.getInstance().getCategory().size() == 0)
            showSnackbarMessage(getString(R.string.create_submit_error_category), findViewById(R.id.layout_root));
        else if (GuideDraft.getInstance().getTags().size() == 0)
            showSnackbarMessage(getString(R.string.create_submit_error_tags), findViewById(R.id.layout_root));
        else if (GuideDraft.getInstance().getSupplyList().size() == 0)
            showSnackbarMessage(getString(R.string.create_submit_error_supplies), findViewById(R.id.layout_root));
        else isValid = true;
        return isValid;
    }

    private void handleSubmitRequest() {
        // The request body is an empty Object and only the draft id matters. Retrofit 1 delivers
        // these callbacks on the main thread, so they can touch the dialog and start an activity.
        RequestClient
                .getApiService()
                .submitDraft(GuideDraft.getInstance().getId(),
                        new Object(),
                        new Callback<Response>() {
                            // For Callback<Response>, both parameters are the same response;
                            // neither is read.
                            @Override
                            public void success(Response response, Response response2) {
                                handleSubmitResult(true);
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                handleSubmitResult(false);
                            }
                        });
    }

    public void handleSubmitResult(boolean success) {
        // mLoadingDialog is assigned just before the submit, so it is set whenever a result
        // arrives here. On failure the user stays on this screen.
        if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
        if (success) {
            // This activity is not finished, so it stays on the back stack under the confirmation
            // screen.
            startActivity(new Intent(this, CreateSubmitedActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any posts of mHandlerTask still pending on mHandler, both inherited from
        // CreateActivity, so none run while paused.
        mHandler.removeCallbacks(mHandlerTask);
    }

    //OnPageListenerMethod v4
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int position) {
        // Page 0 is the category page; the tags and supplies pages (1 and 2) take typed text, so
        // they open the keyboard.
        if (position == 0) hideKeyboard();
        else showKeyboard();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard state: with SHOW_FORCED it opens the keyboard when
        // it is hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
