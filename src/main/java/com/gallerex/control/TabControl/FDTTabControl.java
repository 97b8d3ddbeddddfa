/*
 * Builds a horizontal strip of equal-width tabs, each a title above an underline, and reports tab
 * changes to an ITabControl callback. setData fills m_arrData, and resetItems then builds one view
 * per TabItem and marks the first one selected. A click on a tab runs the private setSelected,
 * which updates m_nCurrentIndex and the views' selected state before calling onTabChange, or
 * onSameTabClick when repeat triggering is on. Colours and title size live on the control and are
 * read by every TabItem, so the setters push their changes to items whose views already exist.
 */
package com.gallerex.control.TabControl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;

import java.util.ArrayList;
import java.util.List;

public class FDTTabControl extends LinearLayout {

    private Context m_context;
    private ITabControl m_callback;

    private int m_colorBG;
    private int m_colorText;
    private int m_colorFocus;
    private int m_nUnderLineHeight;
    private boolean m_bRepeatTrigger;

    private int m_nTitleSize;

    private List<TabItem> m_arrData;
    /**
     * Index of the selected tab, or -1 when none is selected; initData and clearSelected set the
     * -1.
     */
    private int m_nCurrentIndex;

    public interface ITabControl {
        void onTabChange(int p_nID, TabItem p_item, boolean p_fromUser);

        void onSameTabClick(int p_nID, TabItem p_item, boolean p_fromUser);
    }

    /**
     * Most methods here do nothing until generateView has built m_view, so calls made before
     * setData are dropped; a visibility set before then is applied when the view is built.
     */
    public class TabItem {

        private String m_strTitle;
        private String m_strKey;

        private boolean m_bVisible;

        private FDTTextView m_tvTitle;
        private View m_vUnderLine;

        private View m_view;

        private Rect m_rect;

        public TabItem(String p_strTitle) {
            this(p_strTitle, p_strTitle);
        }

        public TabItem(String p_strTitle, String p_strKey) {
            if (p_strTitle == null) {
                new RuntimeException("[FDTTabControl - TabItem] - title can't be null");
            }

            if (p_strKey == null) {
                new RuntimeException("[FDTTabControl - TabItem] - key can't be null");
            }

            if (p_strKey.isEmpty()) {
                new RuntimeException("[FDTTabControl - TabItem] - key can't be empty");
            }

            m_strTitle = p_strTitle;
            m_strKey = p_strKey;

            m_bVisible = true;
        }

        /**
         * Rebuilds both state lists from the current m_colorFocus and m_colorText, since a
         * ColorStateList keeps the colours it was made with.
         */
        void changeColor() {
            if (m_view == null) {
                return;
            }

            m_tvTitle.setTextColor(createColorStateList(m_colorFocus, m_colorText));
            setBackground(m_vUnderLine, createStateListDrawable(new ColorDrawable(m_colorFocus), new ColorDrawable(Color.TRANSPARENT)));
        }

        void changeTextSize() {
            if (m_view == null) {
                return;
            }

            m_tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_nTitleSize);
        }

        void changeVisible() {
            if (m_view == null) {
                return;
            }

            m_view.setVisibility(m_bVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * The rect is in screen coordinates. Before the view is laid out, the width and height are
         * 0, so the rect can come out empty.
         */
        void generateRect() {
            if (m_view == null) {
                return;
            }

            final int location[] = new int[2];
            m_view.getLocationOnScreen(location);

            m_rect = new Rect(location[0], location[1], location[0] + m_view.getWidth(), location[1] + m_view.getHeight());
        }

        /**
         * The title takes weight 1 with height 0, so it fills whatever height the underline row of
         * m_nUnderLineHeight leaves. The 15dp side margins keep the underline shorter than the
         * tab.
         */
        View generateView(Context p_context) {
            LinearLayout ll_parent = new LinearLayout(p_context);
            ll_parent.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            ll_parent.setOrientation(LinearLayout.VERTICAL);

            m_tvTitle = new FDTTextView(p_context);
            m_tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_nTitleSize);
            m_tvTitle.setText(m_strTitle);
            m_tvTitle.setTag(m_strTitle);
            m_tvTitle.setTextColor(createColorStateList(m_colorFocus, m_colorText));
            m_tvTitle.setGravity(Gravity.CENTER);
            m_tvTitle.setFontType(FDTFontText.FONT_TYPE.NORMAL);
            ll_parent.addView(m_tvTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f));

            m_vUnderLine = new View(p_context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, m_nUnderLineHeight);
            lp.setMargins((int) CommonUtils.dpToPx(15.0f), 0, (int) CommonUtils.dpToPx(15.0f), 0);
            setBackground(m_vUnderLine, createStateListDrawable(new ColorDrawable(m_colorFocus), new ColorDrawable(Color.TRANSPARENT)));

            ll_parent.addView(m_vUnderLine, lp);

            // Clears any rect cached from an earlier view so that getRect measures this new view.
            m_rect = null;
            m_view = ll_parent;

            // Applies a visibility set by setVisible before this view existed.
            changeVisible();

            return m_view;
        }

        public String getKey() {
            return m_strKey;
        }

        /**
         * The rect is computed on the first call and then cached until generateView runs again, so
         * later moves of the tab are not reflected. For example, a tab at screen (0, 300) sized
         * 120x48 gives Rect(0, 300, 120, 348).
         */
        public Rect getRect() {
            if (m_view != null) {
                if (m_rect == null) {
                    generateRect();
                }

                return m_rect;
            } else {
                return null;
            }
        }

        public String getTitle() {
            return m_strTitle;
        }

        public View getView() {
            return m_view;
        }

        public void setCompoundDrawablePadding(int padding) {
            if (m_view == null) {
                return;
            }

            m_tvTitle.setCompoundDrawablePadding(padding);
        }

        public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
            if (m_view == null) {
                return;
            }

            m_tvTitle.setCompoundDrawables(left, top, right, bottom);
        }

        /**
         * The resource is resolved through ForexApplication rather than through this control's
         * context.
         */
        public void setTitle(int resid) {
            setTitle(ForexApplication.getInstance2().getResources().getString(resid));
        }

        public void setTitle(String p_strTitle) {
            m_strTitle = p_strTitle;
            m_tvTitle.setText(m_strTitle);
        }

        public void setVisible(boolean p_bVisible) {
            m_bVisible = p_bVisible;
            changeVisible();
        }
    }

    public FDTTabControl(Context context) {
        super(context);

        initialize(context);
    }

    public FDTTabControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public FDTTabControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    @SuppressLint("NewApi")
    private void setBackground(View p_view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            p_view.setBackground(drawable);
        } else {
            p_view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * A StateListDrawable uses the first state set that matches, so the empty default set must
     * come last or it would hide the selected and pressed entries. The underline shows the focus
     * colour when selected or pressed and is transparent otherwise.
     */
    private StateListDrawable createStateListDrawable(Drawable checkedDrawable, Drawable uncheckedDrawable) {

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_selected }, checkedDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, checkedDrawable);
        stateListDrawable.addState(new int[] {}, uncheckedDrawable);

        return stateListDrawable;
    }

    /**
     * The same first-match order applies: selected or pressed gives checkedColor, and anything
     * else falls through to the empty set and uncheckedColor.
     */
    private ColorStateList createColorStateList(int checkedColor, int uncheckedColor) {

        int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, // selected
                new int[] {  android.R.attr.state_pressed },  // pressed
                new int[] {} // default
        };

        int[] colors = new int[] { checkedColor, checkedColor, uncheckedColor };

        return new ColorStateList(states, colors);
    }

    private void initData() {
        // Colours are looked up by name through ResourceCache, and each name is turned into an id
        // and then into a colour.
        m_colorBG = m_context.getResources().getColor(ResourceCache.getColorId(m_context, "sys_white_bg"));
        m_colorText = m_context.getResources().getColor(ResourceCache.getColorId(m_context, "color_FF666666"));
        m_colorFocus = m_context.getResources().getColor(ResourceCache.getColorId(m_context, "color_FF4A86EA"));
        m_nUnderLineHeight = (int) CommonUtils.dpToPx(2.0f);
        m_bRepeatTrigger = false;

        m_nTitleSize = (int) CommonUtils.dpToPx(15.0f);

        m_arrData = new ArrayList<TabItem>();
        m_nCurrentIndex = -1;

        m_callback = null;
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        // This goes through the overridden setBackgroundColor, so m_colorBG is stored again as
        // well.
        setBackgroundColor(m_colorBG);
    }

    private void initialize(Context context) {
        m_context = context;

        initData();
        initViews();
    }

    private void refreshColor() {
        for (TabItem item : m_arrData) {
            item.changeColor();
        }
    }

    /**
     * Discards every child view and builds one view per TabItem in m_arrData order, so a TabItem
     * passed in again gets fresh views.
     */
    private void resetItems() {

        removeAllViews();

        TabItem item;
        LayoutParams param;
        for (int i = 0; i < m_arrData.size(); ++i) {
            item = m_arrData.get(i);
            // The listener needs a final copy of the loop index. A click counts as coming from the
            // user.
            final int tabIndex = i;
            View view = item.generateView(m_context);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setSelected(tabIndex, false, true);
                }
            });
            // Width 0 with weight 1 splits the width evenly; for example, three tabs in 360px get
            // 120px each.
            param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            addView(view, param);
        }

        // The first tab is selected directly rather than through setSelected, so no onTabChange is
        // sent. With an empty list, m_nCurrentIndex keeps its previous value.
        if (m_arrData.size() > 0) {
            CommonUtils.setSelectedRecursive(m_arrData.get(0).getView(), true);
            m_nCurrentIndex = 0;
        }
    }

    /**
     * p_triggerOff suppresses both callbacks. Selection is shown only through the views' selected
     * state, which the title's colour list and the underline's drawable list read.
     */
    private void setSelected(int p_nID, boolean p_triggerOff, boolean p_fromUser) {

        if (p_nID >= m_arrData.size()) {
            return;
        }

        // Reselecting the current tab changes nothing. For example, with tab 1 current and
        // m_bRepeatTrigger true, a click on tab 1 sends onSameTabClick(1, item, true); with it
        // false, nothing is sent.
        if (p_nID == m_nCurrentIndex) {
            if (m_bRepeatTrigger && m_callback != null && !p_triggerOff) {
                m_callback.onSameTabClick(p_nID, m_arrData.get(m_nCurrentIndex), p_fromUser);
            }
            return;
        }

        TabItem item = m_arrData.get(p_nID);
        for (TabItem tabItem : m_arrData) {
            // If the target tab has no view yet, this returns before any state changes, so
            // m_nCurrentIndex stays as it was and no callback is sent.
            if (item.getView() == null)
                return;

            if (item == tabItem) {
                CommonUtils.setSelectedRecursive(tabItem.getView(), true);
            } else {
                CommonUtils.setSelectedRecursive(tabItem.getView(), false);
            }
        }

        m_nCurrentIndex = p_nID;

        if (m_callback != null && !p_triggerOff) {
            m_callback.onTabChange(p_nID, item, p_fromUser);
        }
    }

    public void canRepeatTrigger(boolean repeat) {
        m_bRepeatTrigger = repeat;
    }

    /**
     * After this, selecting any index, including the one just cleared, counts as a change and
     * sends onTabChange.
     */
    public void clearSelected() {
        if (m_nCurrentIndex>=0 && m_nCurrentIndex<m_arrData.size()){
            TabItem item =m_arrData.get(m_nCurrentIndex);
            if(item.getView()==null){
                return;
            }
            CommonUtils.setSelectedRecursive(item.getView(), false);
        }
        m_nCurrentIndex=-1;
    }

    public int getCurrentItem() {
        return m_nCurrentIndex;
    }

    /**
     * This reads m_arrData directly, so an index outside the list throws from ArrayList.get.
     */
    public TabItem getTabItem(int index) {
        return m_arrData.get(index);
    }


    public int getTitleSize() {
        return m_nTitleSize;
    }

    /**
     * The override keeps m_colorBG in step with the background that is actually shown.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);

        m_colorBG = color;
    }

    public void setCallback(ITabControl p_callback) {
        m_callback = p_callback;
    }

    /**
     * Each title also becomes the tab's key, which is what setSelected(String) compares against.
     */
    public void setData(ArrayList<String> list) {
        m_arrData.clear();

        for (String title : list) {
            m_arrData.add(new TabItem(title));
        }

        resetItems();
    }

    public void setData(TabItem... list) {
        m_arrData.clear();

        for (TabItem item : list) {
            m_arrData.add(item);
        }

        resetItems();
    }

    public void setData(String... list) {
        m_arrData.clear();

        for (String title : list) {
            m_arrData.add(new TabItem(title));
        }

        resetItems();
    }

    public void setFocusColor(int focusColor) {
        m_colorFocus = focusColor;

        refreshColor();
    }

    public void setSelected(int p_nID) {
        setSelected(p_nID, false, false);
    }

    public void setSelected(int p_nID, boolean p_triggerOff) {
        setSelected(p_nID, p_triggerOff, false);
    }

    /**
     * Only the first tab whose key equals p_strKey is selected, and that selection sends
     * onTabChange without the user flag. If no key matches, nothing happens.
     */
    public void setSelected(String p_strKey) {
        for (int i = 0; i < m_arrData.size(); ++i) {
            if (m_arrData.get(i).getKey().equals(p_strKey)) {
                setSelected(i);
                break;
            }
        }
    }

    public void setTextColor(int textColor) {
        m_colorText = textColor;

        refreshColor();
    }

    /**
     * The size is in pixels and is applied with COMPLEX_UNIT_PX both here and in generateView.
     */
    public void setTitleSize(int p_nTitleSize) {
        m_nTitleSize = p_nTitleSize;

        for (TabItem item : m_arrData) {
            item.changeTextSize();
        }
    }


    /**
     * The focus colour and title size are set before setData, so generateView builds the new tabs
     * with them. setSelected(0) then finds tab 0 already current. The callback is attached last,
     * so none of this setup notifies the pager.
     */
    public void initCustomerConfig(final String[] strings, final ViewPager pViewPager) {
        setFocusColor(ResourceCache.getColor(BaseApplication.getInstance(), "sys_tab_text_focus"));
        setTitleSize((int) CommonUtils.dpToPx(14));
        setData(strings);
        setBackgroundColor(ResourceCache.getColor(BaseApplication.getInstance(), "sys_lightGray"));
        setSelected(0);

        setCallback(new FDTTabControl.ITabControl(){

            @Override
            public void onTabChange(int p_nID, FDTTabControl.TabItem p_item, boolean p_fromUser) {
                // The pager only moves when the index is within its adapter's count; a tab past
                // the last page leaves the pager where it is.
                if (pViewPager!=null && pViewPager.getAdapter()!=null && p_nID<pViewPager.getAdapter().getCount()){
                    pViewPager.setCurrentItem(p_nID);
                }
            }

            @Override
            public void onSameTabClick(int p_nID, FDTTabControl.TabItem p_item, boolean p_fromUser) {
            }
        });
    }
}
