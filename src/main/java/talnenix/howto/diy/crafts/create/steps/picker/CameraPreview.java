/*
 * Drives a camera preview onto a SurfaceView's holder. The preview starts once both a camera and a
 * valid surface exist, whichever of the two arrives last. It restarts when the surface changes and
 * stops when the surface is destroyed. The view group lays out nothing and serves only as the
 * holder's callback.
 */
package talnenix.howto.diy.crafts.create.steps.picker;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera's preview on the given SurfaceView: the camera set here draws on the surface
 * while it exists.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private final SurfaceHolder mHolder;
	private Camera mCamera;

	public CameraPreview(Context context, SurfaceView surfaceView) {
		super(context);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * The camera to show, or null when it was released.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;
		// The preview starts at once only if the surface is already valid. Otherwise
		// surfaceCreated starts it later.
		if (mCamera != null && mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
			showPreview();
		}
	}

	private void showPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null) {
			showPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			// The preview is stopped before it is started again, so it reattaches to the surface
			// after a size or format change.
			mCamera.stopPreview();
			showPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
}
