package com.gallerex.util;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;

/**
 * Layout transition of the close-position buttons: children flip in and out around the X axis.
 */
public class FlipTransitions {

    public static LayoutTransition createTransition() {
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING,
                ObjectAnimator.ofFloat(null, "rotationX", 90f, 0f));
        transition.setAnimator(LayoutTransition.DISAPPEARING,
                ObjectAnimator.ofFloat(null, "rotationX", 0f, 90f));
        return transition;
    }
}
