/*
 * Paints a bitmap into an oval that fills the drawable's bounds, using an anti-aliased paint whose
 * BitmapShader supplies the pixels, so square bounds give a circle. Alpha and color filter act on
 * that one paint.
 */
package talnenix.howto.diy.crafts.util.view.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle, for user avatars. A null bitmap draws nothing.
 */
public class RoundAvatarDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint;
	private final RectF mRect = new RectF();

	public RoundAvatarDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (bitmap != null) {
			// The shader has no matrix, so bitmap pixels map one to one from the canvas origin,
			// and CLAMP repeats the edge pixels wherever the oval reaches past the bitmap.
			mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		mRect.set(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawOval(mRect, mPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 tells the view there is no intrinsic size when the bitmap is null.
		return mBitmap != null ? mBitmap.getWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap != null ? mBitmap.getHeight() : -1;
	}
}
