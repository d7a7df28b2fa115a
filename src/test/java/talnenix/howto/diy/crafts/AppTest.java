package talnenix.howto.diy.crafts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the replacement server: starts the server on the port
 * of api_host, puts its data and the app's process-wide state back as they were at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String ANA_TOKEN = "token-ana";

    protected static ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.api_host);
        server = ReplacementServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        server.reset();
        for (String name : new String[]{"util.Preferences", "util.SessionCache", "util.SocialLayerHelper",
                "i18n.LanguageHelper", "restclient.RequestClient", "create.CreateManager", "datamodel.GuideDraft"}) {
            clearStatics(Class.forName("talnenix.howto.diy.crafts." + name));
        }
        // A snackbar left showing by an earlier test would hold this test's first one in line.
        clearStatics(Class.forName("android.support.design.widget.SnackbarManager"));
    }

    private static void clearStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType().isPrimitive()) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Collection) ((Collection<?>) value).clear();
            else if (value instanceof Map) ((Map<?, ?>) value).clear();
            else field.set(null, null);
        }
    }

    /**
     * The server's record of the guide, for a look at what the app changed or to set one up.
     */
    protected static com.google.gson.JsonObject guide(String id) {
        for (com.google.gson.JsonElement each : server.data().getAsJsonArray("guides")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(id)) return each.getAsJsonObject();
        }
        return null;
    }

    /**
     * Signs Ana in as the app keeps a session: her token and user id in the preferences.
     */
    protected void signInAna() {
        talnenix.howto.diy.crafts.util.Preferences.getInstance().setAccessToken(ANA_TOKEN);
        talnenix.howto.diy.crafts.util.Preferences.getInstance().setUserId("u1");
    }

    /**
     * Launches the app with Ana's stored session, as after an earlier sign-in, up to Home.
     */
    protected talnenix.howto.diy.crafts.home.HomeActivity launchSignedIn() {
        signInAna();
        Robolectric.buildActivity(talnenix.howto.diy.crafts.home.SplashActivity.class).setup();
        talnenix.howto.diy.crafts.home.HomeActivity home = started(talnenix.howto.diy.crafts.home.HomeActivity.class);
        assertNotNull(talnenix.howto.diy.crafts.util.SessionCache.getCurrentUser());
        return home;
    }

    /**
     * Picks the menu item of the activity's toolbar, as the user would.
     */
    protected static void pickMenuItem(Activity activity, int itemId) {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(itemId) != null);
        // As on a device, the screen's first field holds the focus when nothing else does.
        View decor = activity.getWindow().getDecorView();
        if (decor.findFocus() == null) decor.requestFocus();
        shadowOf(activity).setCurrentFocus(decor.findFocus());
        assertEquals(true, toolbar.getMenu().performIdentifierAction(itemId, 0));
    }

    /**
     * Runs the main thread, its clock going on as time passes, until the condition holds, while the
     * server answers on its own threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the app to start the activity, then runs it through its start.
     */
    protected static <T extends Activity> T started(Class<T> type) {
        final Intent[] intent = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            intent[0] = next;
            return next != null;
        });
        return firstFrame(type, intent[0]);
    }

    /**
     * Starts the screen and lets it draw its first frame, menus included, before the server
     * answers, as a device does long before any answer arrives over the network.
     */
    protected static <T extends Activity> T firstFrame(Class<T> type, Intent intent) {
        synchronized (server) {
            T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return activity;
        }
    }

    /**
     * The texts that the list shows in the given view of each row, bound as the app binds them.
     */
    protected static List<String> rowTexts(RecyclerView list, int textViewId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        assertNotNull(adapter);
        List<String> texts = new ArrayList<>();
        FrameLayout parent = new FrameLayout(list.getContext());
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            texts.add(((TextView) holder.itemView.findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Types into the field as the user does, the field holding the focus.
     */
    protected static void type(Activity activity, View field, String text) {
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        ((android.widget.EditText) field).setText(text);
    }

    protected static void type(Activity activity, int fieldId, String text) {
        type(activity, activity.findViewById(fieldId), text);
    }

    /**
     * The list in the page of the screen's pager.
     */
    protected static RecyclerView pageList(Activity activity, int pagerId, int page, int listId) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(pagerId);
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(listId);
    }

    /**
     * Clicks the button with the text somewhere below the view, as the user would.
     */
    protected static void clickButton(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return found.size() == 1;
        });
        assertEquals(true, found.get(0).performClick());
    }

    /**
     * Taps the row at the position as the user would.
     */
    protected static void tapRow(RecyclerView list, int position, int viewId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View target = viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId);
        assertEquals(true, target.performClick());
    }
}
