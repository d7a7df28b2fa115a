/*
 * First screen of creating a guide: the user chooses a language and enters a title, and Next saves
 * both to the server before opening CreateStepsActivity. The chosen language lives in the
 * GuideDraft singleton, written by CreateTranslationAdapter rows and read here when Next is
 * pressed. A draft without an id is created through createDraft, which fills in the server id. A
 * draft with an id is updated only when its title or language differs from what it held when the
 * screen opened. RoboGuice supplies the layout and the title field.
 */
package talnenix.howto.diy.crafts.create.translation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.CreateManager;
import talnenix.howto.diy.crafts.create.steps.CreateStepsActivity;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideUpdateForm;
import talnenix.howto.diy.crafts.i18n.LanguageHelper;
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

@ContentView(R.layout.activity_create_language)
public class CreateTranslationActivity extends TalnenixToolbarActivity {

    /**
     * Holds the draft's language as it was when the screen opened. It stays empty when the draft
     * had no language, so a chosen non-empty language then counts as a change.
     */
    private String mPreviousLanguage = "";
	private Dialog mLoadingDialog;

	@InjectView(R.id.edit_title)
	private EditText mTitleEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeToolbarWithTitle(getString(R.string.screen_title_create));
		sendAnalyticsScreen(getString(R.string.analytics_create));

	    //Hide old drop shadow
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
           findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

	    // Shown while the view is set up. It is dismissed at the end of initializeView, which runs
	    // synchronously.
	    mLoadingDialog = CustomProgressDialog.show(this, "", "");
	    // The draft is kept only when the intent passes EXTRA_GUIDE_DRAFT as true; otherwise a new
	    // guide starts from an empty draft.
	    CreateManager.getInstance().resetInstance();
	    if (!getIntent().getBooleanExtra(IntentManager.EXTRA_GUIDE_DRAFT, false)) {
	       GuideDraft.resetInstance();
	    }
        initializeView();
	}

    private void initializeView() {
        TextView introText = (TextView) findViewById(R.id.create_language_intro);
        ListView languagesListView = (ListView) findViewById(R.id.create_language_list);

        // A draft without a language defaults to the current app language. Otherwise that language
        // is remembered for the change check in onOptionsItemSelected.
        if (GuideDraft.getInstance().getLanguage().equals("")) {
            GuideDraft.getInstance().setLanguage(LanguageHelper.getInstance().getCurrentLanguage());
        }else {
            mPreviousLanguage = GuideDraft.getInstance().getLanguage();
        }
        
        if (!GuideDraft.getInstance().getTitle().equals("")) {
        	mTitleEdit.setText(GuideDraft.getInstance().getTitle());
		}
        //Setup adapter
        CreateTranslationAdapter languagesAdapter = new CreateTranslationAdapter(this, LanguageHelper.getInstance().getLanguageList());
        languagesListView.setAdapter(languagesAdapter);
        // The intro, title label, title field and list are made visible only after they are filled
        // in.
        introText.setVisibility(View.VISIBLE);
        findViewById(R.id.textview_title).setVisibility(View.VISIBLE);
        mTitleEdit.setVisibility(View.VISIBLE);
        languagesListView.setVisibility(View.VISIBLE);
        //Close progress dialog
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
           mLoadingDialog.dismiss();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_next, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_next) {
			hideKeyboard();
			/**
			 * Validate title and save it.
			 * After communicating with the backend (it may return an error)
			 * create steps activity is started.
			 */
			String title = mTitleEdit.getText().toString();
			if(isValidTitle(title)){
				// Newlines are replaced after validation, so the length check counts them. The
				// length does not change, because one character replaces another.
				title = title.replace('\n', ' ');
				// A null or empty id means the server has no draft yet.
				if (GuideDraft.getInstance().getId() == null || GuideDraft.getInstance().getId().equals("")) {
					//Create a new draft indicating this as the first field
					createDraft(title);
				} else {
                    //If something is different than previously saved do a request
					if (GuideDraft.getInstance().getTitle().equals(title) &&
						GuideDraft.getInstance().getLanguage().equals(mPreviousLanguage)) {
						startActivity(new Intent(CreateTranslationActivity.this,CreateStepsActivity.class));
					}else {
						//Update an existing draft with more information
						updateDraft(title);
					}
				}
			}
			// The Next action is consumed even when validation fails. In that case the snackbar
			// from isValidTitle is the only feedback.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both fields go in one request. The steps screen opens only on success; on failure the dialog
	 * closes, a message shows and the user stays here.
	 */
	private void updateDraft(String title) {
	    mLoadingDialog = CustomProgressDialog.show(this, "", "");
	    // Both operations replace values, one at "/title" and one at "/language".
	    GuideUpdateForm op1 = new GuideUpdateForm("replace", "/title", title);
	    GuideUpdateForm op2 = new GuideUpdateForm("replace", "/language", GuideDraft.getInstance().getLanguage());
		List<GuideUpdateForm> array = new ArrayList<GuideUpdateForm>();
		array.add(op1);
		array.add(op2);
		RequestClient.getApiService().updateDraft(GuideDraft.getInstance().getId(), array, new Callback<Response>() {

			@Override
			public void success(Response json, Response response) {
				//Close progress dialog
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
					}
				startActivity(new Intent(CreateTranslationActivity.this,CreateStepsActivity.class));
			}

			@Override
			public void failure(RetrofitError error) {
				//Close progress dialog
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				showSnackbarMessage(getString(R.string.error_no_connection), findViewById(R.id.layout_root));
			}

		});
	}

	/**
	 * Shows no loading dialog. On success it copies the server's id, language and title into
	 * GuideDraft, so a later Next takes the update path instead of creating another draft.
	 */
	private void createDraft(String title) {
		Guide guide = new Guide();
		guide.setTitle(title);
		guide.setLanguage(GuideDraft.getInstance().getLanguage());
		RequestClient.getApiService().createDraft(guide, new Callback<Guide>() {

			@Override
			public void success(Guide guide, Response response) {
				GuideDraft.getInstance().setId(guide.getId());
				GuideDraft.getInstance().setLanguage(guide.getLanguage());
				GuideDraft.getInstance().setTitle(guide.getTitle());
				try {
					// Raises the cached user's draft count by one, for example from 3 to 4. A
					// missing cached user or stats object ends in the caught NullPointerException
					// and does not stop navigation.
					SessionCache.getCurrentUser().getStats().setNumberOfDrafts(SessionCache.getCurrentUser().getStats().getNumberOfDrafts() + 1);
				}catch(NullPointerException ex) {
					ex.printStackTrace();
				}
				startActivity(new Intent(CreateTranslationActivity.this,CreateStepsActivity.class));
			}

			@Override
			public void failure(RetrofitError error) {
				// The draft id stays unset, so the next press of Next tries creation again.
				showSnackbarMessage(getString(R.string.error_no_connection), findViewById(R.id.layout_root));
			}

		});
	}

	/**
	 * Validates a title by length and shows a message when it is not valid.
	 */
	private boolean isValidTitle(String title){
		// Accepts lengths 6 to 50 inclusive and shows only the first rule that fails. For example,
		// "Paper" with 5 characters is too short and "Paper cup" with 9 passes.
		if (title.equals("")) {
			showSnackbarMessage(getString(R.string.create_submit_error_title_empty), findViewById(R.id.layout_root));
		}else if (title.length() < 6) {
			showSnackbarMessage(getString(R.string.create_submit_error_title_short), findViewById(R.id.layout_root));
		}else if (title.length() > 50) {
			showSnackbarMessage(getString(R.string.create_submit_error_title_long), findViewById(R.id.layout_root));
		}else {
			return true;
		}
		
		return false;
	}
}
