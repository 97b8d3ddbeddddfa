/*
 * Draws one sticky header view onto a RecyclerView canvas at a given offset. When the layout
 * manager clips to padding, the canvas is first clipped to the parent's padded area. That area is
 * trimmed by a value from HeaderOffsetCalculator on the edge chosen by orientation. Canvas state
 * is saved and restored around the draw, so the clip and the translation never carry over to later
 * drawing.
 */
package com.gallerex.views.sticky.draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallerex.views.sticky.dimension.HeaderOffsetCalculator;
import com.gallerex.views.sticky.orientation.StickyOrientation;

public class StickyHeaderRenderer
{
	private final Rect						headerRect;

	private final StickyOrientation			orientation;

	private final HeaderOffsetCalculator	offsetCalculator;

	public StickyHeaderRenderer(StickyOrientation orientation)
	{
		this(orientation, new HeaderOffsetCalculator());
	}

	private StickyHeaderRenderer(StickyOrientation orientation, HeaderOffsetCalculator offsetCalculator)
	{
		this.headerRect = new Rect();

		this.orientation = orientation;
		this.offsetCalculator = offsetCalculator;
	}

	/**
	 * Orientation 1 is LinearLayoutManager.VERTICAL: the right edge is pulled in by bounds.right.
	 * Otherwise the bottom edge is pulled in by bounds.bottom. For example, width 1080 with no
	 * padding and bounds.right 16 gives a clip right edge of 1064.
	 */
	private void calculateHeaderBounds(Rect bounds, RecyclerView parent, View header)
	{
		offsetCalculator.calculateMargins(bounds, header);

		if (orientation.getFirstVisiblePosition(parent) == 1)
		{
			bounds.set(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getWidth() - parent.getPaddingRight()
					- bounds.right, parent.getHeight() - parent.getPaddingBottom());
		}
		else
		{
			bounds.set(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getWidth() - parent.getPaddingRight(),
					parent.getHeight() - parent.getPaddingBottom() - bounds.bottom);
		}
	}

	public void drawHeader(RecyclerView parent, Canvas canvas, View header, Rect offset)
	{
		canvas.save();

		// Clipping happens only when the layout manager's getClipToPadding() returns true.
		if (parent.getLayoutManager().getClipToPadding())
		{
			calculateHeaderBounds(headerRect, parent, header);
			canvas.clipRect(headerRect);
		}

		// Translation comes after clipping, so the clip rectangle stays in parent coordinates
		// while the header is drawn at the offset.
		canvas.translate(offset.left, offset.top);

		header.draw(canvas);

		canvas.restore();
	}
}
