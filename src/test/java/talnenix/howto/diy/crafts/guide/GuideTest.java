/*
 * Tests the guide screens against the local test server, whose data is a JSON tree read and
 * changed through server.data(): guide detail, share, like from the detail menu and from a card,
 * comments with undoable delete, and a user's guide and like lists with paging. Most tests first
 * change the server data, then open an activity, then poll with waitFor until the asynchronous
 * loads land, and only then assert on views and on the server data. Guides are reached by id
 * through guide(...) and users by their position in "users".
 */
package talnenix.howto.diy.crafts.guide;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import talnenix.howto.diy.crafts.AppTest;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.guide.comment.GuideCommentsActivity;
import talnenix.howto.diy.crafts.guide.detail.DetailGuideActivity;
import talnenix.howto.diy.crafts.guide.list.GuideListActivity;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.home.HomeAdapter;
import talnenix.howto.diy.crafts.signup.SignUpActivity;
import talnenix.howto.diy.crafts.user.profile.UserProfileActivity;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.view.ExpandableHeightGridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends AppTest {

    /**
     * Opens the featured page of the home pager and waits for its three guides. It then taps row
     * 0, the Paper fan card, and returns the detail activity that the tap started.
     */
    private DetailGuideActivity openPaperFan(HomeActivity home) {
        RecyclerView featured = pageList(home, R.id.viewpager, HomeAdapter.FEATURED, R.id.grid_guides);
        waitFor(() -> featured.getAdapter().getItemCount() == 3);
        tapRow(featured, 0, 0);
        return started(DetailGuideActivity.class);
    }

    /**
     * Builds the detail screen straight from an intent carrying "guideId", without passing through
     * home. setup() runs it through create, start and resume.
     */
    private static DetailGuideActivity openDetail(String guideId) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailGuideActivity.class).putExtra("guideId", guideId);
        return Robolectric.buildActivity(DetailGuideActivity.class, open).setup().get();
    }

    /**
     * Returns the first user object in the server data, which the comment test's posted userId
     * shows is u1. Because Gson hands back the element itself, each call sees the server's current
     * likes.
     */
    private JsonObject ana() {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void detailShowsStepsSuppliesAuthorAndRelatedGuides() {
        // The splash screen runs first, and started(...) then takes the home activity that it
        // launched.
        Robolectric.buildActivity(talnenix.howto.diy.crafts.home.SplashActivity.class).setup();
        DetailGuideActivity detail = openPaperFan(started(HomeActivity.class));

        assertEquals("Paper fan", text(detail, R.id.textview_guide_title));
        assertEquals("by Ana Maker", text(detail, R.id.textview_guide_username));
        // Supplies are joined with a newline, and quantity and unit come before the name, as in "2
        // sheets Cardboard".
        assertEquals("Glue\n2 sheets Cardboard", text(detail, R.id.textview_supplies_detail));
        assertEquals("Step 1 of the paper fan.", text(detail, R.id.textview_instructions_detail));

        ExpandableHeightGridView related = (ExpandableHeightGridView) detail.findViewById(R.id.grid_related);
        // The related grid gets its adapter only once the related guides have loaded, so that
        // adapter is the sign that loading is done.
        waitFor(() -> related.getAdapter() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_related).getVisibility());
        // The related grid holds a full page of ten guides, and the pager holds one page per step
        // image, here two.
        assertEquals(10, related.getAdapter().getCount());
        ViewPager steps = (ViewPager) detail.findViewById(R.id.viewpager_guide_images);
        assertEquals(2, steps.getAdapter().getCount());

        // Tapping the author picture starts the profile screen with the guide's userId u1.
        detail.findViewById(R.id.image_guide_user_profile).performClick();
        UserProfileActivity author = started(UserProfileActivity.class);
        assertEquals("u1", author.getIntent().getStringExtra(IntentManager.EXTRA_USER_ID));
    }

    @Test
    public void aOneStepGuideFinishesLoadingAndShowsRelatedGuides() {
        DetailGuideActivity detail = openDetail("g13");
        ExpandableHeightGridView related = (ExpandableHeightGridView) detail.findViewById(R.id.grid_related);
        waitFor(() -> related.getAdapter() != null);

        assertEquals("Lámpara de papel", text(detail, R.id.textview_guide_title));
        // The top progress bar is gone, so loading completes even when the guide has a single
        // step.
        assertEquals(View.GONE, detail.findViewById(R.id.progress_top_bar).getVisibility());
        // The action bar title stays empty; the guide title appears only in its text view.
        assertEquals("", detail.getTitle().toString());
    }

    @Test
    public void tapsOnAGuideStillLoadingOrWithoutAnAuthorDoNothing() {
        // Points g2 at "gone", a user id that no entry in "users" carries, so the guide has no
        // author to open.
        guide("g2").addProperty("userId", "gone");
        DetailGuideActivity detail;
        // Opening the screen and clicking both menu items happen in a block synchronized on
        // server, so these taps are made while the guide is still loading.
        synchronized (server) {
            detail = openDetail("g2");
            shadowOf(detail).clickMenuItem(R.id.action_like);
            shadowOf(detail).clickMenuItem(R.id.action_comment);
        }
        waitFor(() -> ((ExpandableHeightGridView) detail.findViewById(R.id.grid_related)).getAdapter() != null);
        detail.findViewById(R.id.image_guide_user_profile).performClick();
        // Neither the early menu taps nor the tap on the missing author started any activity.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aGuideWithAnEmptyTitleIsListedAndOpened() {
        guide("g4").addProperty("title", "");
        // With ten other guides published, the page of ten related guides holds them all, whatever
        // the offset the app draws.
        guide("g2").addProperty("state", 0);
        guide("g6").addProperty("state", 0);
        ExpandableHeightGridView related = (ExpandableHeightGridView) openDetail("g13").findViewById(R.id.grid_related);
        waitFor(() -> related.getAdapter() != null);
        // Both guides are published again once the related guides have loaded, so that the home
        // list opened next sees them.
        guide("g2").addProperty("state", 100);
        guide("g6").addProperty("state", 100);
        java.util.List<String> relatedTitles = new java.util.ArrayList<>();
        // Each related item is built through the adapter's getView with no recycled view, so its
        // title can be read without laying out the grid.
        for (int i = 0; i < related.getAdapter().getCount(); i++) {
            relatedTitles.add(((TextView) related.getAdapter().getView(i, null, related).findViewById(R.id.textview_guide_title)).getText().toString());
        }
        assertTrue(relatedTitles.contains(""));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView recent = pageList(home, R.id.viewpager, HomeAdapter.RECENT, R.id.grid_guides);
        // The recent page fills with ten guides, and the one with the empty title is among them.
        waitFor(() -> recent.getAdapter().getItemCount() == 10);
        assertTrue(rowTexts(recent, R.id.textview_guide_title).contains(""));

        DetailGuideActivity detail = openDetail("g4");
        waitFor(() -> ((ExpandableHeightGridView) detail.findViewById(R.id.grid_related)).getAdapter() != null);
        assertEquals("", text(detail, R.id.textview_guide_title));
    }

    @Test
    public void shareSendsTheTitleAndAddressThroughTheChooser() {
        DetailGuideActivity detail = openDetail("g2");
        // Waits for the title text rather than the grid, because the share action needs the loaded
        // guide.
        waitFor(() -> text(detail, R.id.textview_guide_title).equals("Oak shelf"));

        pickMenuItem(detail, R.id.action_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a space, and the guide's address on the local test server.
        assertEquals("Oak shelf http://127.0.0.1:18089/oak-shelf", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likeSignedOutOpensSignUp() {
        DetailGuideActivity detail = openDetail("g2");
        waitFor(() -> text(detail, R.id.textview_guide_title).equals("Oak shelf"));

        pickMenuItem(detail, R.id.action_like);
        started(SignUpActivity.class);
        // The second guide's like count is still 3, so a signed-out like sends nothing to the
        // server.
        assertEquals(3, server.data().getAsJsonArray("guides").get(1).getAsJsonObject().getAsJsonObject("stats").get("numberOfLikes").getAsInt());
    }

    @Test
    public void likeAndUnlikeFromACardUpdateServerIconAndCount() {
        HomeActivity home = launchSignedIn();
        RecyclerView trending = pageList(home, R.id.viewpager, HomeAdapter.TRENDING, R.id.grid_guides);
        waitFor(() -> trending.getAdapter().getItemCount() == 10);
        // Finds where Cutting board sits among the trending rows.
        int cuttingBoard = rowTexts(trending, R.id.textview_guide_title).indexOf("Cutting board");

        // Creates and binds a card of view type 0 at that position by hand, so that its views can
        // be clicked without the list laying them out.
        RecyclerView.ViewHolder card = trending.getAdapter().createViewHolder(trending, 0);
        trending.getAdapter().bindViewHolder(card, cuttingBoard);
        ImageView likeIcon = (ImageView) card.itemView.findViewById(R.id.image_guide_likes);
        TextView likes = (TextView) card.itemView.findViewById(R.id.textview_guide_likes);

        likeIcon.performClick();
        // The count goes from 4 to 5 and the icon changes at once, before the server confirms,
        // which is waited for below.
        assertEquals("5", likes.getText().toString());
        assertEquals(R.drawable.collection_liked, shadowOf(likeIcon.getDrawable()).getCreatedFromResId());
        waitFor(() -> ana().getAsJsonArray("guideLikes").toString().contains("g8"));
        // On the server, the eighth guide (g8) now also counts 5 likes.
        assertEquals(5, server.data().getAsJsonArray("guides").get(7).getAsJsonObject().getAsJsonObject("stats").get("numberOfLikes").getAsInt());

        // A second tap unlikes: the count goes back to 4, the outline icon returns, and g8 leaves
        // the user's likes.
        likeIcon.performClick();
        assertEquals("4", likes.getText().toString());
        assertEquals(R.drawable.collection_like, shadowOf(likeIcon.getDrawable()).getCreatedFromResId());
        waitFor(() -> !ana().getAsJsonArray("guideLikes").toString().contains("g8"));
    }

    /**
     * Picks the comment menu item and waits until the comment list has loaded at least one row.
     */
    private GuideCommentsActivity openComments(DetailGuideActivity detail) {
        pickMenuItem(detail, R.id.action_comment);
        GuideCommentsActivity comments = started(GuideCommentsActivity.class);
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.list_guide_comment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return comments;
    }

    @Test
    public void commentsAreReadPostedAndDeletedWithUndo() {
        HomeActivity home = launchSignedIn();
        GuideCommentsActivity comments = openComments(openPaperFan(home));
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.list_guide_comment);
        assertEquals(Collections.singletonList("Lovely fan!"), rowTexts(list, R.id.text_comment));
        assertEquals(Collections.singletonList("Ben Builder"), rowTexts(list, R.id.text_user_profile_name));

        comments.findViewById(R.id.floating_button).performClick();
        // Sending with the input still empty adds nothing, so the list stays at one row.
        comments.findViewById(R.id.image_send_comment).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) comments.findViewById(R.id.edit_comment)).setText("Made one today");
        comments.findViewById(R.id.image_send_comment).performClick();
        // The new comment reaches the server carrying the signed-in user u1 and the guide g1.
        waitFor(() -> server.data().getAsJsonArray("comments").size() == 2);
        JsonObject posted = server.data().getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("u1", posted.get("userId").getAsString());
        assertEquals("g1", posted.get("guideId").getAsString());
        assertEquals(Arrays.asList("Lovely fan!", "Made one today"), rowTexts(list, R.id.text_comment));

        // Removing row 1 drops it from the list at once; tapping UNDO in the window brings it
        // back.
        tapRow(list, 1, R.id.image_remove);
        assertEquals(1, list.getAdapter().getItemCount());
        clickButton(comments.getWindow().getDecorView(), "UNDO");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Letting five seconds pass on the main looper shows the undone delete never reached the
        // server, which still holds two comments.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, server.data().getAsJsonArray("comments").size());

        tapRow(list, 1, R.id.image_remove);
        // Without undo, the delete reaches the server once the same five seconds pass, leaving one
        // comment.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> server.data().getAsJsonArray("comments").size() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        // The server takes no comment of only spaces, and says so; the list lets go of it.
        ((EditText) comments.findViewById(R.id.edit_comment)).setText("   ");
        comments.findViewById(R.id.image_send_comment).performClick();
        // The blank comment is first shown as a second row, then taken out again after the
        // no-connection toast, back to one row.
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> comments.getString(R.string.error_no_connection).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aUsersGuidesAndLikesListsWithTheirEmptyTexts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Asks for u1's own guides, using home as the context, and takes the list screen that the
        // call starts.
        IntentManager.guideListIntent(home, "u1", "guides");
        GuideListActivity guides = started(GuideListActivity.class);
        RecyclerView grid = (RecyclerView) guides.findViewById(R.id.grid_guides);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Card box", "Origami crane", "Paper lantern", "Paper fan"), rowTexts(grid, R.id.textview_guide_title));

        IntentManager.guideListIntent(home, "u1", "likes");
        GuideListActivity likes = started(GuideListActivity.class);
        // The likes list is titled "Likes" and shows the two guides u1 likes.
        assertEquals("Likes", likes.getTitle().toString());
        RecyclerView likesGrid = (RecyclerView) likes.findViewById(R.id.grid_guides);
        waitFor(() -> likesGrid.getAdapter() != null && likesGrid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Birdhouse", "Oak shelf"), rowTexts(likesGrid, R.id.textview_guide_title));

        // u3 likes nothing, so the empty layout appears with its no-likes text and the grid is
        // hidden.
        IntentManager.guideListIntent(home, "u3", "likes");
        GuideListActivity none = started(GuideListActivity.class);
        waitFor(() -> none.findViewById(R.id.layout_empty_collection).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.no_guides_user_like), text(none, R.id.textview_no_results));
        assertFalse(none.findViewById(R.id.grid_guides).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aUsersGuideListPagesOnAfterAFailedPageAndWaitsForNothingWithoutAUser() {
        // Adds ten deep copies of g1 with ids copy0 to copy9. Together with u1's four guides this
        // makes 14, more than the first page of ten.
        com.google.gson.JsonArray all = server.data().getAsJsonArray("guides");
        for (int i = 0; i < 10; i++) {
            JsonObject copy = guide("g1").deepCopy();
            copy.addProperty("id", "copy" + i);
            all.add(copy);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        IntentManager.guideListIntent(home, "u1", "guides");
        GuideListActivity guides = started(GuideListActivity.class);
        RecyclerView grid = (RecyclerView) guides.findViewById(R.id.grid_guides);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);

        // With "guides" removed, scrolling to the end asks for the next page; the request fails
        // and a dialog is shown.
        server.data().remove("guides");
        grid.scrollBy(0, 10000);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        // The same array is put back, and scrolling up and then down again asks for the page once
        // more, so the grid reaches 4 + 10 = 14.
        server.data().add("guides", all);
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 10000);
        waitFor(() -> grid.getAdapter().getItemCount() == 14);

        // With a null user id the list starts without a user, and the latest dialog, the cancelled
        // one, is not showing, so no new dialog is left open.
        IntentManager.guideListIntent(home, null, "guides");
        started(GuideListActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
