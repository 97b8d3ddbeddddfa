/*
 * Lists the closed positions held in every sub-account's closed-position cache and binds each one
 * to a report row. The rows are sorted by remark timestamp, newest first. updateAdapterList
 * gathers the orders from getAccountReports(), sorts them with CloseReportCompator and stores the
 * result in m_OrderList, which getAdapterList builds lazily on first use. Closed-position events
 * for the app market rebuild the list on the UI thread, while symbol events only redraw the
 * existing rows.
 */
package com.gallerex.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.ClosedPositionCache;
import com.gallerex.core.manager.data.account.Order;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Fragment_Me_Account_Profit extends Fragment_Me_Account_SubBase {

	/**
	 * Null until getAdapterList or updateAdapterList first runs; after that it is replaced by a
	 * new list on each rebuild, not edited in place.
	 */
	private List<Order> m_OrderList;

	/**
	 * Reacts only when the changed order is already in the shown list, as judged by indexOf and so
	 * by Order.equals. It then rebuilds and redraws the whole list in a delayed UI-thread task
	 * rather than updating one row, so a brand-new order arriving in UPDATE mode is not shown
	 * here.
	 */
	private void updateOrderRecord( Order order) {
		if ( order != null) {
			// Calling getAdapterList may build the list here if it was never built.
			List<Order> records = getAdapterList();
			int symbolIdx = records.indexOf( order);
			if ( symbolIdx < 0)
				return;

			runOnUiThreadDelay(new Runnable() {
				@Override
				public void run() {
					updateAdapterList();
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected List<Order> getAdapterList() {
		if (m_OrderList == null)
			updateAdapterList();
		return m_OrderList;
	}

	@Override
	protected int getEmptyLayoutID() {
		return R.layout.me_account_empty_view;
	}

	@Override
	protected int getItemLayoutID() {
		return R.layout.me_account_closereport_row;
	}

	@Override
	public int getLayoutID() {
		return R.layout.me_account_closereport;
	}


	@Override
	protected SubViewHolder getViewHolder(View view, int viewType) {
		return new ContractSubViewHolder( view, viewType);
	}

	public void onEvent(final ClosedPositionCache.ClosedPositionEvent pEvent) {
		if (pEvent.owner.getMarket() == AppSettings.Market.getAppMarket()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Events from other markets were dropped above. UPDATE only refreshes an order
					// already listed, IGNORE changes nothing, and every other mode rebuilds the
					// full list from the caches.
					switch (pEvent.result.updateMode) {
						case UPDATE:
							updateOrderRecord(pEvent.result.data);
							break;
						case IGNORE:
							break;
						default:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateAdapterList();
									Fragment_Me_Account_Profit.this.notifyDataSetChanged();
								}
							});
							break;
					}
				}
			});
		}
	}

	/**
	 * A quote change alters prices and names but not which orders exist, so a redraw without a
	 * rebuild is enough.
	 */
	public void onEvent(QuoteSymbol.SymbolEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment_Me_Account_Profit.this.notifyDataSetChanged();
			}
		});
	}

	public class ContractSubViewHolder extends SubViewHolder<Order> {

		private TextView m_Code;

		private FDTTextView m_Name;

		private FDTTextView m_Time, m_quantity, m_buyPrice, m_closePrice, m_pl;

		public ContractSubViewHolder(View view, int viewType) {
			super(view, viewType);
			// View type 1 looks up no views, and type 2 is the footer, built from isShowLogout().
			// Any other type is an order row, whose child views are found here once and reused by
			// setData.
			switch (viewType) {
				case 1:
					break;
				case 2:
					setFootView(isShowLogout());
					break;
				default:
					findViews(view);
					break;
			}
		}

		protected void findViews(View view) {
			m_Time = (FDTTextView) view.findViewById(R.id.textView1);
			m_Name = (FDTTextView) view.findViewById(R.id.symbol_name);
			m_Code = (TextView) view.findViewById(R.id.symbol_code);

			m_quantity = (FDTTextView) view.findViewById(R.id.textView3);
			m_buyPrice = (FDTTextView) view.findViewById(R.id.textView51);
			m_closePrice = (FDTTextView) view.findViewById(R.id.textView52);

			m_pl = (FDTTextView) view.findViewById(R.id.textView6);
		}

		@Override
		public void setData( Order order) {
			QuoteSymbol symbol = order.getQuote();
			int tagIcon = symbol.getTagIconDefault();
			m_Name.setText( symbol.getName());
			m_Code.setText( symbol.getDisplayCode());
			m_Code.setCompoundDrawablesWithIntrinsicBounds(tagIcon, 0, 0, 0);

			AppSettings.Market market = symbol.getProvider().getMarket();

			if (market == AppSettings.Market.FX) {
				m_buyPrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
				m_closePrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
			} else {
				m_buyPrice.setFormat(FDTTextView.FORMAT.NONE);
				m_closePrice.setFormat(FDTTextView.FORMAT.NONE);
			}

			// Both price columns use the FOREXPRICE format only for FX symbols. They are filled
			// from the order's getChannel and getDate values.
			m_buyPrice.setFDTText( order.getChannel());
			m_closePrice.setFDTText( order.getDate());

			String qtyStr = order.getQuantity();
			// A null or empty quantity counts as 0, and any other non-numeric text makes
			// Long.parseLong throw out of setData. The compacted text is passed through
			// formatNumberString when the app market has human-readable format turned off. The
			// quantity is coloured by the buy/sell side.
			String quantity = CommonUtils.formatCompactInK(Long.parseLong(qtyStr == null || qtyStr.equals("") ? "0" : qtyStr), 2);
			if (!AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled())
				quantity = CommonUtils.formatNumberString(quantity);

			m_quantity.setTextColor(order.getSide().getColorFromPositionBSSide());
			m_quantity.setText(quantity);

			// The raw remark is expected to be a "yyyyMMdd-HHmmss" stamp and is reshown as
			// month/day on one line and hour:minute on the next. If parsing fails, the raw text is
			// shown unchanged.
			String timeStr = order.getRawRemark();
			try {
				Date time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).parse(timeStr);
				timeStr = new SimpleDateFormat("MM/dd\nHH:mm", Locale.US).format(time);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			m_Time.setText(timeStr);

			// Colour comes from getPrice(), and the currency sign is "$" in trader mode, otherwise
			// the one for the symbol's market and sub-market.
			int pntColor = CommonUtils.getPriceColor( order.getPrice());
			if ( DataManager.getInstance().getStore().isTraderMode()) {
				m_pl.setDollar("$");
			} else {
				m_pl.setDollar(symbol.getProvider().getMarket().getDollar( symbol.getSubMarket()));
			}
			m_pl.setTextColor(pntColor);

			// FC values show no decimals. Other markets show two decimals and switch to LONGVALUE
			// once the magnitude reaches 1000, e.g. "-1250.5" gets LONGVALUE while "999.99" stays
			// NONE. Text that is not a number falls back to NONE.
			if (market == AppSettings.Market.FC) {
				m_pl.setDigit(0);
			} else {
				m_pl.setDigit(2);

				try {
					if (Math.abs(Double.parseDouble(order.getPriceText())) >= 1000) {
						m_pl.setFormat(FDTTextView.FORMAT.LONGVALUE);
					} else {
						m_pl.setFormat(FDTTextView.FORMAT.NONE);
					}
				} catch (NumberFormatException e) {
					m_pl.setFormat(FDTTextView.FORMAT.NONE);
				}
			}

			m_pl.setFDTText(order.getPriceText());
		}
	}
	
	/**
	 * Orders with an empty remark sort first. The others are compared as strings in reverse, so
	 * fixed-width "yyyyMMdd-HHmmss" stamps put the newest first, e.g. "...-093012" comes before
	 * "...-081500" on the same day.
	 */
	public class CloseReportCompator implements Comparator<Order> {
		@Override
		public int compare(Order o1, Order o2) {
			if ( TextUtils.isEmpty( o1.getRawRemark()))
				return TextUtils.isEmpty( o2.getRawRemark()) ? 0 : -1;
			if ( TextUtils.isEmpty( o2.getRawRemark()))
				return 1;
			return o2.getRawRemark().compareTo( o1.getRawRemark());
		}
	}

	@Override
	protected void updateAdapterList() {
		List<Order> rtnRecords = new ArrayList<Order>();

		// Null accounts and null cache entries are skipped. Orders are appended in each cache's
		// key order and only then sorted across all accounts.
		List<Account> subAccounts = getAccountReports();
		for (int idx = 0; idx < subAccounts.size(); idx++) {
			Account subAccount = subAccounts.get(idx);
			if (subAccount != null) {
				ClosedPositionCache closeCache = subAccount.getClosedPositionManager();
				SortedCache<String, Order> cloceReport = closeCache.getOrders();
				if (cloceReport != null) {
					for (String key : cloceReport.keySet()) {
						Order order = cloceReport.get(key);
						if (order != null) {
							rtnRecords.add(order);
						}
					}
				}
			}
		}

		if (rtnRecords.size() > 1)
			Collections.sort(rtnRecords, new CloseReportCompator());
		m_OrderList = rtnRecords;
	}
}
