/*
 * Animates a view's bottom margin from its current value to zero, redrawing the layout each frame,
 * and reports completion to an AnimatedAdapter listener. The constructor reads the starting margin
 * and makes the view visible, so the change is seen from the first frame. applyTransformation
 * interpolates the margin, then on the last frame sets the end value and fires the listener.
 */
package com.gallerex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MarginAnimation extends Animation {

    private AnimatedAdapter.OnAnimationFinishListener listener;
    private View view;
    /**
     * Edited in place and reapplied through requestLayout, not replaced.
     */
    private ViewGroup.LayoutParams layoutParams;
    private int startMargin;
    private int endMargin;
    /**
     * Guards the final frame, so the end margin is set and onFinish fires only once even if that
     * frame is applied again.
     */
    private boolean finished;

    public MarginAnimation(View view, int duration, AnimatedAdapter.OnAnimationFinishListener listener) {

        super();

        finished = false;
        setDuration(duration);

        this.view = view;
        layoutParams = view.getLayoutParams();
        this.listener = listener;

        // Only these three param types are read. For any other type startMargin stays 0 and the
        // margin is never changed, yet the listener still fires at the end.
        if (layoutParams instanceof LinearLayout.LayoutParams) {

            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            startMargin = linearLayoutParams.bottomMargin;
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {

            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            startMargin = relativeLayoutParams.bottomMargin;
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {

            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            startMargin = frameLayoutParams.bottomMargin;
        }

        endMargin = 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        super.applyTransformation(interpolatedTime, t);

        // Before the end, margin = start + (end - start) * t, truncated to an int: starting from
        // -200 at t = 0.5 this gives -100.
        if(interpolatedTime < 1.0f) {

            if (layoutParams instanceof LinearLayout.LayoutParams) {

                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {

                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                relativeLayoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {

                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                frameLayoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            }

            view.requestLayout();
        } else {

            // Writes endMargin exactly instead of relying on the last interpolated value.
            if (!finished) {

                if (layoutParams instanceof LinearLayout.LayoutParams) {

                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                    linearLayoutParams.bottomMargin = endMargin;
                } else if (layoutParams instanceof RelativeLayout.LayoutParams) {

                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                    relativeLayoutParams.bottomMargin = endMargin;
                } else if (layoutParams instanceof FrameLayout.LayoutParams) {

                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                    frameLayoutParams.bottomMargin = endMargin;
                }

                view.requestLayout();
                listener.onFinish();
                finished = true;
            }
        }
    }
}
