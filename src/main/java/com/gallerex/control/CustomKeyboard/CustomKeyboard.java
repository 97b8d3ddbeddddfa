/*
 * Provides a base for on-screen keyboards: a vertical LinearLayout with a fixed grey background,
 * to which subclasses add their key views. Subclasses report the value of a pressed key through
 * the KeyboardListener given to setKeyListener.
 */
package com.gallerex.control.CustomKeyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class CustomKeyboard extends LinearLayout {

	public CustomKeyboard(Context context)	{
		super(context);
		initialize();
	}
	 public CustomKeyboard(Context context, AttributeSet attrs) {
		    this(context, attrs, 0);
			initialize();
	 }
	public CustomKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	private void initialize()
	{
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#D6D6D6"));
	}
	
	public static interface KeyboardListener {
		public void DidClicked(final String value);
	}
	
	/**
	 * This stays null until setKeyListener is called, so subclasses must check it before reporting
	 * a key press.
	 */
	protected KeyboardListener m_keyListener;
	public void setKeyListener( KeyboardListener listener ) {
		m_keyListener = listener;
	}
}
