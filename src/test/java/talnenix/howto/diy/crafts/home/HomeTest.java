/*
 * Robolectric tests of the launch flow and the home screen, run against the fake server that the
 * base test class holds. Each test builds activities, waits for data that loads asynchronously,
 * and then reads rows from the pager's lists or values from SessionCache. Some tests edit the
 * server's JSON data before or during a run, such as removing "config" or "guides", changing a
 * guide, or marking activity entries seen. This drives the failure, retry and badge paths. Each
 * removed element is put back so that later requests succeed.
 */
package talnenix.howto.diy.crafts.home;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import talnenix.howto.diy.crafts.AppTest;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.guide.list.categories.GuideCategoryListActivity;
import talnenix.howto.diy.crafts.util.SessionCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void launchAsksDiscoveryThenConfigAndOpensHome() {
        // The splash runs first so that discovery and config are fetched into SessionCache before
        // the assertions read them.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        HomeActivity home = started(HomeActivity.class);

        assertTrue(splash.isFinishing());
        // The API address is the discovery's service url joined with its base path, which the fake
        // server's data sets to its local port plus "/api".
        assertEquals("http://127.0.0.1:18089/api", SessionCache.getDiscovery().getServices().getApi().getUrl()
                + SessionCache.getDiscovery().getServices().getApi().getBasePath());
        // The server's config data holds four categories.
        assertEquals(4, SessionCache.getConfig().getCategories().size());
        // When home opens, its activity title must equal the featured tab's title string.
        assertEquals(home.getString(R.string.home_tab_title_featured), home.getTitle().toString());
    }

    @Test
    public void failedConfigShowsTheErrorDialogWhoseRetryAsksAgain() {
        // Removing "config" from the server data makes the config request fail; the removed
        // element is kept so it can be restored.
        com.google.gson.JsonElement config = server.data().remove("config");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The error dialog appears asynchronously, so the test waits until it is showing before
        // pressing any button in it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Config is restored before Retry so that the repeated request succeeds.
        server.data().add("config", config);
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Retry");

        // Reaching HomeActivity is the whole check: it shows that Retry requested config again.
        started(HomeActivity.class);
    }

    @Test
    public void tabsShowFeaturedRecentWithPagingAndTrendingByLikes() {
        // visible() attaches the window, so the pager's fragments build their views and lists.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView featured = pageList(home, R.id.viewpager, HomeAdapter.FEATURED, R.id.grid_guides);
        RecyclerView recent = pageList(home, R.id.viewpager, HomeAdapter.RECENT, R.id.grid_guides);
        RecyclerView trending = pageList(home, R.id.viewpager, HomeAdapter.TRENDING, R.id.grid_guides);
        // The three lists load independently, so the wait covers every one of them before any rows
        // are read.
        waitFor(() -> featured.getAdapter().getItemCount() > 0 && recent.getAdapter().getItemCount() > 0
                && trending.getAdapter().getItemCount() > 0);

        assertEquals(Arrays.asList("Paper fan", "Birdhouse", "Pillow cover"), rowTexts(featured, R.id.textview_guide_title));
        assertEquals("Felt puppet", rowTexts(recent, R.id.textview_guide_title).get(0));
        // The first page holds 10 rows; the later check expects 12, so the second page adds 2.
        assertEquals(10, recent.getAdapter().getItemCount());
        List<String> likes = rowTexts(trending, R.id.textview_guide_likes);
        // Trending rows are ordered by likes, highest first: 25, 18, 15.
        assertEquals(Arrays.asList("25", "18", "15"), likes.subList(0, 3));
        assertEquals("Paper lantern", rowTexts(trending, R.id.textview_guide_title).get(0));

        // The second page fails at first; the next scroll asks for it again.
        com.google.gson.JsonElement guides = server.data().remove("guides");
        // Scrolling far down reaches the end of the first 10 rows and asks for the next page,
        // which fails because "guides" is gone.
        recent.scrollBy(0, 10000);
        // The progress bar belongs to the recent page's fragment view; it goes GONE once the
        // failed request ends.
        android.view.View spinner = ((FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter())
                .getItem(HomeAdapter.RECENT).getView().findViewById(R.id.progress_bar);
        waitFor(() -> spinner.getVisibility() == android.view.View.GONE);
        server.data().add("guides", guides);
        // A small scroll up followed by a long scroll down makes a fresh move to the end, so the
        // list asks for the page again.
        recent.scrollBy(0, -100);
        recent.scrollBy(0, 10000);
        // 10 rows from the first page plus 2 from the second gives 12.
        waitFor(() -> recent.getAdapter().getItemCount() == 12);
        // Index 11 is the last row, the first guide of the second page.
        assertEquals("Paper fan", rowTexts(recent, R.id.textview_guide_title).get(11));
    }

    @Test
    public void aListedGuideWithACoverIdButNoStepsIsShown() {
        // Guide g12 keeps a cover step id but has no step list at all; it must still be listed.
        guide("g12").remove("stepList");
        guide("g12").addProperty("coverStepId", "g12-s1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView recent = pageList(home, R.id.viewpager, HomeAdapter.RECENT, R.id.grid_guides);
        // The full first page of 10 rows must load despite the edited guide.
        waitFor(() -> recent.getAdapter().getItemCount() == 10);
        assertEquals("Felt puppet", rowTexts(recent, R.id.textview_guide_title).get(0));
    }

    @Test
    public void categoryTapOpensItsRecentAndTrendingLists() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity home = started(HomeActivity.class);
        RecyclerView categories = pageList(home, R.id.viewpager, HomeAdapter.CATEGORIES, R.id.grid_collections);
        // containsAll is used rather than equality, so the order of the category rows is not fixed
        // here.
        List<String> names = rowTexts(categories, R.id.textview_item);
        assertTrue(names.containsAll(Arrays.asList("Paper", "Wood", "Textile", "Kids")));

        tapRow(categories, names.indexOf("Wood"), 0);
        GuideCategoryListActivity wood = started(GuideCategoryListActivity.class);
        assertEquals("Wood", wood.getTitle().toString());
        ViewPager pager = (ViewPager) wood.findViewById(R.id.viewpager);
        RecyclerView woodRecent = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.grid_guides);
        RecyclerView woodTrending = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.grid_guides);
        // Each adapter can be null until its fragment's data arrives, so the wait checks for null
        // before it reads counts.
        waitFor(() -> woodRecent.getAdapter() != null && woodTrending.getAdapter() != null
                && woodRecent.getAdapter().getItemCount() == 4 && woodTrending.getAdapter().getItemCount() == 4);
        // The same four guides appear in both lists, and only the order of the middle two differs.
        assertEquals(Arrays.asList("Coat rack", "Cutting board", "Birdhouse", "Oak shelf"), rowTexts(woodRecent, R.id.textview_guide_title));
        assertEquals(Arrays.asList("Coat rack", "Birdhouse", "Cutting board", "Oak shelf"), rowTexts(woodTrending, R.id.textview_guide_title));
    }

    @Test
    public void profileBadgeFollowsTheUnseenNotifications() {
        signInAna();
        // The menu is there before the server answers, so the one count that the restored session
        // asks for shows, and no earlier answer is still on its way when everything is seen.
        HomeActivity home;
        Toolbar toolbar;
        // The server monitor is held until the profile item exists in the toolbar menu; the note
        // above gives the reason.
        synchronized (server) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
            toolbar = (Toolbar) home.findViewById(R.id.toolbar);
            waitFor(() -> toolbar.getMenu().findItem(R.id.action_profile) != null);
        }
        MenuItem profile = toolbar.getMenu().findItem(R.id.action_profile);
        // The badge drawable shows that the restored session has unseen notifications.
        waitFor(() -> shadowOf(profile.getIcon()).getCreatedFromResId() == R.drawable.ic_action_profile_badge);

        // Every activity entry in the server data is marked seen, so the next count comes back as
        // zero unseen.
        for (com.google.gson.JsonElement activity : server.data().getAsJsonArray("activity")) {
            activity.getAsJsonObject().addProperty("seen", true);
        }
        // Calling handleNotificationCount directly requests the count again; the icon should then
        // return to the plain profile drawable.
        home.handleNotificationCount();
        waitFor(() -> shadowOf(profile.getIcon()).getCreatedFromResId() == R.drawable.ic_action_profile);
    }
}
