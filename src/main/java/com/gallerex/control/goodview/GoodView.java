/*
 * Shows a popup window that cannot be focused or touched. Its content is one text view, set up
 * from the IGoodView constants or from an image via setImage, and placed just above the anchor. An
 * animation set built once and reused slides the content by TO_Y_DELTA and fades it from
 * FROM_ALPHA to TO_ALPHA. When the animation ends, the popup dismisses itself.
 */
package com.gallerex.control.goodview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A "+1" popup: shows an image over the anchor view, floats it up by DISTANCE while fading it
 * out over DURATION, then dismisses itself.
 */
public class GoodView extends PopupWindow implements IGoodView
{
    private final TextView mContentView;

    private AnimationSet mAnimationSet;

    public GoodView(Context context)
    {
        super(context);
        mContentView = new TextView(context);
        mContentView.setIncludeFontPadding(false);
        mContentView.setTextSize(TEXT_SIZE);
        mContentView.setTextColor(TEXT_COLOR);
        mContentView.setText(TEXT);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mContentView);
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        // A transparent background, so only the text or image is seen.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setImage(int resId)
    {
        // The text is cleared so only the image shows.
        mContentView.setText("");
        mContentView.setBackgroundResource(resId);
        // Sizes the popup to the image's own size, or 0 if the resource gives no drawable.
        int w = mContentView.getBackground() == null ? 0 : mContentView.getBackground().getIntrinsicWidth();
        int h = mContentView.getBackground() == null ? 0 : mContentView.getBackground().getIntrinsicHeight();
        setWidth(w);
        // Adds TO_Y_DELTA to the height so the content has room for its vertical travel.
        setHeight(h + TO_Y_DELTA);
    }

    public void show(View anchor)
    {
        // A second call while shown does nothing, so the running animation is not restarted.
        if (isShowing())
        {
            return;
        }
        // Centres the popup on the anchor and raises it above the anchor's top. For a 100x40
        // anchor and a 60x80 popup, the offsets are 20 and -120.
        int offsetX = (anchor.getWidth() - getWidth()) / 2;
        int offsetY = -anchor.getHeight() - getHeight();
        setAnimationStyle(0);
        showAsDropDown(anchor, offsetX, offsetY, Gravity.TOP | Gravity.START);
        // The set is built on first show and reused after that.
        if (mAnimationSet == null)
        {
            mAnimationSet = createAnimation();
        }
        mContentView.startAnimation(mAnimationSet);
    }

    private AnimationSet createAnimation()
    {
        AnimationSet set = new AnimationSet(true);
        // Moves from FROM_Y_DELTA + TO_Y_DELTA to FROM_Y_DELTA, so the content travels by
        // TO_Y_DELTA over the same DURATION as the fade.
        set.addAnimation(new TranslateAnimation(0, 0, FROM_Y_DELTA + TO_Y_DELTA, FROM_Y_DELTA));
        set.addAnimation(new AlphaAnimation(FROM_ALPHA, TO_ALPHA));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (isShowing())
                {
                    // Posted to the content view, so dismiss runs after this callback returns
                    // rather than inside it.
                    mContentView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismiss();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        return set;
    }
}
