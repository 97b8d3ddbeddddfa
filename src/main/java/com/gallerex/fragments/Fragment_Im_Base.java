/*
 * Base for IM screens that reacts to a lost IM session. On creation, if the IM manager reports a
 * failed login, it shows a toast and, 100 ms later, opens view 86034 and navigates back. While
 * resumed it is registered on the IM client's event bus. A Kickoff message, or a kicked-out state
 * found on resume, brings up an alert whose button performs the same view change and back
 * navigation.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.thridparty.im.ImEvent;
import com.gallerex.util.PromptToast;

public abstract class Fragment_Im_Base extends BaseFragment {
	private Popup_InfoAlert m_kickOffDialog = null;
	/**
	 * Created together with the fragment, so delayed runnables run on the looper of the thread
	 * that constructed it.
	 */
	private Handler m_handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ForexApplication.getInstance2().getImManager().isLoginFailed()) {
			showIMLoginFailToast();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits onEvent deliveries to the time the
		// fragment is resumed.
		ForexApplication.getInstance2().getImManager().getClient()
				.getEventBus().register(this);
		if (ForexApplication.getInstance2().getImManager().isKickedOut()) {
			showKickOffDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ForexApplication.getInstance2().getImManager().getClient()
				.getEventBus().unregister(this);
	}

	public void onEvent(ImEvent.Message msg) {
		if (msg.type == ImEvent.LoginState.Kickoff) {
			showKickOffDialog();
		}
	}

	private void showIMLoginFailToast() {
		PromptToast.showToast(R.string.im_loginfail, Toast.LENGTH_LONG);
		m_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ForexApplication.getInstance2().getNetworkManager()
				.showView(86034, null, false);
				ForexApplication.getInstance2().getNetworkManager()
				.navigateBack();		

			}
		}, 100);
	}

	private void showKickOffDialog() {
		// The field is set once and never cleared, so each fragment instance shows at most one
		// kick-off alert, even across several Kickoff events or resumes.
		if (m_kickOffDialog == null) {
			Popup_InfoAlert alert = new Popup_InfoAlert(getActivity());
			alert.setContent(R.string.sys_alert,
					R.string.im_login_kick_out2, R.string.ok);
			alert.setOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ForexApplication.getInstance2().getNetworkManager()
							.showView(86034, null, false);
					ForexApplication.getInstance2().getNetworkManager().navigateBack();
				}
			}, null);
			alert.show();

			m_kickOffDialog = alert;

		}
	}
}
