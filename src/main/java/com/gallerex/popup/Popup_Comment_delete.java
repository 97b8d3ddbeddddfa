/*
 * A translucent full-screen dialog offering cancel, delete and reply actions for one comment. Each
 * show() overload stores the comment's index, id and reply target before displaying it. Every
 * button first calls the listener with the stored values and then dismisses. On dismissal the
 * index becomes -1 and the comment id becomes "", but the reply target and name keep their values.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.forex.R;

public class Popup_Comment_delete {
	/**
	 * The callbacks run before the dialog dismisses, so the stored index and id are still set
	 * during them.
	 */
	public interface PopupCommentListener {
		void onCancel();
		void onDelete(int nPosition, String strCommentID);
		void onComment(int nPosition, String strComment, String strReplyID, String strName);
	}

	private int m_nIndex;
	private String m_strCommentID;
	private String m_strReplyFor;
	private String m_strRelayForName;
	private PopupDialog m_popup;
	private PopupCommentListener m_listener;
	private Button m_btnCencel;
	private Button m_btnDelete;
	private Button m_btnreply;

	public Popup_Comment_delete(Context context, PopupCommentListener listener) {
		m_listener = listener;
		
		// dialog
		m_popup = new PopupDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);

		// The layout is inflated into this frame, which then becomes the dialog content.
		FrameLayout m_baseView = new FrameLayout(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_comment_delete, m_baseView);

		m_btnCencel = (Button) view.findViewById(R.id.popup_comment_btn_cancel);
		m_btnDelete = (Button) view.findViewById(R.id.popup_comment_btn_delete);
		m_btnreply = (Button) view.findViewById(R.id.popup_comment_btn_reply);
		
		m_btnCencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_listener != null){
					m_listener.onCancel();
				}
				m_popup.dismiss();
			}
		});
		
		m_btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_listener != null){
					m_listener.onDelete(m_nIndex, m_strCommentID);
				}
				m_popup.dismiss();
			}
		});
		
		m_btnreply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_listener != null){
					// The comment id is passed as the strComment argument.
					m_listener.onComment(m_nIndex, m_strCommentID, m_strReplyFor, m_strRelayForName);
				}
				m_popup.dismiss();
			}
		});
		
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Runs after any button's callback, so listeners never see these cleared values.
				// It also runs on dismissals that don't come from the buttons.
				m_nIndex = -1;
				m_strCommentID = "";
			}
		});

		m_popup.initWindow();
		m_popup.setContent(m_baseView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT), 1);
	}

	/**
	 * Leaves the stored name and the delete button's visibility as the previous show() set them.
	 */
	public void show(int nIndex, String strCommentID, String strReplyFor) {
		m_nIndex = nIndex;
		m_strCommentID = strCommentID;
		m_strReplyFor = strReplyFor;
		m_popup.show();
	}
	
	public void show(int nIndex, String strCommentID, String strReplyFor, String strName, boolean bReply) {
		m_nIndex = nIndex;
		m_strCommentID = strCommentID;
		m_strReplyFor = strReplyFor;
		m_strRelayForName = strName;
		// A true bReply shows the delete button; false removes it from the layout entirely.
		if (bReply)
			m_btnDelete.setVisibility(View.VISIBLE);
		else
			m_btnDelete.setVisibility(View.GONE);
		
		m_popup.show();
	}
}
