/*
 * Shows a dialog that asks for a code before banning a user. show(userId) records the target and
 * displays it. On confirm, a non-empty code sends a ban request through the social user manager
 * and closes the dialog, while an empty code shows an error toast and keeps it open. Cancel just
 * closes.
 */
package com.gallerex.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;

public class Popup_User_Forbidden implements View.OnClickListener {
	private EditText mPhoneCode;
	private PopupDialog mPopup;
	private String mUserId;

	public Popup_User_Forbidden(final Context context) {
		// init popup view
		mPopup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		final FrameLayout root = new FrameLayout(context);
		View v = LayoutInflater.from(context).inflate(R.layout.popup_user_forbidden, root);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		v.findViewById(R.id.confirm).setOnClickListener(this);
		mPhoneCode = (EditText) v.findViewById(R.id.phone);
		mPopup.setContent(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void onClick(View v) {
		// Any other click, namely cancel, falls through to dismiss.
		if (v.getId() == R.id.confirm) {
			String codeStr = mPhoneCode.getText().toString();
			if (TextUtils.isEmpty(codeStr)) {
				PromptToast.showToast(R.string.im_popup_selector_backend_forbidden_err, Toast.LENGTH_SHORT);
				return;
			} else {
				// send forbid request
				ForexApplication.getInstance2().getSocialManager().getSocialUserManager().banAccount(codeStr, mUserId);
			}
		}
		mPopup.dismiss();
	}

	public void show(String userId) {
		this.mUserId = userId;
		mPopup.show();
	}
}
