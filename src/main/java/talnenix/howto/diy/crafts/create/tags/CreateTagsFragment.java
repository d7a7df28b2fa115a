/*
 * Lets the user build the draft guide's tag list by adding typed text in lower case, dragging rows
 * to reorder them, and removing rows with an undo. mTags comes from GuideDraft and is the same
 * list object the adapter reads, so every edit here changes what the list shows. Each committed
 * change goes through updateTags, which stores the list back in GuideDraft and sends the whole
 * list to the server in one "add" operation on "/tags". A removal is held back from the server
 * until its snackbar is dismissed without UNDO.
 */
package talnenix.howto.diy.crafts.create.tags;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideUpdateForm;
import talnenix.howto.diy.crafts.restclient.RequestClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateTagsFragment extends Fragment implements View.OnClickListener{

	private List<String> mTags;
	private EditText mEdit;
	private CreateTagsAdapter mTagsAdapter;
	private DragSortListView mTagsListView;
	
	public static CreateTagsFragment newInstance() {
		return new CreateTagsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_create_tags, container, false);

		//Open keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open as soon as the view is created, so the user can type a tag
		// at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        //get tags
		mTags = GuideDraft.getInstance().getTags();
        //Initialize view
        initializeView(rootView);
		return rootView;
	}

	/**
	 * Must run after mTags is assigned, because the adapter is built on that list reference.
	 */
	private void initializeView(View v) {
		//Listeners
		v.findViewById(R.id.button_send_supplies).setOnClickListener(this);
		//Bind view
		mEdit = (EditText)v.findViewById(R.id.edit_supplies);
		mEdit.setHint(getString(R.string.create_tags_hint));
		mEdit.requestFocus();
		mTagsListView = (DragSortListView)v.findViewById(R.id.listview);
		mTagsListView.setDropListener(onDrop);
        mTagsListView.setDragScrollProfile(scrollProfile);
        //Initialize listview
        DragSortController controller = new DragSortController(mTagsListView);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        controller.setBackgroundColor(0xffeeeeee);
        mTagsListView.setFloatViewManager(controller);
        mTagsListView.setOnTouchListener(controller);
        mTagsListView.setDragEnabled(true);
        mTagsAdapter =  new CreateTagsAdapter(getActivity(), this, mTags);
        mTagsListView.setAdapter(mTagsAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Only the exact empty string is rejected. The text is not trimmed, and duplicates are not
		// checked.
		if (!mEdit.getText().toString().equals("")) {
			mTags.add(mEdit.getText().toString().toLowerCase());
			mEdit.setText("");
			updateTags();
			// Posted so the selection runs after the list has laid out the new row, which moves
			// the view to the last tag.
			mTagsListView.post(new Runnable() {
				
				@Override
				public void run() {
					mTagsListView.setSelection(mTagsAdapter.getCount() - 1);
				}
			});
		}
	}

	/**
	 * Sends the full list rather than a single change. Success and failure are both ignored, so
	 * the local list stays as edited either way.
	 */
	public void updateTags() {
		GuideDraft.getInstance().setTags(mTags);
		GuideUpdateForm form = new GuideUpdateForm("add", "/tags", mTags);
		List<GuideUpdateForm> array = new ArrayList<GuideUpdateForm>();
		array.add(form);
		RequestClient.getApiService().updateDraft(GuideDraft.getInstance().getId(), array, new Callback<Response>() {

			@Override
			public void success(Response json, Response response) {
				//Dont do anything
			}

			@Override
			public void failure(RetrofitError error) {
				//Dont do anything
			}

		});
	}
	
	/**
	 * Moves one tag from index from to index to by removing it and inserting it again. For
	 * example, [a, b, c] with drop(0, 2) becomes [b, c] and then [b, c, a].
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
	    @Override
	    public void drop(int from, int to) {
	    	String item = (String) mTagsAdapter.getItem(from);
	        mTagsAdapter.notifyDataSetChanged();
	        mTags.remove(from);
	        mTags.add(to, item);
	    	updateTags();
	        
	    }
	};
	
	/**
	 * Returns the auto-scroll speed for a drag near the list edge from w. Above 0.8 the speed
	 * grows with the tag count, so 20 tags gives 20 / 0.001 = 20000. Otherwise the speed is
	 * linear, so w = 0.5 gives 5.
	 */
	private DragSortListView.DragScrollProfile scrollProfile =
	        new DragSortListView.DragScrollProfile() {
	            @Override
	            public float getSpeed(float w, long t) {
	                if (w > 0.8f) {
	                    // Traverse all views in a millisecond
	                    return mTagsAdapter.getCount() / 0.001f;
	                } else {
	                    return 10.0f * w;
	                }
	            }
	        };
	    
	/**
	 * Removes the tag from the list and the display right away, but sends the server update only
	 * when the snackbar closes for a reason other than its action. UNDO reinserts the tag at its
	 * old position and sends no request.
	 */
	public void onRemovePressed(final int position) {
		((TalnenixToolbarActivity)getActivity()).hideKeyboard();
		// The tag is saved before removal so the undo path can put the same string back.
		final String tag = mTags.get(position);
		mTags.remove(position);
		mTagsAdapter.notifyDataSetChanged();
		Snackbar
        .make(getActivity().findViewById(R.id.layout_root), "Tag deleted", Snackbar.LENGTH_LONG)
        .setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal callback puts the item back.
            }
        })
        .setActionTextColor(getResources().getColor(R.color.pink_ms))
        .setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Any other dismissal, such as a timeout or a swipe, commits the removal.
                if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    mTags.add(position, tag);
                    mTagsAdapter.notifyDataSetChanged();
                }else {
                    updateTags();
                }
            }
        })
        .show();
	}
	
}
