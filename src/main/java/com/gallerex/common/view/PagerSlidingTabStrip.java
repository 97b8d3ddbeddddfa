package com.gallerex.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gallerex.views.ViewPagerIndicator.TabPageIndicator;

/**
 * The tab strip of the pager screens: page titles bound to a ViewPager (see TabPageIndicator).
 */
public class PagerSlidingTabStrip extends TabPageIndicator {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
