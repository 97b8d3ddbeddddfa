/*
 * A HorizontalScrollView whose onTouchEvent reports every touch as unhandled, so touches it
 * receives go back to its parent; interception, layout and scrolling from code are inherited
 * unchanged.
 */
package com.gallerex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HScroll extends HorizontalScrollView
{

    public HScroll(Context context)
    {
        super(context);
    }

    public HScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HScroll(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // Never consumes touch events itself
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return false;
    }

}
