/*
 * Shows a list of icon-and-title actions in a bubble over a semi-transparent dark overlay; tapping
 * one runs its click listener and closes the bubble. setList rebuilds the caller's LinearLayout
 * with a row per GroupEditItem, 2-pixel separators between rows and pressed backgrounds whose
 * rounded corners match each row's position in the list, then places the layout back into the
 * panel. The sizes are static and shared by every instance, and the title width is computed once
 * so that a row fills the screen width.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTFontText.FONT_TYPE;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.R;

import java.util.List;

public class Popup_Bubble_Group_Editor extends Popup_Bubble {

    private enum BGMode {
        Top, Middle, Bottom, Top_Bottom
    };

    /**
     * These static sizes are converted once when the class loads, and every instance then uses
     * them.
     */
    private static int m_nImgSize = (int) CommonUtils.dpToPx(30);

    private static int m_nMargin = (int) CommonUtils.dpToPx(10);

    private static int m_nTextSize = (int) CommonUtils.dpToPx(16);

    private static int m_nRadius = (int) CommonUtils.dpToPx(5);

    private static int m_nTextWidth = -1;

    private Context m_context;

    private LinearLayout m_vContent;

    public Popup_Bubble_Group_Editor(Context context, LinearLayout vContent) {
        super(context, vContent);
        m_context = context;
        m_vContent = vContent;

        // Computed only on the first construction and cached for all instances. Each row is image
        // + 2 margins + title width, so the row exactly matches the screen: with width 1080,
        // margin 30 and image 90, the title width is 960 and the row is 90 + 60 + 960 = 1080.
        if (m_nTextWidth == -1) {
            m_nTextWidth = BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels - m_nMargin - m_nMargin - m_nImgSize;
        }

        m_vContent.setOrientation(LinearLayout.VERTICAL);
    }

    private StateListDrawable getItemBackground(BGMode mode) {
        StateListDrawable ret = new StateListDrawable();
        ret.addState(new int[] { android.R.attr.state_pressed }, getShapDrawable(mode));
        ret.addState(new int[] {}, new ColorDrawable(0));
        return ret;
    }

    /**
     * Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left corners,
     * so Top rounds only the upper corners and Bottom only the lower ones.
     */
    private ShapeDrawable getShapDrawable(BGMode mode) {
        RoundRectShape rr1 = null;
        switch (mode) {
            case Top:
                rr1 = new RoundRectShape(new float[] { m_nRadius, m_nRadius, m_nRadius, m_nRadius, 0, 0, 0, 0 }, null, null);
                break;
            case Bottom:
                rr1 = new RoundRectShape(new float[] { 0, 0, 0, 0, m_nRadius, m_nRadius, m_nRadius, m_nRadius }, null, null);
                break;
            case Middle:
                rr1 = new RoundRectShape(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, null, null);
                break;
            case Top_Bottom:
                rr1 = new RoundRectShape(new float[] { m_nRadius, m_nRadius, m_nRadius, m_nRadius, m_nRadius, m_nRadius, m_nRadius, m_nRadius }, null, null);
                break;
        }
        ShapeDrawable sd = new ShapeDrawable(rr1);
        sd.getPaint().setColor(Color.parseColor("#E5E4E9"));
        return sd;
    }

    @Override
    protected Popup_Bubble_Panel createPopupPanel(Context context) {
        return new Popup_Bubble_Panel(context, R.drawable.group_edit_arrow_up, R.drawable.group_edit_arrow_up, R.drawable.popup_bubble_group_edit_bg);
    }

    @Override
    protected void customSetting(FrameLayout root) {
        // The root is given a semi-transparent black so the area around the bubble is dimmed.
        root.setBackgroundColor(Color.parseColor("#88000000"));
    }

    /**
     * The list must be non-null. An empty list leaves the content empty but still re-installs it
     * in the panel.
     */
    public void setList(List<GroupEditItem> list) {
        m_vContent.removeAllViews();

        int nSize = list.size();
        for (int i = 0; i < nSize; i++) {
            GroupEditItem item = list.get(i);

            // A separator goes before every row except the first, so n rows get n - 1 separators.
            if (i != 0) {
                LinearLayout.LayoutParams paramLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
                paramLine.setMargins(m_nMargin, 0, m_nMargin, 0);
                View vLine = new View(m_context);
                vLine.setBackgroundColor(ResourceCache.getColor(BaseApplication.getInstance(), "sys_layout_boarder"));
                m_vContent.addView(vLine, paramLine);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            View vChild = item.getView();
            // A single row gets all four corners rounded, the first row rounds the top, the last
            // row the bottom, and rows in between are square, so the pressed highlight follows the
            // bubble's rounded outline.
            BGMode mode = BGMode.Top;
            if (nSize == 1) {
                mode = BGMode.Top_Bottom;
            } else if (i == 0) {
                mode = BGMode.Top;
            } else if (i == nSize - 1) {
                mode = BGMode.Bottom;
            } else {
                mode = BGMode.Middle;
            }

            if (Build.VERSION.SDK_INT >= 16) {
                vChild.setBackground(getItemBackground(mode));
            } else {
                vChild.setBackgroundDrawable(getItemBackground(mode));
            }
            m_vContent.addView(vChild, params);
        }

        // The rebuilt container is put back into the panel through the base class, which clears
        // the panel first.
        initView(m_vContent);
    }

    public class GroupEditItem {
        private String m_strTitle;

        private int m_nIconRes;

        private OnClickListener m_listener;

        private int m_nItemID;

        public GroupEditItem(int id, String strTitle, int iconRes, OnClickListener listener) {
            m_strTitle = strTitle;
            m_nIconRes = iconRes;
            m_listener = listener;
            m_nItemID = id;
        }

        int getID() {
            return m_nItemID;
        }

        int getIcon() {
            return m_nIconRes;
        }

        OnClickListener getListener() {
            return m_listener;
        }

        String getTitle() {
            return m_strTitle;
        }

        /**
         * The row's view id is the item id, so the shared click listener can tell which row was
         * tapped from the view it receives.
         */
        View getView() {
            LinearLayout ret = new LinearLayout(m_context);
            ret.setGravity(Gravity.CENTER_VERTICAL);
            ret.setOrientation(LinearLayout.HORIZONTAL);
            ret.setId(m_nItemID);
            ret.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's listener runs before the bubble is dismissed and is called
                    // without a null check, so every item needs one.
                    m_listener.onClick(v);
                    dismiss();
                }
            });

            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(m_nImgSize, m_nImgSize);
            ImageView vImg = new ImageView(m_context);
            vImg.setImageResource(m_nIconRes);
            vImg.setScaleType(ScaleType.CENTER_INSIDE);
            vImg.setAdjustViewBounds(true);
            param1.setMargins(m_nMargin, m_nMargin, m_nMargin, m_nMargin);
            ret.addView(vImg, param1);

            // Titles use the cached static width rather than wrap_content, so long titles stay
            // inside the row.
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(m_nTextWidth, LayoutParams.WRAP_CONTENT);
            FDTFontText vText = new FDTFontText(m_context);
            vText.setFontType(FONT_TYPE.DIN_ALTERNATE_BOLD);
            vText.setTextColor(Color.BLACK);
            vText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_nTextSize);
            vText.setText(m_strTitle);
            ret.addView(vText, param2);

            return ret;
        }
    }
}
