/*
 * Maps animation progress to an elastic ease-out, an oscillation of period 0.4 that decays by
 * 2^(-10x) around 1. Input 0 gives 0, and input 1 gives about 1.001.
 */
package com.gallerex.views;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private final float period;

    public ElasticInterpolator() {
        this.period = 0.4F;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2.0D, (-10.0F * input))
            * Math.sin((input - this.period / 4.0F) * 6.283185307179586D / this.period) + 1.0D);
    }
}
