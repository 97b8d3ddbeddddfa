/*
 * Adds a switch that turns off swiping between pages. When the flag is false, both touch hooks
 * return false, so the pager neither intercepts nor consumes a gesture and the events are left to
 * other views. The flag starts true, so the pager behaves like a plain ViewPager until
 * setScrollable(false) is called.
 */
package com.gallerex.control.ViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FDTViewPager extends ViewPager {

    private boolean m_bScrollable = true;

    public FDTViewPager(Context context) {
        super(context);
        initialize();
    }

    public FDTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (m_bScrollable) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (m_bScrollable) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setScrollable(boolean scrollable)
    {
        m_bScrollable = scrollable;
    }

}
