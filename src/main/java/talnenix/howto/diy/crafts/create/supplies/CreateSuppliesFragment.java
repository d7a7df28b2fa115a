/*
 * Supplies page of the draft editor. The user enters an amount, a name and an optional unit. The
 * send button sends one JSON Patch-style "add" to "/supplyList/-", and the entry is added to
 * mSupplies only after the server accepts it; on failure the typed values go back in the fields.
 * Dragging a row reorders mSupplies and sends the whole list. Removing a row is local at first,
 * with a snackbar offering undo, and the list is sent when the snackbar closes. Building the view
 * also opens the soft keyboard.
 */
package talnenix.howto.diy.crafts.create.supplies;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Config;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideSupply;
import talnenix.howto.diy.crafts.datamodel.GuideUpdateForm;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.SessionCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateSuppliesFragment extends Fragment implements View.OnClickListener {
    /**
     * The list returned by GuideDraft.getSupplyList(). The adapter holds the same reference, so
     * changes here show after notifyDataSetChanged.
     */
    private List<GuideSupply> mSupplies;

    private DragSortListView mSuppliesListView;
    private CreateSuppliesAdapter mSuppliesAdapter;

    private EditText mSupplyNameEdit, mSupplyAmountEdit;
    private Spinner mSupplyUnitSpinner;

    /**
     * Spinner position p maps to mSupplyUnits.get(p - 1), because a placeholder sits at position
     * 0.
     */
    private List<Config.Unit> mSupplyUnits;

    public static CreateSuppliesFragment newInstance() {
        return new CreateSuppliesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_supplies, container, false);
        mSupplies = GuideDraft.getInstance().getSupplyList();
        initializeView(rootView);
        return rootView;
    }

    private void initializeView(View v) {
        v.findViewById(R.id.button_send_supplies).setOnClickListener(this);

        //AMOUNT
        mSupplyAmountEdit = (EditText) v.findViewById(R.id.edit_amount_supplies);
        mSupplyAmountEdit.requestFocus();
        //NAME
        mSupplyNameEdit = (EditText) v.findViewById(R.id.edit_name_supplies);
        //UNIT
        mSupplyUnitSpinner = (Spinner) v.findViewById(R.id.spinner_unit_supplies);
        // Without a config the unit list is empty, and the spinner offers only the placeholder.
        if (SessionCache.getConfig() != null) mSupplyUnits = SessionCache.getConfig().getSupplyUnits();
        else mSupplyUnits = new ArrayList<>();
        ArrayList<String> spinnerUnits = new ArrayList<>();
        for (Config.Unit unit : mSupplyUnits)
            spinnerUnits.add(unit.getName());
        // With units [A, B] the spinner shows ["Measurement", A, B]; picking position 2 selects B.
        spinnerUnits.add(0, "Measurement");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerUnits);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSupplyUnitSpinner.setAdapter(adapter);

        //////ListView
        mSuppliesListView = (DragSortListView) v.findViewById(R.id.listview);
        mSuppliesListView.setDropListener(onDrop);
        mSuppliesListView.setDragScrollProfile(scrollProfile);
        /////CUSTOMIZE LIST VIEW
        DragSortController controller = new DragSortController(mSuppliesListView);
        // Drags start only from the handle view in each row, and swipe removal is off; rows are
        // removed through their remove icon instead.
        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        controller.setBackgroundColor(0xFFEEEEEE);
        mSuppliesListView.setFloatViewManager(controller);
        // The controller must also receive touches to detect drags on the handle.
        mSuppliesListView.setOnTouchListener(controller);
        mSuppliesListView.setDragEnabled(true);
        mSuppliesAdapter = new CreateSuppliesAdapter(getActivity(), CreateSuppliesFragment.this, mSupplies);
        mSuppliesListView.setAdapter(mSuppliesAdapter);
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onClick(View v) {
        // An empty name ignores the tap. Amount and unit are optional.
        if (!mSupplyNameEdit.getText().toString().equals("")) {
            // The values are kept before the fields are cleared, so failure can put them back.
            final String text = mSupplyNameEdit.getText().toString();
            final String amount = mSupplyAmountEdit.getText().toString();
            final int unit = mSupplyUnitSpinner.getSelectedItemPosition();
            // The name field clears at once, before the request. Amount and unit clear only if
            // they were set.
            mSupplyNameEdit.setText("");
            final GuideSupply guideSupply = new GuideSupply(text);
            if (!mSupplyAmountEdit.getText().toString().equals("")) {
                guideSupply.setAmount(mSupplyAmountEdit.getText().toString());
                mSupplyAmountEdit.setText("");
            }
            // Position 0 is the placeholder, so no unit is set. Otherwise the selected unit's code
            // is stored.
            if (mSupplyUnitSpinner.getSelectedItemPosition() != 0) {
                guideSupply.setUnit(mSupplyUnits.get(mSupplyUnitSpinner.getSelectedItemPosition() - 1).getCode());
                mSupplyUnitSpinner.setSelection(0);
            }
            // In JSON Patch terms, "-" as the last path segment appends to the end of supplyList.
            GuideUpdateForm form = new GuideUpdateForm("add", "/supplyList/-", guideSupply);
            List<GuideUpdateForm> array = new ArrayList<>();
            array.add(form);

            RequestClient
                    .getApiService()
                    .updateDraft(GuideDraft.getInstance().getId(),
                            array,
                            new Callback<Response>() {
                                @Override
                                public void success(Response response, Response response2) {
                                    Log.e("CREATE SUPPLY " + mSupplies.size(), "SUCCESS");
                                    // Appended only after the server accepts, so the local order
                                    // matches the server's appended list.
                                    mSupplies.add(guideSupply);
                                    mSuppliesAdapter.notifyDataSetChanged();
                                    // Posted so the selection runs after the list has laid out the
                                    // new row; it scrolls to the last entry.
                                    mSuppliesListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSuppliesListView.setSelection(mSuppliesAdapter.getCount() - 1);
                                        }
                                    });
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    Log.e("CREATE SUPPLY", "ERROR: " + getErrorMessage(retrofitError));
                                    // The entry goes back in its fields, so the user can send it again.
                                    mSupplyNameEdit.setText(text);
                                    mSupplyAmountEdit.setText(amount);
                                    mSupplyUnitSpinner.setSelection(unit);
                                    Snackbar.make(getActivity().findViewById(R.id.layout_root), R.string.error_no_connection, Snackbar.LENGTH_LONG).show();
                                }

                                // Joins the error body's lines with no separators. Returns null
                                // when there is no body or reading fails.
                                protected String getErrorMessage(RetrofitError error) {
                                    // Network errors carry no response body
                                    if (error.getResponse() == null || error.getResponse().getBody() == null) return null;
                                    StringBuilder sb = new StringBuilder();
                                    // try-with-resources closes the reader, and with it the body
                                    // stream, on every path.
                                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()))) {
                                        String line;
                                        while ((line = reader.readLine()) != null) sb.append(line);
                                    } catch (IOException e) {
                                        return null;
                                    }
                                    return sb.toString();
                                }
                            });
        }
    }

    /**
     * Removes the row locally at once. The server gets the list when the snackbar closes, without
     * the row unless UNDO put it back.
     */
    public void onRemovePressed(final int position) {
        ((TalnenixToolbarActivity) getActivity()).hideKeyboard();
        // The supply and its position are kept so UNDO can put it back where it was.
        final GuideSupply supply = mSupplies.get(position);
        // remove(int) drops the entry by index, not by value.
        mSupplies.remove(position);
        mSuppliesAdapter.notifyDataSetChanged();
        Snackbar.make(getActivity().findViewById(R.id.layout_root), "Supply deleted", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal callback puts the item back.
            }
        }).setActionTextColor(getResources().getColor(R.color.pink_ms)).setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (event == DISMISS_EVENT_ACTION) { // UNDO pressed
                            // The supply goes back at its old index, with the list redrawn.
                            mSupplies.add(position, supply);
                            mSuppliesAdapter.notifyDataSetChanged();
                        }
                        // Any dismissal other than the action (timeout, swipe, being replaced)
                        // commits the delete. Either way the server takes the local list, since a
                        // reorder meanwhile sent it without the entry.
                        sendSupplyList("REMOVE SUPPLY");
                    }
                }).show();
    }

    /**
     * Moves a dragged row in mSupplies. For [A, B, C], drop(0, 2) removes A to give [B, C] and
     * inserts it at 2, giving [B, C, A]. The list is then sent.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            GuideSupply item = (GuideSupply) mSuppliesAdapter.getItem(from);
            mSuppliesAdapter.notifyDataSetChanged();
            mSupplies.remove(from);
            mSupplies.add(to, item);
            sendSupplyList("REORDER SUPPLIES");
        }
    };

    /**
     * Sends the whole list to "/supplyList", after a drop or a delete: the index an entry had can
     * name another supply once a reorder has sent the list. The tag names the change in the log.
     */
    private void sendSupplyList(final String logTag) {
        // In JSON Patch terms, "add" on an existing member replaces its value, so the request
        // carries the full current list. A failure is only logged, and the local list keeps the
        // change.
        GuideUpdateForm form = new GuideUpdateForm("add", "/supplyList", mSupplies);
        List<GuideUpdateForm> array = new ArrayList<>();
        array.add(form);
        RequestClient
                .getApiService()
                .updateDraft(GuideDraft.getInstance().getId(),
                        array,
                        new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                Log.e(logTag, "SUCCESS");
                            }
                            @Override
                            public void failure(RetrofitError retrofitError) {
                                Log.e(logTag, "FAIL");
                            }
                        });
    }

    /**
     * The drag-scroll speed grows linearly with w (w = 0.5 gives 5) up to 0.8. Above that it jumps
     * to 1000 for each row in the list, so 4 rows give 4000.
     */
    private DragSortListView.DragScrollProfile scrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            if (w > 0.8f) return mSuppliesAdapter.getCount() / 0.001f;
            else return 10.0f * w;
        }
    };
}
