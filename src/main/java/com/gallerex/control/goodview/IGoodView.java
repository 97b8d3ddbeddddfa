/*
 * Default text, color, fade from fully opaque to transparent, size, 800 ms duration and vertical
 * offset range for the good view animation.
 */
package com.gallerex.control.goodview;

import android.graphics.Color;

import com.gallerex.common.CommonUtils;

public interface IGoodView
{
    static final String TEXT = "";
    static final int TEXT_COLOR = Color.BLACK;
    static final float FROM_ALPHA = 1.0f;
    static final float TO_ALPHA = 0.0f;
    static final int TEXT_SIZE = 16;

    static final int DURATION = 800;

    static final int FROM_Y_DELTA = 0;
    /**
     * Computed once, when the interface is initialized, by converting 50 dp to pixels.
     */
    static final int DISTANCE = (int) CommonUtils.dpToPx(50.0f);// 50dp
    static final int TO_Y_DELTA = DISTANCE;
}
