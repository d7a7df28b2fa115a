/*
 * Shows the signed-in user's pending earnings with a total row and, when allowed, a cashout action
 * that may first ask for a PayPal email. Loading runs as a chain: handleGetCashoutsRequest sets
 * mHasCashout, then calls handleGetEarningsRequest after either outcome. handleGetEarningsRequest
 * fills mFilteredList, builds the PendingListAdapter and sets the action's visibility. Choosing
 * the action either posts a cashout directly or opens showPayPalDialog, whose save runs
 * handleUpdatePaypal and then handlePostCashoutRequest. Outcomes appear through showErrorMessage,
 * and one mLoadingDialog field covers whichever request is running.
 */
package talnenix.howto.diy.crafts.user.currentuser.wallet.pending;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Cashout;
import talnenix.howto.diy.crafts.datamodel.Earnings;
import talnenix.howto.diy.crafts.datamodel.UserPaymentProvider;
import talnenix.howto.diy.crafts.datamodel.UserUpdateForm;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity to present current users wallet
 */
@ContentView(R.layout.activity_current_user_balance_pending)
public class CurrentUserPendingActivity extends TalnenixToolbarActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.list_payments)
    private ListView mPaymentListView;

    @InjectView(R.id.textview_error)
    private TextView mErrorText;

    private PendingListAdapter mPaymentAdapter;

    private Dialog mLoadingDialog;

    /**
     * Set in onCreateOptionsMenu; shown or hidden once earnings load, and hidden after a
     * successful cashout.
     */
    private MenuItem mCashoutButton;

    /**
     * The earnings rows in the order the adapter shows them, with the total row last; onItemClick
     * indexes into it by list position.
     */
    private List<Earnings> mFilteredList;

    /**
     * Becomes true when any existing cashout has state 60, which keeps the cashout action hidden.
     */
    private boolean mHasCashout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeToolbarWithTitle(getString(R.string.user_profile_screen_earnings));
        sendAnalyticsScreen(getString(R.string.analytics_me_earnings_wallet));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        // Cashouts load first, and earnings load after either outcome. This way mHasCashout is
        // settled before the cashout action's visibility is decided.
        handleGetCashoutsRequest();

        // Shown after the chain starts; the callbacks arrive later on the main thread, so the
        // field is set before they check it.
        mLoadingDialog = CustomProgressDialog.show(this, "", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cashout, menu);

        mCashoutButton = menu.findItem(R.id.action_cashout);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isDone;

        // Compared by identity with the item found in onCreateOptionsMenu; any other item goes to
        // the superclass.
        if (item == mCashoutButton) {
            isDone = true;

            sendAnalyticsEvent("Android_Profile_Earnings_Cashout");

            // With no payment providers, or no PayPal entry among them, the user is asked for an
            // email first; otherwise the cashout is requested at once.
            if (SessionCache.getCurrentUser().getPaymentProviders() == null || SessionCache.getCurrentUser().getPaymentProviders().getPaypal() == null) {
                showPayPalDialog();
            } else {
                handlePostCashoutRequest();
            }

        } else {
            isDone = super.onOptionsItemSelected(item);
        }

        return isDone;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Earnings earning = mFilteredList.get(position);

        // Taps on the total row, recognised by its title, are ignored; other rows pass the
        // earning's id to IntentManager.detailGuideIntent.
        if (!getString(R.string.balance_total).equals(earning.getTitle())) {
            IntentManager.detailGuideIntent(this, earning.getId());
        }
    }

    private void handleGetCashoutsRequest() {
        RequestClient.getApiService().getUserCashouts(SessionCache.getCurrentUser().getId(), new Callback<List<Cashout>>() {
            @Override
            public void success(List<Cashout> cashouts, Response response) {
                // A single state-60 cashout is enough to set the flag; nothing here resets it.
                for (Cashout cashout : cashouts) {
                    if (cashout.getState() == 60) {
                        mHasCashout = true;
                    }
                }

                handleGetEarningsRequest();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed cashout lookup still loads earnings, with mHasCashout left false.
                handleGetEarningsRequest();
            }
        });
    }

    private void handleGetEarningsRequest() {
        RequestClient.getApiService().getUserEarnings(SessionCache.getCurrentUser().getId(), new Callback<List<Earnings>>() {
            @Override
            public void success(List<Earnings> payments, Response response) {

                // The isFinishing check keeps the dialog from being dismissed while the activity
                // is closing.
                if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
                    mLoadingDialog.dismiss();
                }

                float totalAmount = 0;
                mFilteredList = new ArrayList<>();

                for (Earnings earning : payments) {
                    // Only earnings with a positive pending amount and a state other than 70 are
                    // kept and summed. Example: pending 30 and 80 in other states plus 50 in state
                    // 70 give two rows and a total of 110.
                    if (earning.getEarnings().getPending() > 0 && earning.getState() != 70) {
                        mFilteredList.add(earning);
                        totalAmount += earning.getEarnings().getPending();
                    }
                }

                if (totalAmount > 0) {
                    // The synthetic total row carries the label as its title and the sum as its
                    // pending amount.
                    Earnings earning = new Earnings();
                    earning.setTitle(getString(R.string.balance_total));
                    earning.getEarnings().setPending(totalAmount);
                    mFilteredList.add(earning);

                    // The action is visible only when no state-60 cashout exists and the total is
                    // at least 100. A total of 110 shows it, 99.99 hides it, and any total hides
                    // it once mHasCashout is true.
                    if (mHasCashout || totalAmount < 100) {
                        mCashoutButton.setVisible(false);
                    } else {
                        mCashoutButton.setVisible(true);
                    }

                    findViewById(R.id.textview_payments_intro).setVisibility(View.VISIBLE);

                    mPaymentAdapter = new PendingListAdapter(CurrentUserPendingActivity.this, mFilteredList);
                    mPaymentListView.setAdapter(mPaymentAdapter);
                    mPaymentListView.setOnItemClickListener(CurrentUserPendingActivity.this);

                } else {
                    TextView introText = (TextView) findViewById(R.id.textview_payments_intro);
                    introText.setText(getString(R.string.balance_wallet_zero));
                    introText.setVisibility(View.VISIBLE);

                    Button createButton = (Button) findViewById(R.id.button_create);
                    createButton.setVisibility(View.VISIBLE);

                    createButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentManager.createGuideIntent(CurrentUserPendingActivity.this);
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
                    mLoadingDialog.dismiss();
                }
                // On failure nothing is listed, and the no-connection text shows briefly in
                // mErrorText.
                showErrorMessage(getString(R.string.error_no_connection));
            }
        });
    }

    private void handlePostCashoutRequest() {

        // A dialog still showing from handleUpdatePaypal is reused rather than stacked; a
        // dismissed one is replaced by a new one.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog = CustomProgressDialog.show(this, "", "");
        }

        // The request body is a bare Object with no fields; only the user id identifies the
        // cashout.
        RequestClient.getApiService().requestCashout(SessionCache.getCurrentUser().getId(), new Object(), new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {

                sendAnalyticsEvent("Android_Profile_Earnings_Cashout_Completed");

                // Hiding the action after success keeps it from being chosen again on this screen.
                mCashoutButton.setVisible(false);

                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                // showErrorMessage also serves as the success notice and shows the done text for
                // 2.5 seconds.
                showErrorMessage(getString(R.string.cashout_done));

            }

            @Override
            public void failure(RetrofitError error) {

                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                showErrorMessage(getString(R.string.cashout_error));
            }
        });
    }

    /**
     * Builds an email prompt that neither back nor outside taps can dismiss. Save starts disabled
     * when the dialog shows, and validateEmail toggles it after every edit, so only text matching
     * Patterns.EMAIL_ADDRESS can be saved. Cancel closes the prompt without a request.
     */
    protected void showPayPalDialog() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View promptView = layoutInflaterAndroid.inflate(R.layout.dialog_paypal, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptView);

        final EditText editText = (EditText) promptView.findViewById(R.id.edit_email);
        final TextInputLayout emailInputLayout = (TextInputLayout) promptView.findViewById(R.id.input_layout_email);

        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(getString(R.string.cashout_paypal_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleUpdatePaypal(editText.getText().toString());
                    }
                })
                .setNegativeButton(getString(R.string.cashout_paypal_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        alert.setCanceledOnTouchOutside(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateEmail(alert, emailInputLayout, editText);
            }
        });
        // The button exists only once the dialog is shown, so it is disabled in the show listener
        // rather than on the builder.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        alert.show();
    }

    private void handleUpdatePaypal(String email) {

        // This dialog stays up through the cashout request that follows, which reuses it and
        // dismisses it in its callbacks.
        mLoadingDialog = CustomProgressDialog.show(this, "", "");

        UserUpdateForm userUpdateForm = new UserUpdateForm();
        UserPaymentProvider paymentProvider = new UserPaymentProvider();
        // Only the PayPal email is set on the update form sent for the current user's id.
        paymentProvider.getPaypal().setEmail(email);
        userUpdateForm.setPaymentProviders(paymentProvider);

        RequestClient.getApiService().updateUser(SessionCache.getCurrentUser().getId(), userUpdateForm, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // The cashout is requested only after the email update succeeds.
                handlePostCashoutRequest();
            }

            @Override
            public void failure(RetrofitError error) {

                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                showErrorMessage(getString(R.string.cashout_paypal_error));
            }
        });

    }

    /**
     * On a mismatch it sets the field error, focuses the field with the keyboard forced open and
     * disables save. On a match it clears and disables the error and enables save. Returns whether
     * the text matched.
     */
    private boolean validateEmail(AlertDialog alertDialog, TextInputLayout emailInputLayout, EditText emailEditView) {
        if (!Patterns.EMAIL_ADDRESS.matcher(emailEditView.getText().toString()).matches()) {
            emailInputLayout.setError(getString(R.string.sign_up_screen_error_no_valid_email));
            requestFocus(emailEditView);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            return false;
        } else {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            emailInputLayout.setError(null);
            emailInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows the message in mErrorText and hides it again 2500 ms later on the view's handler.
     */
    public void showErrorMessage(final String message) {
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);

        mErrorText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mErrorText.setVisibility(View.GONE);
            }
        }, 2500);
    }
}
