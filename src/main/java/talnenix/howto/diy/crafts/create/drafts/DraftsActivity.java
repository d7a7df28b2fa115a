/*
 * Lists the user's guide drafts in a single-column RecyclerView and routes taps on them to
 * editing, creating or deleting. Each onResume fetches drafts from the server, and handleResult
 * swaps in a fresh DraftsRecyclerViewAdapter. That adapter calls back into onItemPressed and
 * onItemRemovePressed with a position in mDraftsList. Removal is optimistic: the item leaves the
 * list at once, a snackbar offers undo, and any dismissal other than the undo action sends the
 * delete through handleRemove.
 */
package talnenix.howto.diy.crafts.create.drafts;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.restclient.RequestHelper;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_drafts)
public class DraftsActivity extends TalnenixToolbarActivity {

    @InjectView(R.id.list_drafts)
    private RecyclerView mDraftsGrid;

    private Dialog mLoadingDialog;

    private GridLayoutManager mLayoutManager;

    /**
     * This is the same list the adapter holds, so removals and re-inserts made here show up after
     * notifyDataSetChanged.
     */
    private List<GuideDraft> mDraftsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.screen_title_drafts));
        sendAnalyticsScreen(getString(R.string.analytics_me_drafts));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }


        // A span count of 1 gives one draft per row.
        mLayoutManager = new GridLayoutManager(this, 1);
        mDraftsGrid.setHasFixedSize(true);
        mDraftsGrid.setLayoutManager(mLayoutManager);

        mDraftsGrid.addItemDecoration(new DraftsRecyclerViewDecorator(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // reload drafts
        RequestClient.getApiService().getUserDrafts(RequestHelper.getDraftsQuery(0, 25), new Callback<List<GuideDraft>>() {
            // Each success replaces the whole list and the adapter with the server's answer.
            @Override
            public void success(List<GuideDraft> guides, Response response) {
                handleResult(guides);
            }

            // A failed request passes null, so handleResult shows the connection error and still
            // closes the dialog.
            @Override
            public void failure(RetrofitError error) {
                handleResult(null);
            }
        });

        // Retrofit delivers callbacks on the main thread, so handleResult cannot run before this
        // dialog is assigned. A dialog still up for an earlier request serves this one too.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) mLoadingDialog = CustomProgressDialog.show(this, "", "");
    }

    // Method to be called after the results have been retrieved from the server
    public void handleResult(List<GuideDraft> result) {
        // On null, the previous list and adapter stay in place.
        if (result != null) {
            mDraftsList = result;
            mDraftsGrid.setAdapter(new DraftsRecyclerViewAdapter(this, mDraftsList));
        } else {
            showSnackbarMessage(getString(R.string.error_no_connection), findViewById(R.id.coordinatorLayout));
        }

        // Guarded because mLoadingDialog may be null or already dismissed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A screen that goes while its request waits leaves no dialog behind.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    // Method to create a new draft
    public void onCreatePressed(View v) {
        IntentManager.createGuideIntent(this);
    }

    // Method to edit an existing draft
    public void onItemPressed(int position)  {
        // Drafts open only when the current user may create guides; in that case, and for drafts
        // in review, a snackbar explains why instead.
        if (CurrentUserHelpers.isCreateAvailable(this)) {
            final GuideDraft item = mDraftsList.get(position);

            // 80 is the "in review" state
            if (item.getState() != 80) {
                // Loads the chosen draft into the shared GuideDraft that the create screens read,
                // then opens them with the flag set to true.
                GuideDraft.loadInstance(item);
                IntentManager.createGuideIntent(this, true);
            } else {
                showSnackbarMessage(getString(R.string.draft_inreview), findViewById(R.id.coordinatorLayout));
            }
        } else {
            showSnackbarMessage(getString(R.string.draft_unavailable), findViewById(R.id.coordinatorLayout));
        }

    }

    public void onItemRemovePressed(final int position) {
        // The item is kept so undo can put it back at the same position and the delete can use its
        // id.
        final GuideDraft item = mDraftsList.get(position);

        // The row disappears before any server call; nothing is deleted remotely yet.
        mDraftsList.remove(position);
        mDraftsGrid.getAdapter().notifyDataSetChanged();

        Snackbar.make(findViewById(R.id.coordinatorLayout), "Draft deleted", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDraftsList.add(position, item);
                        mDraftsGrid.getAdapter().notifyDataSetChanged();
                    }

                }).setActionTextColor(getResources().getColor(R.color.pink_ms)).setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Any dismissal but the undo action commits the delete, including a timeout, a
                // swipe or a newer snackbar replacing this one.
                if (event != DISMISS_EVENT_ACTION) {
                    handleRemove(item);
                }
            }

        }).show();
    }

    public void handleRemove(final GuideDraft draft) {
        sendAnalyticsEvent("Android_Profile_Drafts_Delete");

        // The server call is asynchronous; on failure only a snackbar is shown, and the draft
        // stays out of the list until the next reload.
        RequestClient.getApiService().removeDraft(draft.getId(), new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                Log.e("REMOVE DRAFT", "SUCCESS");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e("REMOVE DRAFT", "ERROR");
                showSnackbarMessage(getString(R.string.error_no_connection), findViewById(R.id.coordinatorLayout));
            }
        });

        // The cached user's draft count drops by one straight away, whatever the server answers,
        // and only when every link in the chain is non-null.
        if (SessionCache.getCurrentUser() != null && SessionCache.getCurrentUser().getStats() != null
                && SessionCache.getCurrentUser().getStats().getNumberOfDrafts() != null) {
            SessionCache.getCurrentUser().getStats().setNumberOfDrafts(SessionCache.getCurrentUser().getStats().getNumberOfDrafts() - 1);
        }
    }

}
