/*
 * Plays the slide_in_bottom animation on layout_full when the screen opens, with a
 * fade_in/fade_out window transition. The close button and Back both run the same exit. Each
 * passes the layout to AnimationHelper.slideOutAnimation. Only when that animation's end callback
 * runs is the layout hidden and the activity finished.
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

public class CTAInstructionsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_cta_instructions);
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
        // Back does not call super, so the activity stays open until the slide-out ends. Each
        // press during the animation calls slideOutAnimation again.
        AnimationHelper.slideOutAnimation(this, findViewById(R.id.layout_full), new AnimationEndListener() {
            
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.layout_full).setVisibility(View.GONE);
                finish();
                // Called right after finish() so the fade pair replaces the default exit animation
                // of that finish.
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
