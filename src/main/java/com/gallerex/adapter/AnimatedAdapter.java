/*
 * Expands and collapses one detail panel per row of a ListView, where the panel is the child view
 * with id animatedViewId inside each row. Subclasses build rows in createItemView, and getView
 * then shows the panel only on the row stored in lastAnimatedPosition and hides it on every other
 * row, so rows rebound after scrolling match the animated state. animateItem drives the
 * transitions with MarginAnimation and SlideAnimation, whose finish listeners write
 * animationsReady and lastAnimatedPosition back into this adapter. The adapter must sit in a
 * ListView, since both methods read its header count.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

public abstract class AnimatedAdapter<T> extends ArrayAdapter<T> {

    /**
     * List position of the row whose panel is open, counting header rows, or -1 when no panel is
     * open.
     */
    private int lastAnimatedPosition;
    /**
     * Gate for animateItem, which ignores calls while this is false. Only the two-row case sets it
     * false, and either of that case's two finish listeners sets it back.
     */
    private boolean animationsReady;
    private int animatedViewId;
    /**
     * Milliseconds given to each animation; starts at 300 and is changed with
     * setAnimationDuration.
     */
    private int animationDuration;

    public AnimatedAdapter(Context context, List<T> items) {

        super(context, 0, items);

        lastAnimatedPosition = -1;
        animationsReady = true;
        animatedViewId = 0;
        animationDuration = 300;
    }

    public abstract View createItemView(int position, View convertView, ViewGroup parent);

    public void setAnimatedViewId(int id) {

        animatedViewId = id;
    }

    /**
     * Passing -1 collapses the open panel; any other position opens or toggles that row's panel.
     */
    public void animateItem(int position, ListView listView) {

        if (animationsReady) {

            // Shifts the caller's index to the ListView's own numbering, which counts header rows:
            // with one header, item 3 becomes list position 4.
            int headerCount = listView.getHeaderViewsCount();
            position += headerCount;

            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();

            View view = null;

            // Only on-screen rows have a child view. With first visible position 2, list position
            // 4 is child index 2; an off-screen row leaves view null.
            if (position >= firstPosition && position <= lastPosition) {

                view = listView.getChildAt(position - firstPosition);
            }

            View lastView = null;

            // The open row may have scrolled away. Then lastView stays null and its panel is not
            // animated, and getView later binds that row hidden because lastAnimatedPosition moves
            // on.
            if (lastAnimatedPosition >= firstPosition && lastAnimatedPosition <= lastPosition) {

                lastView = listView.getChildAt(lastAnimatedPosition - firstPosition);
            }

            // position - headerCount is the caller's original index, so this branch leaves out the
            // collapse request.
            if (view != null && position - headerCount != -1) {

                View layout = view.findViewById(animatedViewId);

                // No open panel is on screen, so only the new panel expands.
                if (lastView == null) {

                    MarginAnimation animation = new MarginAnimation(layout, animationDuration,
                            new OnAnimationFinishListener() {
                                @Override
                                public void onFinish() {
									animationsReady = true;
								}
                            });
                    layout.startAnimation(animation);
                } else if (lastView == view) {

                    // The same row was tapped again. A visible panel gets a SlideAnimation whose
                    // listener resets lastAnimatedPosition to -1, overriding the assignment below
                    // once it ends; a hidden panel is expanded again.
                    Animation animation;

                    if (layout.getVisibility() == View.VISIBLE) {

                        animation = new SlideAnimation(layout, animationDuration,
                                new OnAnimationFinishListener() {
                                    @Override
                                    public void onFinish() {
										animationsReady = true;
										lastAnimatedPosition = -1;
									}
                                });
                    } else {

                        animation = new MarginAnimation(layout, animationDuration,
                                new OnAnimationFinishListener() {
                                    @Override
                                    public void onFinish() {
										animationsReady = true;
									}
                                });
                    }

                    layout.startAnimation(animation);
                } else {

                    // Two different rows: the new panel expands while the old row's panel gets a
                    // SlideAnimation, and both start together.
                    View currentLayout = lastView.findViewById(animatedViewId);

                    MarginAnimation marginAnimation = new MarginAnimation(layout, animationDuration,
                            new OnAnimationFinishListener() {
                                @Override
                                public void onFinish() {
									animationsReady = true;
								}
                            });

                    SlideAnimation slideAnimation = new SlideAnimation(currentLayout, animationDuration,
                            new OnAnimationFinishListener() {
                                @Override
                                public void onFinish() {
									animationsReady = true;
								}
                            });

                    animationsReady = false;
                    layout.startAnimation(marginAnimation);
                    currentLayout.startAnimation(slideAnimation);
                }

                // Stored before the animations end, so a getView call in the meantime already
                // binds this row with the panel shown.
                lastAnimatedPosition = position;
            } else if (position - headerCount == -1) {

                // Collapse request: the open panel slides away only if its row is on screen and
                // the panel is visible; otherwise the gate is just released.
                if (lastView != null) {

                    View layout = lastView.findViewById(animatedViewId);

                    if (layout.getVisibility() == View.VISIBLE) {

                        SlideAnimation animation = new SlideAnimation(layout, animationDuration,
                                new OnAnimationFinishListener() {
                                    @Override
                                    public void onFinish() {
										animationsReady = true;
									}
                                });
                        layout.startAnimation(animation);
                    } else {

                        animationsReady = true;
                    }
                } else {

                    animationsReady = true;
                }

                // Cleared in every collapse case, so getView then hides the panel on every row.
                lastAnimatedPosition = -1;
            } else {

                // The requested row is off screen, so there is nothing to animate.
                animationsReady = true;
            }
        }
    }

    public void setAnimationDuration(int duration) {

        animationDuration = duration;
    }

    /**
     * Final so that every row passes through the panel-state step; subclasses supply the row
     * itself through createItemView.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View view = createItemView(position, convertView, parent);
        View layout = view.findViewById(animatedViewId);

        // The cast means this adapter works only inside a ListView; any other parent throws
        // ClassCastException.
        ListView listView = (ListView) parent;
        int headerCount = listView.getHeaderViewsCount();

        // Rows without a panel view are returned as createItemView built them.
        if (layout != null) {

            // Compares in list numbering by adding the header count, as animateItem does.
            if (lastAnimatedPosition == position + headerCount) {

                layout.setVisibility(View.VISIBLE);

                // A recycled row may still hold a nonzero bottom margin. Zero is MarginAnimation's
                // end value, so the open row is drawn fully expanded. Only LinearLayout,
                // RelativeLayout and FrameLayout params are reset, and requestLayout runs only
                // when the margin actually changes.
                ViewGroup.LayoutParams params = layout.getLayoutParams();

                if (params instanceof LinearLayout.LayoutParams) {

                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;

                    if (linearLayoutParams.bottomMargin != 0) {

                        linearLayoutParams.bottomMargin = 0;
                        layout.requestLayout();
                    }
                } else if (params instanceof RelativeLayout.LayoutParams) {

                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;

                    if (relativeLayoutParams.bottomMargin != 0) {

                        relativeLayoutParams.bottomMargin = 0;
                        layout.requestLayout();
                    }
                } else if (params instanceof FrameLayout.LayoutParams) {

                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;

                    if (frameLayoutParams.bottomMargin != 0) {

                        frameLayoutParams.bottomMargin = 0;
                        layout.requestLayout();
                    }
                }
            } else {

                // Every other row hides the panel, including recycled rows that showed it before.
                layout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Called by MarginAnimation when it completes; the callbacks in this adapter use it to reset
     * animationsReady and lastAnimatedPosition.
     */
    public interface OnAnimationFinishListener {
        public void onFinish();
    }
}
