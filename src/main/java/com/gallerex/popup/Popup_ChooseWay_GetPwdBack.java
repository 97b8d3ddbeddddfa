/*
 * Bottom-anchored PopupWindow with two caller-supplied actions and a cancel row. The title rows
 * appear only when the region is Global. Every way of closing, including cancel, calls the
 * optional dismiss listener.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gallerex.common.AppSettings;
import com.gallerex.forex.R;

public class Popup_ChooseWay_GetPwdBack {
    public interface OnDismissListener {
        public void onDismissListener();
    }

    private PopupWindow m_popup;

    private View showView;

    private View.OnClickListener mFirstPositionClick;

    private View.OnClickListener mSecondPositionClick;

    private OnDismissListener m_Listener;

    /**
     * A null click listener leaves that row without a handler. The supplied listeners do not close
     * the popup, so the caller must call dismiss.
     */
    public Popup_ChooseWay_GetPwdBack(Context context, View view, View.OnClickListener first, View.OnClickListener second) {
        this.showView = view;

        View v = LayoutInflater.from(context).inflate(R.layout.popwindow_chooseway_get_password_back, null, false);
        if (first != null) {
            v.findViewById(R.id.tv_first).setOnClickListener(first);
        }

        if (second != null) {
            v.findViewById(R.id.tv_second).setOnClickListener(second);
        }
        if (AppSettings.getRegion2() == AppSettings.Region2.Global) {
            v.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            v.findViewById(R.id.tv_title_line).setVisibility(View.VISIBLE);
        }
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        m_popup = new PopupWindow();
        m_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        m_popup.setFocusable(true);
        // A background drawable is set together with focusable so the window can be closed by a
        // touch outside it or the back key.
        m_popup.setBackgroundDrawable(new BitmapDrawable());
        m_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popup.setContentView(v);
        m_popup.setAnimationStyle(R.style.WindowShow);
        // m_Listener is read at dismiss time, so setListener may be called after construction.
        m_popup.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (m_Listener != null) {
                    m_Listener.onDismissListener();
                }

            }
        });
    }

    public void dismiss() {
        // Calls while the window is not showing do nothing.
        if (m_popup != null && m_popup.isShowing()) {
            m_popup.dismiss();
        }
    }

    public void setListener(OnDismissListener listener) {
        m_Listener = listener;
    }

    public void show() {
        if (m_popup != null) {
            // showView only supplies the window token; the popup sits at the bottom of the screen,
            // centred horizontally, with no offset.
            m_popup.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

}
