/*
 * Robolectric tests that drive the search, maker profile, follow and follower-list screens against
 * the test server's JSON, checking the text, counts and button states each screen shows. Most
 * tests start HomeActivity, reach the next screen by a click, a menu item or an IntentManager
 * call, fetch it with started, and hold each check behind a waitFor condition on adapter counts or
 * visibility. One test edits server.data() mid-run, and the follow test also reads SessionCache
 * and SocialLayerHelper.userFollows, state it shares with the app code under test.
 */
package talnenix.howto.diy.crafts.user;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import talnenix.howto.diy.crafts.AppTest;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.search.SearchActivity;
import talnenix.howto.diy.crafts.signup.SignUpActivity;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserProfileActivity;
import talnenix.howto.diy.crafts.user.list.UserListActivity;
import talnenix.howto.diy.crafts.user.profile.UserProfileActivity;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.SocialLayerHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MakersTest extends AppTest {

    /**
     * Returns the profile only once layout_profile is visible, so callers can read its fields at
     * once; it is meant for other users' ids, since the signed-in user's own id leads to
     * CurrentUserProfileActivity instead.
     */
    private UserProfileActivity profileOf(HomeActivity from, String userId) {
        IntentManager.profileIntent(from, SessionCache.getCurrentUser(), userId);
        UserProfileActivity profile = started(UserProfileActivity.class);
        waitFor(() -> profile.findViewById(R.id.layout_profile).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void searchFindsGuidesByTitleAndUsersByNameInTheirTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pickMenuItem(home, R.id.action_search);
        SearchActivity search = started(SearchActivity.class);
        EditText query = (EditText) search.findViewById(R.id.edittext_search);

        // Upper-case "PAPER" must still find "Paper lantern" and "Paper fan", so the guide search
        // is expected to ignore case.
        query.setText("PAPER");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView guides = pageList(search, R.id.search_viewpager, 0, R.id.grid_guides);
        waitFor(() -> guides.getAdapter() != null && guides.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Paper lantern", "Paper fan"), rowTexts(guides, R.id.textview_guide_title));

        // No search action is sent for this query: selecting the users tab with "builder" in the
        // box must run the user search, which finds "Ben Builder".
        query.setText("builder");
        ((ViewPager) search.findViewById(R.id.search_viewpager)).setCurrentItem(1);
        RecyclerView users = pageList(search, R.id.search_viewpager, 1, R.id.list_users);
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Ben Builder"), rowTexts(users, R.id.text_user_profile_name));

        query.setText("nobody");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The empty view is taken as the second child of the pager's parent; the id check fails at
        // once if that layout order changes, rather than waiting on the wrong view.
        View pagerParent = (View) search.findViewById(R.id.search_viewpager).getParent();
        View empty = ((android.view.ViewGroup) pagerParent).getChildAt(1);
        assertEquals(R.id.layout_empty_collection, empty.getId());
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchFillsItsTabsAfterTheScreenIsRecreated() {
        org.robolectric.android.controller.ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class).setup().visible();
        // Recreating the activity before any search checks that the new instance still wires up
        // its pager's lists, so the query still fills the guides grid.
        SearchActivity search = controller.recreate().get();
        EditText query = (EditText) search.findViewById(R.id.edittext_search);
        query.setText("PAPER");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView guides = (RecyclerView) search.findViewById(R.id.grid_guides);
        waitFor(() -> guides.getAdapter() != null && guides.getAdapter().getItemCount() == 2);
    }

    @Test
    public void makerProfileShowsDetailsAndItsGuideAndLikeTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UserProfileActivity ben = profileOf(home, "u2");
        assertEquals("ben", text(ben, R.id.textview_profile_username));
        assertEquals("Leeds", text(ben, R.id.textview_profile_location));
        assertEquals("1", text(ben, R.id.textview_followers));
        assertEquals("2", text(ben, R.id.textview_following));

        // Both tabs use the grid_guides id, so pageList tells them apart by page index: 0 for
        // Ben's guides, 1 for the guides he liked.
        RecyclerView guides = pageList(ben, R.id.viewpager, 0, R.id.grid_guides);
        RecyclerView likes = pageList(ben, R.id.viewpager, 1, R.id.grid_guides);
        waitFor(() -> guides.getAdapter() != null && likes.getAdapter() != null
                && guides.getAdapter().getItemCount() == 5 && likes.getAdapter().getItemCount() == 1);
        // Only the first two of Ben's five titles are checked; the accented one also shows that
        // non-ASCII text comes through.
        assertEquals(Arrays.asList("Lámpara de papel", "Coat rack"), rowTexts(guides, R.id.textview_guide_title).subList(0, 2));
        assertEquals(Collections.singletonList("Paper fan"), rowTexts(likes, R.id.textview_guide_title));
    }

    @Test
    public void signedInUserOpeningTheirOwnIdGetsTheirOwnProfile() {
        HomeActivity home = launchSignedIn();
        // u1 is the signed-in user's id, so the same profile intent must open
        // CurrentUserProfileActivity, not UserProfileActivity.
        IntentManager.profileIntent(home, SessionCache.getCurrentUser(), "u1");
        started(CurrentUserProfileActivity.class);
    }

    @Test
    public void followSignedOutOpensSignUp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UserProfileActivity cleo = profileOf(home, "u3");
        // No launchSignedIn here, so tapping follow must lead to sign-up instead of following.
        cleo.findViewById(R.id.floating_button_follow).performClick();
        started(SignUpActivity.class);
    }

    @Test
    public void followAndUnfollowChangeServerCountsAndButtons() {
        HomeActivity home = launchSignedIn();
        UserProfileActivity cleo = profileOf(home, "u3");
        assertEquals(View.VISIBLE, cleo.findViewById(R.id.floating_button_follow).getVisibility());

        cleo.findViewById(R.id.floating_button_follow).performClick();
        // Checked right after the click with no wait, so the screen must update before the server
        // answers: Cleo goes from 1 to 2 followers.
        assertEquals("2", text(cleo, R.id.textview_followers));
        assertEquals(View.VISIBLE, cleo.findViewById(R.id.floating_button_following).getVisibility());
        waitFor(() -> SocialLayerHelper.userFollows.contains("u3"));
        // users[0] in the server data is the signed-in user; its following array, read as text,
        // must now name u3.
        assertTrue(server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("following").toString().contains("u3"));
        // The session's own following count reaches 2, so the signed-in user starts out following
        // one user.
        assertEquals(2, SessionCache.getCurrentUser().getStats().getNumberOfFollowings().intValue());

        cleo.findViewById(R.id.floating_button_following).performClick();
        assertEquals("1", text(cleo, R.id.textview_followers));
        assertEquals(View.VISIBLE, cleo.findViewById(R.id.floating_button_follow).getVisibility());
        waitFor(() -> !server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("following").toString().contains("u3"));
    }

    @Test
    public void followersAndFollowingListsOpenFromTheProfileRows() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UserProfileActivity ben = profileOf(home, "u2");
        ben.findViewById(R.id.layout_following).performClick();
        UserListActivity lists = started(UserListActivity.class);
        assertEquals("Ben Builder", lists.getTitle().toString());
        // Tapping the following row opens the lists on page 1; page 0 holds Ben's one follower and
        // page 1 the two he follows, matching the 1 and 2 on his profile.
        assertEquals(1, ((ViewPager) lists.findViewById(R.id.viewpager)).getCurrentItem());

        RecyclerView followers = pageList(lists, R.id.viewpager, 0, R.id.list_users);
        RecyclerView following = pageList(lists, R.id.viewpager, 1, R.id.list_users);
        waitFor(() -> followers.getAdapter() != null && following.getAdapter() != null
                && followers.getAdapter().getItemCount() == 1 && following.getAdapter().getItemCount() == 2);
        assertEquals(Collections.singletonList("Ana Maker"), rowTexts(followers, R.id.text_user_profile_name));
        assertEquals(Arrays.asList("Ana Maker", "Cleo Crafts"), rowTexts(following, R.id.text_user_profile_name));
    }

    @Test
    public void followersPageOnAfterAFailedPage() {
        // Ben starts with one follower; adding 25 makes 26, so the first page stops at 25 and only
        // a second page can bring the last one.
        com.google.gson.JsonArray users = server.data().getAsJsonArray("users");
        for (int i = 0; i < 25; i++) {
            // Copying users[2] gives each fan its other fields while leaving users[2] itself
            // unchanged when id and following are overwritten.
            com.google.gson.JsonObject fan = users.get(2).getAsJsonObject().deepCopy();
            fan.addProperty("id", "fan" + i);
            fan.add("following", new com.google.gson.JsonParser().parse("[\"u2\"]"));
            users.add(fan);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        IntentManager.userListIntent(home, "Ben Builder", "u2", "followers");
        UserListActivity lists = started(UserListActivity.class);
        RecyclerView followers = pageList(lists, R.id.viewpager, 0, R.id.list_users);
        waitFor(() -> followers.getAdapter() != null && followers.getAdapter().getItemCount() == 25);

        // With "users" gone the next page request fails; scrolling far past the end asks for that
        // page, and the spinner turning GONE shows the failed load has ended.
        server.data().remove("users");
        followers.scrollBy(0, 100000);
        View spinner = ((View) followers.getParent()).findViewById(R.id.progress_bar);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        server.data().add("users", users);
        // Once the users are back, scrolling up a little and to the end again must retry the same
        // page and add the 26th follower.
        followers.scrollBy(0, -100);
        followers.scrollBy(0, 100000);
        waitFor(() -> followers.getAdapter().getItemCount() == 26);
    }
}
