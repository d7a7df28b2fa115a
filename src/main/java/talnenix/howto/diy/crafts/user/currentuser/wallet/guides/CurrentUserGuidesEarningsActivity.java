/*
 * Fetches the current user's earnings per guide, appends a made-up total row and shows the result
 * in a list whose rows open the guide's detail screen. onCreate starts the request and then shows
 * a loading dialog. The success and failure callbacks both dismiss that dialog before they fill
 * the list or show a no-connection message. The total row is recognised only by its title, both
 * here in onItemClick and in GuidesEarningsListAdapter.
 */
package talnenix.howto.diy.crafts.user.currentuser.wallet.guides;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Earnings;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_current_user_balance_guides)
public class CurrentUserGuidesEarningsActivity extends TalnenixToolbarActivity implements AdapterView.OnItemClickListener {

    /**
     * Set only on success. It is the same list the adapter reads, total row included, so list
     * positions match adapter rows.
     */
    private List<Earnings> mPaymentList;

    private GuidesEarningsListAdapter mPaymentAdapter;

    /**
     * Assigned only after the request has been issued, which is why both callbacks check it for
     * null before dismissing.
     */
    private Dialog mLoadingDialog;

    @InjectView(R.id.list_payments)
    private ListView mPaymentListView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.user_profile_screen_earnings));
        sendAnalyticsScreen(getString(R.string.analytics_me_earnings_guides));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }


        if(SessionCache.getCurrentUser() != null) {
            RequestClient.getApiService().getUserEarnings(SessionCache.getCurrentUser().getId(), new Callback<List<Earnings>>() {
                @Override
                public void success(List<Earnings> payments, Response response) {

                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }

                    // Sums paid plus pending over all guides. For example, entries with paid 5 and
                    // pending 2.5, and with paid 0 and pending 1, give 8.5.
                    float balancesum = 0;
                    //add balance total
                    for (Earnings earnings : payments) {
                        balancesum += earnings.getEarnings().getPaid() + earnings.getEarnings().getPending();
                    }
                    Earnings balanceTotal = new Earnings();
                    balanceTotal.setTitle(getString(R.string.balance_total));
                    // The whole sum is stored as pending, and the adapter shows pending plus paid
                    // for every row, this one included.
                    balanceTotal.getEarnings().setPending(balancesum);
                    // Appends to the list from the response itself, so that list must accept
                    // additions. The total is always the last row.
                    payments.add(balanceTotal);

                    mPaymentList = payments;
                    findViewById(R.id.textview_payments_intro).setVisibility(View.VISIBLE);
                    mPaymentAdapter = new GuidesEarningsListAdapter(CurrentUserGuidesEarningsActivity.this, mPaymentList);
                    mPaymentListView.setAdapter(mPaymentAdapter);
                    mPaymentListView.setOnItemClickListener(CurrentUserGuidesEarningsActivity.this);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    showSnackbarMessage(getString(R.string.error_no_connection), mPaymentListView);
                }
            });
        }else{
            // With no current user, this returns to HomeActivity. CLEAR_TOP finishes any
            // activities above an existing HomeActivity in the task. No loading dialog is shown.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        // Reached only when a current user exists, because the other branch returns first.
        mLoadingDialog = CustomProgressDialog.show(this, "", "");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mPaymentList directly, which matches the rows because the adapter
        // holds the same list.
        Earnings earnings = mPaymentList.get(position);
        // The total row has no guide behind it, so it is skipped by its title. Any guide whose
        // title equals the same string is skipped too.
        if (!earnings.getTitle().equals(getString(R.string.balance_total))) {
            IntentManager.detailGuideIntent(this, earnings.getId());
        }
    }
}
