/*
 * Shows alert entries (symbol, price, time) in a pull-to-refresh list. Rows arrive as
 * AlertListLoaded events on the alert manager's event bus, which this fragment listens to only
 * from onResume to onPause and only while logged in. onEvent replaces the adapter's rows on
 * success and clears both loading indicators. reload only shows the progress bar and runs on
 * swipe, on becoming the visible pager page, and on resume while m_bInViewPager is true. Tapping a
 * row opens a detail view for its symbol when the quote manager knows it.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.core.manager.data.alert.AlertEntry;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Notification_Alert extends BaseFragment {

	/**
	 * Caches the row's views plus the alert's raw symbol code, which the item click listener reads
	 * back from the row tag.
	 */
	static class ViewHolder {
		ImageView m_imgTime;
		TextView m_tvSymbol;
		TextView m_tvPrice;
		TextView m_tvTime;
		String m_code;
	}

	class AlertAdapter extends ArrayAdapter<AlertEntry> {
		/**
		 * Converts the stored datetime text: a yyyy-MM-dd HH:mm:ss stamp is shown as MM/dd HH:mm,
		 * dropping year and seconds.
		 */
		private SimpleDateFormat m_formatOut = new SimpleDateFormat("MM/dd HH:mm");
		private SimpleDateFormat m_formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public AlertAdapter(Context context, List<AlertEntry> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = convertView;
			// Only new rows are inflated and given a holder; recycled rows keep their tag, so fill
			// can always cast it.
			if (ret == null) {
				ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_alert_row, null);
				ViewHolder m_Holder = new ViewHolder();

				m_Holder.m_imgTime = (ImageView)ret.findViewById(R.id.notification_alert_row_img_time);
				m_Holder.m_tvSymbol = (TextView)ret.findViewById(R.id.notification_alert_row_tv_symbol);
				m_Holder.m_tvPrice = (TextView)ret.findViewById(R.id.notification_alert_row_tv_price);
				m_Holder.m_tvTime = (TextView)ret.findViewById(R.id.notification_alert_row_tv_time);
				ret.setTag(m_Holder);
			}

			fill(ret, position);
			return ret;
		}

		private void fill(View view, int position) {
			AlertEntry alert = this.getItem(position);
			ViewHolder holder = (ViewHolder)view.getTag();

			// Shows the quote symbol's name when the quote manager knows the code, otherwise the
			// raw code.
			QuoteSymbol sym = DataManager.getInstance().getQuoteManager().getSymbol(alert.getSymbol());
			holder.m_tvSymbol.setText(sym != null ? sym.getName() : alert.getSymbol());
			holder.m_tvPrice.setText(alert.getPrice());
			// Kept so a tap can look the symbol up again at click time.
			holder.m_code = alert.getSymbol();

			// Reformat the time for display; keep the raw text if it cannot be parsed
			String time = alert.getDatetime();
			try {
				time = m_formatOut.format(m_formatIn.parse(time));
			}
			catch (Exception e) {

			}
			holder.m_tvTime.setText(time);
		}
	}

	private ListView m_listView;
	private ProgressBar m_progressBar;

	private AlertAdapter m_adapter;
	private ArrayList<AlertEntry> m_AlertList = new ArrayList<AlertEntry>();
	private SwipeRefreshLayout m_swipeContainer;

	/**
	 * Starts true, so onResume reloads until setUserVisibleHint reports otherwise; it only changes
	 * while logged in.
	 */
	private boolean m_bInViewPager = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAlone = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.notification_alerts, container, false);
		m_swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);

		m_listView = (ListView)view.findViewById(R.id.notification_alert_list);
		m_progressBar = (ProgressBar)view.findViewById(R.id.notification_alert_progressBar);

		m_listView.setDivider(null);
		m_listView.setDividerHeight(0);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				ViewHolder holder = (ViewHolder)view.getTag();
				// Taps on rows without a code, or whose symbol the quote manager does not know,
				// are ignored.
				if (holder != null && holder.m_code != null) {
					QuoteSymbol sym = DataManager.getInstance().getQuoteManager().getSymbol(holder.m_code);
					if (sym != null) {
						Bundle bundle = new Bundle();
						bundle.putString("symbolid", sym.getSymbolCode());
						bundle.putBoolean("QuoteDetail Can Change Symbol", false);
						BaseApplication.getInstance().getNetworkManager().showView(80005, bundle, false);
					}
				}
			}
		});

		// The adapter wraps m_AlertList itself, so clear and addAll in onEvent change that list.
		m_adapter = new AlertAdapter(getActivity(), m_AlertList);
		m_listView.setAdapter(m_adapter);

		LinearLayout emptyView = (LinearLayout)view.findViewById(android.R.id.empty);
		// The ListView shows this view whenever the adapter has no rows.
		m_listView.setEmptyView(emptyView);

		m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe shows both the progress bar and the swipe spinner; onEvent clears both.
				reload();
				m_swipeContainer.setRefreshing(true);
			}
		});

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
			m_bInViewPager = isVisibleToUser;
			if (isVisibleToUser) {
				// Skipped before onCreateView, when m_progressBar is still null; onResume reloads
				// later if m_bInViewPager is still true.
				if (getView() != null) {
					reload();
				}
			}
		}
	}

	@Override
	public View getTitleBar() {
		return null;
	}

	private void reload() {
		showLoading();
	}

	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Touches views, so the work is posted to the UI thread; the event is dropped when no activity
	 * is attached.
	 */
	public void onEvent(final AlertList.AlertListLoaded pEvent) {
		final AlertList tAlert = pEvent.list;
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					m_swipeContainer.setRefreshing(false);

					// On a failed status or a null list the current rows stay, but both loading
					// indicators are still cleared.
					if (pEvent.status == SocialManager.ResultState.SUCCESS) {
						if (tAlert != null) {
							m_adapter.clear();
							m_adapter.addAll(tAlert.getAlerts());
						}
					}

					hideLoading();
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistered on every pause and registered again only by a logged-in resume, so no
		// events arrive while paused or logged out.
		DataManager.getInstance().getAlertManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
			DataManager.getInstance().getAlertManager().getEventBus().register(this);

			if (m_bInViewPager) {
				reload();
			}
		}
	}

	@Override
	public void loginOK() {

	}

}
