/*
 * Shows a full-screen dialog holding swipeable pages, one image per resource id passed in, with a
 * circle page indicator under them. A tap on the backdrop, the back key, or the confirm button
 * closes it, though the confirm button starts hidden. Every dismissal unregisters this object from
 * the order manager's event bus.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.views.ViewPagerIndicator.CirclePageIndicator;

public class Popup_TraderHelper_MoveStopLoss_Msg {
	BaseFragment m_parent;
	protected PopupDialog m_popup;
	protected boolean m_isTraderMode;
	protected Account m_account;

	private FDTFontText mBtnConfirm;

	public Popup_TraderHelper_MoveStopLoss_Msg(BaseFragment parent, int[] imgRes) {
		m_parent = parent;
		m_popup = new PopupDialog(m_parent.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		m_isTraderMode = DataManager.getInstance().getStore().isTraderMode();
		final FrameLayout popupView = new FrameLayout(m_parent.getActivity());
		LayoutInflater inflater = LayoutInflater.from(m_parent.getActivity());

		// tapping the background dismisses the popup
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popup.dismiss();
			}
		});
		// Inflating through this themed context lets the indicator take its look from the
		// StyledIndicators style.
		Context themedContext = new ContextThemeWrapper(m_parent.getActivity(), R.style.StyledIndicators);
		View v = inflater.cloneInContext(themedContext).inflate(R.layout.traderhelper_movestoploss_msg, popupView);

		ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		// Pages are built on demand; since instantiateItem returns the ImageView itself, identity
		// is enough for isViewFromObject.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				// The page count equals the array length, so an empty array shows no pages.
				return imgRes.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imgView = new ImageView(container.getContext());
				imgView.setImageResource(imgRes[position]);
				container.addView(imgView);
				return imgView;
			}

			@Override
			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}
		});
		CirclePageIndicator indicator = (CirclePageIndicator) v.findViewById(R.id.viewpager_indicator);
		indicator.setViewPager(viewPager);
		mBtnConfirm = (FDTFontText) v.findViewById(R.id.btn_confirm);
		// The button is hidden, so its listener only acts if it is made visible elsewhere.
		mBtnConfirm.setVisibility(View.GONE);
		bindControlEvent();

		m_popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is handled on ACTION_DOWN only and consumed; other keys fall through to the
				// dialog's default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					m_popup.dismiss();
					return true;
				}
				return false;
			}
		});
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				DataManager.getInstance().getOrderManager().getEventBus().unregister(Popup_TraderHelper_MoveStopLoss_Msg.this);
			}
		});

		FrameLayout.LayoutParams layoutParams =
			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// CENTER_HORIZONTAL centres the full-size frame horizontally in the dialog.
		m_popup.setContent(popupView, layoutParams, Gravity.CENTER_HORIZONTAL);
	}

	private void bindControlEvent() {
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_popup.dismiss();
			}
		});
	}

	public void show() {
		m_popup.show();
	}
}
