/*
 * End-to-end checks of guide creation. Each test drives the app's screens through AppTest's
 * helpers against the replacement server, then checks the server's stored records alongside
 * GuideDraft and CreateManager state. Most tests sign Ana in and load her seeded draft g14 through
 * loadPaperBowl, then go through title, steps, captions, cover, category, tags, supplies,
 * submission and drafts. Before each test the gallery list is emptied and MediaStoreProvider is
 * registered for the media authority. snackbar reads a snackbar's text and lets it close, so a
 * test can assert on several in turn.
 */
package talnenix.howto.diy.crafts.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talnenix.howto.diy.crafts.AppTest;
import talnenix.howto.diy.crafts.MediaStoreProvider;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.caption.CreateCaptionActivity;
import talnenix.howto.diy.crafts.create.completeprofile.CompleteProfileActivity;
import talnenix.howto.diy.crafts.create.cover.CreateCoverActivity;
import talnenix.howto.diy.crafts.create.drafts.DraftsActivity;
import talnenix.howto.diy.crafts.create.instructions.CTAInstructionsActivity;
import talnenix.howto.diy.crafts.create.instructions.CreateInstructionsActivity;
import talnenix.howto.diy.crafts.create.steps.CreateStepsActivity;
import talnenix.howto.diy.crafts.create.steps.picker.GCCameraActivity;
import talnenix.howto.diy.crafts.create.steps.picker.ImagePickerActivity;
import talnenix.howto.diy.crafts.create.submit.CreateSubmitActivity;
import talnenix.howto.diy.crafts.create.submit.CreateSubmitedActivity;
import talnenix.howto.diy.crafts.create.translation.CreateTranslationActivity;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.util.IntentManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTest extends AppTest {

    @Before
    public void mediaStore() {
        MediaStoreProvider.GALLERY.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * The text of the snackbar that the screen shows. It then closes, as when the user waits, so that
     * the next one shows at once: the support library holds a snackbar waiting in line only weakly,
     * and a garbage collection drops it.
     */
    private static String snackbar(Activity activity) {
        // A list holds the found view because the lambda cannot assign a local variable.
        List<View> found = new ArrayList<>();
        waitFor(() -> {
            View bar = activity.findViewById(android.support.design.R.id.snackbar_text);
            if (bar != null) found.add(bar);
            return bar != null;
        });
        String text = ((TextView) found.get(0)).getText().toString();
        // Moves the main looper's clock on five seconds so the snackbar's timeout runs; the wait
        // then holds until its view is gone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) == null);
        return text;
    }

    /**
     * Ana goes on with her seeded draft, loaded as the drafts screen loads one.
     */
    private void loadPaperBowl() {
        launchSignedIn();
        // Gson copies the server record's fields into the draft, so the draft starts as the server
        // holds it, steps and ids included.
        GuideDraft.loadInstance(new Gson().fromJson(guide("g14"), GuideDraft.class));
    }

    @Test
    public void createButtonGoesThroughCompleteProfileThenTheTitleCreatesTheDraft() {
        // Users index 2 is the one signed in below as u3; without a bio, the create button sends
        // that user to the profile screen first.
        server.data().getAsJsonArray("users").get(2).getAsJsonObject().remove("bio");
        // The tokens map turns a token into a user id, so the server accepts token-cleo as u3.
        server.data().getAsJsonObject("tokens").addProperty("token-cleo", "u3");
        talnenix.howto.diy.crafts.util.Preferences.getInstance().setAccessToken("token-cleo");
        talnenix.howto.diy.crafts.util.Preferences.getInstance().setUserId("u3");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Home is built straight away rather than through the splash screen, so the test waits
        // until the session user has loaded before clicking.
        waitFor(() -> talnenix.howto.diy.crafts.util.SessionCache.getCurrentUser() != null);

        home.findViewById(R.id.floating_button).performClick();
        CompleteProfileActivity profile = started(CompleteProfileActivity.class);
        // The link opens the instructions screen while the profile screen stays, so the save below
        // still acts on it.
        profile.findViewById(R.id.textview_complete_link).performClick();
        started(CreateInstructionsActivity.class);
        pickMenuItem(profile, R.id.action_save);
        // Saving with no bio keeps the screen and sets the error on the bio field.
        assertEquals(profile.getString(R.string.complete_profile_error_no_valid_bio),
                ((TextInputLayout) profile.findViewById(R.id.input_layout_bio)).getError());
        type(profile, profile.findViewById(R.id.edit_bio), "I sew.");
        pickMenuItem(profile, R.id.action_save);
        CreateTranslationActivity title = started(CreateTranslationActivity.class);
        // The saved bio is stored on the server's user record.
        assertEquals("I sew.", server.data().getAsJsonArray("users").get(2).getAsJsonObject().get("bio").getAsString());

        EditText titleField = (EditText) title.findViewById(R.id.edit_title);
        assertEquals(View.VISIBLE, titleField.getVisibility());
        // Three tries follow: an empty title and Scarf are each refused with their own snackbar,
        // and the longer title passes and opens the steps screen.
        pickMenuItem(title, R.id.action_next);
        assertEquals(title.getString(R.string.create_submit_error_title_empty), snackbar(title));
        type(title, titleField, "Scarf");
        pickMenuItem(title, R.id.action_next);
        assertEquals(title.getString(R.string.create_submit_error_title_short), snackbar(title));
        type(title, titleField, "Knitted winter hat");
        pickMenuItem(title, R.id.action_next);
        started(CreateStepsActivity.class);
        // The draft exists on the server under the id the app holds, with the title, language en
        // and the signed-in user.
        JsonObject draft = guide(GuideDraft.getInstance().getId());
        assertEquals("Knitted winter hat", draft.get("title").getAsString());
        assertEquals("en", draft.get("language").getAsString());
        assertEquals("u3", draft.get("userId").getAsString());
    }

    @Test
    public void completeProfileGoesUpWithNoFieldFocused() {
        launchSignedIn();
        CompleteProfileActivity profile = Robolectric.buildActivity(CompleteProfileActivity.class).setup().visible().get();
        // Unlike pickMenuItem, nothing sets a current focus here, so the up item is handled with
        // no field focused and must still finish the screen.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void importedAndCapturedPhotosBecomeStepsUploadedToS3() throws Exception {
        HomeActivity home = launchSignedIn();
        // Starts creation from Home; the title screen is expected next, with no profile step.
        IntentManager.createGuideIntent(home);
        CreateTranslationActivity title = started(CreateTranslationActivity.class);
        type(title, title.findViewById(R.id.edit_title), "Paper star garland");
        pickMenuItem(title, R.id.action_next);
        CreateStepsActivity steps = started(CreateStepsActivity.class);
        String draftId = GuideDraft.getInstance().getId();

        // The permissions are granted before the clicks, so that import and capture start their
        // activities, as the assertions below expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        steps.findViewById(R.id.button_import).performClick();
        // The intent is taken, not run; receiveResult then hands the four photos back under
        // TAG_IMAGE_URI, as if the picker had returned them.
        Intent picker = shadowOf(steps).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        List<Uri> photos = new ArrayList<>();
        for (int i = 1; i <= 4; i++) photos.add(Uri.fromFile(MediaStoreProvider.photo("import" + i + ".jpg")));
        shadowOf(steps).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("TAG_IMAGE_URI", photos.toArray(new Uri[0])));

        // The camera's photos come back while the imported steps are still being registered.
        steps.findViewById(R.id.button_capture).performClick();
        Intent camera = shadowOf(steps).getNextStartedActivityForResult().intent;
        assertEquals(GCCameraActivity.class.getName(), camera.getComponent().getClassName());
        Uri[] captured = {Uri.fromFile(MediaStoreProvider.photo("capture1.jpg")), Uri.fromFile(MediaStoreProvider.photo("capture2.jpg"))};
        shadowOf(steps).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("TAG_IMAGE_URI", captured));

        // Waits for the upload progress to reach 100; 4 imported plus 2 captured photos must give
        // 6 steps on the server.
        waitFor(() -> CreateManager.getInstance().getGuideProgress() == 100);
        assertEquals(6, guide(draftId).getAsJsonArray("stepList").size());
        for (int i = 0; i < 6; i++) {
            talnenix.howto.diy.crafts.datamodel.GuideStep step = GuideDraft.getInstance().getStepList().get(i);
            byte[] stored = server.object("images/guides/" + draftId + "/" + step.getId() + "/" + step.getFileId() + ".jpg");
            assertArrayEquals(Files.readAllBytes(new File(step.getStepImage().getPath()).toPath()), stored);
        }
        pickMenuItem(steps, R.id.action_next);
        // With no captions yet, Next is refused.
        assertEquals(steps.getString(R.string.create_thumbs_error_caption), snackbar(steps));
    }

    @Test
    public void stepImportedWhileADeleteWaitsGetsItsOwnId() throws Exception {
        loadPaperBowl();
        CreateStepsActivity steps = Robolectric.buildActivity(CreateStepsActivity.class).setup().visible().get();
        ListView rows = (ListView) steps.findViewById(R.id.listview);
        // Removing row 5 starts a delete that reaches the server only after the five-second wait
        // below, and the import runs meanwhile.
        rows.getAdapter().getView(5, null, rows).findViewById(R.id.image_remove).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        steps.findViewById(R.id.button_import).performClick();
        Uri[] photo = {Uri.fromFile(MediaStoreProvider.photo("late.jpg"))};
        shadowOf(steps).receiveResult(shadowOf(steps).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("TAG_IMAGE_URI", photo));
        // The imported step takes index 5, because the removed step is no longer in the local
        // list.
        talnenix.howto.diy.crafts.datamodel.GuideStep added = GuideDraft.getInstance().getStepList().get(5);
        waitFor(() -> added.getId() != null);
        com.google.gson.JsonArray stored = guide("g14").getAsJsonArray("stepList");
        // While the delete waits, the server still holds the old step, so the new step must be its
        // last entry, under an id of its own.
        assertEquals(stored.get(stored.size() - 1).getAsJsonObject().get("id").getAsString(), added.getId());

        // Five seconds later the delete reaches the server, which then keeps 6 steps with the new
        // one at index 5.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        waitFor(() -> guide("g14").getAsJsonArray("stepList").size() == 6);
        assertEquals(added.getId(), guide("g14").getAsJsonArray("stepList").get(5).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void uploadsGoOnAfterATransferFails() throws Exception {
        loadPaperBowl();
        // Sends the upload listener a failed-transfer event with 0 bytes, as if an earlier upload
        // had failed.
        CreateManager.getInstance().mProgressListener.progressChanged(
                new com.amazonaws.event.ProgressEvent(com.amazonaws.event.ProgressEvent.FAILED_EVENT_CODE, 0));
        talnenix.howto.diy.crafts.datamodel.GuideStep step = new talnenix.howto.diy.crafts.datamodel.GuideStep(
                Uri.fromFile(MediaStoreProvider.photo("after-failure.jpg")));
        // These ids fix the storage key checked below: images/guides/g14/g14-s7/f7.jpg.
        step.setId("g14-s7");
        step.setFileId("f7");
        CreateManager.getInstance().add(step);
        // The upload must still finish after the failure event.
        waitFor(step::isUploaded);
        assertNotNull(server.object("images/guides/g14/g14-s7/f7.jpg"));
    }

    @Test
    public void pickerReturnsTheChosenGalleryPhotosInOrder() throws Exception {
        for (int i = 1; i <= 3; i++) MediaStoreProvider.GALLERY.add(MediaStoreProvider.photo("gallery" + i + ".jpg"));
        ImagePickerActivity picker = firstFrame(ImagePickerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class));
        GridView gallery = (GridView) picker.findViewById(R.id.gallery_grid);
        assertEquals(3, gallery.getAdapter().getCount());
        android.widget.LinearLayout previews = (android.widget.LinearLayout) picker.findViewById(R.id.selected_photos_container);
        for (int position : new int[]{2, 0}) {
            gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, 0);
            // shown is the number of previews after each click, 1 then 2; a preview counts once
            // its progress bar is hidden.
            int shown = position == 2 ? 1 : 2;
            waitFor(() -> previews.getChildCount() == shown
                    && previews.getChildAt(shown - 1).findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        }

        pickMenuItem(picker, R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the picks in the order they were clicked, not in gallery order.
        android.os.Parcelable[] chosen = shadowOf(picker).getResultIntent().getParcelableArrayExtra("TAG_IMAGE_URI");
        // The gallery lists the newest first, so positions 2 and 0 are gallery1 and gallery3.
        assertEquals(2, chosen.length);
        assertEquals("gallery1.jpg", new File(((Uri) chosen[0]).getPath()).getName());
        assertEquals("gallery3.jpg", new File(((Uri) chosen[1]).getPath()).getName());
    }

    @Test
    public void pickerKeepsPhotosItCannotCopyOrShow() throws Exception {
        // A 1100 by 800 photo, larger than the ones photo writes, placed in the app's cache rather
        // than external storage.
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(big)) {
            android.graphics.Bitmap.createBitmap(1100, 800, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The media store still lists a photo whose file is gone.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
        // The gallery lists the last added first, so position 0 is big and position 1 is gone.
        MediaStoreProvider.GALLERY.addAll(Arrays.asList(gone, big));
        // External storage is full: no copy can be written there.
        File storage = android.os.Environment.getExternalStorageDirectory();
        // External storage's directory is swapped for a plain file, so nothing can be created
        // under it.
        storage.delete();
        assertTrue(storage.createNewFile());

        ImagePickerActivity picker = firstFrame(ImagePickerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class));
        GridView gallery = (GridView) picker.findViewById(R.id.gallery_grid);
        android.widget.LinearLayout previews = (android.widget.LinearLayout) picker.findViewById(R.id.selected_photos_container);
        for (int position = 0; position < 2; position++) {
            gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, 0);
            // Each pick, even the missing file, must still end with a preview whose progress bar
            // is hidden.
            int shown = position + 1;
            waitFor(() -> previews.getChildCount() == shown
                    && previews.getChildAt(shown - 1).findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        }
        pickMenuItem(picker, R.id.action_done);
        android.os.Parcelable[] chosen = shadowOf(picker).getResultIntent().getParcelableArrayExtra("TAG_IMAGE_URI");
        // Both picks come back in click order, under their own paths rather than as copies.
        assertEquals(Arrays.asList(big.getPath(), gone.getPath()), Arrays.asList(((Uri) chosen[0]).getPath(), ((Uri) chosen[1]).getPath()));
    }

    @Test
    public void captionAndCoverAreSavedToTheDraft() {
        loadPaperBowl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateStepsActivity.class);
        CreateStepsActivity steps = Robolectric.buildActivity(CreateStepsActivity.class, intent).setup().visible().get();
        pickMenuItem(steps, R.id.action_next);
        // g14's steps have no captions yet, so Next is refused.
        assertEquals(steps.getString(R.string.create_thumbs_error_caption), snackbar(steps));

        ListView rows = (ListView) steps.findViewById(R.id.listview);
        // Clicking row 5 opens the caption pager on that same step.
        rows.performItemClick(rows.getAdapter().getView(5, null, rows), 5, 0);
        CreateCaptionActivity captions = started(CreateCaptionActivity.class);
        ViewPager pager = (ViewPager) captions.findViewById(R.id.viewpager_caption);
        assertEquals(5, pager.getCurrentItem());
        View page = null;
        // The pager keeps several pages as fragments; the one whose step argument is 5 holds the
        // field to type in.
        for (android.support.v4.app.Fragment fragment : captions.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getArguments().getInt("step") == 5) page = fragment.getView();
        }
        type(captions, page.findViewById(R.id.edit_caption), "Let it dry.");
        pickMenuItem(captions, R.id.action_save);
        waitFor(captions::isFinishing);
        // The caption is saved as the content of step 5 on the server.
        assertEquals("Let it dry.", guide("g14").getAsJsonArray("stepList").get(5).getAsJsonObject().get("content").getAsString());

        pickMenuItem(steps, R.id.action_next);
        CreateCoverActivity cover = started(CreateCoverActivity.class);
        pickMenuItem(cover, R.id.action_next);
        // With no cover picked, Next is refused.
        assertEquals(cover.getString(R.string.create_submit_error_cover), snackbar(cover));
        GridView covers = (GridView) cover.findViewById(R.id.layout_covers);
        covers.getAdapter().getView(2, null, covers).performClick();
        // Cell 2 maps to step g14-s3, which is stored as the draft's cover.
        waitFor(() -> guide("g14").has("coverStepId") && guide("g14").get("coverStepId").getAsString().equals("g14-s3"));
        // Scrolled back, the grid binds the cover into another cell; the next pick clears that one.
        View coverCell = covers.getAdapter().getView(2, null, covers);
        covers.getAdapter().getView(0, null, covers).performClick();
        // The earlier cell's highlight is hidden once another cover is picked.
        assertEquals(View.INVISIBLE, coverCell.findViewById(R.id.image_filter).getVisibility());
        pickMenuItem(cover, R.id.action_next);
        started(CreateSubmitActivity.class);
    }

    @Test
    public void categoryTagsAndSuppliesAreSavedWithUndoThenSubmitted() throws Exception {
        loadPaperBowl();
        // Builds the steps screen and waits for upload progress 100 before the submit screen
        // opens.
        Robolectric.buildActivity(CreateStepsActivity.class).setup().visible();
        waitFor(() -> CreateManager.getInstance().getGuideProgress() == 100);
        CreateSubmitActivity submit = Robolectric.buildActivity(CreateSubmitActivity.class).setup().visible().get();
        pickMenuItem(submit, R.id.action_submit);
        // Submitting with no category is refused.
        assertEquals(submit.getString(R.string.create_submit_error_category), snackbar(submit));
        // The three tabs are found by fragment type and stored in category, tags, supplies order.
        View[] tabs = new View[3];
        for (android.support.v4.app.Fragment fragment : submit.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof talnenix.howto.diy.crafts.create.category.CreateCategoryFragment) tabs[0] = fragment.getView();
            if (fragment instanceof talnenix.howto.diy.crafts.create.tags.CreateTagsFragment) tabs[1] = fragment.getView();
            if (fragment instanceof talnenix.howto.diy.crafts.create.supplies.CreateSuppliesFragment) tabs[2] = fragment.getView();
        }

        ListView categories = (ListView) tabs[0].findViewById(R.id.create_tag_list);
        // The category list fills from the server's config with 4 entries; picking index 1 stores
        // one category on the guide.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4);
        categories.getAdapter().getView(1, null, categories).performClick();
        waitFor(() -> guide("g14").getAsJsonArray("category").size() == 1);

        View tagsPage = tabs[1];
        // The tags page reuses the supplies ids; Bowl and Paper are stored lowercased as bowl and
        // paper.
        type(submit, tagsPage.findViewById(R.id.edit_supplies), "Bowl");
        tagsPage.findViewById(R.id.button_send_supplies).performClick();
        type(submit, tagsPage.findViewById(R.id.edit_supplies), "Paper");
        tagsPage.findViewById(R.id.button_send_supplies).performClick();
        waitFor(() -> guide("g14").getAsJsonArray("tags").toString().equals("[\"bowl\",\"paper\"]"));
        ListView tagList = (ListView) tagsPage.findViewById(R.id.listview);
        // Text left typed in the field must not get into the tags when a tag is removed and then
        // restored with UNDO.
        type(submit, tagsPage.findViewById(R.id.edit_supplies), "half typed");
        tagList.getAdapter().getView(1, null, tagList).findViewById(R.id.image_remove).performClick();
        clickButton(submit.getWindow().getDecorView(), "UNDO");
        waitFor(() -> tagList.getAdapter().getCount() == 2);
        // Five seconds let the snackbar time out; the undone removal must leave the local and
        // server tags unchanged.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(Arrays.asList("bowl", "paper"), GuideDraft.getInstance().getTags());
        assertEquals("[\"bowl\",\"paper\"]", guide("g14").getAsJsonArray("tags").toString());

        View suppliesPage = tabs[2];
        // The first send fails: the entry stays in its fields, the user is told, and sends it again.
        com.google.gson.JsonElement noSupplies = guide("g14").remove("supplyList");
        type(submit, suppliesPage.findViewById(R.id.edit_amount_supplies), "3");
        android.widget.Spinner unit = (android.widget.Spinner) suppliesPage.findViewById(R.id.spinner_unit_supplies);
        // Unit index 1 is chosen so the check after the failure can see that the spinner kept its
        // selection.
        unit.setSelection(1);
        type(submit, suppliesPage.findViewById(R.id.edit_name_supplies), "Newspaper");
        suppliesPage.findViewById(R.id.button_send_supplies).performClick();
        assertEquals(submit.getString(R.string.error_no_connection), snackbar(submit));
        assertEquals("Newspaper", ((EditText) suppliesPage.findViewById(R.id.edit_name_supplies)).getText().toString());
        assertEquals("3", ((EditText) suppliesPage.findViewById(R.id.edit_amount_supplies)).getText().toString());
        assertEquals(1, unit.getSelectedItemPosition());
        guide("g14").add("supplyList", noSupplies);
        suppliesPage.findViewById(R.id.button_send_supplies).performClick();
        // With supplyList back on the record, the second send succeeds and the draft holds one
        // supply.
        waitFor(() -> GuideDraft.getInstance().getSupplyList().size() == 1);
        assertEquals("Newspaper", guide("g14").getAsJsonArray("supplyList").get(0).getAsJsonObject().get("text").getAsString());
        for (String name : new String[]{"Glue", "Paint"}) {
            type(submit, suppliesPage.findViewById(R.id.edit_name_supplies), name);
            suppliesPage.findViewById(R.id.button_send_supplies).performClick();
            // Each name is sent alone, with no amount; the wait is for the draft's list to grow by
            // one.
            int count = GuideDraft.getInstance().getSupplyList().size() + 1;
            waitFor(() -> GuideDraft.getInstance().getSupplyList().size() == count);
        }
        // Newspaper is deleted, then Paint is dragged above Glue before the snackbar closes.
        com.mobeta.android.dslv.DragSortListView supplyList = (com.mobeta.android.dslv.DragSortListView) suppliesPage.findViewById(R.id.listview);
        supplyList.getAdapter().getView(0, null, supplyList).findViewById(R.id.image_remove).performClick();
        // The drop listener is read by reflection so a drag can be applied without a touch
        // gesture; drop(1, 0) moves the second row to the top.
        java.lang.reflect.Field drop = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((com.mobeta.android.dslv.DragSortListView.DropListener) drop.get(supplyList)).drop(1, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Waits for a log entry under REMOVE SUPPLY before checking the server.
        waitFor(() -> !org.robolectric.shadows.ShadowLog.getLogsForTag("REMOVE SUPPLY").isEmpty());
        // Newspaper is gone, and Paint comes before Glue on the server.
        assertTrue(guide("g14").getAsJsonArray("supplyList").toString().matches(".*\"Paint\".*\"Glue\".*"));
        assertEquals(2, guide("g14").getAsJsonArray("supplyList").size());

        pickMenuItem(submit, R.id.action_submit);
        CreateSubmitedActivity submitted = started(CreateSubmitedActivity.class);
        // A submit sets the guide's state to 100 on the server.
        assertEquals(100, guide("g14").get("state").getAsInt());
        waitFor(() -> submitted.findViewById(R.id.textview_thanks).getVisibility() == View.VISIBLE);
        assertEquals(submitted.getString(R.string.create_submitted_review_publisher),
                ((TextView) submitted.findViewById(R.id.textview_review)).getText().toString());
        pickMenuItem(submitted, R.id.action_done);
        HomeActivity home = started(HomeActivity.class);
        // Done returns to Home with the rate extra set.
        assertTrue(home.getIntent().getBooleanExtra("rate", false));
    }

    @Test
    public void submittedScreenStopsWatchingTheUploadWhenLeft() {
        loadPaperBowl();
        // The guide count is read first, to show later that the progress below leaves it as it
        // was.
        Integer guides = talnenix.howto.diy.crafts.util.SessionCache.getCurrentUser().getStats().getNumberOfGuides();
        org.robolectric.android.controller.ActivityController<CreateSubmitedActivity> submitted =
                Robolectric.buildActivity(CreateSubmitedActivity.class).setup().visible();
        submitted.get().onBackPressed();
        // The screen is backed out of and destroyed before any upload finishes.
        submitted.pause().stop().destroy();
        // One increment per step drives the progress to its end, as if every upload finished after
        // the screen was gone.
        for (int i = 0; i < GuideDraft.getInstance().getStepList().size(); i++) CreateManager.getInstance().incrementProgress();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // An unchanged count shows that the destroyed screen acted on none of that progress.
        assertEquals(guides, talnenix.howto.diy.crafts.util.SessionCache.getCurrentUser().getStats().getNumberOfGuides());
    }

    @Test
    public void categoriesWithNoConfigAnywhereLeaveTheListEmpty() {
        signInAna();
        // Only the preferences and the draft are set; Home is never launched.
        GuideDraft.loadInstance(new Gson().fromJson(guide("g14"), GuideDraft.class));
        // With categories gone from the server config, the submit screen has none to show.
        server.data().getAsJsonObject("config").remove("categories");
        CreateSubmitActivity submit = Robolectric.buildActivity(CreateSubmitActivity.class).setup().visible().get();
        // A fixed second of wall clock, while the main looper keeps running, gives any request
        // time to answer.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        // No adapter means the category list was never filled.
        assertEquals(null, ((ListView) submit.findViewById(R.id.create_tag_list)).getAdapter());
    }

    @Test
    public void draftsOpenToGoOnEditingOrAreDeletedWithUndo() {
        launchSignedIn();
        // A screen that goes while its drafts are still on their way leaves no dialog showing.
        synchronized (server) {
            // Holding the server's monitor, as firstFrame does, lets the screen start and be
            // destroyed before its drafts request is answered.
            Robolectric.buildActivity(DraftsActivity.class).setup().pause().stop().destroy();
        }
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.list_drafts);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Ana has two drafts, and the rows are bound as the app binds them.
        assertEquals(Arrays.asList("Paper bowl", "Wood spoon"), rowTexts(list, R.id.textview_draft_title));

        tapRow(list, 1, 0);
        // Row 1 is in review, so tapping it only shows a snackbar.
        assertEquals(drafts.getString(R.string.draft_inreview), snackbar(drafts));
        tapRow(list, 0, 0);
        CreateTranslationActivity title = started(CreateTranslationActivity.class);
        assertEquals("Paper bowl", ((EditText) title.findViewById(R.id.edit_title)).getText().toString());
        // Row 0 opens the title screen with g14 loaded as the draft.
        assertEquals("g14", GuideDraft.getInstance().getId());

        tapRow(list, 0, R.id.image_remove);
        // The row leaves the list at once, and UNDO brings it back.
        assertEquals(1, list.getAdapter().getItemCount());
        clickButton(drafts.getWindow().getDecorView(), "UNDO");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapRow(list, 0, R.id.image_remove);
        // The second removal is left to time out, after which the server deletes g14 and keeps
        // g15.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        waitFor(() -> guide("g14") == null);
        assertNotNull(guide("g15"));
    }

    @Test
    public void makerProgramOpensFromHomesMenu() {
        // Home is built with no signed-in session; the menu must still open the maker program, and
        // its close button must finish it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pickMenuItem(home, R.id.action_maker_program);
        CTAInstructionsActivity program = started(CTAInstructionsActivity.class);
        program.findViewById(R.id.button_close).performClick();
        waitFor(program::isFinishing);
    }
}
