/*
 * Shared title, message and two-button layout for simple yes/no popups. bindContent is final: it
 * looks up the fixed views, makes cancel dismiss and the action button call onConfirm, then lets
 * the subclass set texts in bindViews. The action button does not dismiss by itself, so each
 * onConfirm must call dismiss.
 */
package com.gallerex.thridparty.im.action;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallerex.forex.R;

public abstract class  SystemPopup extends BasePopup {

	protected TextView titleText, messageText;
	protected TextView cancelButton, actionButton;
	protected View separator;
	public SystemPopup(Context context) {
		super(context, R.layout.im_popup_sys);

	}
	
	protected abstract void onConfirm() ;
	
	@Override
	protected final void bindContent(View rootView) {
		titleText = (TextView)rootView.findViewById(R.id.im_popup_sys_tv_title);
		messageText = (TextView)rootView.findViewById(R.id.im_popup_sys_tv_msg);
		cancelButton=(TextView)rootView.findViewById(R.id.im_popup_sys_btn_cancel);
		actionButton=(TextView)rootView.findViewById(R.id.im_popup_sys_btn_action);
		separator = rootView.findViewById(R.id.im_popup_sys_view_separated);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
		
		// Called last so every protected view above is already non-null when subclasses set their
		// texts.
		bindViews(rootView);
	}
	
	abstract protected void bindViews(View rootView);

}
