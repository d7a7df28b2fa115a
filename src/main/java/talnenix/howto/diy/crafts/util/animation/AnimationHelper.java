/*
 * Plays the slide-out-to-bottom animation on a view, attaching the caller's listener so it learns
 * when the slide starts and ends.
 */
package talnenix.howto.diy.crafts.util.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import talnenix.howto.diy.crafts.R;

public class AnimationHelper {

	public static void slideOutAnimation(Context context, View slideOut, Animation.AnimationListener slideListener) {
		Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
		animationOut.setAnimationListener(slideListener);
		slideOut.startAnimation(animationOut);
	}
}
