/*
 * An alert popup with a title, a message, an optional image and one button, built on
 * Popup_Simple_ScrollView, which supplies m_popup, m_view and the scroll view id. The setters
 * return this, so a caller can chain setTitle, setMessage, setImage and setButton before calling
 * show. The constructor turns off cancelling by back key and by outside touch, so the popup stays
 * until something dismisses it, such as the button set here.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.control.ScrollView.FDTScrollView;
import com.gallerex.forex.R;

public class Popup_Alert extends Popup_Simple_ScrollView {

    public Popup_Alert(Context context) {
        super(context);
        // Relies on the superclass constructor having already created m_popup.
        m_popup.setCancelable(false);
        m_popup.setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_alert;
    }

    public Popup_Alert setButton(int id, final View.OnClickListener listener) {
        TextView tvPositive = (TextView) m_view.findViewById(R.id.alert_btn_positive);
        tvPositive.setText(id);
        tvPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the caller's listener runs, so the listener can
                // open another popup without this one on top.
                m_popup.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public Popup_Alert setImage(int resId) {
        ImageView imgView = (ImageView) m_view.findViewById(R.id.alert_img);
        imgView.setVisibility(View.VISIBLE);
        imgView.setImageResource(resId);
        return this;
    }

    public Popup_Alert setMessage(int id) {
        TextView tvContent = (TextView) m_view.findViewById(R.id.alert_tv_content);
        tvContent.setText(id);
        return this;
    }

    public Popup_Alert setMessage(CharSequence text) {
        TextView tvContent = (TextView) m_view.findViewById(R.id.alert_tv_content);
        tvContent.setText(text);
        return this;
    }

    public Popup_Alert setTitle(int id) {
        TextView tvTitle = (TextView) m_view.findViewById(R.id.alert_tv_title);
        tvTitle.setText(id);
        return this;
    }

    /**
     * With true, the title's minimum width is set to the scroll view's max width, and only when
     * the view found by getScrollViewId is an FDTScrollView. Otherwise it behaves like plain show.
     */
    public void show(boolean changeTitleWidth) {
        if (changeTitleWidth) {
            View scrollView = m_view.findViewById(getScrollViewId());
            if (scrollView != null && scrollView instanceof FDTScrollView) {
                FDTScrollView scroll = (FDTScrollView) scrollView;
                TextView tvTitle = (TextView) m_view.findViewById(R.id.alert_tv_title);
                tvTitle.setMinimumWidth(scroll.getMaxWidth());
            }
        }
        super.show();
    }

}
