/*
 * Tests the screens reached from the home menu. These are the more screen with its web pages and
 * feedback form, the FAQ page, the language setting with its app restart, and the rate dialog. The
 * dialog is triggered by an intent extra or by the navigation count. Each test starts from home or
 * from a directly built activity, then follows the started activities and intents.
 */
package talnenix.howto.diy.crafts.more;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import talnenix.howto.diy.crafts.AppTest;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.guide.detail.DetailGuideActivity;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.home.HomeAdapter;
import talnenix.howto.diy.crafts.home.SplashActivity;
import talnenix.howto.diy.crafts.i18n.SettingsLanguageSelectorActivity;
import talnenix.howto.diy.crafts.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTest extends AppTest {

    /**
     * Runs the splash first so that the session holds discovery and config, then returns the home
     * activity that the splash opens.
     */
    private HomeActivity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return started(HomeActivity.class);
    }

    @Test
    public void moreOpensTermsAndPrivacyPagesAndSendsFeedback() {
        HomeActivity home = launch();
        pickMenuItem(home, R.id.action_more);
        MoreActivity more = started(MoreActivity.class);

        more.findViewById(R.id.button_terms).performClick();
        WebActivity terms = started(WebActivity.class);
        // The page address is the fake server's host and port followed by a web path.
        assertEquals("http://127.0.0.1:18089/web/terms", terms.getIntent().getStringExtra("url"));
        assertEquals(more.getString(R.string.screen_title_more_terms), terms.getTitle().toString());
        more.findViewById(R.id.button_policy).performClick();
        assertEquals("http://127.0.0.1:18089/web/privacy", started(WebActivity.class).getIntent().getStringExtra("url"));

        more.findViewById(R.id.button_feedback).performClick();
        // The feedback form loads into a container that becomes visible; the wait must finish
        // before the fragment is looked up by its tag.
        waitFor(() -> more.findViewById(R.id.layout_fragment_container).getVisibility() == View.VISIBLE);
        View form = more.getSupportFragmentManager().findFragmentByTag("appboyFragment").getView();
        findEditText(form).setText("More paper guides, please");
        clickButton(form, "Send");
        java.util.ArrayList<View> sent = new java.util.ArrayList<>();
        // Each poll searches the whole window for the sent message by its text; only whether the
        // list is empty matters.
        waitFor(() -> {
            more.getWindow().getDecorView().findViewsWithText(sent, more.getString(R.string.more_screen_feedback_sent), View.FIND_VIEWS_WITH_TEXT);
            return !sent.isEmpty();
        });
        // After sending, the button layout is visible again.
        assertEquals(View.VISIBLE, more.findViewById(R.id.layout_buttons).getVisibility());
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * EditText in child order, or null if none is found.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void faqOpensFromHomesMenu() {
        HomeActivity home = launch();
        pickMenuItem(home, R.id.action_faq);
        WebActivity faq = started(WebActivity.class);
        assertEquals("http://127.0.0.1:18089/web/faq", faq.getIntent().getStringExtra("url"));
        assertEquals(home.getString(R.string.screen_title_more_faq), faq.getTitle().toString());
    }

    @Test
    public void secondaryLanguageIsSavedAndTheAppRestartsInANewTask() {
        HomeActivity home = launch();
        pickMenuItem(home, R.id.action_language);
        SettingsLanguageSelectorActivity settings = started(SettingsLanguageSelectorActivity.class);
        ListView languages = (ListView) settings.findViewById(R.id.create_language_list);
        // Two languages are offered; clicking the first row and saving stores "es" as the
        // secondary language.
        assertEquals(2, languages.getAdapter().getCount());
        languages.getAdapter().getView(0, null, languages).performClick();
        pickMenuItem(settings, R.id.action_save);

        assertEquals("es", Preferences.getInstance().getSecondaryLanguage());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Masking the flags with both bits and comparing checks that both are set, whatever other
        // flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(settings.isFinishing());

        // The restart intent is replayed into a new splash, and the first recent title then comes
        // back in Spanish.
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        HomeActivity restarted = started(HomeActivity.class);
        ViewPager pager = (ViewPager) restarted.findViewById(R.id.viewpager);
        RecyclerView recent = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(HomeAdapter.RECENT).getView().findViewById(R.id.grid_guides);
        waitFor(() -> recent.getAdapter().getItemCount() == 10);
        assertEquals("Lámpara de papel", rowTexts(recent, R.id.textview_guide_title).get(0));
    }

    /**
     * Waits until the latest dialog contains the rateLater view, which tells the rate dialog apart
     * from other dialogs, then returns it.
     */
    private static Dialog rateDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rateLater) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateDialogOpensTheStoreRemindsLaterOrStopsAsking() {
        Intent rate = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("rate", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, rate).setup().get();
        rateDialog().findViewById(R.id.rateLater).performClick();
        // Resetting the shadow's dialog record means any dialog seen afterwards must come from the
        // next launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class, rate).setup();
        // Idling the main looper runs pending posts, so a dialog that would be shown late appears
        // before the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing the rating preferences file, named by the package plus a suffix, drops the
        // remind-later state so the dialog shows again.
        home.getSharedPreferences(home.getPackageName() + ".appirater", 0).edit().clear().commit();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, rate).setup().get();
        rateDialog().findViewById(R.id.rate).performClick();
        Intent store = shadowOf(again).getNextStartedActivity();
        // The rate button opens the store's details page for this package id.
        assertEquals("market://details?id=talnenix.howto.diy.crafts", store.getDataString());
    }

    @Test
    public void rateDialogComesAfterEnoughNavigationUntilDeclined() {
        // After 11 increments of the navigation count, opening a guide's detail screen is enough
        // to bring up the dialog.
        for (int i = 0; i < 11; i++) Preferences.getInstance().incrementNavigationCount();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailGuideActivity.class).putExtra("guideId", "g2");
        Robolectric.buildActivity(DetailGuideActivity.class, open).setup().visible();
        rateDialog().findViewById(R.id.cancel).performClick();
        // Cancel sets "dontshow" to true in that same preferences file.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("talnenix.howto.diy.crafts.appirater", 0).getBoolean("dontshow", false));
    }
}
