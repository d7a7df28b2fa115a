/*
 * Robolectric tests of the signed-in user's wallet screens: pending earnings with a PayPal
 * cash-out, paid cash-outs and per-guide earnings, checked against the "earnings", "cashouts" and
 * "users" arrays in server.data(). balance() signs in and opens the balance screen from the
 * profile's earnings row, and most tests then tap one of its rows; rows() turns a screen's payment
 * list into "name amount" strings, the total row included. Several tests change the server data
 * first or between two openings of a screen, so the later load sees the change.
 */
package talnenix.howto.diy.crafts.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talnenix.howto.diy.crafts.AppTest;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.guide.detail.DetailGuideActivity;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserProfileActivity;
import talnenix.howto.diy.crafts.user.currentuser.wallet.CurrentUserBalanceActivity;
import talnenix.howto.diy.crafts.user.currentuser.wallet.guides.CurrentUserGuidesEarningsActivity;
import talnenix.howto.diy.crafts.user.currentuser.wallet.paid.CurrentUserPaidActivity;
import talnenix.howto.diy.crafts.user.currentuser.wallet.pending.CurrentUserPendingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppTest {

    /**
     * Each row of the list as "name amount", bound as the app binds it.
     */
    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_payments);
        // Reading starts only once an adapter is set, which each caller relies on for its first
        // read of a freshly opened screen.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The loop covers every adapter item, so the last string is the list's own total row, such
        // as "Total $105.50" on the pending screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text_payment_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.text_payment_amount)).getText());
        }
        return rows;
    }

    private static boolean cashOutShown(Activity pending) {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) pending.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_cashout).isVisible();
    }

    /**
     * Its return value is not needed; it only has to run first so the profile built next belongs
     * to the signed-in user.
     */
    private CurrentUserBalanceActivity balance() {
        launchSignedIn();
        CurrentUserProfileActivity profile = org.robolectric.Robolectric.buildActivity(CurrentUserProfileActivity.class).setup().get();
        profile.findViewById(R.id.layout_earnings).performClick();
        return started(CurrentUserBalanceActivity.class);
    }

    @Test
    public void pendingListsTheEarningsAndCashesOutAfterAskingForPayPal() {
        balance().findViewById(R.id.layout_pending).performClick();
        CurrentUserPendingActivity pending = started(CurrentUserPendingActivity.class);
        assertEquals(Arrays.asList("Paper fan $60.50", "Paper lantern $45.00", "Total $105.50"), rows(pending));
        // The total is 60.50 + 45.00 = 105.50, above the 99.99 that the next test shows is too
        // little for the cash-out action.
        waitFor(() -> cashOutShown(pending));

        pickMenuItem(pending, R.id.action_cashout);
        AlertDialog paypal = (AlertDialog) ShadowDialog.getLatestDialog();
        Button save = paypal.getButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !save.isEnabled());
        EditText email = (EditText) paypal.findViewById(R.id.edit_email);
        email.setText("ana@paypal");
        assertFalse(save.isEnabled());
        email.setText("ana@paypal.example");
        assertTrue(save.isEnabled());
        save.performClick();

        // The server starts with one cash-out, so a count of 2 means the new one was stored; it
        // carries the whole pending total, 105.5, and the email is saved on users[0] under
        // paymentProviders.paypal.
        waitFor(() -> server.data().getAsJsonArray("cashouts").size() == 2);
        JsonObject ana = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("ana@paypal.example", ana.getAsJsonObject("paymentProviders").getAsJsonObject("paypal").get("email").getAsString());
        JsonObject cashout = server.data().getAsJsonArray("cashouts").get(1).getAsJsonObject();
        assertEquals(60, cashout.get("state").getAsInt());
        assertEquals(105.5, cashout.get("amount").getAsDouble(), 0.001);
        waitFor(() -> !cashOutShown(pending));
    }

    @Test
    public void cashOutIsNotOfferedBelowOneHundredOrWhileOneIsInProgress() {
        // lantern is the live object inside the server data, so changing it here and again below
        // alters what each later load of the pending screen returns.
        JsonObject lantern = server.data().getAsJsonArray("earnings").get(1).getAsJsonObject();
        // 60.50 + 39.49 = 99.99, one cent under 100, so no cash-out is offered.
        lantern.getAsJsonObject("earnings").addProperty("pending", 39.49);
        CurrentUserBalanceActivity balance = balance();
        balance.findViewById(R.id.layout_pending).performClick();
        CurrentUserPendingActivity pending = started(CurrentUserPendingActivity.class);
        assertEquals("Total $99.99", rows(pending).get(2));
        assertFalse(cashOutShown(pending));

        // Back at 45 the total is 105.50 again, but a cash-out for u1 with the state value the new
        // cash-out got in the previous test must still keep the action hidden.
        lantern.getAsJsonObject("earnings").addProperty("pending", 45);
        JsonObject inProgress = new JsonObject();
        inProgress.addProperty("userId", "u1");
        inProgress.addProperty("amount", 50);
        inProgress.addProperty("state", 60);
        inProgress.addProperty("updatedAt", "2026-12-01T10:00:00.000Z");
        server.data().getAsJsonArray("cashouts").add(inProgress);
        balance.findViewById(R.id.layout_pending).performClick();
        CurrentUserPendingActivity again = started(CurrentUserPendingActivity.class);
        assertEquals("Total $105.50", rows(again).get(2));
        assertFalse(cashOutShown(again));
    }

    @Test
    public void paidListsCashOutsWithDatesAndTotalOrTheZeroText() {
        balance().findViewById(R.id.layout_paid).performClick();
        CurrentUserPaidActivity paid = started(CurrentUserPaidActivity.class);
        // The single server cash-out gives one row with its date in month-day-year order and
        // $20.00, then a total of the same amount.
        assertEquals(Arrays.asList("10-30-2026 $20.00", "Total $20.00"), rows(paid));
        assertEquals(paid.getString(R.string.balance_payments_intro), ((TextView) paid.findViewById(R.id.textview_payments_intro)).getText().toString());

        // With the only cash-out removed, a freshly built paid screen must show the create button
        // and the zero text in place of the intro.
        server.data().getAsJsonArray("cashouts").remove(0);
        CurrentUserPaidActivity none = org.robolectric.Robolectric.buildActivity(CurrentUserPaidActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.button_create).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.balance_payments_zero), ((TextView) none.findViewById(R.id.textview_payments_intro)).getText().toString());
    }

    @Test
    public void guideEarningsShowEachGuideWithItsBreakdownAndOpenIt() {
        balance().findViewById(R.id.layout_guides).performClick();
        CurrentUserGuidesEarningsActivity guides = started(CurrentUserGuidesEarningsActivity.class);
        // These are whole earnings, not pending sums: Paper fan's 80.50 is 60.00 upfront + 15.50
        // social + 5.00 campaign, and 80.50 + 45.00 = 125.50.
        assertEquals(Arrays.asList("Paper fan $80.50", "Paper lantern $45.00", "Total $125.50"), rows(guides));

        ListView list = (ListView) guides.findViewById(R.id.list_payments);
        View fan = list.getAdapter().getView(0, null, list);
        assertEquals("$60.00", ((TextView) fan.findViewById(R.id.text_upfront_amount)).getText().toString());
        assertEquals("$15.50", ((TextView) fan.findViewById(R.id.text_social_amount)).getText().toString());
        assertEquals("$5.00", ((TextView) fan.findViewById(R.id.text_campaign_amount)).getText().toString());

        // Expanded, then reused for the next guide as the list scrolls: that row shows collapsed.
        fan.findViewById(R.id.layout_right).performClick();
        assertEquals(View.GONE, list.getAdapter().getView(1, fan, list).findViewById(R.id.layout_bottom).getVisibility());

        // Clicking position 0 opens the detail screen for the fan's guide, whose id is g1.
        list.performItemClick(fan, 0, 0);
        assertEquals("g1", started(DetailGuideActivity.class).getIntent().getStringExtra("guideId"));
    }

    @Test
    public void walletListsThatCannotLoadLetGoOfTheirLoadingDialog() {
        launchSignedIn();
        // With earnings and cashouts gone each load fails, and each screen must still close its
        // loading dialog; the latest dialog is checked right after each screen is set up.
        server.data().remove("earnings");
        server.data().remove("cashouts");
        for (Class<? extends Activity> screen : Arrays.asList(CurrentUserPendingActivity.class,
                CurrentUserPaidActivity.class, CurrentUserGuidesEarningsActivity.class)) {
            org.robolectric.Robolectric.buildActivity(screen).setup();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
