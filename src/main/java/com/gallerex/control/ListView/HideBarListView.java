/*
 * A ListView that slides an outside title bar up or down by changing its top margin while the user
 * drags, and animates it the rest of the way on release. onInterceptTouchEvent records where the
 * finger and the bar's margin start on ACTION_DOWN. dispatchTouchEvent sends each ACTION_MOVE to
 * hideBar, which moves the bar once the drag passes a threshold and keeps those moves from the
 * list. On ACTION_UP or ACTION_CANCEL after such a move, a hide or show animation finishes the
 * slide. Nothing happens until hideTitleBarWhileScrolling provides a bar whose layout params are
 * MarginLayoutParams.
 */
package com.gallerex.control.ListView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.gallerex.adapter.AnimatedAdapter.OnAnimationFinishListener;
import com.gallerex.common.CommonUtils;

public class HideBarListView extends ListView
{
    /**
     * The list must be scrolled at least 10dp before the title bar starts
     * hiding, depending on screen density
     */
    private int           m_TriggerHideValue   = (int) CommonUtils.dpToPx(10.0F);

    /**
     * The list must be scrolled at least 40dp before the title bar starts
     * showing, depending on screen density
     */
    private int           m_TriggerShowValue   = (int) (-CommonUtils.dpToPx(40.0F));

    /**
     * the view we want to hide/show
     */
    private View          m_HideTitleBar;

    /**
     * the view's fix height
     */
    private int           m_HideTitleBarHeight;

    /**
     * The raw screen Y at ACTION_DOWN, set in onInterceptTouchEvent. hideBar measures the drag
     * from here.
     */
    private int           m_DownRawY;

    /**
     * Title bar top margin at ACTION_DOWN. Move offsets are applied to it.
     */
    private int           m_DownTopMargin;

    /**
     * whether we need ignore the action after up.
     */
    private boolean       m_ignoreUpEvent;

    /**
     * true if the title bar is being hidden, false if it is being shown.
     */
    private boolean       m_isHide;

    /**
     * constructor
     * 
     * @param context
     */
    public HideBarListView(Context context)
    {
        // Only a code constructor exists. The bar behaviour starts only after
        // hideTitleBarWhileScrolling.
        super(context);
    }

    /**
     * hide bar if and only if move enough
     */
    private synchronized void hideBar(MotionEvent ev)
    {
        // Without a bar, every move goes straight to the list.
        if (null != m_HideTitleBar)
        {
            ViewGroup.LayoutParams lp = m_HideTitleBar.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams)
            {
                ViewGroup.MarginLayoutParams mvlp = (ViewGroup.MarginLayoutParams) lp;

                int topMargin = mvlp.topMargin;
                // Moving the finger up gives a positive offset. Division truncates toward zero, so
                // down at 500 and now at 487 gives 13 and then 12, while now at 513 gives -12.
                int currentRawY = (int) ev.getRawY();

                // offset rounded down to a multiple of 3 pixels
                int YAxisOffset = (m_DownRawY - currentRawY) / 3 * 3;

                // top edge suppose start from 0 and end from nagetive of title
                // bar
                int hiddenTop = -m_HideTitleBarHeight;
                // A positive offset may hide the bar and a negative one may show it. At an offset
                // of zero, neither branch runs and the move is not passed to the list.
                if (YAxisOffset > 0)
                {
                    // Only the distance past the threshold moves the bar. At density 2 the
                    // threshold is 20px; with a starting margin of 0 and an offset of 50, nextTop
                    // = 0 - (50 - 20) = -30, clamped at minus the bar height.
                    if (YAxisOffset > m_TriggerHideValue)
                    {
                        // trigger, start move here
                        int nextTop = m_DownTopMargin - (YAxisOffset - m_TriggerHideValue);
                        // While the bar is not fully hidden, the move goes to the bar and not to
                        // the list. Once it is fully hidden, moves scroll the list again.
                        if (topMargin != hiddenTop)
                        {
                            if (nextTop < hiddenTop)
                            {
                                nextTop = hiddenTop;
                            }

                            // A relayout is requested only when the margin actually changes.
                            if (mvlp.topMargin != nextTop)
                            {
                                mvlp.topMargin = nextTop;

                                m_HideTitleBar.requestLayout();
                            }

                            // Marks the gesture so ACTION_UP is withheld from the list and the
                            // release animation runs toward hidden.
                            m_ignoreUpEvent = true;
                            m_isHide = true;
                        }
                        else
                        {
                            super.dispatchTouchEvent(ev);
                        }
                    }
                    else
                    {
                        super.dispatchTouchEvent(ev);
                    }

                }
                else if (YAxisOffset < 0)
                {
                    // The show threshold is negative, for example -80px at density 2. An offset of
                    // -100 with a starting margin of -60 gives nextTop = -60 - (-100 + 80) = -40,
                    // clamped at 0 so the bar never moves below its shown place.
                    if (YAxisOffset < m_TriggerShowValue)
                    {
                        // trigger, start move here
                        int nextTop = m_DownTopMargin - (YAxisOffset - m_TriggerShowValue);
                        // Once the bar is fully shown, moves scroll the list again.
                        if (topMargin != 0)
                        {

                            if (nextTop > 0)
                            {
                                nextTop = 0;
                            }

                            if (mvlp.topMargin != nextTop)
                            {
                                mvlp.topMargin = nextTop;

                                m_HideTitleBar.requestLayout();
                            }

                            // The release animation now runs toward shown. The direction comes
                            // from the last move that changed the bar.
                            m_ignoreUpEvent = true;
                            m_isHide = false;
                        }
                        else
                        {
                            super.dispatchTouchEvent(ev);
                        }
                    }
                    else
                    {
                        super.dispatchTouchEvent(ev);
                    }
                }
            }
        }
        else
        {
            super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Returns true for every event, whatever the list did with it. It is a MOVE that hideBar uses,
     * or an UP after such a move, that the list never receives.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE)
        {
            if (null != m_HideTitleBar)
            {
                hideBar(ev);
            }
            else
            {
                super.dispatchTouchEvent(ev);
            }
        }
        else if (action == MotionEvent.ACTION_UP)
        {
            // other case just response super, hide action is expected to be
            // ignored
            if (!m_ignoreUpEvent)
            {
                super.dispatchTouchEvent(ev);
            }

            // The animation starts from wherever the drag left the bar and finishes the slide to
            // fully hidden or fully shown.
            if (null != m_HideTitleBar && m_ignoreUpEvent)
            {
                if (m_isHide)
                {
                    m_HideTitleBar.startAnimation(new TitleBarHideAnimation(m_HideTitleBar, null));
                }
                else
                {
                    m_HideTitleBar.startAnimation(new TitleBarShowAnimation(m_HideTitleBar, null));
                }
            }
        }
        else if (action == MotionEvent.ACTION_CANCEL)
        {
            // A cancel animates the same way as an up, but it is still passed on to the list.
            if (null != m_HideTitleBar && m_ignoreUpEvent)
            {
                if (m_isHide)
                {
                    m_HideTitleBar.startAnimation(new TitleBarHideAnimation(m_HideTitleBar, null));
                }
                else
                {
                    m_HideTitleBar.startAnimation(new TitleBarShowAnimation(m_HideTitleBar, null));
                }
            }
            super.dispatchTouchEvent(ev);
        }
        else
        {
            super.dispatchTouchEvent(ev);
        }

        return true;
    }

    /**
     * start hiding the title bar while scrolling, and measure its height here.
     * 
     * @param hideTitleBar
     */
    public void hideTitleBarWhileScrolling(View hideTitleBar)
    {
        // With UNSPECIFIED specs, the height is the bar's own wanted height, whatever its parent
        // allows. Passing null turns the behaviour off.
        m_HideTitleBar = hideTitleBar;

        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        if (null != m_HideTitleBar)
        {
            m_HideTitleBar.measure(w, h);
            m_HideTitleBarHeight = m_HideTitleBar.getMeasuredHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // On ACTION_DOWN, clears the flag that holds back the up event and records the starting
        // finger Y and the bar's starting margin.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            m_DownRawY = (int) ev.getRawY();
            m_ignoreUpEvent = false;
            if (null != m_HideTitleBar && m_HideTitleBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
            {
                m_DownTopMargin = ((ViewGroup.MarginLayoutParams) m_HideTitleBar.getLayoutParams()).topMargin;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * title bar hide effect
     * 
     */
    public class TitleBarHideAnimation extends Animation
    {
        /**
         * The view whose top margin is animated.
         */
        private View                      mAnimatedView;

        /**
         * The animated view's layout params; its topMargin is changed in place on each frame.
         */
        private MarginLayoutParams        mViewLayoutParams;

        private int                       mMarginStart, mMarginEnd;

        private boolean                   mWasEndedAlready = false;

        /**
         * The callback run once when the animation ends; it may be null.
         */
        private OnAnimationFinishListener m_callback;

        /**
         * Constructor
         * 
         * @param view
         *            The title bar that will be animated
         * @param listener
         *            Called when the animation has finished, may be null
         */
        public TitleBarHideAnimation(View view, OnAnimationFinishListener listener)
        {
            mAnimatedView = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();

            m_callback = listener;

            if (lp instanceof ViewGroup.MarginLayoutParams)
            {
                mViewLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                // The slide starts from the bar's current margin.
                mMarginStart = mViewLayoutParams.topMargin;
            }

            setInterpolator(new DecelerateInterpolator());

            // The end margin is minus the height measured in hideTitleBarWhileScrolling, which
            // puts the bar fully above its place.
            mMarginEnd = 0 - m_HideTitleBarHeight;

            // 1dp/ms
            int duration = (int) ((mMarginStart - mMarginEnd) / view.getContext().getResources().getDisplayMetrics().density);
            // Gives about 1dp per ms. For example, a start of -40 and an end of -120 at density 2
            // give (-40 + 120) / 2 = 40 ms. A bar already at the end gives 0 ms.
            setDuration(duration);

            mAnimatedView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            super.applyTransformation(interpolatedTime, t);
            // Earlier frames set an interpolated margin. The first frame at time 1 sets the exact
            // end and runs the callback; mWasEndedAlready keeps later frames from doing it again.
            if (interpolatedTime < 1.0f)
            {
                mViewLayoutParams.topMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
                mAnimatedView.requestLayout();
            }
            else if (!mWasEndedAlready)
            {
                mViewLayoutParams.topMargin = mMarginEnd;
                mAnimatedView.requestLayout();

                if (m_callback != null)
                {
                    m_callback.onFinish();
                }

                mWasEndedAlready = true;
            }
        }
    }

    /**
     * title bar show action
     * 
     */
    public class TitleBarShowAnimation extends Animation
    {
        /**
         * The view whose top margin is animated.
         */
        private View                      mAnimatedView;

        /**
         * The animated view's layout params; its topMargin is changed in place on each frame.
         */
        private MarginLayoutParams        mViewLayoutParams;

        private int                       mMarginStart, mMarginEnd;

        private boolean                   mWasEndedAlready = false;

        /**
         * The callback run once when the animation ends; it may be null.
         */
        private OnAnimationFinishListener m_callback;
        /**
         * Constructor
         *
         * @param view
         *            The title bar that will be animated
         * @param listener
         *            Called when the animation has finished, may be null
         */
        public TitleBarShowAnimation(View view, OnAnimationFinishListener listener)
        {
            mAnimatedView = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();

            m_callback = listener;
            
            if (lp instanceof ViewGroup.MarginLayoutParams)
            {
                mViewLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                mMarginStart = mViewLayoutParams.topMargin;
            }

            // nudge a hidden bar by one pixel before animating
            if (mMarginStart < 0)
            {
                // mMarginStart keeps the value before this nudge, so the interpolation and the
                // duration are computed from the original margin.
                mViewLayoutParams.topMargin = mMarginStart + 1;
                mAnimatedView.requestLayout();
            }

            setInterpolator(new DecelerateInterpolator());

            // Zero is the fully shown position.
            mMarginEnd = 0;


            // 1dp / ms
            int duration = (int) ((mMarginEnd - mMarginStart) / view.getContext().getResources().getDisplayMetrics().density);

            // For example, a start of -120 at density 2 gives 120 / 2 = 60 ms. A bar already at 0
            // gives 0 ms.
            setDuration(duration);

            mAnimatedView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            super.applyTransformation(interpolatedTime, t);
            // Works like the hide animation: it interpolates toward 0, then sets the exact end and
            // runs the callback once.
            if (interpolatedTime < 1.0f)
            {
                mViewLayoutParams.topMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
                mAnimatedView.requestLayout();
            }
            else if (!mWasEndedAlready)
            {
                mViewLayoutParams.topMargin = mMarginEnd;
                mAnimatedView.requestLayout();

                if (m_callback != null)
                {
                    m_callback.onFinish();
                }

                mWasEndedAlready = true;
            }
        }
    }

}
