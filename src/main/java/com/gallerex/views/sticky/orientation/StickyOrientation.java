/*
 * Abstracts the layout-manager queries that sticky headers need: the orientation value and the
 * reversal flag.
 */
package com.gallerex.views.sticky.orientation;

import android.support.v7.widget.RecyclerView;

public interface StickyOrientation
{
	public int getFirstVisiblePosition(RecyclerView parent);

	public boolean isReversed(RecyclerView parent);
}
