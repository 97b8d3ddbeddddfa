package com.gallerex.views.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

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
				headerView.onTouchEvent(e);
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
