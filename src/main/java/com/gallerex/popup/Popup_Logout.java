/*
 * Shows a full-screen logout confirmation dialog. Cancel only closes it, while logout first calls
 * the listener's didClickLogout and then closes it. The constructor inflates the layout, wires
 * both buttons and sets the dialog content, so show() only has to display the dialog.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.forex.R;

public class Popup_Logout {
    private PopupLogoutListener m_listener;
    private PopupDialog m_popup;
    
    public interface PopupLogoutListener {
        void didClickLogout();
    }
    
    public Popup_Logout(Context context, PopupLogoutListener listener) {
        m_listener = listener;
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        FrameLayout LO = new FrameLayout(context);
        View v = LayoutInflater.from(context).inflate(R.layout.logout, LO);
        
        // events
        v.findViewById(R.id.logout_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popup.dismiss();
            }
        });
        
        v.findViewById(R.id.logout_btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case logout just closes the dialog.
                if (m_listener != null) {
                    m_listener.didClickLogout();
                }
                
                m_popup.dismiss();
            }
        });

        m_popup.initWindow();
        m_popup.setContent(LO, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT), 1);
    }
    
    public void show() {
        m_popup.show();
    }
}
