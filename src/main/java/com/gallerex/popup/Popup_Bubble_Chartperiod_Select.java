/*
 * Drop-down selection list that fades in below an anchor and reports which item the user picks.
 * initView builds a fixed-width panel (m_vPanelBG) inside the base layout, holding a padded frame
 * and a vertical white rounded list (m_vPanelItems). setData fills that list with one view per
 * BubbleSelectItem and wires clicks to update focus and notify the IPopupBubbleSelect listener.
 * show clamps the panel horizontally on screen, places it under the anchor and fades it in. A tap
 * on an item or anywhere on the content fades it out and then dismisses the dialog, after which
 * onDismiss forwards to the listener. initView must run before setData or show, because both use
 * the views and list it creates.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Popup_Bubble_Chartperiod_Select extends Popup_Base {

    private int m_colorDivider;
    private int m_colorTextFocus;
    private int m_colorTextNormal;

    private List<BubbleSelectItem> m_list;

    private IPopupBubbleSelect m_listener;

    private int m_nPopupMargin;

    private int m_nPopupWidth;

    private int m_nScreenWidth;
    private RelativeLayout m_vPanelBG;
    private LinearLayout m_vPanelItems;

    private LinearLayout m_vPanelItemsBG;

    /**
     * True only while the fade-out is running, so repeated taps during those 200 ms don't restart
     * the animation or dismiss twice.
     */
    private boolean m_bIsAnimation = false;

    public static interface IPopupBubbleSelect {
        void onDismiss();

        void onFocusChange(BubbleSelectItem tBubbleItem);
    }

    @SuppressWarnings("deprecation")
    private void setBackground(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    /**
     * The dialog is shown before the fade-in starts so the panel is already attached when the 300
     * ms alpha animation from 0 to 1 begins.
     */
    private void startAnimation() {
        showDialog();
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        m_vPanelBG.startAnimation(anim);
    }

    /**
     * Dismissal is deferred to the end of the fade-out; the flag is set in onAnimationStart and
     * cleared in onAnimationEnd just before dismissDialog.
     */
    private void stopAnimation() {
        if (!m_bIsAnimation) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            anim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_bIsAnimation = false;
                    dismissDialog();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    m_bIsAnimation = true;
                }
            });
            m_vPanelBG.startAnimation(anim);
        }
    }

    /**
     * Matches by object identity, so exactly the given item ends up focused and all others
     * unfocused; an item not in m_list leaves every item unfocused.
     */
    private void updateFocusItem(BubbleSelectItem tBubbleItem) {
        for (BubbleSelectItem aM_list : m_list) {
            BubbleSelectItem item = aM_list;

            if (item == tBubbleItem) {
                item.setFocus(true);
            } else {
                item.setFocus(false);
            }
        }
    }

    public BubbleSelectItem createItem(String strTitle, String strCode) {
        return new BubbleSelectItem(strTitle, strCode);
    }

    @Override
    protected int getMainViewID() {
        return R.layout.popup_market_select;
    }

    @Override
    protected void initView(View contentView) {
        // All pixel sizes come from density-independent values, so the 160 dp popup width is the
        // same physical size on every screen; this width is later used by show to centre and clamp
        // the panel.
        m_nPopupWidth = (int) CommonUtils.dpToPx(160);
        int nMargin = (int) CommonUtils.dpToPx(2);
        int nPadding = (int) CommonUtils.dpToPx(3);
        int nItemMargin = (int) CommonUtils.dpToPx(4);

        RelativeLayout vContent = (RelativeLayout) contentView.findViewById(R.id.popup_market_select_root);

        m_vPanelBG = new RelativeLayout(m_context);
        RelativeLayout.LayoutParams paramsBG = new RelativeLayout.LayoutParams(m_nPopupWidth, LayoutParams.WRAP_CONTENT);
        vContent.addView(m_vPanelBG, paramsBG);

        m_vPanelItemsBG = new LinearLayout(m_context);
        m_vPanelItemsBG.setBackgroundResource(R.drawable.bg_portfolio_pop);
        m_vPanelItemsBG.setPadding(nPadding, nMargin, nPadding, nItemMargin);
        RelativeLayout.LayoutParams paramsBG1 = new RelativeLayout.LayoutParams(m_nPopupWidth, LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the framed list 2 dp up inside m_vPanelBG.
        paramsBG1.setMargins(0, -nMargin, 0, 0);
        m_vPanelBG.addView(m_vPanelItemsBG, paramsBG1);

        float nRoundRadius = CommonUtils.dpToPx(4);
        // RoundRectShape takes eight radii, an x and y pair for each corner, so all four corners
        // get the same 4 dp rounding.
        float[] outerRad = { nRoundRadius, nRoundRadius, nRoundRadius, nRoundRadius, nRoundRadius, nRoundRadius, nRoundRadius, nRoundRadius };
        RoundRectShape rr1 = new RoundRectShape(outerRad, null, null);
        ShapeDrawable rect_shape = new ShapeDrawable(rr1);
        rect_shape.getPaint().setColor(0xFFFFFFFF);
        Drawable[] bg_layers = new Drawable[1];
        bg_layers[0] = rect_shape;

        m_vPanelItems = new LinearLayout(m_context);
        m_vPanelItems.setOrientation(LinearLayout.VERTICAL);
        setBackground(m_vPanelItems, new LayerDrawable(bg_layers));
        LinearLayout.LayoutParams paramsItemsBG = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        m_vPanelItemsBG.addView(m_vPanelItems, paramsItemsBG);

        // The screen width is read once here and cached; show clamps against this value, so it is
        // not refreshed if the width changes later.
        m_nScreenWidth = (int) (BaseApplication.getInstance().getDpWidth());
        m_nPopupMargin = (int) (CommonUtils.dpToPx(5));
        m_colorTextFocus = m_context.getResources().getColor(R.color.sys_bg);
        m_colorTextNormal = 0xFF000000;
        m_colorDivider = m_context.getResources().getColor(R.color.im_line_color);

        m_list = new ArrayList<>();

        // A tap on the content outside any item starts the fade-out, which ends in dismissal.
        contentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stopAnimation();
            }
        });
    }

    @Override
    protected void onDismiss(DialogInterface dialog) {
        if (m_listener != null) {
            m_listener.onDismiss();
        }
    }

    public void setData(List<BubbleSelectItem> list) {
        setData(list, 0);
    }

    /**
     * Rebuilds the visible list from scratch and keeps m_list as a copy of the caller's item
     * references. With nFocusID in range that item is focused and all others unfocused; with an
     * out-of-range id such as -1, the items keep whatever focus they already had. A null list just
     * leaves the panel empty.
     */
    public void setData(List<BubbleSelectItem> list, int nFocusID) {
        m_vPanelItems.removeAllViews();
        m_list.clear();
        if (list != null) {
            m_list.addAll(list);
            int nListSize = list.size();
            for (int nIndex = 0; nIndex < nListSize; nIndex++) {

                if (nIndex == nFocusID) {
                    list.get(nIndex).setFocus(true);
                } else if (nFocusID >= 0 && nFocusID < nListSize) {
                    list.get(nIndex).setFocus(false);
                }
                // Every item except the last gets a visible divider, so three items give dividers
                // under the first two only.
                View childView = list.get(nIndex).getView(m_context, nIndex != nListSize - 1);// if is not last item then show divider

                final BubbleSelectItem tBubbleSelectItem = list.get(nIndex);
                childView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Choosing the already focused item sends no onFocusChange, but it still
                        // closes the popup.
                        if (!tBubbleSelectItem.m_bOnFocus) {
                            updateFocusItem(tBubbleSelectItem);
                            if (m_listener != null) {
                                m_listener.onFocusChange(tBubbleSelectItem);
                            }
                        }
                        stopAnimation();
                    }
                });
                m_vPanelItems.addView(childView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void setListener(IPopupBubbleSelect listener) {
        m_listener = listener;
    }

    public void show(Point p) {
        Rect r = new Rect(p.x, p.y, p.x, p.y);
        show(r);
    }

    /**
     * Positions the panel in the coordinates of the dialog's content view, below the status bar,
     * so the status bar height is subtracted from the anchor's bottom; when the dimension is not
     * found, 0 is used.
     */
    public void show(Rect location) {
        int nOffsetX = location.centerX();
        int nStatusBarHeight = 0;
        int resourceId = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            nStatusBarHeight = BaseApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        // Clamps the panel's centre so it stays at least m_nPopupMargin from both screen edges.
        // Example: popup width 320, margin 10 gives nPopMidWidth 170; with a screen width of 1080
        // an anchor centre at 1050 is moved to 910, so the panel's left margin is 750 and it spans
        // 750 to 1070.
        int nPopMidWidth = m_nPopupWidth / 2 + m_nPopupMargin;
        if (nOffsetX > m_nScreenWidth - nPopMidWidth) {
            nOffsetX = m_nScreenWidth - nPopMidWidth;
        } else if (nOffsetX < nPopMidWidth) {
            nOffsetX = nPopMidWidth;
        }

        RelativeLayout.LayoutParams paramTop = new RelativeLayout.LayoutParams(m_nPopupWidth, LayoutParams.WRAP_CONTENT);
        // Setting fresh layout params here replaces the ones from initView, so the panel is
        // repositioned on every show.
        paramTop.setMargins(nOffsetX - m_nPopupWidth / 2, location.bottom - nStatusBarHeight, 0, 0);
        m_vPanelBG.setLayoutParams(paramTop);
        m_vPanelBG.invalidate();

        startAnimation();
    }

    public void show(View v) {
        int[] location = { 0, 0 };
        v.getLocationOnScreen(location);
        Rect r = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
        show(r);
    }

    /**
     * Inner class, so its colours and setBackground come from the enclosing popup. Each item keeps
     * a reference only to the TextView from its latest getView call, and setFocus restyles just
     * that view.
     */
    public class BubbleSelectItem {

        protected int m_nDividerMargin;

        protected int m_nItemHeight;

        protected int m_nMargin;

        protected int m_nTextSize;

        protected float m_fRoundRadius;

        private boolean m_bOnFocus = false;

        private String m_strTitle;
        private TextView m_tv;
        private String m_strCode;

        public BubbleSelectItem(String strTitle, String strCode) {
            m_strTitle = strTitle;
            m_strCode = strCode;

            m_nMargin = (int) CommonUtils.dpToPx(4);
            m_nTextSize = (int) CommonUtils.dpToPx(16);
            m_nDividerMargin = (int) CommonUtils.dpToPx(0);
            m_nItemHeight = (int) CommonUtils.dpToPx(32);
            // The corner radius is half the item margin, 2 dp.
            m_fRoundRadius = m_nMargin / 2f;
        }

        private LayerDrawable createFocusDrawable(int bgColor) {
            float[] outerRad = { m_fRoundRadius, m_fRoundRadius, m_fRoundRadius, m_fRoundRadius, m_fRoundRadius, m_fRoundRadius, m_fRoundRadius,
                    m_fRoundRadius };
            RoundRectShape rr1 = new RoundRectShape(outerRad, null, null);
            ShapeDrawable rect_shape = new ShapeDrawable(rr1);
            rect_shape.getPaint().setColor(bgColor);
            Drawable[] bg_layers = new Drawable[1];
            bg_layers[0] = rect_shape;

            return new LayerDrawable(bg_layers);
        }

        /**
         * StateListDrawable uses the first matching state, so the pressed entry must come before
         * the empty default set, which matches every state.
         */
        private StateListDrawable createStateListDrawable(Drawable focusDrawable, Drawable normalDrawable) {
            StateListDrawable ret = new StateListDrawable();
            ret.addState(new int[] { android.R.attr.state_pressed }, focusDrawable);
            ret.addState(new int[] { /* default */}, normalDrawable);
            return ret;
        }

        /**
         * Does nothing until getView has created the TextView; getView calls it again so a focus
         * set earlier is applied to the new view.
         */
        private void updateTextView() {
            if (m_tv != null) {
                if (m_bOnFocus) {
                    // A focused item keeps the focus text colour and the divider-coloured
                    // background in both pressed and normal states, so it looks permanently
                    // highlighted.
                    m_tv.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} }, new int[] { m_colorTextFocus, m_colorTextFocus }));
                    setBackground(m_tv, createStateListDrawable(createFocusDrawable(m_colorDivider), createFocusDrawable(m_colorDivider)));
                } else {
                    // An unfocused item shows black text on a transparent background (colour 0)
                    // and switches to the focus colours only while pressed.
                    m_tv.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} }, new int[] { m_colorTextFocus, m_colorTextNormal }));
                    setBackground(m_tv, createStateListDrawable(createFocusDrawable(m_colorDivider), createFocusDrawable(0)));
                }
            }
        }

        public String getCode() {
            return m_strCode;
        }

        public String getTitle() {
            return m_strTitle;
        }

        /**
         * Builds a fresh view each call, so calling it again re-binds m_tv to the new TextView and
         * leaves earlier views unstyled by later focus changes.
         */
        public View getView(Context context, boolean bShowDivider) {
            LinearLayout ret = new LinearLayout(context);
            ret.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, m_nItemHeight);
            param2.setMargins(m_nMargin, m_nMargin, m_nMargin, m_nMargin);

            m_tv = new TextView(context);
            m_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_nTextSize);
            m_tv.setSingleLine(true);
            m_tv.setText(m_strTitle);
            m_tv.setGravity(Gravity.CENTER);
            m_tv.setIncludeFontPadding(false);

            updateTextView();
            ret.addView(m_tv, param2);

            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) CommonUtils.dpToPx(1));
            param1.setMargins(m_nDividerMargin, 0, m_nDividerMargin, 0);
            View vDivider = new View(context);
            vDivider.setBackgroundColor(m_colorDivider);
            ret.addView(vDivider, param1);

            // The divider is always added but set to GONE when not wanted, so it takes no space
            // under the last item.
            if (bShowDivider) {
                vDivider.setVisibility(View.VISIBLE);
            } else {
                vDivider.setVisibility(View.GONE);
            }

            return ret;
        }

        public boolean isFocus() {
            return m_bOnFocus;
        }

        /**
         * Restyles only on an actual change, so repeated setFocus calls with the same value do no
         * work.
         */
        public void setFocus(boolean bOnFocus) {
            if (m_bOnFocus != bOnFocus) {
                m_bOnFocus = bOnFocus;
                updateTextView();
            }
        }

    }
}
