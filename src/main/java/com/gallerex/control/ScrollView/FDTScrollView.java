/*
 * A ScrollView that can cap its measured width and height and can switch off its own touch
 * scrolling. The caps only shape the specs passed to ScrollView's measuring. The scrollable flag
 * decides whether touch events reach ScrollView's handling at all.
 */
package com.gallerex.control.ScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class FDTScrollView extends ScrollView {
	/**
	 * A value of zero or less means no cap; the fields start at -1.
	 */
	private int m_nMaxHeight = -1;
	private int m_nMaxWidth = -1;
	private boolean m_bScrollable = true;

	public FDTScrollView(Context context) {
		super(context);
		initialize();
	}

	public FDTScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	public FDTScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {

	}
	
	public int getMaxHeight() {
		return m_nMaxHeight;
	}
	
	public int getMaxWidth() {
		return m_nMaxWidth;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While scrolling is off, touches are never intercepted, so child views still receive
		// them.
		if(m_bScrollable) {
			return super.onInterceptTouchEvent(ev);
		}
		else {
			return false;
		}
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int hms = heightMeasureSpec;
		int wms = widthMeasureSpec;
		
		if(m_nMaxHeight > 0) {
			// The smaller of the parent's size and the cap becomes an AT_MOST limit, even when the
			// parent asked for an exact size. A parent size of 800 with a cap of 500 gives AT_MOST
			// 500.
			hms = View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(heightMeasureSpec), m_nMaxHeight), MeasureSpec.AT_MOST);
		}
		
		if(m_nMaxWidth > 0) {
			wms = View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(widthMeasureSpec), m_nMaxWidth), MeasureSpec.AT_MOST);
		}
		
		super.onMeasure(wms, hms);
	}
	
	/**
	 * The new cap is used from the next measure pass onward.
	 */
	public void setMaxHeight(int nMaxHeight) {
		m_nMaxHeight = nMaxHeight;
	}
	
	public void setMaxWidth(int nMaxWidth) {
		m_nMaxWidth = nMaxWidth;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While scrolling is off, this view does not consume the event, so it does not scroll.
		if(m_bScrollable) {
			return super.onTouchEvent(ev);
		}
		else {
			return false;
		}
	}
	
	public void setScrollable(boolean bScrollable) {
		m_bScrollable = bScrollable;
	}
}
