/*
 * Builds a row of equal-width text tabs whose selection is shown by painting the selected title
 * and its underline in the focus colour. setTabs stores the titles, and refreshTabControlView then
 * builds one TabItemViewHolder per title and paints tab 0 without notifying. A click on a tab,
 * setSelect and the colour setter all go through selectTab. That method repaints every tab and,
 * unless told not to, passes the selected tab's screen rect to the registered ITabControl2.
 * m_FocusIndex and m_arTabList are the state those paths share.
 */
package com.gallerex.control.TabControl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.ArrayList;

public class FDTTabControl2 extends LinearLayout {

    // [BEGIN] Data Members
    private final float AVG_WEIGHT = 1.0f;

    private final int DEFAULT_UNDERLINE_HEIGHT = 3;
    private final int DEFAULT_SEP_LINE_WIDTH = 2;
    private final int DEFAULT_SEP_LINE_MARGIN = 5;

    private int m_nFocusColor = Color.BLUE;
    private int m_nUnFocusColor = Color.BLACK;
    private int m_nSeperateLineColor = Color.GRAY;
    private final int INIT_INDEX = 0;
    /**
     * The focus index starts at 0 before any tabs exist, so the first selectTab(0, ...) counts as
     * reselecting the same tab.
     */
    private int m_FocusIndex = INIT_INDEX;
    private CharSequence[] m_arTabTitle = null;

    private ArrayList<TabItemViewHolder> m_arTabList = new ArrayList<TabItemViewHolder>();
    private ArrayList<LinearLayout> m_arSeperateLineList = new ArrayList<LinearLayout>();

    private float m_TextSize = CommonUtils.dpToPx(15f);

    private ITabControl2 m_interface;
    // [END] Data Members

    // [BEGIN] Common Attribute
    private Context m_context;
    private LayoutInflater m_Inflater;
    // [END] Common Attribute

    private TruncateAt mEllipsize;

    public FDTTabControl2(Context context, AttributeSet aSet) {
        super(context, aSet);
        m_context = context;
        this.setOrientation(LinearLayout.HORIZONTAL);
        // Marquee scrolling of each title only runs while the title is selected, which is why
        // getSingleTab marks every title selected.
        mEllipsize = TruncateAt.MARQUEE;
        m_nUnFocusColor = context.getResources().getColor(ResourceCache.getColorId(context, "sys_dark_grey"));
    }

    private static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public void setFocusColor(int nColor){
        m_nFocusColor = nColor;

        // The repaint goes through selectTab with triggerOff set, so it recolours the current tab
        // without calling the interface.
        selectTab(m_FocusIndex, true);
    }

    public void setSeperateLineColor(int nColor){
        m_nSeperateLineColor = nColor;

        changeSeperateLineColor();
    }

    /**
     * Replaces every tab and returns the selection to tab 0. The array must not be null, because
     * refreshTabControlView reads its length.
     */
    public void setTabs(CharSequence... arTabs) {
        m_arTabTitle = arTabs;
        refreshTabControlView();
    }

    /**
     * The index must be within the built tabs, since ArrayList.get throws for anything outside
     * them.
     */
    public void setTabTitle(int index, CharSequence title) {
        TabItemViewHolder holder = m_arTabList.get(index);
        if (holder != null) {
            setTabTitle(holder, title);
        }
    }

    public float getTextSize() {
        return m_TextSize;
    }

    /**
     * The size is converted to pixels once and applied in pixels. For example, 14 in
     * COMPLEX_UNIT_SP with a scaled density of 2 gives 28px, which is also used for tabs built
     * later.
     */
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        android.content.res.Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        m_TextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        for (TabItemViewHolder holder : m_arTabList) {
            holder.m_FdtTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_TextSize);
        }
    }

    public int getCurrentTab() {
        return m_FocusIndex;
    }

    public void registerInterface(ITabControl2 iface) {
        m_interface = iface;
    }

    /**
     * Both callbacks get the tab index and its on-screen bounds. onSameTabClick is sent when the
     * selected tab is selected again.
     */
    public static interface ITabControl2 {
        void onTabChange(int p_nID, Rect rect);

        void onSameTabClick(int p_nID, Rect rect);
    }

    /**
     * Sets the compound drawables of the tab at {@code index}, as
     * {@link android.widget.TextView#setCompoundDrawables(Drawable, Drawable, Drawable, Drawable)} does.
     */
    public void setCompoundDrawables(int index, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        TabItemViewHolder holder = m_arTabList.get(index);
        if (holder != null) {
            setCompoundDrawables(holder, left, top, right, bottom);
        }
    }

    /**
     * Sets the compound drawables and their padding of the tab at {@code index}, as
     * {@link android.widget.TextView#setCompoundDrawables(Drawable, Drawable, Drawable, Drawable)} does.
     */
    public void setCompoundDrawablesWithPadding(int padding, int index, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        TabItemViewHolder holder = m_arTabList.get(index);
        if (holder != null) {
            setCompoundDrawablesWithPadding(padding, holder, left, top, right, bottom);
        }
    }

    /**
     * Only titles whose tabs already exist are changed here; tabs built later read mEllipsize in
     * getSingleTab.
     */
    public void setEllipsize(TruncateAt at) {
        if(mEllipsize != at){
            mEllipsize = at;
            for (TabItemViewHolder holder : m_arTabList) {
                holder.m_FdtTvTitle.setEllipsize(mEllipsize);
            }
        }
    }

    //-------------------------- Private Method ---------------------------------------

    private void changeSeperateLineColor() {
        for (LinearLayout line : m_arSeperateLineList) {
            line.setBackgroundColor(m_nSeperateLineColor);
        }
    }

    /**
     * Both 5dp values are applied as top and bottom margins, so the 2px-wide line stops short of
     * the row's top and bottom edges.
     */
    private LinearLayout getSeperateLine() {
        LinearLayout line = new LinearLayout(m_context);

        float leftMargin = CommonUtils.dpToPx(DEFAULT_SEP_LINE_MARGIN);

        float rightMargin = CommonUtils.dpToPx(DEFAULT_SEP_LINE_MARGIN);
        line.setLayoutParams(new LinearLayout.LayoutParams(DEFAULT_SEP_LINE_WIDTH, ViewGroup.LayoutParams.FILL_PARENT));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        layoutParams.setMargins(0, (int) leftMargin, 0, (int) rightMargin);

        line.setLayoutParams(layoutParams);

        line.setBackgroundColor(m_nSeperateLineColor);
        return line;
    }

    /**
     * The container's tag holds its holder. The index parameter is not read, because the click
     * listener finds its tab by comparing containers.
     */
    private TabItemViewHolder getSingleTab(CharSequence title, final int index) {
        TabItemViewHolder tmpHolder = new TabItemViewHolder();
        LinearLayout linearLayoutContainer = new LinearLayout(m_context);
        linearLayoutContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutContainer.setTag(tmpHolder);

        // layout container
        linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        linearLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, AVG_WEIGHT));
        linearLayoutContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View aView) {
                // A disabled control ignores clicks; otherwise the clicked container is matched
                // against each holder to recover its position.
                if (null != m_arTabList && m_arTabList.size() > 0) {
                    if (isEnabled()) {
                        for (int i = 0; i < m_arTabList.size(); i++) {
                            TabItemViewHolder current = m_arTabList.get(i);
                            if (null != current) {
                                if (current.m_TabContainer == aView) {
                                    selectTab(i, false);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
        tmpHolder.m_TabContainer = linearLayoutContainer;

        // text view title
        FDTTextView tvTabTitle = new FDTTextView(m_context);
        tvTabTitle.setText(title);
        tvTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_TextSize);

        // Width wrap, height 0 and weight 1 let the title fill the height that the underline
        // leaves.
        LinearLayout.LayoutParams tvlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, AVG_WEIGHT);
        tvlayoutParams.leftMargin = (int) CommonUtils.dpToPx(10f);
        tvlayoutParams.rightMargin = (int) CommonUtils.dpToPx(10f);
        tvTabTitle.setLayoutParams(tvlayoutParams);

        tvTabTitle.setFontType(FDTFontText.FONT_TYPE.NORMAL);
        tvTabTitle.setGravity(Gravity.CENTER);
        tvTabTitle.setSingleLine(true);
        tvTabTitle.setIncludeFontPadding(false);
        tvTabTitle.setMarqueeRepeatLimit(-1);
        tvTabTitle.setEllipsize(mEllipsize);
        tvTabTitle.setHorizontallyScrolling(true);
        tvTabTitle.setFocusable(true);
        tvTabTitle.setSelected(true);
        linearLayoutContainer.addView(tvTabTitle);
        tmpHolder.m_FdtTvTitle = tvTabTitle;

        // under line
        LinearLayout underLine = new LinearLayout(m_context);
        float barH = CommonUtils.dpToPx(DEFAULT_UNDERLINE_HEIGHT);
        underLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) barH));
        linearLayoutContainer.addView(underLine);
        tmpHolder.m_UnderLineLayout = underLine;

        return tmpHolder;
    }

    /**
     * Views and holders are dropped only when tabs already exist. Tab 0 is then painted without
     * any callback.
     */
    private void refreshTabControlView() {
        synchronized (this) {
            if (!m_arTabList.isEmpty()) {
                m_arTabList.clear();
                m_arSeperateLineList.clear();

                removeAllViews();
            }

            for (int i = 0; i < m_arTabTitle.length; i++) {
                TabItemViewHolder tmpHolder = getSingleTab(m_arTabTitle[i], i);

                m_arTabList.add(tmpHolder);
                this.addView(tmpHolder.m_TabContainer);
            }

            selectTab(0, true);
        }

    }

    /**
     * m_FocusIndex is updated before the range check, so an index at or past the tab count is
     * stored even though nothing is repainted and no callback runs.
     */
    private void selectTab(int index, boolean triggerOff) {
        boolean sameTab;

        if (m_FocusIndex == index) {
            sameTab = true;
        } else {
            m_FocusIndex = index;
            sameTab = false;
        }

        if (index < m_arTabList.size()) {
            int[] location = new int[2];
            int height = 0, width = 0;

            for (int i = 0; i < m_arTabList.size(); i++) {
                TabItemViewHolder currentHolderAt = m_arTabList.get(i);
                int tempColorText = m_nUnFocusColor;
                // A line colour of 0 is fully transparent, which hides the underline of every
                // unselected tab.
                int tempColorLine = 0; // if this tab selected, set under line visible

                if (i == index) {
                    tempColorText = m_nFocusColor;
                    tempColorLine = m_nFocusColor;
                    // Size and position are read from the selected container; before layout these
                    // are 0. For example, a tab at screen (120, 400) sized 120x48 gives Rect(120,
                    // 400, 240, 448).
                    height = currentHolderAt.m_TabContainer.getHeight();
                    width = currentHolderAt.m_TabContainer.getWidth();
                    currentHolderAt.m_TabContainer.getLocationOnScreen(location);
                }

                setTabColor(currentHolderAt, tempColorText, tempColorLine);
            }

            if (m_interface != null && !triggerOff) {
                Rect targetRect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
                // A repeat of the current index sends onSameTabClick rather than onTabChange.
                if (sameTab) {
                    m_interface.onSameTabClick(index, targetRect);
                } else {
                    m_interface.onTabChange(index, targetRect);
                }
            }
        }
    }

    private void setCompoundDrawables(TabItemViewHolder holder, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        holder.m_FdtTvTitle.setCompoundDrawables(left, top, right, bottom);
    }

    private void setCompoundDrawablesWithPadding(int padding, TabItemViewHolder holder, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        holder.m_FdtTvTitle.setCompoundDrawablePadding(padding);
        setCompoundDrawables(holder, left, top, right, bottom);
    }

    private void setTabColor(TabItemViewHolder holder, int textColor, int lineColor) {
        holder.m_FdtTvTitle.setTextColor(textColor);
        holder.m_UnderLineLayout.setBackgroundColor(lineColor); // if this tab selected, set under line visible
    }

    private void setTabTitle(TabItemViewHolder holder, CharSequence title) {
        holder.m_FdtTvTitle.setText(title);
    }

    /**
     * A public entry to selectTab; with triggerOff false it notifies the interface just as a click
     * does.
     */
    public void setSelect(int index, boolean triggerOff) {
        selectTab(index, triggerOff);
    }



    /**
     * Holds one tab's views so that selectTab and the setters can reach the title and underline
     * without searching the view tree.
     */
    private static class TabItemViewHolder {
        LinearLayout m_TabContainer;
        FDTTextView m_FdtTvTitle;
        LinearLayout m_UnderLineLayout;
    }
}
