/*
 * Builds, without starting, an animation that moves a view from (xStart, yStart) to (xEnd, yEnd)
 * by animating translationX and translationY together over duration milliseconds.
 */
package com.f.net;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class TranslationAnimator {
    public static AnimatorSet createTranslation(View v, float xStart, float xEnd, float yStart, float yEnd, long duration) {
        
        ObjectAnimator tx = ObjectAnimator.ofFloat(v, "translationX", new float[] {xStart, xEnd});  
        ObjectAnimator ty = ObjectAnimator.ofFloat(v, "translationY", new float[] {yStart, yEnd});
        
        AnimatorSet set = new AnimatorSet();
        set.playTogether(tx, ty);
        set.setDuration(duration);
        // Eases in and out: slow at both ends and fastest mid-way.
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }
}
