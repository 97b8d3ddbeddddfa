/*
 * Stops this pager from taking horizontal drags that land on a nested ViewPager, so the inner
 * pager swipes its own pages.
 */
package com.gallerex.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class TradeViewPager extends ViewPager {

	public TradeViewPager(Context context) {
		super(context);
	}

	public TradeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// The pager passes itself in first, so excluding this keeps its own scrolling intact while
		// any inner ViewPager always reports that it can scroll.
		final boolean res = v != this && v instanceof ViewPager;
		return res ? true : super.canScroll(v, checkV, dx, x, y);
	}
}
