/*
 * Confirms deletion of a single post: show(id) remembers the post id and opens the dialog, the
 * delete button passes that id to the listener, and cancel reports onCancel, with both buttons
 * closing the dialog. A dismiss listener clears the stored id whenever the dialog closes, so the
 * id lives only for one showing.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.forex.R;

public class Popup_Post_delete {

    private Button m_btnCencel;
    private Button m_btnDelete;

    private PopupPostListener m_listener;
    private PopupDialog m_popup;
    private int m_nIndex;
    /**
     * Id of the post being confirmed; meaningful only between show(id) and dismissal, after which
     * it is reset to an empty string.
     */
    private String m_strPostID;

    public Popup_Post_delete(Context context, PopupPostListener listener) {
        m_listener = listener;
        m_popup = new PopupDialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);

        FrameLayout layout = new FrameLayout(context);

        LayoutInflater inf = LayoutInflater.from(context);
        View view = inf.inflate(R.layout.popup_post_delete, layout);
        m_btnCencel = (Button) view.findViewById(R.id.popup_comment_btn_cancel);
        m_btnDelete = (Button) view.findViewById(R.id.popup_comment_btn_delete);

        m_btnCencel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_listener!=null)
                    m_listener.onCancel();
                m_popup.dismiss();
            }
        });

        m_btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss() so it gets the real id before the
                // dismiss listener blanks it.
                if(m_listener!=null)
                    m_listener.onDelete(m_strPostID);
                m_popup.dismiss();
            }
        });

        // Runs for every way the dialog closes, not only the two buttons, so the stored id never
        // outlives the showing it was set for.
        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_nIndex = -1;
                m_strPostID = "";
            }
        });

        m_popup.initWindow();
        m_popup.setContent(layout,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                Gravity.CENTER_HORIZONTAL);
    }

    public void show(String id) {
        m_strPostID = id;
        m_popup.show();
    }

    public interface PopupPostListener {
        void onDelete(String id);

        void onCancel();
    }
}
