package com.gallerex.control.Behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A {@link CoordinatorLayout.Behavior} to be used with a {@link RecyclerView}.
 */
public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Scroll Threshold of RecyclerView
     */
    private static final int TOP_CHILD_FLING_THRESHOLD = 3;

    /**
     * True when the last nested pre-scroll had dy > 0. It is false before any scroll and when dy
     * is 0.
     */
    private boolean isPositive;

    public FlingBehavior() {
        super();
        // Intentionally empty
    }

    public FlingBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Intentionally empty
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child,
                                 View target,
                                 float velocityX,
                                 float velocityY,
                                 boolean consumed) {

        // if scroll direction and fling direction don't match, flip fling sign
        if ((velocityY > 0 && !isPositive) || (velocityY < 0 && isPositive)) {
            // Forces the fling sign to agree with the last scroll. Example: velocityY 1200 after a
            // scroll with dy -5 becomes -1200.
            velocityY *= -1.0f;
        }

        // for a swipe refresh layout, use its list child as the target
        if ((target instanceof SwipeRefreshLayout) && velocityY < 0) {
            // Only negative flings look through the refresh layout. Other flings keep it as the
            // target.
            final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) target;
            for (int i = 0; i < refreshLayout.getChildCount(); i++) {
                if (refreshLayout.getChildAt(i) instanceof RecyclerView) {
                    target = refreshLayout.getChildAt(i);
                    break;
                }
            }
        }

        if ((target instanceof RecyclerView) && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);

            // consume the fling when the first child lies past the threshold
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // Overrides the caller's consumed flag in both directions: true only when the value
            // for the first visible child is above 3.
            consumed = childAdapterPosition > TOP_CHILD_FLING_THRESHOLD;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    // remember the direction of the last scroll
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Recorded after the parent handles the pre-scroll, ready for a following fling.
        isPositive = dy > 0;
    }
}
