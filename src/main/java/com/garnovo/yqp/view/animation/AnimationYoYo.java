package com.garnovo.yqp.view.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Small builder for view animations: with(technique).setDuration(ms).playOn(view). The only
 * technique, 0, flashes the view (alpha 1 to 0.2 and back every second) for the whole duration.
 * It is a view Animation, so View.clearAnimation() stops it.
 */
public class AnimationYoYo {

    private static final int FLASH_HALF_PERIOD = 500;

    private int duration = 1000;

    /**
     * Callers pass technique 0 (flash), the only one there is.
     */
    public static AnimationYoYo with(int technique) {
        return new AnimationYoYo();
    }

    public AnimationYoYo setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void playOn(View view) {
        Animation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(FLASH_HALF_PERIOD);
        animation.setRepeatMode(Animation.REVERSE);
        // Each half period is one run, e.g. 3000 ms gives 6 runs (5 repeats).
        animation.setRepeatCount(Math.max(0, duration / FLASH_HALF_PERIOD - 1));
        view.startAnimation(animation);
    }
}
