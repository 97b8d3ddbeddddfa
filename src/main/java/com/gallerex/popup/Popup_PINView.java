/*
 * Full-screen PIN entry dialog. The constructor inflates a PINView into a root FrameLayout and
 * wires its finish callback. show stores an arbitrary object, which is handed back to the
 * listener's onSuccess once the entered PIN matches the one cached in preferences. A wrong PIN
 * clears the input and shows an error message, leaving the dialog open for another try.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.PINView.PINView;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Popup_PINView {

	public interface IPopup_PIN_Listener {
		void onSuccess(Object param);
	}

	public enum PopupPinMode {
		Vertical, Horizontal,
	};

	private PINView m_pin;
	private PopupDialog m_popup;
	private Object m_object;
	private IPopup_PIN_Listener m_listener;

	/**
	 * Compares the entered PIN with the value stored under PINCodeKey in the cached preferences.
	 */
	private boolean checkPIN(String pin) {
		return PrefCache.getInstance().getPref(
				"PINCodeKey", PrefConstants.cacheName, "").equals(pin);
	}

	public Popup_PINView(Context con, PopupPinMode mode) {
		m_popup = new PopupDialog(con,
				android.R.style.Theme_Translucent_NoTitleBar);

		final FrameLayout rootLayout = new FrameLayout(con);
		m_pin = (PINView) LayoutInflater.from(con).inflate(
				R.layout.popup_pin_view, rootLayout)
				.findViewById(R.id.pin_setting_pin_view);

		if (mode == PopupPinMode.Horizontal) {
			m_pin.setHorizontalMode(true);
		}

		m_pin.setListener(new PINView.IPINListener() {
			@Override
			public void onFinish(String pin) {
				boolean bValid = checkPIN(pin);
				if (bValid == true) {
					// set flag to indicate pin code is verified
					ForexApplication.getInstance2().getUtils()
							.update();
					// The success callback and the dismiss happen together, so with no listener
					// set the dialog stays open after a correct PIN.
					if (m_listener != null) {
						m_listener.onSuccess(m_object);
						m_popup.dismiss();
					}

				} else {
					m_pin.clearData();
					m_pin.setErrorMsg(BaseApplication.getInstance().getString(
							R.string.pin_view_error_msg));
				}
			}
		});
		m_popup.initWindow();
		m_popup.setContent(rootLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), 1);
	}

	/**
	 * The argument is only held and returned through onSuccess, so setListener must be called
	 * before the user finishes entering the PIN.
	 */
	public void show(Object layout) {
		m_object = layout;
		m_popup.show();
	}

	public void setListener(IPopup_PIN_Listener lis) {
		m_listener = lis;
	}

	public void dismiss() {
		m_popup.dismiss();
	}

	public boolean isShowing() {
		return m_popup.isShowing();
	}
}
