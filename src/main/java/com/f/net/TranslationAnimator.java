package com.f.net;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class TranslationAnimator {
    /**
     * Moves the view from (xStart, yStart) to (xEnd, yEnd). Both axes start together and share one
     * duration and one ease-in-out curve.
     */
    public static com.motion.animator.AnimatorGroup createTranslation(View v, float xStart, float xEnd, float yStart, float yEnd, long duration) {
        
        com.motion.animator.PropertyAnimator tx = com.motion.animator.PropertyAnimator.ofFloat(v, "translationX", new float[] {xStart, xEnd});  
        com.motion.animator.PropertyAnimator ty = com.motion.animator.PropertyAnimator.ofFloat(v, "translationY", new float[] {yStart, yEnd});
        
        com.motion.animator.AnimatorGroup set = new com.motion.animator.AnimatorGroup();
        set.playTogether(tx, ty);
        set.setDuration(duration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }
}
