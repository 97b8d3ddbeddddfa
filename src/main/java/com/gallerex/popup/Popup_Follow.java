/*
 * Presents a follow dialog for another user, showing one of three button panels chosen from that
 * user's current follow mode, and reports the chosen action to a listener. show() stores the user
 * ID, picks the panel, fills in the name and photo, and then shows the dialog. The shared click
 * handler maps each button to a FollowMode and dismisses the dialog. The constructor hides the
 * premium buttons in the free and unfollow panels, as well as an information panel.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.data.social.manager.FollowManager.FollowMode;
import com.gallerex.forex.R;

public class Popup_Follow {

	public interface PopupFollowListener
	{
		void didClickFollow(String strUserID, FollowMode eMode);
	}

	private PopupFollowListener m_listener;
	private PopupDialog m_popup;
	private View m_panelUnfollow;
	private View m_panelFree;
	private View m_panelPremium;
	/**
	 * User ID from the latest show(), reported with every action.
	 */
	private String m_srtUserID;

	public Popup_Follow(Context context, PopupFollowListener listener) {
		m_listener = listener;
		m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);

		FrameLayout layout = new FrameLayout(context);
		LayoutInflater l = LayoutInflater.from(context);
		View view = l.inflate(R.layout.discover_followaction, layout);

		// The Unfollow panel is the one shown for users not yet followed, the Free panel for free
		// follows and the Premium panel for premium follows.
		m_panelUnfollow = view.findViewById(R.id.popup_follow_panel_Unfollow);
		m_panelFree = view.findViewById(R.id.popup_follow_panel_Free);
		m_panelPremium = view.findViewById(R.id.popup_follow_panel_Premium);

		// These buttons are hidden here, though click listeners are still attached to them below.
		view.findViewById(R.id.popup_follow_Free_btn_promium).setVisibility(View.GONE);
		view.findViewById(R.id.popup_follow_Unfollow_btn_promium).setVisibility(View.GONE);
		view.findViewById(R.id.popup_follow_panel_informat).setVisibility(View.GONE);
		view.findViewById(R.id.popup_follow_Unfollow_btn_follow).setBackgroundResource(R.drawable.sys_selecor_btn_white_bg);
		view.findViewById(R.id.popup_follow_Free_btn_unfollow).setBackgroundResource(R.drawable.sys_selecor_btn_white_bg);

		view.findViewById(R.id.popup_follow_Free_btn_cancel).setOnClickListener(m_listenerClick);
		view.findViewById(R.id.popup_follow_Free_btn_unfollow).setOnClickListener(m_listenerClick);
		view.findViewById(R.id.popup_follow_Free_btn_promium).setOnClickListener(m_listenerClick);

		view.findViewById(R.id.popup_follow_Premium_btn_cancel).setOnClickListener(m_listenerClick);
		view.findViewById(R.id.popup_follow_Premium_btn_unfollow).setOnClickListener(m_listenerClick);

		view.findViewById(R.id.popup_follow_Unfollow_btn_promium).setOnClickListener(m_listenerClick);
		view.findViewById(R.id.popup_follow_Unfollow_btn_follow).setOnClickListener(m_listenerClick);
		view.findViewById(R.id.popup_follow_Unfollow_btn_cancel).setOnClickListener(m_listenerClick);

		m_popup.initWindow();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		m_popup.setContent(layout, params, 1);
	}

	private View.OnClickListener m_listenerClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Cancel buttons only dismiss. Premium buttons report PREMIUMFOLLOW, unfollow buttons
			// report UNFOLLOW, and the follow button reports FREEFOLLOW; each then dismisses the
			// dialog.
			switch (v.getId()) {
			case R.id.popup_follow_Free_btn_cancel:
			case R.id.popup_follow_Premium_btn_cancel:
			case R.id.popup_follow_Unfollow_btn_cancel:
				m_popup.dismiss();
				break;
			case R.id.popup_follow_Free_btn_promium:
			case R.id.popup_follow_Unfollow_btn_promium:
				m_listener.didClickFollow(m_srtUserID, FollowManager.FollowMode.PREMIUMFOLLOW);
				m_popup.dismiss();
				break;
			case R.id.popup_follow_Free_btn_unfollow:
			case R.id.popup_follow_Premium_btn_unfollow:
				if( m_listener != null )
					m_listener.didClickFollow(m_srtUserID, FollowManager.FollowMode.UNFOLLOW);
				m_popup.dismiss();
				break;
			case R.id.popup_follow_Unfollow_btn_follow:
				if( m_listener != null )
					m_listener.didClickFollow(m_srtUserID, FollowManager.FollowMode.FREEFOLLOW);
				m_popup.dismiss();
				break;
			}
		}
	};

	public void setOnDismissListener (DialogInterface.OnDismissListener listener )
	{
		m_popup.setOnDismissListener(listener);
	}

	public void show(String strName, String strUserID, FollowMode eMode, String strImageURL) {
				// The stored user ID is what the button handlers report.
				m_srtUserID = strUserID;
				// Any mode other than FREEFOLLOW or PREMIUMFOLLOW falls to default and shows the
				// panel that holds the follow button.
				switch (eMode) {
					case FREEFOLLOW:
						m_panelUnfollow.setVisibility(View.GONE);
						m_panelFree.setVisibility(View.VISIBLE);
						m_panelPremium.setVisibility(View.GONE);
						break;
					case PREMIUMFOLLOW:
						m_panelUnfollow.setVisibility(View.GONE);
						m_panelFree.setVisibility(View.GONE);
						m_panelPremium.setVisibility(View.VISIBLE);
						return;
					default:
						m_panelUnfollow.setVisibility(View.VISIBLE);
						m_panelFree.setVisibility(View.GONE);
						m_panelPremium.setVisibility(View.GONE);
						break;
				}

			// Name and photo views are found through the dialog window, which holds the content
			// set in the constructor.
			TextView txtName = (TextView) m_popup.getWindow().findViewById(R.id.popup_follow_tv_name);
			txtName.setText(strName);

			FDTImageView imgPhoto = (FDTImageView) m_popup.getWindow().findViewById(R.id.popup_follow_img_photo);
			// A null or empty URL, or the literal "null", clears the photo; otherwise the image is
			// loaded at 40dp converted to pixels.
			if (strImageURL == null || strImageURL.equals("") || strImageURL.equals("null"))
				imgPhoto.setImageURI(Uri.parse(""));
			else
				imgPhoto.setImageUrl(strImageURL, (int)CommonUtils.dpToPx(40.0f));

			m_popup.show();
	}


}
