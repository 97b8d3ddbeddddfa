/*
 * Confirmation dialog for clearing a conversation. show(IMUser) stores the target user and puts
 * the username into the message. Confirming clears that user's history through the IM message
 * manager, sets a refresh flag in PrefCache and closes the dialog. Use show(IMUser), not the
 * inherited show(), so user is set before confirm.
 */
package com.gallerex.thridparty.im.action;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;

public class ClearHistoryPopup extends SystemPopup {

	private IMUser user;
	
	public ClearHistoryPopup(Context context) {
		super(context);
	}

	@Override
	protected void onConfirm() {
		ForexApplication f = ForexApplication.getInstance2();
		
		f.getImManager().getMessageManager().clearHistory(user);
		PrefCache.getInstance().putCache("im_need_refres", "need_refresh");
		dismiss();
	}

	@Override
	protected void onDialogDismissed(DialogInterface dialog) {

	}
	
	@Override
	protected void bindViews(View rootView) {
		titleText.setText(R.string.im_popup_clear_history_title);
		cancelButton.setText(R.string.im_popup_resend_cancel);
		actionButton.setText(R.string.im_popup_clear_history_confirm);
	}
	
	public void show(IMUser user) {
		this.user = user;	
		
		// A null user throws here, before the dialog opens.
		messageText.setText(String.format(BaseApplication.getInstance().getString(R.string.im_popup_clear_history_msg),user.username));
		
		show();
	}
}
