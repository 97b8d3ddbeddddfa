/*
 * Draws a two-state toggle. A zero-size view anchored at the center splits the layout into a left
 * negative half (red) and a right positive half (blue), and a light-grey mask view covers one half
 * to hide it. Clicking the layout or calling setChecked flips m_bIsPositive. checkStatus then
 * re-anchors the mask to the other half and slides it across from its old position. The state
 * starts positive with the mask over the left half.
 */
package com.gallerex.control.CheckBox;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.resource.ResourceCache;

public class FDTCheckBox extends RelativeLayout {
    /**
     * These values serve as child view ids for findViewById and as anchors for RelativeLayout
     * rules, so all four must stay distinct.
     */
    private final int MiddleViewTag = 111;
    private final int PositiveViewTag = 222;
    private final int NegativeViewTag = 333;
    private final int MaskViewTag = 444;

    private boolean m_bIsPositive = true;

    /**
     * The mask starts one offset away on the side it is leaving and slides to its new position.
     * When positive, it starts shifted right by the offset and slides left. When negative, it
     * starts shifted left and slides right.
     */
    private void animation(View a_maskView, int a_offset, long a_lDuration) {
        TranslateAnimation translateAnimation;
        if (m_bIsPositive) {
            translateAnimation = new TranslateAnimation(a_offset, 0, 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(0 - a_offset, 0, 0, 0);
        }
        translateAnimation.setDuration(a_lDuration);
        a_maskView.startAnimation(translateAnimation);
    }

    private void checkStatus() {
        // The slide distance is half the current width. For example, a 200 px wide box slides the
        // mask 100 px.
        int nAverageWidth = getWidth() / 2;

        View maskView = findViewById(MaskViewTag);

        // The mask is sized by layout rules against the middle view, so it follows the current width.
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Positive hides the left (negative) half. Negative hides the right (positive) half.
        if (m_bIsPositive) {
            // set position
            maskParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            maskParams.addRule(RelativeLayout.LEFT_OF, MiddleViewTag);
        } else {
            // set position
            maskParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            maskParams.addRule(RelativeLayout.RIGHT_OF, MiddleViewTag);
        }
        maskView.setLayoutParams(maskParams);
        maskView.postInvalidate();

        // The animation runs after the new layout params are set, so it plays from the old side
        // into the new one over 200 ms.
        animation(maskView, nAverageWidth, 200);
    }

    private View.OnClickListener m_clickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag flips first so that checkStatus and animation read the new state.
            m_bIsPositive = !m_bIsPositive;
            checkStatus();
        }
    };

    private void initialize(Context a_context) {
        float fSystemDefaultFont = CommonUtils.dpToPx(12);

        View middleView = new View(a_context);
        middleView.setId(MiddleViewTag);
        // A 0x0 view centered in the parent gives the LEFT_OF and RIGHT_OF rules a midpoint, so
        // each half spans exactly half the width.
        RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(0, 0);
        middleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(middleView, middleParams);

        TextView textViewPositive = new TextView(a_context);
        textViewPositive.setId(PositiveViewTag);
        textViewPositive.setGravity(Gravity.CENTER);

        textViewPositive.setText(
                ResourceCache.getStringId(BaseApplication.getInstance(), "checkbox_positive"));
        textViewPositive.setTextColor(0xffffffff);
        textViewPositive.setBackgroundColor(0xff007aff);

        textViewPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSystemDefaultFont);
        RelativeLayout.LayoutParams positiveParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        positiveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        positiveParams.addRule(RelativeLayout.RIGHT_OF, MiddleViewTag);

        addView(textViewPositive, positiveParams);

        TextView textViewNegative = new TextView(a_context);
        textViewNegative.setId(NegativeViewTag);
        textViewNegative.setGravity(Gravity.CENTER);

        textViewNegative.setText(
                ResourceCache.getStringId(BaseApplication.getInstance(), "checkbox_nagetive"));
        textViewNegative.setTextColor(0xffffffff);
        textViewNegative.setBackgroundColor(0xffef4a41);

        textViewNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSystemDefaultFont);
        RelativeLayout.LayoutParams negativeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        negativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        negativeParams.addRule(RelativeLayout.LEFT_OF, MiddleViewTag);
        addView(textViewNegative, negativeParams);

        View maskView = new View(a_context);
        maskView.setId(MaskViewTag);
        maskView.setBackgroundColor(0xffefefef);
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The initial mask covers the left half, which matches the starting value m_bIsPositive =
        // true.
        maskParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        maskParams.addRule(RelativeLayout.LEFT_OF, MiddleViewTag);
        addView(maskView, maskParams);

        // Passing m_clickEvent satisfies the identity check in the overridden setOnClickListener
        // below.
        this.setOnClickListener(m_clickEvent);
    }

    public boolean isChecked() {
        return m_bIsPositive;
    }

    public void setChecked(boolean a_bCheck) {
        // Setting the current state again does nothing, so no animation plays.
        if (m_bIsPositive != a_bCheck) {
            m_bIsPositive = a_bCheck;
            checkStatus();
        }
    }

    /**
     * Any other listener, including null, is silently ignored, so callers cannot replace or clear
     * the toggle behavior and should read isChecked instead.
     */
    @Override
    public final void setOnClickListener(View.OnClickListener l) {
        // only the internal click listener is accepted
        if (l == m_clickEvent) {
            super.setOnClickListener(l);
        }
    }

    /**
     * Each constructor builds the child views in code, so the layout does not depend on XML
     * attributes.
     */
    public FDTCheckBox(Context a_context, AttributeSet a_attrs, int a_nDefStyle) {
        super(a_context, a_attrs, a_nDefStyle);
        initialize(a_context);
    }

    public FDTCheckBox(Context a_context, AttributeSet a_attrs) {
        super(a_context, a_attrs);
        initialize(a_context);
    }

    public FDTCheckBox(Context a_context) {
        super(a_context);
        initialize(a_context);
    }
}
