/*
 * Confirm dialog for resending a message. show(ChatMessage) stores the message and opens the
 * dialog, and confirming passes that message to ResendListener.onResend before closing. Cancel
 * only dismisses, through SystemPopup.
 */
package com.gallerex.thridparty.im.action;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.ChatMessage;

public class ResendPopup extends SystemPopup {
	
	public interface ResendListener {
		public void onResend(ChatMessage message);
	}
	
	private ChatMessage message;
	private ResendListener listener;
	
	public ResendPopup(Context context, ResendListener listener) {
		super(context);
		this.listener = listener;

	}
	
	@Override
	protected void onConfirm() {
		// With no listener, confirming just closes the dialog; message is null if
		// show(ChatMessage) was never used.
		if(listener != null) {
			listener.onResend(message);
		}
		dismiss();
	}

	@Override
	protected void onDialogDismissed(DialogInterface dialog) {

	}
		
	@Override
	protected void bindViews(View rootView) {
		titleText.setText(R.string.im_popup_resend_title);		
		messageText.setText(R.string.im_popup_resend_msg);
		cancelButton.setText(R.string.im_popup_resend_cancel);
		actionButton.setText(R.string.im_popup_clear_history_confirm);
	}

	
	public void show(ChatMessage message) {
		this.message = message;
		show();
	}
}
