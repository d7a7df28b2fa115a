/*
 * Exercises the camera capture screen under Robolectric: one camera is registered with the shadow,
 * the activity is built and shown, and the fake surface's callbacks are fired by hand. It then
 * checks that the activity's camera previews onto that holder, that pausing stops the preview, and
 * that a later surface event does not start it again.
 */
package talnenix.howto.diy.crafts.create.steps.picker;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import talnenix.howto.diy.crafts.AppTest;
import talnenix.howto.diy.crafts.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraTest extends AppTest {

    @Test
    public void captureScreenShowsTheCameraOnItsSurfaceUntilPaused() {
        // Registers a single camera at index 0 with the shadow so that the screen has a camera to
        // open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<GCCameraActivity> controller = Robolectric.buildActivity(GCCameraActivity.class).setup().visible();
        SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder never creates a surface itself, so each registered callback is told
        // directly, as the system would do once the surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        Camera camera = controller.get().camera;
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        assertTrue(shadowOf(camera).isPreviewing());

        controller.pause();
        assertFalse(shadowOf(camera).isPreviewing());
        // Firing the callbacks again after pause checks that a late surface event leaves the
        // paused screen without a preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertFalse(shadowOf(camera).isPreviewing());
    }
}
