/*
 * Handles touches on links in a TextView and can show a pressed state on a surrounding view.
 * getInstance creates one shared instance on first use, so the container given to setContainer
 * applies to every TextView using it. onTouchEvent maps each touch to a character offset. It
 * consumes moves, selects a link's text on down, clicks the link on up, and passes other touches
 * to LinkMovementMethod.
 */
package com.gallerex.control.TextView;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class FDTLinkMovementMethod extends LinkMovementMethod
{

	private static FDTLinkMovementMethod mInstance = null;

	public static LinkMovementMethod getInstance()
	{
		if (mInstance == null)
			mInstance = new FDTLinkMovementMethod();

		return mInstance;
	}

	private View mContainer;

	/**
	 * Converts view coordinates to layout coordinates by subtracting padding and adding scroll,
	 * e.g. x 50 with left padding 10 and scrollX 0 becomes 40. It returns the first ClickableSpan
	 * at that offset, or null.
	 */
	public ClickableSpan getPressedSpan(TextView view, Spannable text, MotionEvent event)
	{

		int x = (int) event.getX();
		int y = (int) event.getY();

		x -= view.getTotalPaddingLeft();
		y -= view.getTotalPaddingTop();

		x += view.getScrollX();
		y += view.getScrollY();

		Layout layout = view.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);

		ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

		if (link.length > 0)
			return link[0];
		else
			return null;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		int action = event.getActionMasked();

		if (mContainer != null)
		{
			// Press the container only while the touch is not on a link
			ClickableSpan link = getPressedSpan(widget, buffer, event);

			// The container looks pressed during down and move only while off a link; up, cancel
			// and all other actions release it.
			if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN)
				mContainer.setPressed(link == null ? true : false);
			else
				mContainer.setPressed(false);
		}

		// Moves return here, so the base class never receives them.
		if (action == MotionEvent.ACTION_MOVE)
		{
			return true;
		}

		action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
		{
			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

			if (link.length != 0)
			{
				ClickableSpan clickSpan = link[0];
				int sStart = buffer.getSpanStart(clickSpan);
				int sEnd = buffer.getSpanEnd(clickSpan);
				// getOffsetForHorizontal clamps to the nearest character, so a touch past the end
				// of a line ending in a link would still land on it. These checks keep the touch
				// inside the span and before the line end, and the touch is consumed either way.
				if(off >= sStart && off < sEnd && off < layout.getLineEnd(line)){
					if (action == MotionEvent.ACTION_UP)
						link[0].onClick(widget);
					else if (action == MotionEvent.ACTION_DOWN)
					{
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
				}
				return true;
			}
			else
			{
				// A touch away from every link clears any earlier link selection before the base
				// class handles it.
				Selection.removeSelection(buffer);
			}
		}

		return super.onTouchEvent(widget, buffer, event);
	}

	public void setContainer(View v)
	{
		mContainer = v;
	}
}
