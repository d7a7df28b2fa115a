/*
 * Checks that launching the splash shows its layout inside a FrameLayout and sends the launcher's
 * install-shortcut broadcast named after the app. It also checks that a second launch sends no
 * further broadcast.
 */
package talnenix.howto.diy.crafts.home;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import talnenix.howto.diy.crafts.AppTest;
import talnenix.howto.diy.crafts.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    @Test
    public void launchShowsTheSplashAndInstallsTheShortcutOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ViewGroup content = splash.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one broadcast is sent on the first launch.
        assertEquals(1, sent.size());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals(splash.getString(R.string.app_name), sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // A second launch in the same test leaves the count at 1, which shows that this launch
        // sent no shortcut broadcast.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
