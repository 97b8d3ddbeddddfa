/*
 * Adapts StickyOrientation to LinearLayoutManager, reporting its orientation constant and whether
 * its layout is reversed.
 */
package com.gallerex.views.sticky.orientation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LinearOrientation implements StickyOrientation
{
	/**
	 * Both queries run this check first. A null or non-linear layout manager therefore fails at
	 * once with IllegalStateException instead of a ClassCastException.
	 */
	private void ensureLinearLayout(RecyclerView.LayoutManager layoutManager)
	{
		if (!(layoutManager instanceof LinearLayoutManager))
		{
			throw new IllegalStateException(
					"StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.gallerex.views.sticky.orientation.StickyOrientation#getFirstVisiblePosition(android.support.v7.widget.RecyclerView)
	 */
	@Override
	public int getFirstVisiblePosition(RecyclerView parent)
	{
		// Returns getOrientation(), HORIZONTAL 0 or VERTICAL 1; the renderer and the header
		// provider compare it with 1.
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		ensureLinearLayout(layoutManager);
		return ((LinearLayoutManager) layoutManager).getOrientation();
	}

	/*
	 * (non-Javadoc)
	 * @see com.gallerex.views.sticky.orientation.StickyOrientation#isReversed(android.support.v7.widget.RecyclerView)
	 */
	@Override
	public boolean isReversed(RecyclerView parent)
	{
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		ensureLinearLayout(layoutManager);
		return ((LinearLayoutManager) layoutManager).getReverseLayout();
	}
}
