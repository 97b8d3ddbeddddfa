/*
 * Shows a full-screen translucent popup that lists symbol groups, highlights the current one, and
 * lets the user pick a group, open the symbol edit view or close. The constructor inflates the
 * layout, works out the slide distance from the group count, wires every click handler and only
 * then creates the PopupDialog that those handlers dismiss. The handlers run only after show(), so
 * m_popup is set by then. show() displays the dialog and starts a 300 ms entry animation. A picked
 * group reaches the caller through the callback given to setSelectCallback.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager.SymbolGroup;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Popup_Portfolio_Edit {

	private PopupDialog	                    m_popup;

	private RelativeLayout	                m_vRoot;
	private LinearLayout	                m_vContent;
	private ImageView	                    m_imgClose;
	/**
	 * Distance in pixels that the content slides down from during the entry animation.
	 */
	private float	                        m_fContentHeight;

	private PortfolioEditSelectCallback m_Callback;

	public Popup_Portfolio_Edit(Context context, ArrayList<SymbolGroup> pList, String pCurrentGroup) {
	
		FrameLayout oPanel = new FrameLayout(context);
		LayoutInflater oInflater = LayoutInflater.from(context);
		View oView = oInflater.inflate(R.layout.popup_portfolio_edit, oPanel);

		// A null list is treated as empty, which leaves two row heights and one divider in the
		// height below.
		if (pList == null) pList = new ArrayList<SymbolGroup>();
		float item_h = CommonUtils.dpToPx(50);
		float div = CommonUtils.dpToPx(1);
		// The list rows plus two fixed rows, with one divider between each adjacent pair. For 3
		// groups that is 5 × 50 dp + 4 × 1 dp = 254 dp, converted to pixels.
		m_fContentHeight = item_h * (pList.size() + 2) + div * (pList.size() + 1);
		m_vRoot = (RelativeLayout) oView.findViewById(R.id.popup_portfolio_edit_panel_root);
		m_vContent = (LinearLayout) oView.findViewById(R.id.popup_portfolio_edit_panel_content);
		RelativeLayout vEdit = (RelativeLayout) oView.findViewById(R.id.popup_portfolio_edit_row_edit);
		LinearLayout vGroup = (LinearLayout) oView.findViewById(R.id.popup_portfolio_edit_panel_group);
		m_imgClose = (ImageView) oView.findViewById(R.id.popup_portfolio_edit_img_close);
		vEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle oBundle = new Bundle();
				BaseApplication.getInstance().getNetworkManager().showView(86019, oBundle, false);
				m_popup.dismiss();

				BaseApplication.getInstance().trackObjectEvent(Popup_Portfolio_Edit.this, AppDefine.AnalyticsCategory.Portfolio.getName(), "Edit", "Symbol");
			}
		});

		m_imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				m_popup.dismiss();
			}
		});

		oView.findViewById(R.id.popup_portfolio_edit_panel_empty).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				m_popup.dismiss();
			}
		});

		for (final SymbolGroup group : pList) {
			// A row is drawn as selected only when its key equals pCurrentGroup, so a null or
			// unknown current group leaves every row unhighlighted.
			createItem(vGroup, oInflater, group, group.getKey().equals(pCurrentGroup));
		}

		// Created after the handlers that call m_popup.dismiss(); those handlers can only fire
		// once the dialog is shown.
		m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_popup.initWindow();
		m_popup.setContent(oPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), 1);
	}

	/**
	 * Runs three animations of d milliseconds together. The content fades in while sliding down by
	 * m_fContentHeight into place, the root fades in without moving, and the close icon turns from
	 * 90° to 0° about a point 20 dp from its top-left corner. The scale steps go from 1 to 1 and
	 * leave size unchanged.
	 */
	private void animation(int d) {

		AnimationSet as0 = new AnimationSet(true);
		ScaleAnimation sa0 = new ScaleAnimation(1f, 1f, 1f, 1f);
		sa0.setDuration(d);
		as0.addAnimation(sa0);
		AlphaAnimation aa0 = new AlphaAnimation(0f, 1f);
		aa0.setDuration(d);
		as0.addAnimation(aa0);
		TranslateAnimation ta0 = new TranslateAnimation(0f, 0f, 0f - m_fContentHeight, 0f);
		ta0.setDuration(d);
		as0.addAnimation(ta0);
		m_vContent.startAnimation(as0);

		AnimationSet as1 = new AnimationSet(true);
		ScaleAnimation sa1 = new ScaleAnimation(1f, 1f, 1f, 1f);
		sa1.setDuration(d);
		as1.addAnimation(sa1);
		AlphaAnimation aa1 = new AlphaAnimation(0f, 1f);
		aa1.setDuration(d);
		as1.addAnimation(aa1);
		TranslateAnimation ta1 = new TranslateAnimation(0f, 0f, 0f, 0f);
		ta1.setDuration(d);
		as1.addAnimation(ta1);
		m_vRoot.startAnimation(as1);

		int p = (int) CommonUtils.dpToPx(20);
		RotateAnimation ra = new RotateAnimation(90, 0, p, p);
		ra.setDuration(d);
		m_imgClose.startAnimation(ra);
	}

	private View createItem(LinearLayout pPanel, LayoutInflater pInflater, final SymbolGroup pGroup, boolean pSelect) {

		View oView = pInflater.inflate(R.layout.popup_portfolio_edit_item, null);
		oView.setBackgroundDrawable(CommonUtils.createStateDrawable(new ColorDrawable(0), new ColorDrawable(Color.parseColor("#4C000000")), new ColorDrawable(Color.parseColor("#4C000000"))));
		pPanel.addView(oView);

		TextView vTitle = (TextView) oView.findViewById(R.id.item_title);
		vTitle.setText(pGroup.getKey());
		// The current group is shown in opaque white and the others in a partly transparent white.
		if (pSelect) {
			vTitle.setTextColor(Color.WHITE);
		} else {
			vTitle.setTextColor(Color.parseColor("#C0FFFFFF"));
		}

		oView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no callback set, the tap neither reports nor dismisses, so the popup stays
				// open.
				if (m_Callback != null) {
					m_Callback.onSelect(pGroup.getKey());
					m_popup.dismiss();
				}
			}
		});
		return oView;
	}

	public void setSelectCallback(PortfolioEditSelectCallback pCallback) {

		m_Callback = pCallback;
	}

	public void show() {

		m_popup.show();
		animation(300);
	}

	public interface PortfolioEditSelectCallback {

		/**
		 * Called with the name of the group the user picked.
		 * 
		 * @param group
		 */
		public void onSelect(String group);
	}

}
