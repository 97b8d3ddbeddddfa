/*
 * Draws group headers for a RecyclerView as an item decoration, using the adapter's header ids to
 * decide where each group starts. getItemOffsets leaves a gap the size of the header before each
 * group's first item. onDrawOver paints headers into those gaps and one more for the first
 * attached child, pinned to the start edge and pushed back as the next group's header arrives.
 * Header views come from a caching provider and are drawn by a renderer. The bounds drawn in each
 * pass are kept for touch lookups until the next pass or invalidateHeaders.
 */
package com.gallerex.views.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.gallerex.views.sticky.draw.StickyHeaderRenderer;
import com.gallerex.views.sticky.header.CachedHeaderViewProvider;
import com.gallerex.views.sticky.header.HeaderViewProvider;
import com.gallerex.views.sticky.orientation.LinearOrientation;
import com.gallerex.views.sticky.orientation.StickyOrientation;

/**
 * Leaves room above the first item of each header group, draws the headers there, and keeps the
 * header of the topmost group stuck to the top until the next header pushes it away.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration
{
	private final StickyHeaderAdapter adapter;

	private final StickyOrientation orientation;

	private final HeaderViewProvider headerProvider;

	private final StickyHeaderRenderer renderer;

	/**
	 * Bounds of the headers drawn in the last pass, keyed by adapter position, for touch lookups.
	 */
	private final SparseArray<Rect> headerRects = new SparseArray<Rect>();

	public StickyHeaderDecoration(StickyHeaderAdapter adapter)
	{
		this.adapter = adapter;
		this.orientation = new LinearOrientation();
		// The provider creates and binds header views through the adapter and keeps them until
		// invalidateHeaders clears it.
		this.headerProvider = new CachedHeaderViewProvider(adapter, orientation);
		this.renderer = new StickyHeaderRenderer(orientation);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		super.getItemOffsets(outRect, view, parent, state);
		int position = parent.getChildAdapterPosition(view);
		// Items with no adapter position, and items that continue their neighbour's group, get no
		// extra space.
		if (position == RecyclerView.NO_POSITION || !hasNewHeader(parent, position))
		{
			return;
		}
		View header = getHeaderView(parent, position);
		if (isVertical(parent))
		{
			outRect.top = header.getHeight();
		}
		else
		{
			outRect.left = header.getWidth();
		}
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state)
	{
		super.onDrawOver(canvas, parent, state);
		// Cleared first, so lookups only see what this pass drew.
		headerRects.clear();
		int childCount = parent.getChildCount();
		if (childCount <= 0 || parent.getAdapter().getItemCount() <= 0)
		{
			return;
		}
		for (int i = 0; i < childCount; i++)
		{
			View itemView = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(itemView);
			if (position == RecyclerView.NO_POSITION)
			{
				continue;
			}
			// The first attached child always gets a header, even in the middle of a group; this
			// is what keeps the header stuck to the top.
			boolean sticky = i == 0;
			if (sticky || hasNewHeader(parent, position))
			{
				View header = getHeaderView(parent, position);
				Rect bounds = getHeaderBounds(parent, header, itemView, sticky);
				renderer.drawHeader(parent, canvas, header, bounds);
				// Keyed by the item's adapter position, so the pinned header is stored under the
				// first attached child's position.
				headerRects.put(position, bounds);
			}
		}
	}

	/**
	 * Returns the adapter position whose header was drawn under (x, y), or -1.
	 */
	public int findHeaderPositionUnder(int x, int y)
	{
		// SparseArray iterates keys in ascending order, so where bounds overlap, the lowest
		// position wins.
		for (int i = 0; i < headerRects.size(); i++)
		{
			if (headerRects.valueAt(i).contains(x, y))
			{
				return headerRects.keyAt(i);
			}
		}
		return -1;
	}

	/**
	 * Where the header of the adapter position was last drawn, or null.
	 */
	public Rect getHeaderBounds(int position)
	{
		return headerRects.get(position);
	}

	public View getHeaderView(RecyclerView parent, int position)
	{
		return headerProvider.getHeaderView(parent, position);
	}

	public int getHeaderId(int position)
	{
		return adapter.getHeaderId(position);
	}

	/**
	 * Drops the cached header views, so they are created and bound again on the next draw.
	 */
	public void invalidateHeaders()
	{
		headerProvider.clear();
		headerRects.clear();
	}

	private boolean isVertical(RecyclerView parent)
	{
		return orientation.getFirstVisiblePosition(parent) == 1;
	}

	private boolean hasNewHeader(RecyclerView parent, int position)
	{
		boolean reversed = orientation.isReversed(parent);
		// The neighbour is the previous item in adapter order, or the next one when the layout is
		// reversed.
		int neighbour = reversed ? position + 1 : position - 1;
		if (neighbour < 0 || neighbour >= parent.getAdapter().getItemCount())
		{
			// An item whose neighbour is out of range, such as position 0 in a normal layout,
			// always starts a group.
			return true;
		}
		// With header ids [5, 5, 7], position 1 matches position 0 and does not start a group,
		// while position 2 does.
		return adapter.getHeaderId(position) != adapter.getHeaderId(neighbour);
	}

	private Rect getHeaderBounds(RecyclerView parent, View header, View itemView, boolean sticky)
	{
		boolean vertical = isVertical(parent);
		int translationX = (int) itemView.getTranslationX();
		int translationY = (int) itemView.getTranslationY();
		int left;
		int top;
		if (vertical)
		{
			left = itemView.getLeft() + translationX;
			top = itemView.getTop() + translationY - header.getHeight();
			if (sticky)
			{
				// With clipToPadding the header stops at the top padding instead of at the view's
				// edge.
				int minTop = parent.getLayoutManager().getClipToPadding() ? parent.getPaddingTop() : 0;
				top = Math.max(top, minTop);
				View next = findNextHeaderItem(parent, header, itemView);
				if (next != null)
				{
					int nextHeaderTop = next.getTop() + (int) next.getTranslationY()
							- getHeaderView(parent, parent.getChildAdapterPosition(next)).getHeight();
					// Example: with header height 40 and a next group item at top 70 whose header
					// is 40 tall, nextHeaderTop is 30. top becomes at most -10, so the pinned
					// header slides 10 px off the edge as the next one arrives.
					top = Math.min(top, nextHeaderTop - header.getHeight());
				}
			}
		}
		else
		{
			top = itemView.getTop() + translationY;
			left = itemView.getLeft() + translationX - header.getWidth();
			if (sticky)
			{
				int minLeft = parent.getLayoutManager().getClipToPadding() ? parent.getPaddingLeft() : 0;
				left = Math.max(left, minLeft);
				View next = findNextHeaderItem(parent, header, itemView);
				if (next != null)
				{
					int nextHeaderLeft = next.getLeft() + (int) next.getTranslationX()
							- getHeaderView(parent, parent.getChildAdapterPosition(next)).getWidth();
					// The same push-back along the horizontal axis.
					left = Math.min(left, nextHeaderLeft - header.getWidth());
				}
			}
		}
		return new Rect(left, top, left + header.getWidth(), top + header.getHeight());
	}

	/**
	 * The first visible item after the top one that starts a new header group, or null.
	 */
	private View findNextHeaderItem(RecyclerView parent, View header, View firstItem)
	{
		// Starts at 1 to skip the pinned item itself.
		for (int i = 1; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position != RecyclerView.NO_POSITION && hasNewHeader(parent, position))
			{
				return child;
			}
		}
		return null;
	}
}
