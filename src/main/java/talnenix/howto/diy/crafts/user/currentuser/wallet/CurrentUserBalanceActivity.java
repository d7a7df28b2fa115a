/*
 * Shows the current user's earnings menu and sends each tap to one of three earnings screens,
 * logging an analytics event first. onCreate sets the toolbar title and the screen analytics, and
 * onClick picks the destination from the tapped view's id.
 */
package talnenix.howto.diy.crafts.user.currentuser.wallet;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.util.IntentManager;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_current_user_balance)
public class CurrentUserBalanceActivity extends TalnenixToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.user_profile_screen_earnings));
        sendAnalyticsScreen(getString(R.string.analytics_me_earnings));
        // On API 21 (Lollipop) and above, the separate drop-shadow view is hidden.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }
    }

    public void onClick(View v){

            switch(v.getId()){
                case R.id.layout_paid:
                    sendAnalyticsEvent("Android_Profile_Earnings_Payments");
                    IntentManager.handlePaidEarningsIntent(this);
                    break;
                case R.id.layout_guides:
                    sendAnalyticsEvent("Android_Profile_Earnings_Guides");
                    IntentManager.handleGuidesEarningsIntent(this);
                    break;
                // Any id other than the paid and guides rows opens the pending earnings screen, so
                // every view using this handler goes somewhere.
                default:
                    sendAnalyticsEvent("Android_Profile_Earnings_Wallet");
                    IntentManager.handlePendingEarningsIntent(this);
                    break;
            }

    }
}
