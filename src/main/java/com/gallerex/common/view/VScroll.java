package com.gallerex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Vertical twin of HScroll: its own touch handling never scrolls it, so it moves only when
 * scrolled from code (the screens pan it together with an HScroll).
 */
public class VScroll extends ScrollView
{

    public VScroll(Context context)
    {
        super(context);
    }

    public VScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VScroll(Context context, AttributeSet attrs, int defStyle)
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
