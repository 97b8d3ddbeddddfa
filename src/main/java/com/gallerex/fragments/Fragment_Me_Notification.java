/*
 * Shows a notification settings list with two on/off switches, built once from the price alert and
 * exceptional alert strings. onCreateView sets up the title bar, fills m_arrSettings through
 * initData and binds it to a ListView through NotificationAdapter, which holds the same list
 * object. Tapping a row's switch flips that Setting's flag in switchImgClick and calls
 * notifyDataSetChanged, so getView redraws the on or off image. The flags live only in memory in
 * this fragment, and nothing here saves them.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Fragment_Me_Notification extends BaseFragment {

	/**
	 * A field, so it outlives view recreation; initData relies on that to skip refilling it.
	 */
	private ArrayList<Setting> m_arrSettings = new ArrayList<Setting>();
	private ListView m_listView;
	private NotificationAdapter m_adapter;

	public Fragment_Me_Notification() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Unlike the other screen, this one inflates against the container without attaching, so
		// the root's layout parameters are resolved.
		View mainView = inflater.inflate(R.layout.me_notification_main, container, false);

		initTitleBar(mainView);
		initData();
		initListView(mainView);

		return mainView;
	}

	public void initTitleBar(View mainView) {
		TitleBarHelper.setupTitleBar(mainView, R.string.me_notification_main_title);
	}

	private void initData() {
		// Returns early when entries already exist, so a second onCreateView does not append
		// duplicate rows.
		if (!m_arrSettings.isEmpty()) {
			return;
		}
		String[] strAlerts = new String[] { BaseApplication.getInstance().getResources().getString(R.string.me_notification_option_price_alert),
				BaseApplication.getInstance().getResources().getString(R.string.me_notification_option_exeptional_alert) };
		for (String a_str : strAlerts) {
			Setting a_setting = new Setting();
			a_setting.m_strTitle = a_str;
			a_setting.m_boleanSwitch = false;
			m_arrSettings.add(a_setting);
		}
	}

	private void initListView(View mainView) {
		m_listView = (ListView) mainView.findViewById(R.id.me_notification_listview);
		// The adapter shares this list object, so flag changes made in switchImgClick show on the
		// next redraw.
		m_adapter = new NotificationAdapter(getActivity(), m_arrSettings);
		m_listView.setAdapter(m_adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void loginOK() {
	}

	private class NotificationAdapter extends BaseAdapter {

		/**
		 * The initializer's empty list is replaced by the constructor argument.
		 */
		private ArrayList<Setting> m_arrSettings = new ArrayList<Setting>();
		private LayoutInflater m_inflater;

		public NotificationAdapter(Context context, ArrayList<Setting> settings) {
			m_inflater = LayoutInflater.from(context);
			m_arrSettings = settings;
		}

		@Override
		public int getCount() {
			return m_arrSettings.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			View view = null;

			// A fresh row is inflated on every call, ignoring convertView, so each row's listener
			// is bound to its own index.
			view = m_inflater.inflate(R.layout.me_notification_row, null);
			FDTTextView fdttv = (FDTTextView) view.findViewById(R.id.me_notification_fdttv_title);
			ImageView imgSwitch = (ImageView) view.findViewById(R.id.me_notification_fdttv_switch);

			Setting setting = m_arrSettings.get(index);

			fdttv.setText(setting.m_strTitle);

			boolean switchStatus = setting.m_boleanSwitch;
			if (switchStatus) {
				imgSwitch.setImageResource(R.drawable.me_notification_on);
			} else {
				imgSwitch.setImageResource(R.drawable.me_notification_off);
			}

			imgSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchImgClick(index);
				}

			});

			return view;
		}
	}

	/**
	 * Flips the flag at the given index, for example false to true, then asks the adapter to
	 * redraw every row.
	 */
	private void switchImgClick(int index) {
		Setting setting = m_arrSettings.get(index);

		boolean switchStatus = setting.m_boleanSwitch;
		if (!switchStatus) {
			switchStatus = true;
		} else {
			if (switchStatus) {
				switchStatus = false;
			}
		}

		setting.m_boleanSwitch = switchStatus;

		m_adapter.notifyDataSetChanged();
	}

	/**
	 * One row's title and switch state; every switch starts off in initData.
	 */
	private class Setting {
		public String m_strTitle;
		public boolean m_boleanSwitch;
	}
}
