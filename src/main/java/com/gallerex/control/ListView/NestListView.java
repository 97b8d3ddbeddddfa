/*
 * A ListView that, on each ACTION_DOWN, asks its grandparent to stop intercepting touches, so the
 * rest of the gesture can reach this list instead of the outer container. Every other part of
 * touch handling is left to ListView.
 */
package com.gallerex.control.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NestListView extends ListView {
    public NestListView(Context context) {
        super(context);
    }

    public NestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NestListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Requires at least two ancestors. The request is made again on each ACTION_DOWN because
        // the framework clears it when a new gesture starts, and ViewGroup passes it further up
        // the tree.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // keep the grandparent from intercepting this touch sequence
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }

        // The event, including the ACTION_DOWN, is then handled as a normal ListView touch.
        return super.dispatchTouchEvent(event);

    }

}
