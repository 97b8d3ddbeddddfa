/*
 * A two-button confirmation popup built on PopupDialog, with its layout inflated into a full-size
 * FrameLayout. Cancel only dismisses. Confirm first runs the IOnConfirmListener, if one was given,
 * and then dismisses. Each show call sets the confirm button's text from a string resource before
 * showing, so the label can differ per call.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.forex.R;

public class PopupConfirm {

    public interface IOnConfirmListener {
        public void onConfirm();
    }

    private IOnConfirmListener mCallback;
    private FDTFontText m_tvConfirm;
    private FDTFontText m_tvCancel;
    private PopupDialog m_popup;

    public PopupConfirm(Context context, IOnConfirmListener listener) {
        mCallback = listener;
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout container = new FrameLayout(context);
        // Inflating with a root attaches the layout to the container and returns the container, so
        // the lookups below search the inflated layout.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_confirm, container);
        m_tvCancel = (FDTFontText) view.findViewById(R.id.cancel);
        m_tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_popup.dismiss();
            }
        });

        m_tvConfirm = (FDTFontText) view.findViewById(R.id.confirm);
        m_tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With a null listener, confirm behaves just like cancel.
                if (mCallback != null) {
                    mCallback.onConfirm();
                }
                m_popup.dismiss();
            }
        });
        m_popup.initWindow();
        m_popup.setContent(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
                1);
    }

    public void setCancelColor(int color) {
        m_tvCancel.setTextColor(color);
    }

    public void setConfirmColor(int color) {
        m_tvConfirm.setTextColor(color);
    }

    /**
     * Uses R.string.order_quick_confirm as the default label.
     */
    public void show() {
        show(R.string.order_quick_confirm);
    }

    public void show(int confirmButtonId) {
        m_tvConfirm.setText(confirmButtonId);
        m_popup.show();
    }

}
