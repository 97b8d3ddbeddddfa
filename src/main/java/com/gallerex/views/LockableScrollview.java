package com.gallerex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Touch handling can be switched off at runtime with setEnableScrolling. While it is off, the view
 * never takes a gesture, so its children still receive touches.
 */
public class LockableScrollview extends ScrollView {

	public LockableScrollview(Context context) {
		super(context);
	}

	public LockableScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LockableScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// true if scrolling should be enabled, false if not.
	private boolean enableScrolling = true;

	public boolean getEnableScrolling() {
		return enableScrolling;
	}

	/**
	 * Lets the ScrollView intercept touch events only while scrolling is enabled.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false keeps this view from intercepting, so child views get the whole gesture.
		if (getEnableScrolling()) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	/**
	 * Handles touch events only while scrolling is enabled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getEnableScrolling()) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	/**
	 * Set when you want to disable / enable scroll.
	 */
	public void setEnableScrolling(boolean enabled) {
		enableScrolling = enabled;
	}
}
