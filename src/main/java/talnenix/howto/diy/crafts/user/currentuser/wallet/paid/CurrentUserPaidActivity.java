/*
 * Loads the signed-in user's cashouts and lists those in state 60 or 80, closed by a total row, or
 * shows an empty-state prompt. onCreate starts the request and then shows a loading dialog. The
 * Retrofit callback runs later on the main thread, dismisses that dialog and passes the list to
 * updatePayments. updatePayments either builds a PaidListAdapter or falls back to handleEmptyView.
 * Without a signed-in user the screen routes to HomeActivity and sends no request.
 */
package talnenix.howto.diy.crafts.user.currentuser.wallet.paid;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Cashout;
import talnenix.howto.diy.crafts.home.HomeActivity;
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
 * Activity to present current users paid cashouts
 */
@ContentView(R.layout.activity_current_user_balance_paid)
public class CurrentUserPaidActivity extends TalnenixToolbarActivity {

    /**
     * Injected by RoboGuice from the content view; it is also the anchor view for the snackbar
     * shown on failure.
     */
    @InjectView(R.id.list_payments)
    private ListView mPaymentListView;

    private PaidListAdapter mPaymentAdapter;

    /**
     * Created only on the signed-in path, so each callback checks it for null and for showing
     * before dismissing it.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeToolbarWithTitle(getString(R.string.user_profile_screen_earnings));
        sendAnalyticsScreen(getString(R.string.analytics_me_earnings_payments));

        // From Lollipop on, the drop shadow view is hidden; on older versions it stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        // With no signed-in user the screen sends the user to HomeActivity, clearing activities
        // above it, and shows no loading dialog.
        if (SessionCache.getCurrentUser() != null) {
            // The call returns at once and its callback runs later, so the dialog assigned below
            // is already set when success or failure checks it.
            RequestClient.getApiService().getUserCashouts(SessionCache.getCurrentUser().getId(), new Callback<List<Cashout>>() {
                @Override
                public void success(List<Cashout> cashouts, Response response) {

                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }

                    // A null or empty reply skips the adapter and shows the empty state directly.
                    if (cashouts == null || cashouts.isEmpty()) {
                        handleEmptyView();

                    } else {
                        updatePayments(cashouts);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // On failure the list is left as it was and only a no-connection snackbar
                    // appears.
                    showSnackbarMessage(getString(R.string.error_no_connection), mPaymentListView);
                }
            });
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // No request is sent, so no loading dialog either.
            return;
        }

        // Reached only when a request was sent, because the signed-out branch returns first.
        mLoadingDialog = CustomProgressDialog.show(this, "", "");

    }

    /**
     * Keeps cashouts in state 60 or 80 and sums their amounts; other states are dropped. Example:
     * amounts 20 (state 60), 15 (state 80) and 40 (state 10) give two rows plus a total row of 35.
     * A total of zero or less, e.g. when no cashout matches, shows the empty state instead.
     */
    public void updatePayments(List<Cashout> payments) {
        float totalAmount = 0;
        List<Cashout> filteredList = new ArrayList<>();

        for (Cashout cashout : payments) {
            if (cashout.getState() == 60 || cashout.getState() == 80) {
                filteredList.add(cashout);
                totalAmount += cashout.getAmount();
            }
        }
        if (totalAmount > 0) {
            findViewById(R.id.textview_payments_intro).setVisibility(View.VISIBLE);

            // The total row is a synthetic Cashout whose updatedAt holds the total label;
            // PaidListAdapter compares against that label to skip date formatting.
            Cashout cashout = new Cashout();
            cashout.setUpdatedAt(getString(R.string.balance_total));
            cashout.setAmount(totalAmount);
            filteredList.add(cashout);

            mPaymentAdapter = new PaidListAdapter(this, filteredList);
            mPaymentListView.setAdapter(mPaymentAdapter);
        } else {
            handleEmptyView();
        }

    }

    /**
     * Replaces the intro text with the zero-payments message and reveals the create button, whose
     * click calls IntentManager.createGuideIntent.
     */
    private void handleEmptyView() {
        TextView introText = (TextView) findViewById(R.id.textview_payments_intro);
        introText.setText(getString(R.string.balance_payments_zero));
        introText.setVisibility(View.VISIBLE);

        Button createButton = (Button) findViewById(R.id.button_create);
        createButton.setVisibility(View.VISIBLE);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.createGuideIntent(CurrentUserPaidActivity.this);
            }
        });
    }
}
