/*
 * Converts a rectangle given as fractions of an outer rectangle's width and height into absolute
 * coordinates, offset by the inner rectangle's left and top.
 */
package com.gallerex.control.ChartView.Tools;

import android.graphics.RectF;

public class ChartConverter {
    public static RectF ConvertToRect ( RectF a_rectInput, RectF a_outerRect, RectF a_innerRect )
    {
        float fWidth = a_outerRect.width ();
        float fHeight = a_outerRect.height ();

        float fLeft = a_rectInput.left * fWidth + a_innerRect.left;
        float fTop = a_rectInput.top * fHeight + a_innerRect.top;
        // Right and bottom are read as a width and a height added to the computed left and top.
        // For example, input (0.1, 0.2, 0.5, 0.25), a 200x100 outer rectangle and inner origin
        // (10, 5) give left 30, top 25, right 130 and bottom 50.
        float fRight = a_rectInput.right * fWidth + fLeft;
        float fBottom = a_rectInput.bottom * fHeight + fTop;

        RectF rectOutput = new RectF ( fLeft, fTop, fRight, fBottom );
        return rectOutput;
    }
}
