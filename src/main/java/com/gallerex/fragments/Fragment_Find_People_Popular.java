/*
 * Shows popular traders in a paged list fed by SocialUserManager over its event bus, which this
 * fragment listens to only between onResume and onPause. Each resume requests a fresh load and
 * empties the list. PopularTraderListEvent pages are then appended, and AccountInfo events update
 * a trader's follow state. Scrolling exactly to the bottom of the list asks for the next page when
 * more exist.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.adapter.FindPeoplePopularTraderAdapter;
import com.gallerex.core.manager.data.social.SocialPopularTrader;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Fragment_Find_People_Popular extends BaseFragment {
	private ListView m_lvPopularTrader;
	private FindPeoplePopularTraderAdapter m_adapterPopularTraders;
	private ArrayList<SocialPopularTrader> m_listData;

	/**
	 * Last positions from onScroll, used when scrolling stops to detect the end of the list.
	 */
	private int m_nFirst;
	private int m_nVisibleCount;
	private int m_nTotalCount;

	private ProgressBar m_progressBar;

	private View m_vEmpty;

	@Override
	public void loginOK() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isAlone = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.find_people_list, null);

		/*
		 * init listview
		 */
		m_lvPopularTrader = (ListView) rootView
				.findViewById(R.id.find_people_list);

		/*
		 * adaptor
		 */
		m_listData = new ArrayList<SocialPopularTrader>();
		m_adapterPopularTraders = new FindPeoplePopularTraderAdapter(getActivity(),
				m_listData);
		m_lvPopularTrader.setAdapter(m_adapterPopularTraders);

		m_lvPopularTrader.setDivider(null);
		m_lvPopularTrader.setDividerHeight(0);

		/*
		 * no vertical scroll bar
		 */
		m_lvPopularTrader.setVerticalScrollBarEnabled(false);

		/*
		 * set on scroll listener
		 */
		m_lvPopularTrader.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				m_nFirst = firstVisibleItem;
				m_nVisibleCount = visibleItemCount;
				m_nTotalCount = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					return;
				}

				// A later query is made only when the last visible row ends exactly at the list's
				// height and no rows lie beyond it. An empty list gives a null child, so nBottom
				// is -1 and no query is made.
				View v = m_lvPopularTrader.getChildAt(m_nVisibleCount - 1);
				int nBottom = v == null ? -1 : v.getBottom();
				if (m_nVisibleCount + m_nFirst == m_nTotalCount
						&& nBottom == view.getHeight()) {
					queryNext();
				}
			}
		});

		m_progressBar = (ProgressBar) rootView
				.findViewById(R.id.find_people_list_progress);

		m_vEmpty = rootView.findViewById(android.R.id.empty);
		TextView empty_text_view = (TextView) m_vEmpty
				.findViewById(R.id.list_empty_view_tv);
		empty_text_view.setText(R.string.sys_no_results);
		m_lvPopularTrader.setEmptyView(m_vEmpty);

		return rootView;
	}

	/**
	 * When getHasMorePopularTraders is false, no spinner is shown and nothing is requested.
	 */
	private void queryNext() {
		boolean hasMore = ForexApplication.getInstance2().getSocialManager()
				.getSocialUserManager().getHasMorePopularTraders();

		if (hasMore) {
			showLoading();
			ForexApplication.getInstance2().getSocialManager()
					.getSocialUserManager().loadPopularTraders(false);
		}
	}

	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	public void onEvent(SocialUserManager.AccountInfo event) {
		// Only "type_top" follow events apply (AccountInfo carries type, user id, follow state, as
		// TopTraderAdapter posts it). The first trader with the same user_id is updated, and the
		// list is redrawn even if none match.
		if ("type_top".equals(event.userId)) {
			for (SocialPopularTrader d : m_listData) {
				// A null or empty phoneNumber matches no trader, so only the redraw happens.
				if (!TextUtils.isEmpty(event.phoneNumber) && event.phoneNumber.equals(d.user_id)) {
					d.isfollowing = event.emailAddress;
					break;
				}
			}

			m_adapterPopularTraders.notifyDataSetChanged();
		}
	}

	public void onEvent(final SocialUserManager.PopularTraderListEvent event) {
		final ArrayList<SocialPopularTrader> pt = event.traders;

		if (this.getActivity() != null && getView() != null) {
			if (event.status == SocialManager.ResultState.SUCCESS) {
				if (pt != null) {
					for (int i = 0; i < pt.size(); i++) {
						// Traders with an empty user_id are skipped. A page of 5 with one blank id
						// adds 4 rows.
						if (!TextUtils.isEmpty(pt.get(i).user_id)) {
							m_listData.add(pt.get(i));
						}
					}

					m_adapterPopularTraders.replaceItems(m_listData);
				}

				m_adapterPopularTraders.notifyDataSetChanged();
			}
		}

		// The spinner is hidden for every event, including failures and events that arrive after
		// the view is gone.
		hideLoading();
	}

	@Override
	public void onPause() {

		ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
				.getEventBus().unregister(this);

		if (m_adapterPopularTraders != null)
			m_adapterPopularTraders.unregister();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
				.getEventBus().register(this);

		if (m_adapterPopularTraders != null)
			m_adapterPopularTraders.register();

		// The request goes out before the old rows are cleared. The emptied list is refilled when
		// PopularTraderListEvent arrives, and that event also hides the spinner shown here.
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
				.loadPopularTraders(true);
		m_listData.clear();
		showLoading();
	}
}
