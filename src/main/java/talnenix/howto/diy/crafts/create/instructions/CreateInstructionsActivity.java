/*
 * Opens with the slide_in_bottom animation on layout_full and fade_in/fade_out window transitions.
 * The close button and Back share one exit path through AnimationHelper.slideOutAnimation. Hiding
 * the layout and finishing wait for that animation's end callback, so the screen leaves only after
 * the slide-out.
 */
package talnenix.howto.diy.crafts.create.instructions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.util.animation.AnimationEndListener;
import talnenix.howto.diy.crafts.util.animation.AnimationHelper;

public class CreateInstructionsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_instructions);
        overrideTransition();
        Animation slide_in = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        findViewById(R.id.layout_full).setAnimation(slide_in);
        findViewById(R.id.layout_full).setVisibility(View.VISIBLE);
        slide_in.start();
        findViewById(R.id.button_close).setOnClickListener(this);
    }


    private void overrideTransition() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so nothing finishes the activity before the
        // animation ends; each press starts another slideOutAnimation call.
        AnimationHelper.slideOutAnimation(this, findViewById(R.id.layout_full), new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.layout_full).setVisibility(View.GONE);
                finish();
                // Must follow finish() so that the fade pair applies to the exit that finish
                // starts.
                overrideTransition();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        overrideTransition();
    }

	@Override
	public void onClick(View v) {
		AnimationHelper.slideOutAnimation(this, findViewById(R.id.layout_full), new AnimationEndListener() {
		    
		    @Override
		    public void onAnimationEnd(Animation animation) {
		        findViewById(R.id.layout_full).setVisibility(View.GONE);
                finish();
                overrideTransition();
		    }
		});
	}
}
