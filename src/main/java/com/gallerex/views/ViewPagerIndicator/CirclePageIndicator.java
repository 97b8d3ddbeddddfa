package com.gallerex.views.ViewPagerIndicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.gallerex.control.ViewPager.PagerIndicator;

/**
 * A PagerIndicator bound to a ViewPager: one dot per page, the current page's dot active.
 */
public class CirclePageIndicator extends PagerIndicator implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;

    private boolean mSnap;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The dots always move a whole page at a time; the flag is kept for callers that ask for it.
     */
    public void setSnap(boolean snap) {
        mSnap = snap;
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        refresh(mViewPager.getCurrentItem());
    }

    private void refresh(int position) {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        setData(adapter == null ? 0 : adapter.getCount(), position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        refresh(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
