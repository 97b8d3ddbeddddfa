/*
 * Shows the app's available update and lets the user download or install it. onCreateView starts a
 * channel update check through VersionManager. The answer comes back as a ChannelUpdateInfo event
 * on the main thread, and only while the fragment is registered between onResume and onPause.
 * Available info is stored and drawn by updateUI, which also sets the installer path. The action
 * button then either opens the installer for a downloaded file or starts DownloadService. onResume
 * redraws the stored info so the view is current after returning.
 */
package com.gallerex.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.core.manager.data.social.manager.VersionManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.update.DownloadService;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;

import java.io.File;

public class Fragment_Check_Update extends BaseFragment {

	private TextView m_Version;
	private TextView m_Size;
	private TextView m_UpdateDesc;
	private View m_UpdateDescContainer;
	private TextView m_ActionBtn;
	private String m_InstallPath;
	/**
	 * Last available update info; null until the first available event, and the click handler does
	 * nothing while it is null and no file exists.
	 */
	private VersionManager.ChannelUpdateInfo m_Event;

	@Override
	public void loginOK() {
		// do nothing
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_check_update, container, false);
		m_Version = (TextView) view.findViewById(R.id.version);
		m_Size = (TextView) view.findViewById(R.id.size);
		m_UpdateDesc = (TextView) view.findViewById(R.id.update_desc);
		m_UpdateDescContainer = view.findViewById(R.id.update_desc_container);

		m_ActionBtn = (TextView) view.findViewById(R.id.action_btn);
		// The button starts disabled with the no-update text; updateUI enables it only when
		// needUpdate is set.
		m_ActionBtn.setEnabled(false);
		m_ActionBtn.setText(R.string.chech_update_btn_no_update);
		m_ActionBtn.setBackgroundResource(R.drawable.im_selector_round_gray);

		m_ActionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity mainActivity = ForexApplication.getInstance2().getMainActivity();
				// Install takes priority: if the file at m_InstallPath, such as
				// apkDir/version.apk, exists at click time, the installer opens instead of
				// downloading again.
				if ((!TextUtils.isEmpty(m_InstallPath)) && (new File(m_InstallPath).exists())) {

					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// Viewing a file Uri with the package-archive MIME type hands the file to the
					// system installer; the new-task flag is added before the intent is started
					// from the main activity.
					intent.setDataAndType(Uri.fromFile(new File(m_InstallPath)), "application/vnd.android.package-archive");
					mainActivity.startActivity(intent);

				} else if (m_Event != null) {

					// Starts DownloadService with the URL, a target path built from the version,
					// the expected size and name, and auto download turned off.
					Intent intent = new Intent();
					intent.setClass(mainActivity, DownloadService.class);
					intent.putExtra("apk_file_url", m_Event.address);
					intent.putExtra("apk_file_path", mainActivity.getApkDir() + File.separator + m_Event.version);
					intent.putExtra("apk_file_size", m_Event.size);
					intent.putExtra("apk_file_name", m_Event.version);
					intent.putExtra("apk_file_is_auto_down", false);
					mainActivity.startService(intent);

					PromptToast.showToast(R.string.chech_update_download_toast, 0);
				}
			}
		});
		
		TitleBarHelper.setupTitleBar(view,R.string.me_profile_app_update);
		
		// A fresh check is requested on every view creation; its reply is handled in
		// onEventMainThread.
		ForexApplication.getInstance2().getSocialManager().getVersionManager().checkChannelUpdate();
		return view;
	}

	public void onEventMainThread(VersionManager.ChannelUpdateInfo event) {

		// The event can arrive after the fragment has left its activity, when getString and views
		// are not usable.
		if (getActivity() == null) {
			return;
		}

		// An unavailable answer keeps any earlier stored info and only shows the failure toast.
		if (event.available) {
			m_Event = event;
			updateUI();
		} else {

			PromptToast.showResultMessage(R.string.get_version_failed, false);
		}
	}

	private void updateUI() {
		if (m_Event.available) {
			m_Event = m_Event;
			m_Version.setText(getString(R.string.check_update_desc_version, m_Event.version));

			if (m_Event.size > 0) {
				m_Size.setVisibility(View.VISIBLE);
				// Size is in bytes and shown in megabytes with one decimal: 5,242,880 bytes gives
				// "5.0M". A size of 0 or less hides the field.
				m_Size.setText(getString(R.string.chech_update_desc_size, String.format("%.1fM", m_Event.size*1.0/(1024*1024))));
			} else {
				m_Size.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(m_Event.versionInfo)) {
				m_UpdateDescContainer.setVisibility(View.VISIBLE);
				// The version notes are rendered as HTML.
				m_UpdateDesc.setText(Html.fromHtml(m_Event.versionInfo));
			} else {
				m_UpdateDescContainer.setVisibility(View.GONE);
			}

			// Without needUpdate the button keeps the disabled no-update state from onCreateView.
			if (m_Event.needUpdate) {
				m_ActionBtn.setBackgroundResource(R.drawable.sys_close_selector);
				m_ActionBtn.setEnabled(true);
				m_InstallPath = ForexApplication.getInstance2().getMainActivity().getApkDir() + File.separator + m_Event.version + ".apk";
				// The label only reflects whether the file exists now; the click handler checks
				// again when tapped.
				if ((new File(m_InstallPath).exists())) {
					m_ActionBtn.setText(R.string.chech_update_btn_update);
				} else {
					m_ActionBtn.setText(R.string.chech_update_btn_download);
				}

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ForexApplication.getInstance2().getSocialManager().getVersionManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ForexApplication.getInstance2().getSocialManager().getVersionManager().getEventBus().register(this);
		if (m_Event != null) {
			updateUI();
		}
	}

}
