/*
 * Runs the app outside a device by running Host under JUnit with the Robolectric runner, which
 * supplies the Android environment. Host starts the replacement server on the api_host port and
 * builds the splash screen. It then loops: it lets the main thread and the server run for three
 * seconds, prints the screen's title and list rows, and builds the next activity the app started
 * from that activity's intent. The loop ends when a screen starts none, and the process exit code
 * is 0 only if the run threw nothing.
 */
package talnenix.howto.diy.crafts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ReplacementServer;
import talnenix.howto.diy.crafts.home.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the replacement server and the app in its host. Robolectric launches the
 * splash screen and follows the activities that the app itself starts, printing each screen's
 * title and the texts its lists show.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void run() throws Exception {
            String host = RuntimeEnvironment.getApplication().getString(R.string.api_host);
            // The port is the text after the last colon of api_host, so a host ending in :8080
            // gives 8080.
            ReplacementServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));

            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
            while (screen != null) {
                settle(3000);
                print(screen);
                // Only one started intent is taken per screen; any others stay queued and are
                // taken in later rounds.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                screen = null;
                if (next != null) {
                    // The intent's component names the class to build, and the intent itself goes
                    // to the new activity, so its extras arrive.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().visible().get();
                }
            }
        }

        /**
         * Lets the main thread run while the server answers.
         */
        private static void settle(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                // idle runs what is queued on the main thread, and the sleep gives the server's
                // threads time to answer; the loop stops by wall clock, not by how much work is
                // left.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }

        private static void print(Activity screen) {
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
            List<RecyclerView> lists = new ArrayList<>();
            collect(screen.getWindow().getDecorView(), lists);
            for (RecyclerView list : lists) {
                RecyclerView.Adapter adapter = list.getAdapter();
                if (adapter == null) continue;
                System.out.println("  list of " + adapter.getItemCount() + ":");
                for (int position = 0; position < adapter.getItemCount(); position++) {
                    // Every row is bound into a new holder, so rows the list has not laid out are
                    // printed too.
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(screen), adapter.getItemViewType(position));
                    adapter.bindViewHolder(holder, position);
                    List<String> texts = new ArrayList<>();
                    texts(holder.itemView, texts);
                    System.out.println("    " + String.join(" | ", texts));
                }
            }
        }

        private static void collect(View view, List<RecyclerView> lists) {
            // A RecyclerView is not searched any further, so lists nested inside a list are not
            // printed.
            if (view instanceof RecyclerView) lists.add((RecyclerView) view);
            else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }

        private static void texts(View view, List<String> texts) {
            // A visible, non-empty TextView, buttons included, gives its text and is not descended
            // into; hidden or empty views add nothing.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
