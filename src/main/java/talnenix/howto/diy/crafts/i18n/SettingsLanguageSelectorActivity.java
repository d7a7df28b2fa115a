/*
 * Shows the supported languages, minus the primary one, as a list whose rows change
 * LanguageHelper's secondary language in memory as they are tapped. The value held when the list
 * is built is kept in mPreviousLanguage. Save stores the new value in Preferences and restarts the
 * app from SplashActivity, but only when it differs from that value. Back, and any other menu
 * item, write mPreviousLanguage back into LanguageHelper, which discards unsaved taps.
 */
package talnenix.howto.diy.crafts.i18n;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Language;
import talnenix.howto.diy.crafts.home.SplashActivity;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;

/**
 * Settings screen that lets the user pick a secondary language.
 */
@ContentView(R.layout.activity_settings_language_selector)
public class SettingsLanguageSelectorActivity extends TalnenixToolbarActivity {

    /**
     * Secondary language at the time the list was built; save compares against it to detect a
     * change, and back restores it.
     */
    private String mPreviousLanguage;

    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.screen_title_settings_language));
        sendAnalyticsScreen(getString(R.string.analytics_settings_language));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        // Shown before the list is built; initializeView dismisses it once the adapter is
        // attached.
        mLoadingDialog = CustomProgressDialog.show(SettingsLanguageSelectorActivity.this, "", "");

        initializeView();
    }

    private void initializeView() {
        TextView loadingView = (TextView) findViewById(R.id.create_language_intro);
        loadingView.setVisibility(View.VISIBLE);

        // Copied so that removing the primary language below leaves LanguageHelper's shared static
        // list untouched.
        List<Language> languageListArray = new ArrayList<>(LanguageHelper.getInstance().getLanguageList());

        //Removing primary language
        for (int i = 0; i < languageListArray.size(); i++) {
            // Removes only the first match and then breaks, so the index loop never skips an
            // element. For example, with primary "en" the entry at index 0 goes and six languages
            // remain.
            if (LanguageHelper.getInstance().getCurrentLanguage().equals(languageListArray.get(i).getCode())) {
                languageListArray.remove(i);
                break;
            }
        }

        ListView languageListView = (ListView) findViewById(R.id.create_language_list);
        SettingsLanguageSelectorAdapter adapter = new SettingsLanguageSelectorAdapter(this, languageListArray);
        languageListView.setAdapter(adapter);
        languageListView.setVisibility(View.VISIBLE);

        //Remember the secondary language to restore it on back
        mPreviousLanguage = LanguageHelper.getInstance().getSecondaryLanguage();


        loadingView.setText(getString(R.string.settings_secondary_language_intro));

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();

    }

    /*
    Overriding Toolbar methods
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_save, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // An empty string left by deselecting a row still differs from a previous code, so it
            // is saved as well.
            if (LanguageHelper.getInstance().getSecondaryLanguage() != null && !mPreviousLanguage.equals(LanguageHelper.getInstance().getSecondaryLanguage())) {
                Preferences.getInstance().setSecondaryLanguage(LanguageHelper.getInstance().getSecondaryLanguage());

                //Start over from SplashActivity
                Intent i = new Intent(this, SplashActivity.class);
                // Clearing the task makes the whole app restart from the splash screen under the
                // new language; NO_HISTORY keeps the splash screen off the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
                finish();
                startActivity(i);
            }
            // Reached both after a restart and when nothing changed; in the latter case the screen
            // just closes.
            finish();
            overrideFinishActivityTransition();
        } else {
            // Any other item, including the toolbar home button, reverts the selection like back.
            handleBack();
        }

        return true;
    }

    private void handleBack() {
        // Undoes changes the adapter's row clicks made to the in-memory secondary language.
        LanguageHelper.getInstance().setSecondaryLanguage(mPreviousLanguage);
        finish();
        overrideFinishActivityTransition();
    }
}
