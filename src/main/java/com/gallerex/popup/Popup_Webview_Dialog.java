/*
 * Connects a native message dialog with JavaScript running in a WebView. show() builds one button
 * per label, and each button carries a ButtonListener with its index. That listener's
 * beforeDismiss sends "dialogAction" with a JSON object {"index": n} to the page. This object is
 * also the dialog's dismiss listener and sends "dialogHide" whenever the dialog is dismissed.
 */
package com.gallerex.popup;

import android.content.DialogInterface;
import android.view.Gravity;

import com.gallerex.app.BaseActivity.DialogButton;
import com.gallerex.app.BaseActivity.DialogButton.DismissCallback;
import com.gallerex.control.WebView.FDTWebView;
import com.gallerex.forex.ForexApplication;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Popup_Webview_Dialog implements DialogInterface.OnDismissListener {
	private WebView m_wvWebView;
	private String m_url;
	
	public Popup_Webview_Dialog(WebView wvWebView, String url) {
		m_wvWebView = wvWebView;
		m_url = url;
	}
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		FDTWebView.callJavaScript(m_wvWebView, m_url, "dialogHide", null);
	}
	
	public class ButtonListener implements DismissCallback {
		private int m_index;
		
		public ButtonListener(int index) {
			m_index = index;
		}
		
		@Override
		public void beforeDismiss() {
			JSONObject msg = new JSONObject();
			try {
				// A JSONException from put is ignored, which would leave msg as an empty object.
				msg.put("index", m_index);
			} catch (JSONException e) {}
			
			FDTWebView.callJavaScript(m_wvWebView, m_url, "dialogAction", msg.toString());
		}
	}
	
	public void show(String title, String msg, String position, String[] buttons) {
		ArrayList<DialogButton> list = new ArrayList<DialogButton>();
		
		for (int i = 0, k = buttons.length; i < k; i++) {
			// Each button's tag is its index as a string. For example, labels {"OK","Cancel"} give
			// tags "0" and "1".
			list.add(new DialogButton(buttons[i], String.valueOf(i), new ButtonListener(i)));
		}
		
		// "center" and "right" pick those gravities. Any other value, including null, keeps LEFT,
		// and calling equals on the literal avoids a null dereference.
		int gravity = Gravity.LEFT;
		if ("center".equals(position)) {
			gravity = Gravity.CENTER;
		} else if ("right".equals(position)) {
			gravity = Gravity.RIGHT;
		}
		
		ForexApplication.getInstance2().getMainActivity().showMessage(title, msg, list, gravity, this);
	}
}
