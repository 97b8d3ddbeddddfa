/*
 * Shows the FC market account screen: a header with cash or profit figures, a list of open
 * positions with live quote fields, and a grid of menu buttons under the list. Each position is a
 * row map from field ID to LvData, held in m_SortTable and keyed by symbol code. A second row is
 * added under the code plus "_sec" when the symbol's secondary side is also open. onResume
 * registers the fragment on four event buses and rebuilds everything through reload, while onPause
 * unregisters, unsubscribes quotes and empties the table. Bus events become Runnables run through
 * runOnUiThread or the main-looper m_handler, so row and view changes happen on the UI thread.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.UpdateState;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.ListView.FDTListView;
import com.gallerex.control.ListView.LvData;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.util.OrderHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Choose_Vendor_Account;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.popup.Popup_TraderHelper;
import com.gallerex.web.manager.data.BrokerItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Fragment_Me_Account_Live_Future extends BaseFragment implements View.OnClickListener,
		FDTListView.ListViewNoDataCallBack, Fragment_Me_Account.onMarketChange {

	/**
	 * Applies a RefreshEvent's account to the header on the main thread. Both the account and the
	 * fragment are held weakly, so a queued post keeps neither alive; if either has been
	 * collected, the run does nothing.
	 */
	private static class AccountReportRunnable implements Runnable {

		WeakReference<Account> m_AccountReport;
		WeakReference<Fragment_Me_Account_Live_Future> mFragmet;

		public AccountReportRunnable(Account accountReport, Fragment_Me_Account_Live_Future fragment) {
			m_AccountReport = new WeakReference<Account>(accountReport);
			mFragmet = new WeakReference<Fragment_Me_Account_Live_Future>(fragment);
		}

		@Override
		public void run() {
			Account accountReport = m_AccountReport.get();
			Fragment_Me_Account_Live_Future fragment = mFragmet.get();
			// The market is checked again at run time, against the app market this time, because
			// the account may have been queued before it changed.
			if (accountReport != null && fragment != null && accountReport.getMarket() == Market.getAppMarket()) {
				fragment.updateCash(accountReport);
				fragment.updatePL(accountReport);
				fragment.updateVendorFakeLogin(accountReport);
			}
		}
	}

	/**
	 * Holds the views of whichever header layout was inflated. The live and trader layouts fill
	 * different fields and the rest stay null, so updateCash, updatePL, reload and
	 * updateTraderState test m_TvAccountValue, m_tv_account_today_pl or m_Tv_trader_stoped_msg for
	 * null to tell which header is showing.
	 */
	static class AccountHeaderView {
		FDTTextView m_TvAvailableCash;
		FDTTextView m_TvAccountValue;
		FDTTextView m_TvProfit;
		FDTTextView m_TvMoneyOccupancy;

		FDTTextView m_tv_account_today_pl;
		FDTTextView m_tv_unrealized_profit;
		FDTTextView m_tv_available_realize_pl;

		TextView m_TvVendorFakeLogin;
		View m_EmptyView;
		View m_ChooseAccountView;
		FDTImageView m_IvVendorIcon;
		TextView m_TvAccount;
		ImageView m_IvArrow;
		private View m_lineShow;

		private TextView m_tv_vendor_trader;
		
		private TextView m_Tv_trader_stoped_msg;

		LinearLayout m_LlOrderRecorder;
		LinearLayout m_LlMoneySettle;
		LinearLayout m_LlTransferm;

		public AccountHeaderView() {
		}
	}

	/**
	 * Looks up the icon-and-label container and its text inside one inflated footer menu item.
	 */
	public static class ViewHolder {
		public LinearLayout llayout_account_menu_item;
		public TextView tv_account_menu_item;

		public ViewHolder(View convertView) {
			llayout_account_menu_item = (LinearLayout) convertView.findViewById(R.id.llayout_account_menu_item);
			tv_account_menu_item = (TextView) convertView.findViewById(R.id.tv_account_menu_item);
		}
	}

	/**
	 * Applies one position change from an Account.QuoteEvent. It is an inner class because it
	 * works directly on the fragment's table and list, so it must only run on the UI thread.
	 */
	private class PositionRunnable implements Runnable {
		UpdateState<QuoteSymbol> m_status;

		public PositionRunnable(UpdateState<QuoteSymbol> status) {
			m_status = status;
		}

		@Override
		public void run() {
			// INSERT has no break, so it falls into UPDATE and a newly inserted row is filled with
			// position values at once. REFRESH rebuilds the whole table from the FC account, and
			// DELETE and CLEAR change the row count, so they redraw the list.
			switch (m_status.updateMode) {
			case REFRESH:
				final Account account = ForexApplication.getInstance2().getDataManager().getOrderManager()
						.getAccountOf(m_market);
				if (account != null) {
					clearAllPosition();
					initPosition(account);
					sort();
				}
				break;
			case INSERT:
				insertSymbolPosition(m_status.data);
			case UPDATE:
				updateSymbolPosition(m_status.data);
				break;
			case DELETE:
				deleteSymbolPosition(m_status.data);
				m_FDTListView.notifyDataSetChanged();
				break;
			case CLEAR:
				clearAllPosition();
				m_FDTListView.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Copies changed quote fields into the rows of one symbol. The symbol and field set are held
	 * strongly and the fragment weakly, so a pending post does not keep the fragment alive.
	 */
	private static class QuoteRunnable implements Runnable {
		QuoteSymbol m_Symbol;
		Set<Integer> m_FieldIDs;
		WeakReference<Fragment_Me_Account_Live_Future> mFragment;

		public QuoteRunnable(QuoteSymbol symbol, Set<Integer> fieldIDs, Fragment_Me_Account_Live_Future fragment) {
			m_Symbol = symbol;
			m_FieldIDs = fieldIDs;
			mFragment = new WeakReference<Fragment_Me_Account_Live_Future>(fragment);
		}

		/**
		 * For each changed field ID that has a column in the row, copies the symbol's text and
		 * background colour. The text colour is replaced only when the symbol supplies one. A null
		 * map, meaning the symbol has no such row, is ignored.
		 */
		private void update(HashMap<Integer, LvData> data) {
			if (data != null) {
				for (Integer i : m_FieldIDs) {
					LvData d = data.get(i);
					if (d == null)
						continue;

					d.m_FDT_TV_text = m_Symbol.getFieldValue(i);

					if (m_Symbol.getColorFor(i) != null) {
						d.m_FDT_TV_text_color = m_Symbol.getColorFor(i).getColor();
					}
					d.m_FDT_TV_Bgcolor = m_Symbol.getBgColorFor(i).getColor();
				}
			}
		}

		@Override
		public void run() {
			Fragment_Me_Account_Live_Future fragment = mFragment.get();
			if (fragment != null) {
				String symbolCode = m_Symbol.getSymbolCode();
				// Both the primary row and the "_sec" row show the same quote, so each gets the
				// same fields.
				final HashMap<Integer, LvData> svData = fragment.getSortTable().get(symbolCode);
				update(svData);
				final HashMap<Integer, LvData> siData = fragment.getSortTable().get(
						Fragment_Me_Account_Live_Future.getSecondPositionKey(symbolCode));
				update(siData);

				// Runs last so that position-derived colours override what the quote just wrote;
				// for example, column 31 takes the floating P/L colour whenever that side is open.
				fragment.updateSymbolPosition(m_Symbol);
			}

		}
	}

	/**
	 * Negative IDs key the fragment's own columns in a row map. Column 31 is keyed by its quote
	 * field ID, so QuoteRunnable updates reach it directly.
	 */
	private static final int POSITION_FIELD_ID = -9999;
	private static final int MARGIN_FIELD_ID = -2222;
	private static final int OPEN_URLZ_PL_FIELD_ID = -8888;
	private static final int URLZ_PL_FIELD_ID = -8887;
	private static final int AVGPRICE_FIELD_ID = -7777;
	private static final int SYMBLO_NAME_FIELD_ID = -1111;
	private static final int SYMBLO_ID_FIELD_ID = -1000;
	private static final int SYMBOL_CODE_FIELD_ID = -1234;
	private static final int SYMBOL_SHORTNAME_FIELD_ID = -1235;
	private static final int SYMBOL_POSITION_CAN_USE = -9998;

	/**
	 * Converts density-independent pixels to pixels with the display's metrics, truncating the
	 * result; for example, 75 dp at a density of 2.0 gives 150 px.
	 */
	public static int dpToPx(int dp, Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	/**
	 * Key of a symbol's secondary-side row; for example, "ABC" becomes "ABC_sec".
	 */
	private static String getSecondPositionKey(final String primaryKey) {
		return primaryKey + "_sec";
	}

	/**
	 * Reverses getSecondPositionKey: "ABC_sec" loses its four-character suffix and gives "ABC".
	 * Primary keys and null come back unchanged.
	 */
	private static String getSymbolCode(final String key) {
		if (key != null && key.endsWith("_sec")) {
			return key.substring(0, key.length() - 4);
		} else {
			return key;
		}
	}

	/**
	 * Number of menu items per footer row, used by initFootView.
	 */
	private int m_Menu_num = 4;
	private Handler m_handler;

	private AccountHeaderView m_Header;

	protected FDTListView m_FDTListView;

	private ArrayList<Integer> m_ListAccountKeyCodes;

	/**
	 * Subscription handle passed to every subscribe and unsubscribe call, so this fragment's quote
	 * subscriptions are added and removed under one object.
	 */
	protected QuoteSubscription m_SubscribeQuoteObject;

	/**
	 * Orders rows by their display-code text. It is set on m_SortTable only while a sort runs.
	 */
	private Comparator<HashMap<Integer, LvData>> m_SortNormal;
	/**
	 * Position rows keyed by symbol code or its "_sec" key. The list view is bound to this same
	 * instance in initView, so changes here show after notifyDataSetChanged or updateRow.
	 */
	private SortedCache<String, HashMap<Integer, LvData>> m_SortTable;

	/**
	 * The FC market, used to look up the account whose positions and header values this screen
	 * shows.
	 */
	private MarketQuotes m_market;

	private Popup_Choose_Vendor_Account mPopup;

	/**
	 * Current broker binding: shown in the header by updateVendorInfo and handed to the vendor
	 * popup when it opens.
	 */
	private BrokerLoginManager.BrokerBinding mVendorInfo;
	/**
	 * Trade mode read once in initView; TraderMode keeps pull-to-refresh off.
	 */
	private ConnectManager.TradeMode m_TradeMode;

	private void clearAllPosition() {
		// Must come before the table is cleared, since unSubscribeAllSymbol builds its list of
		// codes from the table's keys; clearing first would leave every subscription active.
		unSubscribeAllSymbol();

		if (m_SortTable != null) {
			unRegisterAllSymbolPosition();
			m_SortTable.clear();
		}
	}

	/**
	 * Passes the symbol code in the second list, the form this class uses for unsubscribing, then
	 * removes both its primary and secondary rows.
	 */
	private void deleteSymbolPosition(QuoteSymbol symbol) {
		String symbolCode = symbol.getSymbolCode();
		ArrayList<String> listsymbolcode = new ArrayList<String>();
		listsymbolcode.add(symbolCode);
		ForexApplication.getInstance2().getDataManager().getQuoteManager()
				.subscribeQuotes(null, listsymbolcode, m_SubscribeQuoteObject);
		m_SortTable.remove(symbolCode);
		m_SortTable.remove(getSecondPositionKey(symbolCode));
	}

	/**
	 * Header layout chosen by the store's trader mode; initHeaderView makes the same test to bind
	 * the matching fields.
	 */
	private int getHeadResId() {
		return DataManager.getInstance().getStore().isTraderMode() ? R.layout.layout_header_trader_account
				: R.layout.layout_header_live_account;
	}

	/**
	 * Builds a row for a symbol. The name, display code, symbol code and column 31 come from the
	 * quote now, while the position columns stay blank until updatePositionColumns fills them. The
	 * display code goes into SYMBLO_ID_FIELD_ID, which m_SortNormal sorts on, and into
	 * SYMBOL_SHORTNAME_FIELD_ID.
	 */
	private HashMap<Integer, LvData> getPositionColumns(QuoteSymbol symbol) {
		HashMap<Integer, LvData> row = new HashMap<Integer, LvData>();

		LvData lvdata_margin = new LvData();

		LvData lvdata_name = new LvData();
		lvdata_name.m_FDT_TV_text = symbol.getName();
		lvdata_name.m_FDT_TV_text_color = 0xff1e1e1e;

		LvData lvdata_code = new LvData();
		lvdata_code.m_FDT_TV_text = symbol.getDisplayCode();

		LvData lvData_code = new LvData();// symbol code
		lvData_code.m_FDT_TV_text = symbol.getSymbolCode();

		LvData lvData_shortname = new LvData(); // shortname
		lvData_shortname.m_FDT_TV_text = symbol.getDisplayCode();

		LvData lvdata_LP = new LvData();
		lvdata_LP.m_FDT_TV_text = symbol.getFieldValue(Integer.valueOf(31));

		row.put(SYMBOL_CODE_FIELD_ID, lvData_code);
		row.put(SYMBOL_SHORTNAME_FIELD_ID, lvData_shortname);
		row.put(SYMBLO_ID_FIELD_ID, lvdata_code);
		row.put(MARGIN_FIELD_ID, lvdata_margin);
		row.put(SYMBLO_NAME_FIELD_ID, lvdata_name);
		row.put(31, lvdata_LP);
		row.put(AVGPRICE_FIELD_ID, new LvData());
		row.put(POSITION_FIELD_ID, new LvData());
		row.put(OPEN_URLZ_PL_FIELD_ID, new LvData());
		row.put(SYMBOL_POSITION_CAN_USE, new LvData());
		row.put(URLZ_PL_FIELD_ID, new LvData());
		return row;
	}

	private int getViewResId() {
		return DataManager.getInstance().getStore().isTraderMode() ? R.layout.fragment_me_account_live_trader_future
				: R.layout.fragment_me_account_live_future;
	}

	/**
	 * Builds the footer menu grid from three parallel arrays: row 0 holds drawable IDs, row 1
	 * label string IDs, and row 2 the view IDs that onClick dispatches on, so all three must have
	 * the same length. Items go m_Menu_num to a row, with 2-pixel divider views between them. When
	 * the fragment is detached, nothing is built.
	 */
	private void initFootView(LayoutInflater inflater, FDTListView fdtListView, int[][] layout_color_name_id,
                              boolean isShowLogout) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		LinearLayout layoutMenu = (LinearLayout) fdtListView.getFooterView();
		layoutMenu.removeAllViews();
		LinearLayout layoutItem = new LinearLayout(activity);
		LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams ItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				dpToPx(75, activity));
		LinearLayout.LayoutParams spacingParams = new LinearLayout.LayoutParams(2, dpToPx(75, activity));
		ItemParams.weight = 1;

		View spacinglLayout;
		for (int i = 0; i < layout_color_name_id[1].length; i++) {
			LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.layout_account_menu_item, null, false);
			// A new row starts every m_Menu_num items. If there is only one row, it gets a
			// top-and-bottom border; otherwise each row that starts before the last m_Menu_num
			// items gets a bottom border. With 4 items, as in both menus here, a single bordered
			// row is built.
			if ((i % m_Menu_num) == 0) {
				layoutItem = new LinearLayout(activity);
				layoutItem.setOrientation(LinearLayout.HORIZONTAL);
				if (layout_color_name_id[1].length <= m_Menu_num) {
					layoutItem.setBackgroundResource(R.drawable.layout_updown_border);
				} else if (i < (layout_color_name_id[1].length - m_Menu_num)) {
					layoutItem.setBackgroundResource(R.drawable.layout_down_border);
				}
				layoutMenu.addView(layoutItem, LParams);
			}

			ViewHolder holder = new ViewHolder(itemLayout);
			holder.tv_account_menu_item.setVisibility(View.VISIBLE);
			holder.tv_account_menu_item.setText(layout_color_name_id[1][i]);
			holder.llayout_account_menu_item.setId(layout_color_name_id[2][i]);
			holder.llayout_account_menu_item.setOnClickListener(this);

			Drawable drawable = getResources().getDrawable(layout_color_name_id[0][i]);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_account_menu_item.setCompoundDrawables(null, drawable, null, null);
			layoutItem.addView(itemLayout, ItemParams);

			// A divider follows every item except the last one of a full row; with 4 per row,
			// items 3, 7 and so on get none.
			if ((i + 1) % m_Menu_num != 0) {
				spacinglLayout = new View(activity);
				spacinglLayout.setBackgroundColor(getResources().getColor(R.color.color_FFDBDBDB));
				layoutItem.addView(spacinglLayout, spacingParams);
			}

			// fill the last row with empty items so it keeps the grid layout
			if (i == layout_color_name_id[1].length - 1) {
				// Pads with m_Menu_num - 1 - i % 4 empty items, with dividers between them but not
				// after the final pad. For 6 items, the last index is 5, so 4 - 1 - 1 = 2 pads
				// follow, with a divider after the first only; for 4 items, the count is 0.
				for (int spacingIndex = 0; spacingIndex < (m_Menu_num - 1 - i % 4); spacingIndex++) {
					itemLayout = (LinearLayout) inflater.inflate(R.layout.layout_account_menu_item, null, false);
					holder = new ViewHolder(itemLayout);
					layoutItem.addView(itemLayout, ItemParams);
					if (spacingIndex != (m_Menu_num - 2 - i % 4)) {
						spacinglLayout = new View(activity);
						spacinglLayout.setBackgroundColor(getResources().getColor(R.color.color_FFDBDBDB));
						layoutItem.addView(spacinglLayout, spacingParams);
					}
				}
			}
		}

		// Only the trader-mode menu passes true and gets a logout button, whose clicks also go to
		// onClick.
		if (isShowLogout) {
			LinearLayout logoutLinearLayout = (LinearLayout) inflater.inflate(R.layout.layout_account_menu_logout,
					null, false);
			View logoutBtn = logoutLinearLayout.findViewById(R.id.btn_logout);
			logoutBtn.setOnClickListener(this);
			layoutMenu.addView(logoutLinearLayout, LParams);
		}
	}

	private View initHeaderView(View view) {
		// The inflated header already matches trader mode through getHeadResId, so the same test
		// picks the binder that knows its fields.
		if (DataManager.getInstance().getStore().isTraderMode()) {
			initTraderHeaderView(view);
		} else {
			initLiveHeaderView(view);
		}
		return view;
	}

	/**
	 * Binds the live header: value, available cash, occupancy and profit. The trader-only P/L
	 * fields stay null. Clicks on the account row open the vendor popup through onClick.
	 */
	private View initLiveHeaderView(View view) {
		m_Header = new AccountHeaderView();
		m_Header.m_lineShow = view.findViewById(R.id.line_show_pop);
		m_Header.m_ChooseAccountView = view.findViewById(R.id.rl_vendor_manager);
		m_Header.m_TvAccountValue = (FDTTextView) view.findViewById(R.id.tv_account_value);
		m_Header.m_TvAvailableCash = (FDTTextView) view.findViewById(R.id.tv_available_cash);
		m_Header.m_TvMoneyOccupancy = (FDTTextView) view.findViewById(R.id.tv_money_occupancy);
		m_Header.m_TvProfit = (FDTTextView) view.findViewById(R.id.tv_profit);
		m_Header.m_TvAccount = (TextView) view.findViewById(R.id.tv_vendor_name_account);
		m_Header.m_EmptyView = view.findViewById(R.id.ll_empty_view);
		m_Header.m_TvVendorFakeLogin = (TextView) view.findViewById(R.id.tv_vendor_fake_login_msg);
		m_Header.m_IvVendorIcon = (FDTImageView) view.findViewById(R.id.iv_vendor_logo);
		m_Header.m_IvArrow = (ImageView) view.findViewById(R.id.iv_item_arrow);

		m_Header.m_tv_vendor_trader = (TextView) view.findViewById(R.id.tv_vendor_trader);
		if (DataManager.getInstance().getStore().isTraderMode()) {
			m_Header.m_tv_vendor_trader.setVisibility(View.VISIBLE);
		}

		m_Header.m_ChooseAccountView.setOnClickListener(this);
		return view;
	}

	private void initMenuView(LayoutInflater inflater, FDTListView fdtListView) {
		// Both modes show four items. Trader mode swaps money-and-settle and bank-transfer for the
		// trader-helper and account-analysis entries, and adds logout.
		if (DataManager.getInstance().getStore().isTraderMode()) {
			int[][] order_right = new int[][] {
					{ R.drawable.order_commission_icon, R.drawable.trade_assistant, R.drawable.trading_pattern,
							R.drawable.transaction_model },
					{ R.string.live_account_order_record, R.string.trader_helper, R.string.trader_accountanalyze,
							R.string.title_choose_trade_mode },
					{ R.id.ll_order_record, R.id.ll_trader_help, R.id.ll_account_count, R.id.ll_trader_mode } };
			initFootView(inflater, fdtListView, order_right, true);
		} else {
			int[][] order_right = new int[][] {
					{ R.drawable.order_commission_icon, R.drawable.transfer_records_icon, R.drawable.bank_transfer_icon,
							R.drawable.transaction_model },
					{ R.string.live_account_order_record, R.string.live_account_money_and_settle,
							R.string.live_account_bank_transfer, R.string.title_choose_trade_mode },
					{ R.id.ll_order_record, R.id.ll_money_settle, R.id.ll_bank_transfer, R.id.ll_trader_mode } };
			initFootView(inflater, fdtListView, order_right, false);
		}
	}

	/**
	 * Inserts and fills a row for each of the account's subscribed quotes, walking from last to
	 * first. insertSymbolPosition skips quotes with no open primary quantity, and
	 * updateSymbolPosition does nothing for a symbol without a row, so only open positions appear.
	 */
	private void initPosition(Account accountReport) {
		if (accountReport != null) {
			SortedCache<String, QuoteSymbol> subscribedQuotes = accountReport.getSubscribedQuotes();
			if (subscribedQuotes != null && subscribedQuotes.size() > 0) {
				for (int i = subscribedQuotes.size() - 1; i >= 0; i--) {
					QuoteSymbol s = subscribedQuotes.getAt(i);
					insertSymbolPosition(s);
					updateSymbolPosition(s);
				}
			}
		}
	}

	/**
	 * Binds the trader header: today's, realized and unrealized P/L plus the stopped notice. The
	 * live cash fields stay null, which is how updateCash knows to do nothing.
	 */
	private View initTraderHeaderView(View view) {
		m_Header = new AccountHeaderView();
		m_Header.m_lineShow = view.findViewById(R.id.line_show_pop);
		m_Header.m_ChooseAccountView = view.findViewById(R.id.rl_vendor_manager);
		m_Header.m_tv_account_today_pl = (FDTTextView) view.findViewById(R.id.tv_account_today_pl);
		m_Header.m_tv_available_realize_pl = (FDTTextView) view.findViewById(R.id.tv_available_realize_pl);
		m_Header.m_tv_unrealized_profit = (FDTTextView) view.findViewById(R.id.tv_unrealized_profit);
		m_Header.m_TvAccount = (TextView) view.findViewById(R.id.tv_vendor_name_account);
		m_Header.m_EmptyView = view.findViewById(R.id.ll_empty_view);
		m_Header.m_TvVendorFakeLogin = (TextView) view.findViewById(R.id.tv_vendor_fake_login_msg);
		m_Header.m_Tv_trader_stoped_msg = (TextView) view.findViewById(R.id.tv_trader_stoped_msg);
		m_Header.m_IvVendorIcon = (FDTImageView) view.findViewById(R.id.iv_vendor_logo);
		m_Header.m_IvArrow = (ImageView) view.findViewById(R.id.iv_item_arrow);
		m_Header.m_tv_vendor_trader = (TextView) view.findViewById(R.id.tv_vendor_trader);
		if (DataManager.getInstance().getStore().isTraderMode()) {
			m_Header.m_tv_vendor_trader.setVisibility(View.VISIBLE);
		}
		m_Header.m_ChooseAccountView.setOnClickListener(this);
		return view;
	}

	/**
	 * Wires the refresh gesture, header, footer menu, list data, scroll and item clicks.
	 * m_SortTable must already exist from onCreate, because the list keeps that instance.
	 */
	private void initView(LayoutInflater inflater, View view) {
		m_TradeMode = ConnectManager.TradeMode.getTradeMode();
		m_RefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		m_RefreshLayout.setColorSchemeResources(R.color.live_account_backgroud);

		m_RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Asks the FC market state to update account and positions, and stops the spinner
				// at once instead of waiting for a result.
				DataManager.getInstance().getOrderManager().getMarketState(Market.FC.name()).updateAccountAndPosition();
				m_RefreshLayout.setRefreshing(false);
			}
		});

		// Trader mode never allows pull-to-refresh; the scroll listener below also keeps it off in
		// that mode.
		if (m_TradeMode == ConnectManager.TradeMode.TraderMode) {
			m_RefreshLayout.setEnabled(false);
		}
		m_FDTListView = (FDTListView) view.findViewById(R.id.lv_user_position);
		View headerView = m_FDTListView.setHeaderView(getHeadResId());
		initHeaderView(headerView);

		initMenuView(inflater, m_FDTListView);

		m_FDTListView.setCallback(this);
		// Binds the shared table instance, so later puts and removes only need a redraw.
		m_FDTListView.setAllData(m_SortTable);
		final ListView pListView = m_FDTListView.getListView();
		// When scrolling stops, pull-to-refresh is enabled only if the first row sits exactly at
		// the top, so a downward swipe elsewhere in the list scrolls instead.
		m_FDTListView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			private int m_nFirst = 0;
			private int m_nVisibleCount = 0;
			private int m_nTotalCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					View rv = pListView.getChildAt(0);
					int rTop = rv == null ? -1 : rv.getTop();
					View rb = pListView.getChildAt(m_nVisibleCount - 1);

					if (rb == null) {
					} else {
						rb.getBottom();
					}

					// pull-to-refresh only when the list is scrolled to the very top
					if (m_nFirst == 0 && rTop == 0 && m_TradeMode != ConnectManager.TradeMode.TraderMode) {
						m_RefreshLayout.setEnabled(true);
					} else {
						m_RefreshLayout.setEnabled(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				m_nFirst = firstVisibleItem;
				m_nVisibleCount = visibleItemCount;
				m_nTotalCount = totalItemCount;
			}
		});
		m_FDTListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view, so list position p maps to table index p - 1.
				if (position == 0) {
					return;
				}
				String symbolcode = getSymbolCode(m_SortTable.keyAt(position - 1));
				if (symbolcode != null) {
					// Collects each distinct symbol code in table order, folding "_sec" rows into
					// their primary; for example, keys [A, A_sec, B] give [A, B]. This list goes
					// to the detail view along with the tapped code.
					ArrayList<String> markects = new ArrayList<String>();
					for (int i = 0, size = m_SortTable.size(); i < size; i++) {
						String code = getSymbolCode(m_SortTable.keyAt(i));
						if (markects.contains(code)) {
							continue;
						}
						markects.add(code);
					}
					Bundle data = new Bundle();
					data.putString("symbolid", symbolcode);
					data.putStringArrayList("Symbol Code Array", markects);
					BaseApplication.getInstance().getNetworkManager().showView(80005, data, false);
					Statistics.logEvent("ViewDetail", "Account_Position", symbolcode);
				}
			}
		});
	};

	/**
	 * Adds a row only for a symbol whose primary side has an open quantity and whose codes and
	 * name are present, and only while the fragment is attached; then it re-sorts and subscribes
	 * to the symbol's quotes. The empty-view callback runs whatever the outcome, so the no-data
	 * state follows the table size.
	 */
	private void insertSymbolPosition(QuoteSymbol symbol) {
		if (symbol != null) {
			final String symbolCode = symbol.getDisplayCode();
			final String symbolName = symbol.getName();
			final String symboldID = symbol.getSymbolCode();
			if (symbol.getUpdater().getPrimarySide().hasOpenQuantity()
					&& symbolCode != null
					&& symbolName != null
					&& symboldID != null
					&& getActivity() != null) {
				ArrayList<String> listsymbolcode = new ArrayList<String>();
				listsymbolcode.add(symboldID);
				HashMap<Integer, LvData> data = getPositionColumns(symbol);
				m_SortTable.put(symboldID, data);
				m_SortTable.setComparator(m_SortNormal);
				m_SortTable.sort();
				m_SortTable.setComparator(null);
				ForexApplication.getInstance2().getDataManager().getQuoteManager()
						.subscribeQuotes(listsymbolcode, null, m_SubscribeQuoteObject);
			}
		}
		notifyDataChangeCallBack(m_SortTable.size());
	}

	/**
	 * True when the FC account exists and its trading is paused. onClick then blocks the
	 * order-record, money-settle, bank-transfer and quick-trade entries.
	 */
	private boolean isFakeLogin() {
		Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(m_market);
		return account != null && account.isTradingPaused();
	}

	/**
	 * Repaints the header and rebuilds the position rows from the current FC account. With no
	 * account, only the header is zeroed, through whichever layout's fields are bound, and the
	 * rows are left as they are.
	 */
	private void reload() {
		Account rpt = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(m_market);

		if (rpt == null) {
			if (m_Header.m_TvAccountValue != null) {
				m_Header.m_TvAccountValue.setFDTText("0");
				m_Header.m_TvProfit.setFDTText("0");
				m_Header.m_TvAvailableCash.setFDTText("0");
				m_Header.m_TvMoneyOccupancy.setFDTText("0");
			} else if (m_Header.m_tv_account_today_pl != null) {
				m_Header.m_tv_account_today_pl.setFDTText("0");
				m_Header.m_tv_available_realize_pl.setFDTText("0");
				m_Header.m_tv_unrealized_profit.setFDTText("0");
			}
		} else {
			updateCash(rpt);
			updatePL(rpt);
			updateVendorFakeLogin(rpt);
			clearAllPosition();
			if (rpt != null) {
				SortedCache<String, QuoteSymbol> subscribedQuotes = rpt.getSubscribedQuotes();
				if (subscribedQuotes != null && subscribedQuotes.size() > 0) {
					// Quote refreshes are posted to m_handler rather than applied now. When reload
					// runs on the main thread, as it does from onResume, they execute only after
					// initPosition and sort below have rebuilt the rows, so QuoteRunnable finds
					// rows to fill.
					for (int i = subscribedQuotes.size() - 1; i >= 0; i--) {
						QuoteSymbol s = subscribedQuotes.getAt(i);
						if (s != null) {
							updateQuote(s, s.getFieldKeys());
						}
					}
				}
			}
			initPosition(rpt);
			sort();

		}
	}

	/**
	 * Registers on the connection, order, store and quote event buses before reload, so updates
	 * sent after the rebuild are not missed. pause undoes each registration.
	 */
	private void resume() {
		ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
		ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
		ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);

		reload();

		BaseApplication.getInstance().trackScreen(this);
	}

	/**
	 * Sorts by display code, redraws and scrolls back to the first row. reload, REFRESH and
	 * changed positions all end here.
	 */
	private void sort() {
		m_SortTable.setComparator(m_SortNormal);
		m_SortTable.sort();
		m_SortTable.setComparator(null);
		m_FDTListView.notifyDataSetChanged();
		m_FDTListView.setSelection(0);
	}

	private void unRegisterAllSymbolPosition() {
	}

	/**
	 * Maps every key back to its symbol code and unsubscribes them all in one call, so a symbol
	 * with both rows is listed twice. Nothing is sent for an empty table.
	 */
	private void unSubscribeAllSymbol() {
		if (m_SortTable != null) {
			ArrayList<String> listsymbolcode = new ArrayList<String>();
			for (int i = 0; i < m_SortTable.size(); i++) {
				listsymbolcode.add(getSymbolCode(m_SortTable.keyAt(i)));
			}
			if (listsymbolcode.size() > 0) {
				ForexApplication.getInstance2().getDataManager().getQuoteManager()
						.subscribeQuotes(null, listsymbolcode, m_SubscribeQuoteObject);
			}
		}
	}

	/**
	 * Live header only; the trader layout has no m_TvAccountValue. Occupancy is parsed back from
	 * the formatted totals: with a total of "1000" and available "750", formatPercent receives 250
	 * and 1000.
	 */
	private void updateCash(Account accountData) {
		if (accountData == null || m_Header.m_TvAccountValue == null) {
			return;
		}
		m_Header.m_TvAccountValue.setFDTText(accountData.getFormattedTotalCash());
		m_Header.m_TvAvailableCash.setFDTText(accountData.getFormattedAvailable());
		m_Header.m_TvMoneyOccupancy.setText(CommonUtils.formatPercent(
				Double.valueOf(accountData.getFormattedTotalCash()) - Double.valueOf(accountData.getFormattedAvailable()),
				Double.valueOf(accountData.getFormattedTotalCash())));
	}

	/**
	 * Live header: floating P/L with its colour from getPriceColorKey, plus the account value.
	 * Trader header: unrealized, total and realized P/L, each with its own colour, then the
	 * stopped notice. Nothing happens while detached.
	 */
	private void updatePL(Account accountData) {
		if (accountData == null || getActivity() == null) {
			return;
		}
		if (m_Header.m_TvAccountValue != null) {
			int floatcolor = CommonUtils.getPriceColorKey(accountData.getFloatingPL());
			m_Header.m_TvProfit.setTextColor(floatcolor);
			m_Header.m_TvProfit.setFDTText(accountData.getFormattedFloatingPL());
			m_Header.m_TvAccountValue.setFDTText(accountData.getFormattedTotalCash());
		} else if (m_Header.m_tv_account_today_pl != null) {
			int floatcolor = CommonUtils.getPriceColorKey(accountData.getFloatingPL());
			int realizedcolor = CommonUtils.getPriceColorKey(accountData.getRealizedPL());
			int totalcolor = CommonUtils.getPriceColorKey(accountData.getTotalPL());
			m_Header.m_tv_unrealized_profit.setTextColor(floatcolor);
			m_Header.m_tv_unrealized_profit.setFDTText(accountData.getFormattedFloatingPL());
			m_Header.m_tv_account_today_pl.setTextColor(totalcolor);
			m_Header.m_tv_account_today_pl.setFDTText(accountData.getFormattedTotalPL());
			m_Header.m_tv_available_realize_pl.setTextColor(realizedcolor);
			m_Header.m_tv_available_realize_pl.setFDTText(accountData.getFormattedRealizedPL());
			updateTraderState(accountData.tradeStatus);
		}
	}

	/**
	 * Fills a row's position columns from one side; if that side has no open quantity, the row
	 * keeps its old text. Sell sides show negative figures: quantity "3" with 2 available shows
	 * "-3" and "-2", but 0 available shows "0" rather than "-0". The position unit is then
	 * appended to both.
	 */
	private void updatePositionColumns(HashMap<Integer, LvData> data, PositionManager.PositionSide positionSide) {
		if (data == null || !positionSide.hasOpenQuantity()) {
			return;
		}

		int side = positionSide.getSide().getColorFromPositionBSSide();
		LvData vdOpenPosition = data.get(POSITION_FIELD_ID);
		LvData vdOpenUrlzAndPl = data.get(OPEN_URLZ_PL_FIELD_ID);
		LvData vdOpenAvgPrice = data.get(AVGPRICE_FIELD_ID);
		LvData vdOpenCanUse = data.get(SYMBOL_POSITION_CAN_USE);
		LvData vdUrlzAndPl = data.get(URLZ_PL_FIELD_ID);
		LvData vdMargin = data.get(MARGIN_FIELD_ID);
		if (positionSide.getSide() == OrderInfo.OrderSide.BUY) {
			vdOpenPosition.m_FDT_TV_text = positionSide.getQuantityText();
			vdOpenCanUse.m_FDT_TV_text = positionSide.getAvailableQuantity() + "";
		} else {
			vdOpenPosition.m_FDT_TV_text = "-" + positionSide.getQuantityText();

			if (positionSide.getAvailableQuantity() > 0) {
				vdOpenCanUse.m_FDT_TV_text = "-" + positionSide.getAvailableQuantity();
			} else {
				vdOpenCanUse.m_FDT_TV_text = positionSide.getAvailableQuantity() + "";
			}
		}

		vdOpenPosition.m_FDT_TV_text += positionSide.getQuote().getMarketUnit().getOrder().getPositionUnit();
		vdOpenCanUse.m_FDT_TV_text += positionSide.getQuote().getMarketUnit().getOrder().getPositionUnit();
		vdOpenPosition.m_FDT_TV_text_color = side;
		vdOpenCanUse.m_FDT_TV_text_color = side;

		int gl = CommonUtils.getPriceColor(positionSide.getFloating());
		vdOpenAvgPrice.m_FDT_TV_text = positionSide.getOpenPriceText();
		vdOpenAvgPrice.m_FDT_TV_text_color = gl;
		vdOpenUrlzAndPl.m_FDT_TV_text = positionSide.getFloatingText();
		vdOpenUrlzAndPl.m_FDT_TV_text_color = gl;
		// Column 31 also takes the floating P/L colour, replacing the colour QuoteRunnable set
		// from the quote.
		data.get(31).m_FDT_TV_text_color = gl;
		vdUrlzAndPl.m_FDT_TV_text = positionSide.getProfitText();
		vdUrlzAndPl.m_FDT_TV_text_color = CommonUtils.getPriceColor(positionSide.getProfit());
		vdMargin.m_FDT_TV_text = String.valueOf(positionSide.getMarginText());
		vdMargin.m_FDT_TV_text_color = 0xff808080;
	}

	/**
	 * Posts instead of applying, so the row changes happen on the main looper. It is skipped when
	 * detached or when the symbol or fields are missing.
	 */
	private void updateQuote(QuoteSymbol symbol, Set<Integer> fieldIds) {
		if (symbol != null && fieldIds != null && getActivity() != null) {
			m_handler.post(new QuoteRunnable(symbol, fieldIds, this));
		}
	}

	/**
	 * Needs the primary row to exist, so a quote for a symbol without one never creates rows. The
	 * "_sec" row is created when the secondary side opens and removed when it closes, then each
	 * remaining row is filled and redrawn by its index.
	 */
	private void updateSymbolPosition(QuoteSymbol symbol) {
		if (getActivity() == null || symbol == null) {
			return;
		}
		String symbolCode = symbol.getSymbolCode();
		HashMap<Integer, LvData> svData = m_SortTable.get(symbolCode);
		if (svData != null) {
			PositionManager.PositionSide primary = symbol.getUpdater().getPrimarySide();
			PositionManager.PositionSide secondary = symbol.getUpdater().getSecondarySide();
			String secondaryKey = getSecondPositionKey(symbolCode);
			HashMap<Integer, LvData> si = m_SortTable.get(secondaryKey);
			if (secondary.hasOpenQuantity()) {
				if (si == null) {
					si = getPositionColumns(symbol);
					m_SortTable.put(secondaryKey, si);
				}
			} else {
				if (si != null) {
					// Clearing si keeps the closed secondary side from being written below.
					si = null;
					m_SortTable.remove(secondaryKey);
					m_FDTListView.notifyDataSetChanged();
				}
			}
			updatePositionColumns(svData, primary);
			m_FDTListView.updateRow(m_SortTable.indexOf(symbolCode));
			if (si != null) {
				updatePositionColumns(si, secondary);
				m_FDTListView.updateRow(m_SortTable.indexOf(secondaryKey));
			}

		}
	}

	/**
	 * Shows the stopped notice for STOPED and hides it for any other status; only the trader
	 * header has this view.
	 */
	private void updateTraderState(Account.TradeStatus status) {
		if (m_Header.m_Tv_trader_stoped_msg != null) {
			if (status == Account.TradeStatus.STOPED) {
				m_Header.m_Tv_trader_stoped_msg.setVisibility(View.VISIBLE);
				m_Header.m_Tv_trader_stoped_msg.setText(R.string.trader_stoped_msg);
			} else {
				m_Header.m_Tv_trader_stoped_msg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the freeze reason while trading is paused and hides the message otherwise; setText
	 * runs only when the reason has changed.
	 */
	private void updateVendorFakeLogin(Account accountReport) {
		if (accountReport != null && m_Header.m_TvVendorFakeLogin != null) {
			if (accountReport.isTradingPaused()) {
				TextView v = m_Header.m_TvVendorFakeLogin;
				v.setVisibility(View.VISIBLE);
				if (!v.getText().toString().equals(accountReport.getFreezeReason())) {
					v.setText(accountReport.getFreezeReason());
				}

			} else {
				m_Header.m_TvVendorFakeLogin.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the current broker binding into the header with the broker's icon and an account
	 * label. If there is no binding or the broker is unknown, the header keeps its previous
	 * content, though mVendorInfo is still replaced.
	 */
	private void updateVendorInfo() {
		mVendorInfo = OrderHelper.loadCurrentVendor();
		if (mVendorInfo != null) {
			BrokerItem b = BrokerManager.findBroker(mVendorInfo.brokerId);
			if (b != null) {
				m_Header.m_IvVendorIcon.setImageUrl(b.getIcon(), ForexApplication.dpToPx(20));
				String name = b.getBrokername();
				m_Header.m_TvAccount.setText(getResources().getString(R.string.vendor_account_name, name,
						mVendorInfo.account));
			}
		}
	}

	/**
	 * Lets the static QuoteRunnable reach the rows.
	 */
	public SortedCache<String, HashMap<Integer, LvData>> getSortTable() {
		return m_SortTable;
	}

	@Override
	public boolean isEnableChangeStatusBarColor() {
		return false;
	}

	@Override
	public void loginOK() {
		// Rebuilds after login only when the view exists, since reload writes into header views.
		View view = getView();
		if (view != null) {
			reload();
		}
	}

	@Override
	// if show no data layout
	public void notifyDataChangeCallBack(int len) {
		// Called by the list and by insertSymbolPosition with the row count; zero shows the empty
		// view inside the header.
		if (len == 0) {
			m_Header.m_EmptyView.setVisibility(View.VISIBLE);
		} else {
			m_Header.m_EmptyView.setVisibility(View.GONE);
		}
	}

	/*************************** onClick ***************************/
	@Override
	public void onClick(View v) {
		// Dispatches on the IDs assigned by initFootView and the header binders.
		final int id = v.getId();
		if (id == R.id.ll_order_record) {
			if (!isFakeLogin()) {
				Bundle data = new Bundle();
				data.putString("show_type", "order");
				BaseApplication.getInstance().getNetworkManager().showView(99970, data, false);
				BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "TradeLog");
			}
		} else if (id == R.id.ll_money_settle) {
			if (!isFakeLogin()) {
				BaseApplication.getInstance().getNetworkManager().showView(87211, null, false);
				BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "Balance");
			}
		} else if (id == R.id.ll_bank_transfer) {
			if (!isFakeLogin()) {
				BaseApplication.getInstance().getNetworkManager().showView(87111, null, false);
				BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "Transfer");
			}
		} else if (id == R.id.ll_short_trade) {
			if (!isFakeLogin()) {
				BaseApplication.getInstance().openQuickTradeInfo();
			}
		} else if (id == R.id.rl_vendor_manager) {
			// The popup is created once and reused. Selecting a vendor refreshes the header, and
			// dismissing restores the down arrow that the show below flips up.
			if (mPopup == null) {
				mPopup = new Popup_Choose_Vendor_Account(getActivity());
				mPopup.setOnVendorSelected(new Popup_Choose_Vendor_Account.OnVendorSelected() {
					@Override
					public void onVendorSelected(BrokerLoginManager.BrokerBinding binding) {
						updateVendorInfo();
					}
				});
				mPopup.setOnDismissListener(new Popup_Choose_Vendor_Account.onDissmissListener() {
					@Override
					public void onDismiss() {
						m_Header.m_IvArrow.setImageResource(R.drawable.more_brokerage_choose_arrow);
					}
				});
			}
			m_Header.m_IvArrow.setImageResource(R.drawable.more_brokerage_choose_arrow_up);
			mPopup.show(m_Header.m_lineShow, mVendorInfo);
		} else if (id == R.id.btn_logout) {
			Activity activity = getActivity();
			if (activity != null) {
				Popup_InfoAlert alert = new Popup_InfoAlert(activity);
				alert.setContent(activity.getResources().getString(R.string.logout_confirm), "", activity
						.getResources().getString(R.string.cancel), activity.getResources().getString(
						R.string.trader_confirm));
				// The listener paired with the confirm label logs out of the FC market state.
				alert.setOnClick(null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DataManager.getInstance().getOrderManager().getMarketState(Market.FC.name()).logout();
					}
				});
			}
		} else if (id == R.id.ll_trader_help) {
			new Popup_TraderHelper(getActivity()).show();
		} else if (id == R.id.ll_account_count) {
			// The analysis view opens with an empty bundle.
			Bundle data = new Bundle();
			BaseApplication.getInstance().getNetworkManager().showView(70032, data, false);
		} else if (id == R.id.ll_trader_mode) {
			Bundle data = new Bundle();
			data.putBoolean("isFromRegister", false);
			BaseApplication.getInstance().getNetworkManager().showView(70020, data, false);
		}
	}

	/*************************** onCreate ***************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isAlone = true;
		// The handler is bound to the main looper, so everything posted through it runs on the UI
		// thread.
		m_handler = new Handler(Looper.getMainLooper());
		super.onCreate(savedInstanceState);
		m_market = MarketQuotes.getInstance(Market.FC.name());
		// Subscriptions are tagged with the ORDER type and the connection's active quote level.
		m_SubscribeQuoteObject = new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER).setLevel(ForexApplication
				.getInstance2().getConnectManager().getActiveQuoteKey());
		m_SortTable = new SortedCache<String, HashMap<Integer, LvData>>();
		m_SortNormal = new Comparator<HashMap<Integer, LvData>>() {
			@Override
			public int compare(HashMap<Integer, LvData> lhs, HashMap<Integer, LvData> rhs) {
				int ret = 0;
				if (lhs != null && rhs != null) {
					String ll = lhs.get(SYMBLO_ID_FIELD_ID).m_FDT_TV_text;
					String rl = rhs.get(SYMBLO_ID_FIELD_ID).m_FDT_TV_text;
					if (ll != null && rl != null) {
						ret = ll.compareTo(rl);
					}
				}
				return ret;
			}
		};

		m_ListAccountKeyCodes = new ArrayList<Integer>();
		m_ListAccountKeyCodes.add(Integer.valueOf(31));
		m_ListAccountKeyCodes.add(Integer.valueOf(20004));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout chosen by trader mode, matching the header choice.
		View view = inflater.inflate(getViewResId(), null, false);
		initView(inflater, view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_FDTListView != null) {
			// Detaches the no-data callback so the list no longer calls into this fragment.
			m_FDTListView.setCallback((FDTListView.ListViewNoDataCallBack) null);
		}
	}

	@Override
	public void onDestroyView() {
		// Drops any queued QuoteRunnable and AccountReportRunnable posts, so none writes to views
		// after they are torn down.
		m_handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	public void onEvent(final Account.AccountStatusEvent event) {
		// Only the stopped notice changes here; the full figures come through RefreshEvent.
		if (event.account.getMarket() == Market.getAppMarket()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateTraderState(event.status);
				}
			});
		}
	}

	public void onEvent(final Account.RefreshEvent event) {
		// Ignored until a header with account fields is bound. The account must belong to the FC
		// market, and AccountReportRunnable checks the app market again when it runs.
		if (m_Header.m_TvAccountValue != null || m_Header.m_tv_account_today_pl != null) {
			Account rpt = event.account;
			if (rpt.getMarket() == m_market.getMarket()) {
				m_handler.post(new AccountReportRunnable(rpt, this));
			}
		}
	}

	public void onEvent(final Account.QuoteEvent event) {
		if (event.account.getMarket() == Market.getAppMarket()) {
			// event.update says which row change to make; PositionRunnable applies it on the UI
			// thread.
			runOnUiThread(new PositionRunnable(event.update));
		}
	}

	public void onEvent(final PositionManager.PositionChangeEvent event) {
		// Price updates are skipped here, since quote events refresh those values. When event.changed is
		// set, a closable FC position is inserted and the list is re-sorted.
		if (event.updateType != PositionManager.PositionUpdateType.PRICE_UPDATE
				&& event.quote.getProvider().getMarket() == Market.getAppMarket()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QuoteSymbol s = event.quote;
					if (event.changed && s.getProvider().getMarket() == Market.FC) {
						if (s.getUpdater().canClose()) {
							insertSymbolPosition(s);
						}
					}

					updateSymbolPosition(s);
					if (event.changed) {
						sort();
					}
				}
			});
		}
	}

	public void onEvent(TradeCenter.AccountChangeEvent accountchangeevent) {
		Activity activity = getActivity();
		// Any account change in the app's market triggers a full reload on the UI thread, provided
		// the fragment is attached and a default account exists; reload itself reads the FC
		// account.
		if (accountchangeevent.market.getMarket() == Market.getAppMarket()) {
			Account reportforyou = ForexApplication.getInstance2().getDataManager().getOrderManager()
					.getDefaultAccount();
			if (activity != null && reportforyou != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reload();
					}
				});
			}
		}
	}

	public void onEvent(final QuoteDataManager.QuoteUpdateData event) {
		// Events with a missing or empty field set are dropped, since they would change nothing.
		if (event.symbol.getProvider().getMarket() == Market.getAppMarket() && event.fields != null && event.fields.size() != 0) {
			updateQuote(event.symbol, event.fields);
		}
	}

	public void onEvent(final QuoteDataManager.SymbolReference event) {
		if (event.symbol.getProvider().getMarket() == Market.getAppMarket()) {
			// Field 31 (last price) is the field a stale change marks as updated.
			updateQuote(event.symbol, new HashSet<Integer>(Collections.singletonList(31)));
		}
	}

	public void onEventMainThread(QuoteSymbol.SymbolEvent event) {
		// Keeps a row's name in step with a renamed symbol; only the primary row is checked.
		// insertSymbolPosition requires a non-null name, so the text compared here is non-null for
		// rows it created.
		QuoteSymbol s = event.symbol;
		String code = s.getSymbolCode();
		HashMap<Integer, LvData> svData = m_SortTable.get(code);
		if (svData != null) {
			LvData field = svData.get(SYMBLO_NAME_FIELD_ID);
			if (field != null && !field.m_FDT_TV_text.equals(s.getName())) {
				field.m_FDT_TV_text = s.getName();
				m_FDTListView.updateRow(m_SortTable.indexOf(code));
			}
		}
	}

	@Override
	public void onMarketChange(String market, boolean show, boolean picked) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// The popup is dismissed before pause, so it is not left showing over a paused screen.
		if (mPopup != null) {
			mPopup.dismiss();
		}
		pause();
	}

	@Override
	public void onResume() {
		LogUtils.debug("tingting", this.getClass().getName() + "onResume");
		super.onResume();
		// resume registers and rebuilds, then the vendor header is refreshed.
		resume();
		updateVendorInfo();
	}

	/**
	 * Unregisters from the same four buses that resume registered on, then unsubscribes and drops
	 * all rows, so no quotes flow to a paused screen.
	 */
	protected void pause() {
		ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
		ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister(this);
		clearAllPosition();
		if (m_FDTListView != null) {
			m_FDTListView.notifyDataSetChanged();
		}
	}

	/**
	 * Pull-to-refresh container found in initView; its enabled state follows the trade mode and
	 * the scroll position.
	 */
	private SwipeRefreshLayout m_RefreshLayout;
}
