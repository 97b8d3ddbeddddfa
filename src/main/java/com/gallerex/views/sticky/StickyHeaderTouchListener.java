package com.gallerex.views.sticky;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reports taps on the headers drawn by a StickyHeaderDecoration.
 */
public class StickyHeaderTouchListener implements RecyclerView.OnItemTouchListener
{
	public interface OnHeaderClickListener
	{
		public void onHeaderClick(View header, int position, int headerId);
	}

	private final GestureDetector tapDetector;

	private final RecyclerView recyclerView;

	private final StickyHeaderDecoration decoration;

	private OnHeaderClickListener onHeaderClickListener;

	public StickyHeaderTouchListener(final RecyclerView recyclerView, final StickyHeaderDecoration decoration)
	{
		this.tapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
		this.recyclerView = recyclerView;
		this.decoration = decoration;
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener)
	{
		onHeaderClickListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e)
	{
		if (onHeaderClickListener == null)
		{
			return false;
		}
		if (tapDetector.onTouchEvent(e))
		{
			return true;
		}
		// A press that starts on a header is taken, so the row under it is not pressed.
		return e.getAction() == MotionEvent.ACTION_DOWN
				&& decoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY()) != -1;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e)
	{
		tapDetector.onTouchEvent(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
	{
	}

	/**
	 * The innermost visible clickable view of the (laid out) header at x, y in its coordinates.
	 */
	private static View clickableUnder(View view, int x, int y)
	{
		if (view.getVisibility() != View.VISIBLE || x < view.getLeft() || x >= view.getRight() || y < view.getTop()
				|| y >= view.getBottom())
		{
			return null;
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--)
			{
				View found = clickableUnder(group.getChildAt(i), x - view.getLeft(), y - view.getTop());
				if (found != null)
				{
					return found;
				}
			}
		}
		return view.isClickable() ? view : null;
	}

	private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			int position = decoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
			if (position != -1)
			{
				View headerView = decoration.getHeaderView(recyclerView, position);
				int headerId = decoration.getHeaderId(position);
				onHeaderClickListener.onHeaderClick(headerView, position, headerId);
				recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
				// The header is only drawn, not attached, so a touch event handed to it reaches
				// no view of it: the tap goes to the clickable view drawn under it (its "more").
				Rect bounds = decoration.getHeaderBounds(position);
				View target = clickableUnder(headerView, (int) e.getX() - bounds.left, (int) e.getY() - bounds.top);
				if (target != null)
				{
					target.performClick();
				}
				return true;
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return true;
		}
	}
}
