/*
 * Reads the QuickBoardView style attributes once, from the XML attributes and the given default
 * style, and keeps stroke width, unit and background color. Only the stroke width is exposed.
 */
package com.gallerex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.gallerex.forex.R;

public class QuickBoardStyle {
    private String title = "";

    private int strokeWidth;

    private String unit;

    private int backgroundColor;

    public QuickBoardStyle(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickBoardView, defStyle, 0);
        // An absent attribute falls back to 24 pixels, and the float dimension is truncated to
        // int.
        strokeWidth = (int) a.getDimension(R.styleable.QuickBoardView_progressStrokeWidth, 24);
        unit = a.getString(R.styleable.QuickBoardView_unit);
        // The default 0x000000 has alpha 0, so it is fully transparent.
        backgroundColor = a.getColor(R.styleable.QuickBoardView_backgroundColor, 0x000000);
        a.recycle();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
