/*
 * Shows a full-screen dialog with a title, a back arrow that closes it, and a copy label that puts
 * a fixed account string on the clipboard. After copying, it confirms through the current
 * activity's message display. Everything is wired in the constructor; show, dismiss and isShowing
 * simply delegate to the PopupDialog.
 */
package com.gallerex.popup;

import com.gallerex.app.BaseApplication;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;

public class Popup_WeChat_QR_Code {
    private PopupDialog m_popup;

    public Popup_WeChat_QR_Code(Context c) {
        FrameLayout parent = new FrameLayout(c);
        // Inflating into parent attaches the layout, so view is parent and the lookups below
        // search the hosted content.
        View view = LayoutInflater.from(c).inflate(R.layout.wechat_qr_code, parent);

        TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
        tvTitle.setText("Example微信");
        // INVISIBLE, unlike GONE, hides the right icon while keeping its space in the layout.
        view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
        });
        TextView tvCopy = (TextView) view.findViewById(R.id.wechat_tv_copy);
        // Text colours for the copy label come from app colour resources, with 0 as the last
        // argument.
        tvCopy.setTextColor(CommonUtils.createColorStateList(
                BaseApplication.getInstance().getResources().getColor(R.color.sys_bg),
                BaseApplication.getInstance().getResources().getColor(R.color.sys_grey),
                BaseApplication.getInstance().getResources().getColor(R.color.sys_bg),
                0));
        tvCopy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The clipboard service is fetched from the clicked view's own context.
                    final Context c = v.getContext();
                    ClipboardManager cmb = (ClipboardManager) c
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The fixed string is copied, not text read from any view.
                    cmb.setText("example_wechat");
                    // Uses an empty title with a confirmation text saying the account was copied.
                    BaseApplication.getInstance().getCurrentActivity().showMessage(
                            "",
                            "已复制微信号");
                }
        });

        // Listeners are wired before the dialog exists; they reach it only through m_popup or
        // dismiss(), which run after construction.
        m_popup = new PopupDialog(c, android.R.style.Theme_Translucent_NoTitleBar);
        m_popup.initWindow();
        m_popup.setContent(parent, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                1);
        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    public void show() {
        m_popup.show();
    }

    public void dismiss() {
        // Guarded so a second dismiss, or a back tap after closing, does nothing.
        if (m_popup.isShowing()) {
            m_popup.dismiss();
        }
    }

    public boolean isShowing() {
        return m_popup.isShowing();
    }
}
