/*
 * Shows the comments of one guide, lets a signed-in user add comments or delete their own, and
 * reports the net change to the caller. onCreate reads the guide id, wires the send controls and
 * starts the load. The success callback stores the returned list and builds the adapter around
 * that same list object, so the adds and removes made here, each followed by notifyDataSetChanged,
 * are what the rows show. A send is added locally first and rolled back if the server does not
 * take it, while a delete stays local until its snackbar closes without undo. handleBack turns the
 * counters into the activity result.
 */
package talnenix.howto.diy.crafts.guide.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.drafts.DraftsRecyclerViewDecorator;
import talnenix.howto.diy.crafts.datamodel.GuideComment;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.restclient.RequestHelper;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.SocialLayerHelper;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.ErrorDialog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The layout is set from the annotation by the injection library; implementing
 * RemoveCommentCallback is required because the adapter casts its context to that interface.
 */
@ContentView(R.layout.activity_guide_comments)
public class GuideCommentsActivity extends TalnenixToolbarActivity implements
	View.OnClickListener,
	TextView.OnEditorActionListener,
	GuideCommentsRecyclerViewAdapter.RemoveCommentCallback {

	@InjectView(R.id.floating_button)
	private FloatingActionButton mCommentButton;
	@InjectView(R.id.list_guide_comment)
	private RecyclerView mCommentsList;
	@InjectView(R.id.layout_comment)
	private View mCommentEditLayout;
	@InjectView(R.id.layout_empty_collection)
	private View mNoCommentsText;
	@InjectView(R.id.edit_comment)
	private EditText mCommentEdit;

	private ErrorDialog mErrorDialog;
	private GridLayoutManager mLayoutManager;

	// Adapters
	private GuideCommentsRecyclerViewAdapter mCommentsAdapter;

	// Guide
	private String mGuideId;
	/**
	 * Assigned only in the load success callback and shared with the adapter, so it is null until
	 * a load succeeds.
	 */
	private List<GuideComment> mCommentList;

	private int mNumberComments = 0;
	/**
	 * Becomes true on the first send or confirmed delete and never resets, so a send that is later
	 * rolled back still yields RESULT_OK with a count of zero.
	 */
	private boolean hasResult = false;

	// Loading
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeToolbarWithTitle(getString(R.string.screen_title_guide_comments));
		sendAnalyticsScreen(getString(R.string.analytics_guide_comments));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.dropshadow).setVisibility(View.GONE);
		}
		// intent data
		mGuideId = getIntent().getStringExtra(IntentManager.EXTRA_GUIDE_ID);

		initializeView();

		// Runs after initializeView so the edit listeners are in place; the list itself is only
		// built once the request answers.
		handleCommentsRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCommentsAdapter != null) {
			mCommentsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The loading dialog is created after the asynchronous call is queued; Retrofit delivers the
	 * callback later on the main thread, by which time mLoadingDialog is set. Each retry from the
	 * error dialog shows a new loading dialog.
	 */
	private void handleCommentsRequest() {
		RequestClient.getApiService().getGuideComments(RequestHelper.getGuideCommentsQuery(mGuideId),
			new Callback<List<GuideComment>>() {
				@Override
				public void success(List<GuideComment> guideComments, Response response) {
					// Hide progress
					if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
						mLoadingDialog.dismiss();
					}

					// update list
					mCommentList = guideComments;
					updateView();
				}

				@Override
				public void failure(RetrofitError error) {
					if (!isFinishing()) {
						// Hide progress
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}

						handleCommentErrorDialog();
					}
				}
			});

		// Show progress
		mLoadingDialog = CustomProgressDialog.show(this, "", "");
	}

	private void initializeView() {
		mCommentEdit.setOnEditorActionListener(this);
		findViewById(R.id.image_send_comment).setOnClickListener(this);
	}

	private void updateView() {
		// Comment List
		mLayoutManager = new GridLayoutManager(this, 1);
		mCommentsList.setHasFixedSize(true);
		mCommentsList.setLayoutManager(mLayoutManager);
		mCommentsList.addItemDecoration(new DraftsRecyclerViewDecorator(this));
		mCommentsAdapter = new GuideCommentsRecyclerViewAdapter(this, mCommentList);
		mCommentsList.setAdapter(mCommentsAdapter);
		if (mCommentsAdapter.getItemCount() == 0) {
			showEmptyView();
		}
		// The add button only responds after a successful load, which is also when mCommentList
		// first exists.
		mCommentButton.setOnClickListener(this);
	}

	private void showEmptyView() {
		// The empty state appears 250 ms later with an animation rather than at once.
		mNoCommentsText.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(GuideCommentsActivity.this, R.anim.grow_and_fade_in);
				mNoCommentsText.setVisibility(View.VISIBLE);
				mNoCommentsText.startAnimation(animation);
			}
		}, 250);
	}

	@Override
	public void onClick(View v) {
		// Three sources share this listener: the add button, the send icon and the snackbar UNDO
		// action; the undo click matches neither branch here and is handled in onDismissed
		// instead.
		if (v == mCommentButton) {
			if (SessionCache.getCurrentUser() != null) {
				mCommentButton.setVisibility(View.GONE);
				showCommentView();
			} else {
				IntentManager.signUpIntent(GuideCommentsActivity.this);
			}
		} else if (v.getId() == R.id.image_send_comment) {
			handleSend(mCommentEdit.getText().toString());
		}
	}

	private void showCommentView() {
		if (mNoCommentsText.getVisibility() == View.VISIBLE) {
			mNoCommentsText.setVisibility(View.GONE);
		}
		mCommentEditLayout.setVisibility(View.VISIBLE);
		mCommentEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is closed explicitly, as hideKeyboard and
		// handleBack do.
		imm.showSoftInput(mCommentEdit, InputMethodManager.SHOW_FORCED);
	}

	private void hideCommentView() {
		mCommentEditLayout.setVisibility(View.GONE);
		mCommentEdit.setText("");

		// Posting waits for the list to lay out the new row before scrolling to the last index;
		// right after a send the list has at least one item, so the index is not negative.
		mCommentsList.post(new Runnable() {
			@Override
			public void run() {
				mLayoutManager.scrollToPosition(mCommentsAdapter.getItemCount() - 1);
				mCommentButton.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
		mCommentEditLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button has a case, but true is returned for every item, so no menu item
		// falls through to default handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				handleBack();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	private void handleBack() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
			Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(
				getWindow().getDecorView().getRootView()
					.getWindowToken(), 0);
		}

		// The "comments" extra is a net change, not a total: one for each send the server took,
		// minus one for each delete that was not undone. Two sends and one delete give 1. When
		// nothing changed the result is RESULT_CANCELED.
		if (hasResult) {
			Intent intent = new Intent();
			intent.putExtra("comments", mNumberComments);
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
		overrideFinishActivityTransition();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs after the send.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			// SEND
			handleSend(mCommentEdit.getText().toString());
		}
		return false;
	}

	private void handleSend(String comment) {
		// Only null and exactly empty text are rejected; a comment made of spaces is still sent.
		if (comment == null || comment.equals("")) {
			return;
		}

		hideKeyboard();

		// update list
		final GuideComment commentObject = new GuideComment();
		commentObject.setUser(SessionCache.getCurrentUser());
		commentObject.setContent(comment);
		commentObject.setGuideId(mGuideId);
		// The comment is shown at once, before the server answers; it carries the current user and
		// the guide id, but no id of its own is set here.
		mCommentList.add(commentObject);
		mCommentsAdapter.notifyDataSetChanged();

		SocialLayerHelper.handleGuideComment(this, commentObject, new Runnable() {
			@Override
			public void run() {
				// A comment the server did not take leaves the list and the count.
				mCommentList.remove(commentObject);
				mCommentsAdapter.notifyDataSetChanged();
				mNumberComments--;
				if (mCommentsAdapter.getItemCount() == 0) {
					showEmptyView();
				}
			}
		});

		// hide view
		hideCommentView();
		// The count rises here even if the rollback runnable has already run, because the two
		// steps sum to zero either way.
		hasResult = true;
		mNumberComments++;
	}

	/**
	 * The position is the one captured when the row was bound; the item is removed locally, and
	 * the server delete waits until the snackbar closes without undo.
	 */
	@Override
	public void onRemovePressed(final int position) {
		final GuideComment item = mCommentList.get(position);
		// update list
		mCommentList.remove(item);
		mCommentsAdapter.notifyDataSetChanged();

		// Snackbar
		Snackbar.make(findViewById(R.id.coordinatorLayout), "Comment deleted", Snackbar.LENGTH_LONG)
			.setAction("UNDO", this)
			.setActionTextColor(getResources().getColor(R.color.pink_ms))
			.setCallback(new Snackbar.Callback() {
				@Override
				public void onDismissed(Snackbar snackbar, int event) {
					super.onDismissed(snackbar, event);
					// Only a tap on UNDO counts as undo; a timeout, a swipe or replacement by
					// another snackbar all commit the delete. Undo puts the item back at its old
					// index, so removing position 2 of 5 and undoing restores it at 2.
					if (event == DISMISS_EVENT_ACTION) {
						// Undo the remove
						mCommentList.add(position, item);
						mCommentsAdapter.notifyDataSetChanged();
					} else {
						hasResult = true;
						mNumberComments--;
						SocialLayerHelper.handleRemoveGuideComment(item.getId());
						// show empty view
						if (mCommentsAdapter.getItemCount() == 0) {
							showEmptyView();
						}
					}
				}
			}).show();
	}

	// Error Dialog
	private void handleCommentErrorDialog() {
		// The dialog is built once and reused; its retry reruns the full load, which shows a fresh
		// loading dialog.
		if (mErrorDialog == null) {
			mErrorDialog = new ErrorDialog(this) {
				@Override
				public void onRetryPressed(ErrorDialog dialog) {
					handleCommentsRequest();
				}
			};
		}

		if (mErrorDialog.isShowing()) {
			mErrorDialog.clearAnimation();
		} else {
			mErrorDialog.show();
		}
	}
}
