/*
 * Shows caller-supplied content inside a bubble panel on a full-screen translucent dialog,
 * anchored to a point or a view. The constructor builds a root FrameLayout, asks the subclass for
 * the panel through createPopupPanel, puts the content into it, lets customSetting style the root,
 * and then installs the root in the dialog. These hooks run from the superclass constructor, so
 * subclass fields are still unassigned while they execute. Both show overloads display the dialog
 * first and then hand the anchor rectangle to the panel's resetLocation.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;

public abstract class Popup_Bubble {

    public static enum ArrowOrientation {
        Up, Down
    }

    protected PopupDialog m_popup;

    private View m_content;

    private Popup_Bubble_Panel m_panel;

    public Popup_Bubble(Context context, View content) {
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        FrameLayout root = new FrameLayout(context);
        m_panel = createPopupPanel(context);
        root.addView(m_panel, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        initView(content);

        // Every touch that reaches the root is consumed, and lifting the finger there closes the
        // dialog, so tapping the dimmed area outside the bubble dismisses it.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_popup.dismiss();
                }
                return true;
            }
        });

        customSetting(root);
        FrameLayout.LayoutParams rootLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_popup.setContent(root, rootLayout, 1);
    }

    protected abstract Popup_Bubble_Panel createPopupPanel(Context context);

    protected void customSetting(FrameLayout root) {
    }

    public void dismiss() {
        m_popup.dismiss();
    }

    /**
     * A null content leaves the panel unchanged; otherwise the panel's previous children are
     * removed so it holds exactly one content view.
     */
    protected void initView(View content) {
        if (content != null) {
            m_content = content;
            m_panel.removeAllViews();
            m_panel.addView(m_content);
        }
    }

    public void setArrowOffsetY(int i) {
        m_panel.setArrowOffsetY(i);
    }

    public void setArrowOrientation(ArrowOrientation orientation) {
        m_panel.setArrowOrientation(orientation);
    }

    public void setCancelable(boolean cancelable) {
        m_popup.setCancelable(cancelable);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        m_popup.setOnDismissListener(listener);
    }

    public void show(Point p) {
        m_popup.show();
        // A point anchor becomes a zero-size rectangle, so (40, 100) gives left = right = 40 and
        // top = bottom = 100.
        Rect r = new Rect(p.x, p.y, p.x, p.y);
        m_panel.resetLocation(r);
    }

    public void show(View v) {
        m_popup.show();

        int[] location = { 0, 0 };
        // Screen coordinates are used so the rectangle matches the full-screen dialog the panel is
        // laid out in.
        v.getLocationOnScreen(location);
        Rect r = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
        m_panel.resetLocation(r);
    }
}
