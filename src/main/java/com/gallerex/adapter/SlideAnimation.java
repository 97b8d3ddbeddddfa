/*
 * Animates a view's bottom margin from its current value to minus its height, sliding it shut,
 * then hides it and reports completion once. Margins change only for LinearLayout, RelativeLayout
 * and FrameLayout params; with any other params the view still ends GONE and the listener still
 * fires.
 */
package com.gallerex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlideAnimation extends Animation {
	private View target = null;
	private ViewGroup.LayoutParams layoutParams = null;
	private boolean finished = false;
	private int startMargin;
	private int endMargin;
	private AnimatedAdapter.OnAnimationFinishListener listener;
	/**
	 * The start margin and height are read when the animation is built; if the view has not been
	 * laid out, getHeight is 0 and so is the end margin. The listener must be non-null.
	 */
	public SlideAnimation(View v, int duration, AnimatedAdapter.OnAnimationFinishListener listener) {
		setDuration(duration);
		target = v;
		layoutParams = v.getLayoutParams();
		this.listener = listener;
		if (layoutParams instanceof LinearLayout.LayoutParams) {
			startMargin = ((LinearLayout.LayoutParams)layoutParams).bottomMargin;
		} else if (layoutParams instanceof RelativeLayout.LayoutParams) {
			startMargin = ((RelativeLayout.LayoutParams)layoutParams).bottomMargin;
		} else if (layoutParams instanceof FrameLayout.LayoutParams) {
			startMargin = ((FrameLayout.LayoutParams)layoutParams).bottomMargin;
		}
		endMargin = 0 - v.getHeight();
		v.setVisibility(View.VISIBLE);
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Linear step between the two margins: a start of 0 and a height of 120 give -60 at time
		// 0.5.
		if (interpolatedTime < 1.0f) {
			if (layoutParams instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams)layoutParams).bottomMargin = startMargin + (int) ((endMargin-startMargin)*interpolatedTime);
			} else if (layoutParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams)layoutParams).bottomMargin = startMargin + (int) ((endMargin-startMargin)*interpolatedTime);
			} else if (layoutParams instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams)layoutParams).bottomMargin = startMargin + (int) ((endMargin-startMargin)*interpolatedTime);
			}
			target.requestLayout();
		}
		else if (!finished) {
			if (layoutParams instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams)layoutParams).bottomMargin = endMargin;
			} else if (layoutParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams)layoutParams).bottomMargin = endMargin;
			} else if (layoutParams instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams)layoutParams).bottomMargin = endMargin;
			}
			target.requestLayout();
			target.setVisibility(View.GONE);
			listener.onFinish();
			finished = true;
		}
	}
}
