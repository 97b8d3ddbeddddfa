package com.gallerex.views.sticky.dimension;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads a header view's margins into a Rect.
 */
public class HeaderOffsetCalculator
{
	/**
	 * Fills margins with the view's left, top, right and bottom margins, or zeros when its layout
	 * params carry none.
	 */
	public void calculateMargins(Rect margins, View view)
	{
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

		if (layoutParams instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
			margins.set(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin,
					marginParams.bottomMargin);
		}
		else
		{
			margins.set(0, 0, 0, 0);
		}
	}
}
