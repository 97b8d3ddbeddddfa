/*
 * Supplies sticky header views, building each one once per header id and reusing it afterwards. On
 * a miss it creates and binds a holder through the adapter and measures the header against the
 * RecyclerView's size for the current orientation. It then lays the header out at the origin and
 * caches it. clear drops every cached view, which is the only way to force a rebuild.
 */
package com.gallerex.views.sticky.header;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.views.sticky.StickyHeaderAdapter;
import com.gallerex.views.sticky.orientation.StickyOrientation;

public class CachedHeaderViewProvider implements HeaderViewProvider
{
	private final StickyHeaderAdapter adapter;

	private final LongSparseArray<View> headerCache;

	private final StickyOrientation orientation;

	public CachedHeaderViewProvider(StickyHeaderAdapter adapter, StickyOrientation orientation)
	{
		headerCache = new LongSparseArray<View>();
		this.adapter = adapter;
		this.orientation = orientation;
	}

	/*
	 * (non-Javadoc)
	 * @see com.gallerex.views.sticky.header.HeaderViewProvider#getHeaderView(android.support.v7.widget.RecyclerView, int)
	 */
	@Override
	public View getHeaderView(RecyclerView parent, int position)
	{
		// Lookup is by header id, not by position. If positions 3 to 9 share id 42, they all get
		// the view that was bound for whichever of them was requested first.
		long headerId = adapter.getHeaderId(position);
		View header = headerCache.get(headerId);

		if (null == header)
		{
			RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
			adapter.onBindHeaderViewHolder(holder, position);

			header = holder.itemView;

			if (null == header.getLayoutParams())
			{
				// The measuring below reads width and height from the layout params, so a view
				// without params needs wrap-content defaults.
				header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			int widthMeasureSpec;
			int heightMeasureSpec;

			// In vertical lists (orientation 1) the header spans exactly the parent width and
			// chooses its own height. Horizontal lists swap the two axes.
			if (orientation.getFirstVisiblePosition(parent) == 1)
			{
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
			}
			else
			{
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
			}

			// getChildMeasureSpec subtracts the parent's padding and applies the header's own
			// size. For example, an exact width of 1080 with 24 padding on each side and
			// WRAP_CONTENT gives AT_MOST 1032.
			int childWidth = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
					parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
			int childHeight = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
					parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

			header.measure(childWidth, childHeight);
			// The view keeps origin coordinates; StickyHeaderRenderer positions it by translating
			// the canvas.
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

			headerCache.put(headerId, header);
		}

		return header;
	}

	/*
	 * (non-Javadoc)
	 * @see com.gallerex.views.sticky.header.HeaderViewProvider#clear()
	 */
	@Override
	public void clear()
	{
		headerCache.clear();
	}
}
