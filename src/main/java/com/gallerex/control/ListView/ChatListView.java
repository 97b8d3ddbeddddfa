/*
 * A ListView that records the bottom coordinate from its first layout pass and exposes it through
 * getInitBotton. Later layouts leave that value alone.
 */
package com.gallerex.control.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChatListView extends ListView {

	public int getInitBotton() {
		return initBotton;
	}

	private int initBotton;
	private int  lastViewPosition ;
	private boolean isFirstCreate = true;
	public ChatListView(final Context context) {
		super(context);
	}

	public ChatListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);		
		// isFirstCreate is cleared after every pass, so only the first layout stores bottom.
		// Before any layout, getInitBotton returns 0.
		if(isFirstCreate) {		
			this.initBotton = bottom;
		}	
		isFirstCreate = false;
		
	}

}
