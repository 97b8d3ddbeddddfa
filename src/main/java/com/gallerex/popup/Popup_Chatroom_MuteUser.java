/*
 * Dialog with two options for muting a chat-room user. Each option sends a custom IM message for
 * the given room, user, reason and name, then closes the dialog.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.action2.ImActions;

public class Popup_Chatroom_MuteUser implements View.OnClickListener{
	private String m_roomId;
	private String m_userId;
	private String m_reason;
	private String m_userName;
	private View m_view;
	private PopupDialog m_popup;
	private Context m_context;
	
	/**
	 * The layout is inflated into a FrameLayout and placed full size in the dialog before the
	 * click handlers are bound.
	 */
	public Popup_Chatroom_MuteUser(Context context,String roomId,String userId,String reason,String userName) {
		m_context = context;
		m_roomId = roomId;
		m_userId = userId;
		m_reason = reason;
		m_userName = userName;
		m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		FrameLayout fl = new FrameLayout(context);
		m_view = LayoutInflater.from(context).inflate(R.layout.popup_chartroom_mute, fl);
		FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		m_popup.setContent(fl, rl,17);
		initView(m_view);
	}
	
	private void initView(View view){
		FDTFontText mutetimes = (FDTFontText)view.findViewById(R.id.tv_muteoneday);
		FDTFontText muteever  = (FDTFontText)view.findViewById(R.id.tv_muteever);
		muteever.setOnClickListener(this);
		mutetimes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_muteoneday) {
			// The options differ only in the third and fifth arguments: (1, false) for the
			// tv_muteoneday row, (0, true) for the tv_muteever row.
			ImActions.sendCustomMessage(m_roomId,m_userId,1,m_reason,false,m_userName);
			m_popup.dismiss();
		} else if (id == R.id.tv_muteever) {
			ImActions.sendCustomMessage(m_roomId,m_userId,0,m_reason,true,m_userName);
			m_popup.dismiss();
		}
	}

	public boolean show() {
		m_popup.show();
		// The soft-input mode is set on the dialog's window after show, keeping the keyboard
		// hidden.
		m_popup.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		return true;
	}

	
   
}
