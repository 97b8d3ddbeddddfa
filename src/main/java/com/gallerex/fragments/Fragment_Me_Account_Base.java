/*
 * Builds an account screen whose ListView shows one of four tabbed data sets: positions (trader or
 * simulated variant), open orders, orders from each account's cancelled-order cache, and
 * closed-position profit. Each tab is an AccountBaseAdapter subclass that lazily builds a sorted
 * list from the active market's accounts, binds rows through a SubViewHolder, and redraws rows
 * from event-bus onEvent handlers via the fragment's updateItem. The fragment registers itself and
 * the current adapter on the buses in resume() and unregisters in pause(), driven by
 * onResume/onPause, setUserVisibleHint and onMarketChange. reload() refreshes the alert count, the
 * quote subscriptions tracked in m_PositionSymbols, and the adapter data.
 */
package com.gallerex.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.UpdateState;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.view.LoginCheckView;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.ClosedPositionCache;
import com.gallerex.core.manager.data.account.Order;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.OrderValueCalculator;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.util.ButtonThrottle;
import com.gallerex.util.OrderHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.popup.Popup_Order_RiskControl;
import com.gallerex.popup.Popup_Share_Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Abstract base: subclasses supply the head layout and persist the measured list height. The
 * ListView gets a header holding an in-header tab row and a footer whose minimum height is
 * recomputed on each tab switch. A second, sticky tab row outside the list mirrors the in-header
 * one, and the scroll listener shows or hides it.
 */
public abstract class Fragment_Me_Account_Base extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Fragment_Me_Account.onMarketChange
{
	/**
	 * Lists every symbol from each account's subscribed-quote cache, sorted by symbol code. When
	 * two accounts are merged, a symbol held in both appears twice, which is why row updates scan
	 * for every matching index rather than stopping at the first.
	 */
	public static class PositionAdapter extends AccountBaseAdapter<QuoteSymbol>
	{
		/**
		 * Null until first read. getAdapterList builds it on demand, and updateAdapterList
		 * replaces it with a new list rather than changing the old one.
		 */
		private List<QuoteSymbol> m_PositionList;
		/**
		 * Read only by the trader subclass, to scroll a just-expanded last row into view. The
		 * fragment sets it whenever it creates a position adapter.
		 */
		private ListView m_ListView;

		/**
		 * Binds one plain position row. Tapping anywhere on the row opens the quote detail view
		 * for its symbol.
		 */
		public class PositionSubViewHolder extends SubViewHolder<QuoteSymbol>
		{
			private FDTTextView m_Name;
			/**
			 * Symbol from the last setData call, read by the click listener. A row must therefore
			 * be bound before it can be tapped.
			 */
			private QuoteSymbol m_Symbol;
			private TextView m_Code;
			private FDTTextView m_AvgPrice;
			private FDTTextView m_Price;
			private FDTTextView m_Position;
			private FDTTextView m_PL;

			public PositionSubViewHolder(View p_View, int p_ViewType)
			{
				super(p_View, p_ViewType);
				findViews(p_View);
				p_View.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						viewQuoteDetail(m_Symbol);
						// The click logs its own event in addition to the one viewQuoteDetail
						// records, so one tap produces two log entries.
						Statistics.logEvent("ViewDetail", "Account_Position_Trader", m_Symbol.getSymbolCode());
					}
				});
			}

			protected void findViews(View p_View)
			{
				m_Name = (FDTTextView) p_View.findViewById(R.id.symbol_name);
				m_Code = (TextView) p_View.findViewById(R.id.symbol_code);
				m_Price = (FDTTextView) p_View.findViewById(R.id.price);
				m_AvgPrice = (FDTTextView) p_View.findViewById(R.id.avg_price);
				m_Position = (FDTTextView) p_View.findViewById(R.id.position);
				m_PL = (FDTTextView) p_View.findViewById(R.id.pl);
			}

			/**
			 * Formats are set on every bind because holders are recycled across rows of different
			 * markets. Without the else branches, a later non-FX row would keep an FX format left
			 * over from an earlier row.
			 */
			public void setData(QuoteSymbol p_Symbol)
			{
				this.m_Symbol = p_Symbol;
				int icon = p_Symbol.getTagIcon(false);
				final PositionManager position = p_Symbol.getUpdater();
				final AppSettings.Market market = p_Symbol.getProvider().getMarket();

				// FX rows show prices in forex format and quantities as long values with 3 digits.
				// Rows in other markets show the raw text.
				if (market == AppSettings.Market.FX)
				{
					m_Price.setFormat(FDTTextView.FORMAT.FOREXPRICE);
					m_AvgPrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
					m_Position.setDigit(3);
					m_Position.setFormat(FDTTextView.FORMAT.LONGVALUE);
				}
				else
				{
					m_Price.setFormat(FDTTextView.FORMAT.NONE);
					m_AvgPrice.setFormat(FDTTextView.FORMAT.NONE);

					m_Position.setFormat(FDTTextView.FORMAT.NONE);
				}
				// Profit uses long-value format for FX and FC and raw text otherwise. Every market
				// uses 2 digits.
				if (market == AppSettings.Market.FX || market == AppSettings.Market.FC)
				{
					m_PL.setFormat(FDTTextView.FORMAT.LONGVALUE);
					m_PL.setDigit(2);
				}
				else
				{
					m_PL.setFormat(FDTTextView.FORMAT.NONE);
					m_PL.setDigit(2);
				}
				m_Name.setText(p_Symbol.getName());
				m_Code.setText(p_Symbol.getDisplayCode());
				m_Code.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				// 31 is the last price field
				m_Price.setFDTText(p_Symbol.getFieldValue(Integer.valueOf(31)));

				m_AvgPrice.setFDTText(position.getPriceText());
				m_Position.setFDTText(position.getSignedQuantityText());
				m_PL.setFDTText(position.getProfitText());

				// The profit colour is applied to the last price as well, so both follow the sign
				// of total profit as mapped by getPriceColor.
				int LastPrice_Color = CommonUtils.getPriceColor(position.getTotalProfit());
				m_PL.setTextColor(LastPrice_Color);
				m_Price.setTextColor(LastPrice_Color);

				// A zero or negative average price gets the colour that getPriceColor yields for
				// 1.0 instead of the profit colour.
				if (position.getAveragePrice() <= 0)
					m_AvgPrice.setTextColor(CommonUtils.getPriceColor(1.0));
				else
					m_AvgPrice.setTextColor(LastPrice_Color);
				// The quantity colour follows the dominant side reported by the position manager.
				OrderInfo.OrderSide bsSide = position.getDominantSide();
				int bsColor = bsSide.getColorFromPositionBSSide();
				m_Position.setTextColor(bsColor);
			}

			/**
			 * Sends the clicked code under "symbolid" and the de-duplicated codes of all listed
			 * symbols, in list order, under "Symbol Code Array". Example: list [EURUSD, EURUSD,
			 * GBPUSD] sends ["EURUSD", "GBPUSD"]. Duplicates are dropped with a contains check on
			 * the growing list.
			 */
			public void viewQuoteDetail(QuoteSymbol quote)
			{
				ArrayList<String> marketSymbols = new ArrayList<String>();
				List<QuoteSymbol> tempPositionList = getAdapterList();
				for (int i = 0, size = tempPositionList.size(); i < size; i++)
				{
					String symbol = tempPositionList.get(i).getSymbolCode();
					if (marketSymbols.contains(symbol) == false)
					{
						marketSymbols.add(symbol);
					}
				}

				Bundle extra = new Bundle();
				extra.putString("symbolid", quote.getSymbolCode());
				extra.putStringArrayList("Symbol Code Array", marketSymbols);
				BaseApplication.getInstance().getNetworkManager().showView(80005, extra, false);
				Statistics.logEvent("ViewDetail", "Account_Position", quote.getSymbolCode());
			}
		}

		/**
		 * Empties the current list in place. The list object stays, so getAdapterList returns it
		 * empty and does not rebuild it until updateAdapterList runs (reload or a CLEAR-type
		 * event).
		 */
		@Override
		public void clear()
		{
			if (m_PositionList != null)
			{
				m_PositionList.clear();
			}
		}

		/**
		 * Builds the list on first access only. After that it returns the cached list, even if
		 * accounts have changed, until updateAdapterList is called.
		 */
		@Override
		protected List<QuoteSymbol> getAdapterList()
		{
			if (m_PositionList == null)
			{
				updateAdapterList();
			}
			return m_PositionList;
		}

		@Override
		public int getHeaderLayoutID()
		{
			return R.layout.me_account_position_header;
		}

		@Override
		protected int getItemLayoutID()
		{
			return R.layout.me_account_position_item;
		}

		@Override
		protected SubViewHolder getViewHolder(View p_View, int p_ViewType)
		{
			return new PositionSubViewHolder(p_View, p_ViewType);
		}

		/**
		 * Rebuilds from the accounts for the active quote market
		 * (AccountBaseAdapter.getAccountReports) and swaps in a new list. Callers follow it with
		 * notifyDataSetChanged on the UI thread.
		 */
		@Override
		public void updateAdapterList()
		{
			List<QuoteSymbol> list = new ArrayList<QuoteSymbol>();
			List<Account> reports = getAccountReports();
			for (int i = 0; i < reports.size(); i++)
			{
				Account account = reports.get(i);
				SortedCache<String, QuoteSymbol> symbols = account.getSubscribedQuotes();
				for (int j = 0, count = symbols.size(); j < count; j++)
				{
					QuoteSymbol symbol = symbols.getAt(j);
					list.add(symbol);
				}
			}
			// Sorting is skipped for 0 or 1 items, since their order cannot change.
			if (list.size() > 1)
				Collections.sort(list, new SymbolComparator());
			m_PositionList = list;
		}

		public ListView getListView()
		{
			return m_ListView;
		}

		public void setListView(ListView p_ListView)
		{
			this.m_ListView = p_ListView;
		}

		/**
		 * Position tabs report a title height of 0, so updateAdapter's footer sizing subtracts
		 * nothing for a title. TraderPositionAdapter inherits this value.
		 */
		@Override
		public int getTitleHeight()
		{
			return 0;
		}

		/**
		 * IGNORE does nothing. UPDATE redraws only the rows of the changed symbol. CLEAR and any
		 * other mode post a full rebuild and notify to the UI thread, because both touch the
		 * adapter's list and views.
		 */
		public void onEvent(Account.QuoteEvent p_Pos)
		{
			switch (p_Pos.update.updateMode)
			{
			case IGNORE:
				break;
			case UPDATE:
				updateSymbol(p_Pos.update.data);
				break;
			case CLEAR:
			default:
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateAdapterList();
						notifyDataSetChanged();
					}
				});
				break;
			}
		}

		/**
		 * Only quote updates whose field set contains 31 redraw a row. Updates to other fields are
		 * ignored.
		 */
		public void onEvent(QuoteDataManager.QuoteUpdateData p_QuoteUpdate)
		{
			if (p_QuoteUpdate.fields.contains(31))
				updateSymbol(p_QuoteUpdate.symbol);
		}

		/**
		 * Symbol events redraw the matching rows without rebuilding the list.
		 */
		public void onEvent(QuoteSymbol.SymbolEvent p_Event)
		{
			updateSymbol(p_Event.symbol);
		}

		/**
		 * The indexOf check on the caller's thread skips symbols that are not listed. The delayed
		 * runnable then rescans by equals, because the list may have been replaced or reordered
		 * before it runs, and redraws every match. Example: list [A, B, A] and symbol A give
		 * updateItem(0) and updateItem(2).
		 */
		private void updateSymbol(final QuoteSymbol symbol)
		{
			if (symbol != null)
			{
				List<QuoteSymbol> itemList = getAdapterList();
				int index = itemList.indexOf(symbol);
				if (index >= 0)
				{
					runOnUiThreadDelay(new Runnable()
					{
						public void run()
						{
							List<QuoteSymbol> list = getAdapterList();
							for (int i = 0; i < list.size(); i++)
							{
								if (symbol.equals(list.get(i)))
									updateItem(i);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Used when not in trader mode. It reuses the trader row layout but turns the risk-control
	 * button into a share button and opens a share popup instead of the risk-control popup. It
	 * also hides the risk indicator outside SC and records no statistics.
	 */
	public static class SimPositionAdapter extends TraderPositionAdapter
	{
		@Override
		protected SubViewHolder getViewHolder(View p_View, int p_ViewType)
		{
			return new SimVPositionSubiewHolder(p_View, p_ViewType);
		}

		protected class SimVPositionSubiewHolder extends TraderPositionSubViewHolder
		{
			public SimVPositionSubiewHolder(View p_View, int p_ViewType)
			{
				super(p_View, p_ViewType);
			}

			/**
			 * The parent runs first, so every listener, including the one on
			 * riskcontrol_order_btn, is still attached. Only that button's label and image change.
			 */
			@Override
			protected void findViews(View p_View)
			{
				super.findViews(p_View);
				TextView riskText = (TextView) p_View.findViewById(R.id.risk_control_text);
				riskText.setText(R.string.dis_share);
				ImageView riskImg = (ImageView) p_View.findViewById(R.id.risk_control_drawable);
				riskImg.setImageResource(R.drawable.account_share);
			}
		}

		/**
		 * Reached through the same riskcontrol_order_btn click path as the trader adapter.
		 */
		@Override
		protected void viewRiskControl(QuoteSymbol pSymbol)
		{
			Popup_Share_Position popup_Share_Position = new Popup_Share_Position(getContainer().getActivity(), pSymbol);
			popup_Share_Position.show();
		}

		/**
		 * False hides the risk indicator icon unless the market is SC; see TraderPositionAdapter's
		 * setData.
		 */
		@Override
		public boolean showRiskControl()
		{
			return false;
		}

		/**
		 * Empty, so click statistics routed through statisticLog are not recorded for this
		 * adapter.
		 */
		@Override
		protected void statisticLog(String p_Value, String p_AccountType, String p_Symbol)
		{

		}
	}

	/**
	 * Position list with expandable rows: tapping a row reveals an option bar below it with
	 * detail, buy, sell and risk-control actions. At most one row is expanded at a time. Expansion
	 * is tracked by symbol code in m_ExpandIDs, so it survives holder recycling.
	 */
	public static class TraderPositionAdapter extends PositionAdapter
	{
		/**
		 * Symbol codes of expanded rows. showOption clears it before adding, so it holds at most
		 * one code.
		 */
		private List<String> m_ExpandIDs;
		/**
		 * 5dp converted to pixels once, at construction. It becomes the market-value left margin
		 * for every market except SC.
		 */
		private int MarketValueLeftMargin;

		public TraderPositionAdapter()
		{
			m_ExpandIDs = new ArrayList<String>();
			MarketValueLeftMargin = (int) CommonUtils.dpToPx(5);
		}

		@Override
		public int getHeaderLayoutID()
		{
			return R.layout.me_account_position_trader_header;
		}

		public class TraderPositionSubViewHolder extends SubViewHolder<QuoteSymbol> implements
				View.OnClickListener
		{
			private FDTTextView m_MarketValue;
			private FDTTextView m_PL;
			private FDTTextView m_Name;
			private QuoteSymbol m_Symbol;
			private FDTTextView m_Cost;
			private FDTTextView m_Price;
			private FDTTextView m_Available;
			private FDTTextView m_Position;
			private FDTTextView m_PL_Rate;
			private View m_OptionContainer;
			private View m_OptionLine;
			private View m_OrderItem;

			private TextView m_tv_sellbtn;
			private ImageView m_iv_sellbtn;
			private View m_v_sellbtn;
			private View m_iv_riskcontrol;

			/**
			 * m_v_sellbtn is the same view as btn_sell. It is kept in a field so setData can
			 * enable or dim it.
			 */
			protected void findViews(View p_View)
			{
				m_OrderItem = p_View.findViewById(R.id.order_item);
				m_OrderItem.setOnClickListener(this);
				m_OptionContainer = p_View.findViewById(R.id.order_option_container);
				m_OptionLine = p_View.findViewById(R.id.order_option_line);
				View detailSymbol = p_View.findViewById(R.id.market_order_btn);
				detailSymbol.setOnClickListener(this);
				View btn_buy = p_View.findViewById(R.id.buy_order_btn);
				btn_buy.setOnClickListener(this);
				View btn_sell = p_View.findViewById(R.id.sell_order_btn);
				btn_sell.setOnClickListener(this);
				View btn_riskcontrol = p_View.findViewById(R.id.riskcontrol_order_btn);
				btn_riskcontrol.setOnClickListener(this);
				m_v_sellbtn = p_View.findViewById(R.id.sell_order_btn);
				m_tv_sellbtn = (TextView) p_View.findViewById(R.id.tv_order_sellbtn);
				m_iv_sellbtn = (ImageView) p_View.findViewById(R.id.iv_order_sellbtn);
				m_MarketValue = (FDTTextView) p_View.findViewById(R.id.market_value);
				m_Name = (FDTTextView) p_View.findViewById(R.id.symbol_name);
				m_Cost = (FDTTextView) p_View.findViewById(R.id.cost);
				m_Price = (FDTTextView) p_View.findViewById(R.id.price);
				m_Available = (FDTTextView) p_View.findViewById(R.id.available);
				m_Position = (FDTTextView) p_View.findViewById(R.id.position);
				m_PL = (FDTTextView) p_View.findViewById(R.id.pl);
				m_PL_Rate = (FDTTextView) p_View.findViewById(R.id.pl_rate);
				m_iv_riskcontrol = p_View.findViewById(R.id.iv_riskcontrol);
			}

			public TraderPositionSubViewHolder(View p_View, int p_ViewType)
			{
				super(p_View, p_ViewType);
				findViews(p_View);
			}

			/**
			 * Each action button collapses the option bar after acting, while the row itself
			 * toggles the bar. Buy and sell open limit order entry through OrderHelper with a null
			 * third argument.
			 */
			public void onClick(View v)
			{
				int id = v.getId();
				switch (id)
				{
				// The toggle reads the container's current visibility, which setData keeps in step
				// with m_ExpandIDs.
				case R.id.order_item:
					String symbol = m_Symbol.getSymbolCode();
					if (m_OptionContainer.getVisibility() == View.VISIBLE)
						hideOption();
					else
						showOption();
					break;
				// Only buy passes the button through ButtonThrottle before opening the order; sell
				// does not.
				case R.id.buy_order_btn:
					ButtonThrottle.disableBriefly(v);
					OrderHelper.placeLimitBuy(getContainer(), m_Symbol, null);
					hideOption();
					statisticLog("Trade", "Account_Position_Trader", m_Symbol.getSymbolCode());
					break;
				case R.id.sell_order_btn:
					OrderHelper.placeLimitSell(getContainer(), m_Symbol, null);
					hideOption();
					statisticLog("Trade", "Account_Position_Trader", m_Symbol.getSymbolCode());
					break;
				case R.id.market_order_btn:
					viewQuoteDetail(m_Symbol);
					hideOption();
					statisticLog("ViewDetail", "Account_Position_Trader", m_Symbol.getSymbolCode());
					break;
				case R.id.riskcontrol_order_btn:
					viewRiskControl(m_Symbol);
					hideOption();
					statisticLog("RiskControl", "Account_Position_Trader", m_Symbol.getSymbolCode());
					break;
				default:
					break;
				}
			}

			/**
			 * Removes this symbol and hides the views directly, without notifyDataSetChanged,
			 * because only this row changes.
			 */
			private void hideOption()
			{
				String symbol = m_Symbol.getSymbolCode();
				m_ExpandIDs.remove(symbol);
				m_OptionContainer.setVisibility(View.GONE);
				m_OptionLine.setVisibility(View.GONE);
			}

			/**
			 * Clears every other code first so only this row stays expanded. notifyDataSetChanged
			 * then rebinds the visible rows, so setData collapses any other open bar and opens
			 * this one. If this symbol is the last item, the list scrolls up 40dp after the next
			 * layout (via post) so the newly shown bar is not cut off at the bottom.
			 */
			private void showOption()
			{
				m_ExpandIDs.clear();
				String symbol = m_Symbol.getSymbolCode();
				m_ExpandIDs.add(symbol);
				notifyDataSetChanged();
				List<QuoteSymbol> dataList = getAdapterList();
				if (dataList != null)
				{
					int index = dataList.indexOf(m_Symbol);
					if (index == dataList.size() - 1)
					{
						final ListView view = getListView();
						if (view != null)
						{
							view.post(new Runnable()
							{
								public void run()
								{
									view.scrollListBy((int) CommonUtils.dpToPx(40));
								}
							});
						}
					}
				}
			}

			/**
			 * Formats are reset on every bind, because holders are recycled across markets.
			 */
			public void setData(QuoteSymbol p_Symbol)
			{
				this.m_Symbol = p_Symbol;

				PositionManager poss = p_Symbol.getUpdater();
				OrderInfo.OrderSide side = poss.getDominantSide();
				AppSettings.Market market = p_Symbol.getProvider().getMarket();
				if (market == AppSettings.Market.FX)
				{
					m_Price.setFormat(FDTTextView.FORMAT.FOREXPRICE);
					m_Cost.setFormat(FDTTextView.FORMAT.FOREXPRICE);
					m_Position.setDigit(3);
					m_Available.setDigit(3);
					m_Position.setFormat(FDTTextView.FORMAT.LONGVALUE);
					m_Available.setFormat(FDTTextView.FORMAT.LONGVALUE);
				}
				else
				{
					m_Cost.setFormat(FDTTextView.FORMAT.NONE);
					m_Price.setFormat(FDTTextView.FORMAT.NONE);
					m_Position.setFormat(FDTTextView.FORMAT.NONE);
					m_Available.setFormat(FDTTextView.FORMAT.NONE);
				}
				RelativeLayout.LayoutParams mvLay = (RelativeLayout.LayoutParams) m_MarketValue.getLayoutParams();
				// Profit format and market-value margin depend on the market: FX uses long value
				// with a 5dp margin, SC raw text with no margin, and other markets volume value
				// with a 5dp margin. All use 2 digits.
				if (market == AppSettings.Market.FX)
				{
					m_PL.setFormat(FDTTextView.FORMAT.LONGVALUE);
					m_PL.setDigit(2);
					mvLay.leftMargin = MarketValueLeftMargin;
				}
				else if (market == AppSettings.Market.SC)
				{
					m_PL.setFormat(FDTTextView.FORMAT.NONE);
					m_PL.setDigit(2);
					mvLay.leftMargin = 0;
				}
				else
				{
					m_PL.setFormat(FDTTextView.FORMAT.VOLUMEVALUE);
					m_PL.setDigit(2);
					mvLay.leftMargin = MarketValueLeftMargin;
				}

				m_Name.setText(m_Symbol.getName());
				m_Name.setCompoundDrawablesWithIntrinsicBounds(m_Symbol.getTagIcon(false), 0, 0, 0);
				// Outside SC, market value is the position margin from the symbol's market-unit
				// order calculator, or 0 when there is none. In SC it is last-or-previous-close
				// times total quantity, negated unless the dominant side is BUY. Example: BUY,
				// price 12.5, quantity 200 gives 2500.0; SELL gives -2500.0.
				double mv = 0.0;
				if (market != AppSettings.Market.SC)
				{
					OrderValueCalculator mvCalcuter = poss.getQuote().getMarketUnit().getOrder();
					if (null != mvCalcuter)
					{
						mv = mvCalcuter.getPositionMargin(poss);
					}
				}
				else
				{
					mv = (side == OrderInfo.OrderSide.BUY ? 1 : -1) * m_Symbol.getLastOrPrevClose() * poss.getTotalQuantity();
				}

				String dollarsign = m_Symbol.getDollarSign();

				m_MarketValue.setDollar(dollarsign);
				// The double goes through String.valueOf, so 2500.0 becomes "2500.0" and the
				// FDTTextView handles display formatting.
				m_MarketValue.setFDTText(String.valueOf(mv));
				// 31 is the last price field
				m_Price.setFDTText(m_Symbol.getFieldValue(Integer.valueOf(31)));

				// The minus sign comes from the primary side, while the colours below use the
				// dominant side. The two sides are read separately from the position manager.
				OrderInfo.OrderSide signSide = poss.getPrimarySide().getSide();
				String SignString = signSide == OrderInfo.OrderSide.SELL ? "-" : "";

				// Non-zero values get the sign prefix and zero stays bare. Example: SELL with 300
				// available shows "-300", and with 0 available shows "0".
				long available = poss.getTotalAvailable();
				m_Available.setFDTText((available == 0 ? "" : SignString) + available);

				long quantity = poss.getTotalQuantity();
				m_Position.setFDTText((quantity == 0 ? "" : SignString) + quantity);

				// Only SC profit carries the dollar sign; other markets clear it.
				if (market == AppSettings.Market.SC)
					m_PL.setDollar(dollarsign);
				else
					m_PL.setDollar(null);
				m_PL.setFDTText(poss.getProfitText());
				// getPnlText for the primary side supplies the P/L rate text and its colour
				// together.
				m_PL_Rate.setTextAndColor(poss.getPnlText(signSide));

				int LastPrice_Color = CommonUtils.getPriceColor(poss.getTotalProfit());
				m_PL.setTextColor(LastPrice_Color);
				m_Price.setTextColor(LastPrice_Color);

				// Cost uses getPriceColor(1.0) when the average price is zero or negative, and the
				// profit colour otherwise.
				if (poss.getAveragePrice() <= 0)
					m_Cost.setTextColor(CommonUtils.getPriceColor(1.0));
				else
					m_Cost.setTextColor(LastPrice_Color);
				int bsColor = side.getColorFromPositionBSSide();
				m_Position.setTextColor(bsColor);
				m_Available.setTextColor(bsColor);

				// Cost text comes from CommonUtils.formatFixed with the symbol's decimal count,
				// not from an FDTTextView format.
				String formatCost = CommonUtils.formatFixed(poss.getAveragePrice(), m_Symbol.getDecimal());
				m_Cost.setFDTText(formatCost);

				// risk control
				PositionManager.RiskSettings riskSettings = poss.getPositionSide(side).getRiskControl();
				// The indicator applies on the trader adapter, and on SC in any mode. Where it
				// applies, it is VISIBLE if stop loss, stop win or trailing stop is non-zero, and
				// INVISIBLE (keeping its space) if none is set or the settings are null. Elsewhere
				// it is GONE, so the row reflows.
				if (showRiskControl() || market == AppSettings.Market.SC)
				{
					if (riskSettings != null && (riskSettings.stopLoss != 0 || riskSettings.stopWin != 0 || riskSettings.trailingStop != 0))
					{
						m_iv_riskcontrol.setVisibility(View.VISIBLE);
					}
					else
						m_iv_riskcontrol.setVisibility(View.INVISIBLE);
				}
				else
				{
					m_iv_riskcontrol.setVisibility(View.GONE);
				}

				// Expansion is restored from m_ExpandIDs, so a recycled holder shows the bar only
				// for the expanded symbol.
				if (m_ExpandIDs.contains(m_Symbol.getSymbolCode()))
				{
					m_OptionContainer.setVisibility(View.VISIBLE);
					m_OptionLine.setVisibility(View.VISIBLE);
					// Sell is enabled when the dominant side holds a non-zero quantity or the
					// symbol reports a holding. Otherwise it is disabled and drawn at 30% opacity.
					boolean bCanSell = false;
					bCanSell = poss.getPositionSide(side).getQuantity() != 0;
					if (!bCanSell)
						bCanSell = m_Symbol.hasHolding();
					if (bCanSell)
					{
						m_v_sellbtn.setEnabled(true);
						m_v_sellbtn.setAlpha(1.0f);
					}
					else
					{
						m_v_sellbtn.setEnabled(false);
						m_v_sellbtn.setAlpha(0.3f);
					}

				}
				else
				{
					m_OptionContainer.setVisibility(View.GONE);
					m_OptionLine.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * SimPositionAdapter overrides this to false. It is checked on every bind to decide the
		 * risk indicator.
		 */
		public boolean showRiskControl()
		{
			return true;
		}

		@Override
		protected SubViewHolder getViewHolder(View p_View, int p_ViewType)
		{
			return new TraderPositionSubViewHolder(p_View, p_ViewType);
		}

		@Override
		protected int getItemLayoutID()
		{
			return R.layout.me_account_position_trader_item;
		}

		/**
		 * Same code collection as PositionSubViewHolder.viewQuoteDetail, but it logs through
		 * statisticLog, so a subclass can suppress the event.
		 */
		protected void viewQuoteDetail(QuoteSymbol m_Symbol)
		{
			ArrayList<String> marketSymbols = new ArrayList<String>();
			List<QuoteSymbol> tempPositionList = getAdapterList();
			for (int i = 0, size = tempPositionList.size(); i < size; i++)
			{
				String symbol = tempPositionList.get(i).getSymbolCode();
				if (marketSymbols.contains(symbol) == false)
				{
					marketSymbols.add(symbol);
				}
			}

			Bundle extra = new Bundle();
			extra.putString("symbolid", m_Symbol.getSymbolCode());
			extra.putStringArrayList("Symbol Code Array", marketSymbols);
			BaseApplication.getInstance().getNetworkManager().showView(80005, extra, false);
			statisticLog("ViewDetail", "Account_Position", m_Symbol.getSymbolCode());
		}

		/**
		 * Redraws the list when the popup closes, so the risk indicator shows any settings changed
		 * in it.
		 */
		protected void viewRiskControl(QuoteSymbol symbol)
		{
			Popup_Order_RiskControl popup_Order_RiskControl = new Popup_Order_RiskControl(getContainer(), symbol);
			popup_Order_RiskControl.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface arg0)
				{
					notifyDataSetChanged();
				}
			});
			popup_Order_RiskControl.show();
		}

		/**
		 * Hook for click statistics; SimPositionAdapter overrides it to record nothing.
		 */
		protected void statisticLog(String p_Value, String p_AccountType, String p_Symbol)
		{
			Statistics.logEvent(p_Value, p_AccountType, p_Symbol);
		}
	}

	/**
	 * Lists orders from each account's cancelled-order cache, newest transaction time first. Any
	 * update to an order that is already listed rebuilds the whole list rather than one row.
	 */
	public static class ContractAdapter extends AccountBaseAdapter<OrderRecord>
	{
		private List<OrderRecord> m_OrderList;

		public class ContractSubViewHolder extends SubViewHolder<OrderRecord>
		{
			private FDTTextView m_Name;
			private TextView m_Code;
			private FDTTextView m_FinishSize;
			private FDTTextView m_Price;
			private TextView m_OrderBSSide;
			private TextView m_Time;
			private TextView m_OrderReason;

			public ContractSubViewHolder(View p_View, int p_ViewType)
			{
				super(p_View, p_ViewType);
				findViews(p_View);
			}

			protected void findViews(View p_View)
			{
				m_Name = (FDTTextView) p_View.findViewById(R.id.symbol_name);
				m_Code = (TextView) p_View.findViewById(R.id.symbol_code);
				m_Price = (FDTTextView) p_View.findViewById(R.id.price);
				m_Time = (TextView) p_View.findViewById(R.id.order_time);
				m_OrderBSSide = (TextView) p_View.findViewById(R.id.order_bsside);
				m_FinishSize = (FDTTextView) p_View.findViewById(R.id.order_finish_size);
				m_OrderReason = (TextView) p_View.findViewById(R.id.order_reason);
			}

			/**
			 * FX rows show filled size as a long value with 2 digits and price in forex format.
			 * Name, size and price use the fixed normal colour, and the side label uses the
			 * order's side colour.
			 */
			public void setData(OrderRecord p_Order)
			{
				QuoteSymbol symbol = p_Order.quote;
				if (symbol.getProvider().getMarket() == AppSettings.Market.FX)
				{
					m_FinishSize.setDigit(2);
					m_FinishSize.setFormat(FDTTextView.FORMAT.LONGVALUE);
					m_Price.setFormat(FDTTextView.FORMAT.FOREXPRICE);
				}
				else
				{
					m_FinishSize.setFormat(FDTTextView.FORMAT.NONE);
					m_Price.setFormat(FDTTextView.FORMAT.NONE);
				}

				// The reason line appears only when the note exists and its display string is
				// non-empty. Otherwise it is GONE, so the row collapses.
				String note = null;
				if (p_Order.note != null)
					note = p_Order.note.ToShowString();

				if (!TextUtils.isEmpty(note))
				{
					m_OrderReason.setText(note);
					m_OrderReason.setVisibility(View.VISIBLE);
				}
				else
				{
					m_OrderReason.setVisibility(View.GONE);
				}
				// getResources() returns null when no container is set, so rows must bind only
				// after setmContainer. updateAdapter calls it in the same call as setAdapter.
				int normal_Color = getResources().getColor(R.color.color_FF333333);
				int bsColor = p_Order.getSideColor();
				int icon = symbol.getTagIconDefault();
				m_Name.setText(symbol.getName());
				m_Code.setText(symbol.getDisplayCode());
				m_Code.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				m_Price.setFDTText(p_Order.avgPrice);
				m_OrderBSSide.setText(p_Order.getSideText(false));
				m_FinishSize.setFDTText((p_Order.filledQuantityText));
				m_Time.setText(p_Order.formattedTime);
				m_OrderBSSide.setTextColor(bsColor);
				m_FinishSize.setTextColor(normal_Color);
				m_Name.setTextColor(normal_Color);
				m_Price.setTextColor(normal_Color);
			}
		}

		@Override
		public void clear()
		{
			if (m_OrderList != null)
			{
				m_OrderList.clear();
			}
		}

		@Override
		protected List<OrderRecord> getAdapterList()
		{
			if (m_OrderList == null)
			{
				updateAdapterList();
			}
			return m_OrderList;
		}

		@Override
		public int getHeaderLayoutID()
		{
			return R.layout.me_account_contract_header;
		}

		@Override
		protected int getItemLayoutID()
		{
			return R.layout.me_account_contract_item;
		}

		@Override
		protected SubViewHolder getViewHolder(View p_View, int p_ViewType)
		{
			return new ContractSubViewHolder(p_View, p_ViewType);
		}

		/**
		 * Null accounts, caches and entries are skipped. OrderCompator(false) sorts by time only
		 * and does not group cancelled orders.
		 */
		@Override
		public void updateAdapterList()
		{
			List<OrderRecord> list = new ArrayList<OrderRecord>();
			List<Account> reports = getAccountReports();
			for (int i = 0; i < reports.size(); i++)
			{
				Account account = reports.get(i);
				if (account != null)
				{
					SortedCache<String, OrderRecord> orders = account.getCancelledOrders();
					if (orders != null)
					{
						int count = orders.size();
						for (int j = 0; j < count; j++)
						{
							OrderRecord orderr = orders.getAt(j);
							if (orderr != null)
								list.add(orderr);
						}
					}
				}
			}
			if (list.size() > 1)
				Collections.sort(list, new OrderCompator(false));
			m_OrderList = list;
		}

		/**
		 * IGNORE does nothing. UPDATE checks whether the record is listed. CLEAR and any other
		 * mode rebuild and notify on the UI thread.
		 */
		public void onEvent(Account.OrderListEvent p_Event)
		{
			switch (p_Event.update.updateMode)
			{
			case IGNORE:
				break;
			case UPDATE:
				updateOrderRecord(p_Event.update.data);
				break;
			case CLEAR:
			default:
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateAdapterList();
						notifyDataSetChanged();
					}
				});
				break;
			}
		}

		/**
		 * Any symbol event redraws every row, since each row's name and code come from its symbol.
		 */
		public void onEvent(QuoteSymbol.SymbolEvent p_Event)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * An update to a listed record triggers a delayed full rebuild, which picks up changed
		 * fields and a changed sort position. Records that are not listed are ignored, so a new
		 * order appears only after a CLEAR-type event or a reload.
		 */
		private void updateOrderRecord(final OrderRecord order)
		{
			if (order != null)
			{
				List<OrderRecord> itemList = getAdapterList();
				int index = itemList.indexOf(order);
				if (index >= 0)
				{
					runOnUiThreadDelay(new Runnable()
					{
						public void run()
						{
							updateAdapterList();
							notifyDataSetChanged();
						}
					});
				}
			}
		}
	}

	/**
	 * Lists open orders that are working or cancelled, working ones first, with a tap-to-expand
	 * bar for cancel and modify. Expansion is tracked by order id.
	 */
	public static class WorkingOrderAdapter extends AccountBaseAdapter<OrderRecord>
	{
		private List<OrderRecord> m_OrderList;
		/**
		 * Order ids of expanded rows; showOption keeps at most one.
		 */
		private List<String> m_ExpandIDs;

		public class OrderSubViewHolder extends SubViewHolder<OrderRecord> implements View.OnClickListener
		{
			private FDTTextView m_Name;
			private TextView m_Code;
			private FDTTextView m_FinishSize;
			private FDTTextView m_TotalSize;
			private FDTTextView m_Price;
			private TextView m_OrderBSSide;
			private ImageView m_OrderStatus;
			private TextView m_Time;
			private View m_OptionContainer;
			private TextView m_OrderReason;
			private OrderRecord m_OrderRecord;
			private View m_OrderItem;

			private void hideOption()
			{
				m_ExpandIDs.remove(m_OrderRecord.orderId);
				m_OptionContainer.setVisibility(View.GONE);
			}

			/**
			 * If another row was expanded, the list is cleared and notifyDataSetChanged lets
			 * setData collapse that row and open this one. If none was expanded, only this row's
			 * container is shown, with no full redraw.
			 */
			private void showOption()
			{
				boolean clear = false;
				if (m_ExpandIDs.size() > 0)
				{
					m_ExpandIDs.clear();
					clear = true;
				}
				m_ExpandIDs.add(m_OrderRecord.orderId);
				if (clear)
				{
					notifyDataSetChanged();
				}
				else
					m_OptionContainer.setVisibility(View.VISIBLE);
			}

			protected void findViews(View p_View)
			{
				m_Name = (FDTTextView) p_View.findViewById(R.id.symbol_name);
				m_Code = (TextView) p_View.findViewById(R.id.symbol_code);
				m_Price = (FDTTextView) p_View.findViewById(R.id.price);
				m_OrderStatus = (ImageView) p_View.findViewById(R.id.order_status);
				m_Time = (TextView) p_View.findViewById(R.id.order_time);
				m_OrderBSSide = (TextView) p_View.findViewById(R.id.order_bsside);
				m_FinishSize = (FDTTextView) p_View.findViewById(R.id.order_finish_size);
				m_TotalSize = (FDTTextView) p_View.findViewById(R.id.order_total_size);
				m_OptionContainer = p_View.findViewById(R.id.order_option_container);
				m_OrderItem = p_View.findViewById(R.id.order_item);
				m_OrderItem.setOnClickListener(this);
				m_OrderReason = (TextView) p_View.findViewById(R.id.order_reason);
				View cancelListBtn = p_View.findViewById(R.id.cancel_order_btn);
				cancelListBtn.setOnClickListener(this);
				View modifyOrderBtn = p_View.findViewById(R.id.modify_order_btn);
				modifyOrderBtn.setOnClickListener(this);
			}

			public OrderSubViewHolder(View p_View, int p_ViewType)
			{
				super(p_View, p_ViewType);
				findViews(p_View);
			}

			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				switch (id)
				{
				case R.id.order_item:
					String symbol = m_OrderRecord.quote.getSymbolCode();
					if (m_OptionContainer.getVisibility() == View.VISIBLE)
						hideOption();
					else
						showOption();
					break;
				// The bar collapses before the confirmation popup opens. Only the second button's
				// listener sends cancelOrder, with a request built from m_OrderRecord; the first
				// button gets a null listener.
				case R.id.cancel_order_btn:
					hideOption();
					Popup_InfoAlert popup_Info = new Popup_InfoAlert(getContainer().getContext());
					popup_Info.setContent(R.string.popup_order_confirm_cancel_title, 0, R.string.cancel, R.string.order_cancel_btn_title);
					popup_Info.setOnClick(null, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							DataManager.getInstance().getOrderManager().cancelOrder(m_OrderRecord.toOrderRequest());
						}
					});
					popup_Info.show();
					break;
				// Opens the order status view for this record through OrderHelper, then collapses
				// the bar.
				case R.id.modify_order_btn:
					OrderHelper.showOrderStatus(getContainer(), m_OrderRecord.quote, m_OrderRecord, null);
					hideOption();
					break;
				}
			}

			/**
			 * FX sizes use long-value format with 3 digits; other markets show raw text.
			 */
			public void setData(OrderRecord p_Order)
			{
				this.m_OrderRecord = p_Order;
				QuoteSymbol symbol = p_Order.quote;
				if (symbol.getProvider().getMarket() == AppSettings.Market.FX)
				{
					m_FinishSize.setDigit(3);
					m_FinishSize.setFormat(FDTTextView.FORMAT.LONGVALUE);
					m_TotalSize.setDigit(3);
					m_TotalSize.setFormat(FDTTextView.FORMAT.LONGVALUE);
				}
				else
				{
					m_FinishSize.setFormat(FDTTextView.FORMAT.NONE);
					m_TotalSize.setFormat(FDTTextView.FORMAT.NONE);
				}

				// Expansion state comes from m_ExpandIDs. Cancelled orders disable the row view,
				// so its click listener does not fire and the bar cannot be toggled.
				boolean clear = !m_ExpandIDs.contains(p_Order.orderId);
				m_OptionContainer.setVisibility(!clear ? View.VISIBLE : View.GONE);
				m_OrderItem.setEnabled(!p_Order.isCanceled());
				String note = null;
				if (p_Order.note != null)
					note = p_Order.note.ToShowString();
				if (!TextUtils.isEmpty(note))
				{
					m_OrderReason.setText(note);
					m_OrderReason.setVisibility(View.VISIBLE);
				}
				else
				{
					m_OrderReason.setVisibility(View.GONE);
				}
				// Working orders keep the entrust tag and normal colours. Any other state switches
				// to the revoke tag and greys both the side colour and the text colour.
				int entrust = R.drawable.tag_entrust;
				int normal_Color = getResources().getColor(R.color.color_FF333333);
				int bsColor = p_Order.getSideColor();
				int icon = p_Order.quote.getTagIcon(p_Order.isCanceled());

				if (!p_Order.isWorking())
				{
					entrust = R.drawable.tag_revoke;
					bsColor = normal_Color = getResources().getColor(R.color.color_FF999999);
				}

				m_Name.setText(symbol.getName());
				m_Code.setText(symbol.getDisplayCode());
				m_Code.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

				// Price column: a stop strategy shows the stop price, LIMIT and Compete_Limit
				// types show the limit price, and anything else shows the market type's display
				// string. Example: a STOP order of type LIMIT still shows stopPrice, because the
				// strategy check runs first.
				String optStr = null;
				if (p_Order.strategy == OrderInfo.OrderStrategy.STOP)
				{
					optStr = p_Order.stopPrice;
				}
				else if (p_Order.orderType == OrderInfo.OrderType.LIMIT || p_Order.orderType == OrderInfo.OrderType.Compete_Limit)
					optStr = p_Order.price;
				else
					optStr = OrderInfo.OrderType.MARKET.ToShowString();

				if (symbol.getProvider().getMarket() == AppSettings.Market.FX)
					m_Price.setFormat(FDTTextView.FORMAT.FOREXPRICE);
				else
					m_Price.setFormat(FDTTextView.FORMAT.NONE);
				m_Price.setFDTText(optStr);

				m_OrderBSSide.setText(p_Order.getSideText(true));
				m_FinishSize.setFDTText(p_Order.filledQuantityText);
				m_TotalSize.setFDTText(p_Order.quantityText);
				m_OrderStatus.setImageResource(entrust);
				m_Time.setText(p_Order.formattedTime);
				m_OrderBSSide.setTextColor(bsColor);

				m_Name.setTextColor(normal_Color);
				m_FinishSize.setTextColor(normal_Color);
				m_TotalSize.setTextColor(normal_Color);
				m_Code.setTextColor(normal_Color);
				m_Price.setTextColor(normal_Color);
			}
		}

		public WorkingOrderAdapter()
		{
			m_ExpandIDs = new ArrayList<String>();
		}

		@Override
		public void clear()
		{
			if (m_OrderList != null)
			{
				m_OrderList.clear();
			}
		}

		@Override
		protected List<OrderRecord> getAdapterList()
		{
			if (m_OrderList == null)
			{
				updateAdapterList();
			}
			return m_OrderList;
		}

		@Override
		public int getHeaderLayoutID()
		{
			return R.layout.me_account_order_header;
		}

		@Override
		protected int getItemLayoutID()
		{
			return R.layout.me_account_order_item;
		}

		@Override
		protected SubViewHolder getViewHolder(View p_View, int p_ViewType)
		{
			return new OrderSubViewHolder(p_View, p_ViewType);
		}

		/**
		 * Keeps only open orders that are working or cancelled. OrderCompator(true) then puts
		 * working orders before cancelled ones, with each group newest first.
		 */
		@Override
		public void updateAdapterList()
		{
			List<OrderRecord> list = new ArrayList<OrderRecord>();
			List<Account> reports = getAccountReports();
			for (int i = 0; i < reports.size(); i++)
			{
				Account account = reports.get(i);
				if (account != null)
				{
					SortedCache<String, OrderRecord> orders = account.getOpenOrders();
					if (orders != null)
					{
						List<OrderRecord> values = orders.values();
						if (values != null)
						{
							for (OrderRecord re : values)
							{
								if (re.isWorking() || re.isCanceled())
									list.add(re);
							}
						}
					}
				}
			}
			if (list.size() > 1)
				Collections.sort(list, new OrderCompator(true));
			m_OrderList = list;
		}

		/**
		 * IGNORE does nothing. UPDATE checks whether the record is listed. CLEAR and any other
		 * mode rebuild and notify on the UI thread.
		 */
		public void onEvent(Account.OrderEvent p_Order)
		{
			switch (p_Order.update.updateMode)
			{
			case IGNORE:
				break;
			case UPDATE:
				updateOrderRecord(p_Order.update.data);
				break;
			case CLEAR:
			default:
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateAdapterList();
						notifyDataSetChanged();
					}
				});
				break;
			}
		}

		/**
		 * Listed records trigger a delayed full rebuild. A record that is no longer working or
		 * cancelled drops out, and a newly cancelled one moves to the end.
		 */
		private void updateOrderRecord(final OrderRecord order)
		{
			if (order != null)
			{
				List<OrderRecord> itemList = getAdapterList();
				int index = itemList.indexOf(order);
				if (index >= 0)
				{
					runOnUiThreadDelay(new Runnable()
					{
						public void run()
						{
							updateAdapterList();
							notifyDataSetChanged();
						}
					});
				}
			}
		}

		/**
		 * Matches records by reference to the event's symbol object, not by equals, and redraws
		 * each matching row.
		 */
		public void onEvent(final QuoteSymbol.SymbolEvent p_Event)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					List<OrderRecord> records = getAdapterList();
					QuoteSymbol symbol = p_Event.symbol;

					for (int i = 0; i < records.size(); i++)
					{
						OrderRecord oProcess = records.get(i);
						if (oProcess.quote == symbol)
							updateItem(i);
					}
				}
			});
		}
	}

	/**
	 * Non-static inner adapter listing closed-position orders from each account's closed-position
	 * manager. Its getAccountReports call resolves to the inherited AccountBaseAdapter method, not
	 * the fragment's, because inherited members take precedence over members of the enclosing
	 * class.
	 */
	public class ProfitAdapter extends AccountBaseAdapter<Order>
	{

		/**
		 * Separate from ContractAdapter's holder of the same name; this one binds closed-position
		 * Orders.
		 */
		public class ContractSubViewHolder extends SubViewHolder<Order>
		{
			private FDTTextView m_Name;
			private TextView m_Code;
			private FDTTextView m_quantity;
			private FDTTextView m_closePrice;
			private FDTTextView m_buyPrice;
			private FDTTextView m_Time;
			private FDTTextView m_pl;

			public ContractSubViewHolder(View p_View, int p_ViewType)
			{
				super(p_View, p_ViewType);
				findViews(p_View);
			}

			protected void findViews(View p_View)
			{
				m_Time = (FDTTextView) p_View.findViewById(R.id.textView1);
				m_Name = (FDTTextView) p_View.findViewById(R.id.symbol_name);
				m_Code = (TextView) p_View.findViewById(R.id.symbol_code);
				m_quantity = (FDTTextView) p_View.findViewById(R.id.textView3);
				m_buyPrice = (FDTTextView) p_View.findViewById(R.id.textView51);
				m_closePrice = (FDTTextView) p_View.findViewById(R.id.textView52);
				m_pl = (FDTTextView) p_View.findViewById(R.id.textView6);
			}

			public void setData(Order p_Order)
			{
				QuoteSymbol symbol = p_Order.getQuote();
				int icon = symbol.getTagIconDefault();
				m_Name.setText(symbol.getName());
				m_Code.setText(symbol.getDisplayCode());
				m_Code.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				AppSettings.Market market = symbol.getProvider().getMarket();

				if (market == AppSettings.Market.FX)
				{
					m_buyPrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
					m_closePrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
				}
				else
				{
					m_buyPrice.setFormat(FDTTextView.FORMAT.NONE);
					m_closePrice.setFormat(FDTTextView.FORMAT.NONE);
				}

				// The buy-price column shows getChannel() and the close-price column shows
				// getDate(). For FX symbols both use the forex price format.
				m_buyPrice.setFDTText(p_Order.getChannel());
				m_closePrice.setFDTText(p_Order.getDate());
				// A null or empty quantity is treated as 0, while a non-numeric one makes
				// Long.parseLong throw NumberFormatException, which nothing here catches. The
				// number is compacted with two digits by formatCompactInK and, when human-readable
				// format is off for the app market, passed through formatNumberString.
				String qtyStr = p_Order.getQuantity();
				long long_qty = Long.parseLong(qtyStr == null || qtyStr.equals("") ? "0" : qtyStr);
				qtyStr = CommonUtils.formatCompactInK(long_qty, 2);
				if (!AppSettings.Market.getAppMarket().isHumanReadableFormatEnabled())
				{
					qtyStr = CommonUtils.formatNumberString(qtyStr);
				}
				m_quantity.setTextColor(p_Order.getSide().getColorFromPositionBSSide());
				m_quantity.setText(qtyStr);

				String time = p_Order.getRemark();
				m_Time.setText(time);

				// The profit colour comes from getPrice(), while the value shown comes from
				// getPriceText().
				int LastPrice_Color = CommonUtils.getPriceColor(p_Order.getPrice());

				// In trader mode the currency symbol chosen in updateAdapterList is used.
				// Otherwise it comes from the symbol's market and sub-market.
				if (DataManager.getInstance().getStore().isTraderMode())
				{
					m_pl.setDollar(m_dollar);
				}
				else
				{
					String dollarsign = p_Order.getQuote().getProvider().getMarket().getDollar(p_Order.getQuote().getSubMarket());
					m_pl.setDollar(dollarsign);
				}

				m_pl.setTextColor(LastPrice_Color);

				// FC shows whole numbers. Other markets show 2 digits and switch to long-value
				// format once the parsed value reaches 1000. Example: "1234.5" uses LONGVALUE,
				// while "999.9" and "-5000" use NONE, and unparseable text falls back to NONE.
				if (market == AppSettings.Market.FC)
				{
					m_pl.setDigit(0);
				}
				else
				{
					m_pl.setDigit(2);
					try
					{
						double value = Double.parseDouble(p_Order.getPriceText());
						if (value >= 1000)
							m_pl.setFormat(FDTTextView.FORMAT.LONGVALUE);
						else
							m_pl.setFormat(FDTTextView.FORMAT.NONE);
					}
					catch (Exception e)
					{
						m_pl.setFormat(FDTTextView.FORMAT.NONE);
					}
				}

				m_pl.setFDTText((p_Order.getPriceText()));
			}
		}

		@Override
		public void clear()
		{
			if (m_OrderList != null)
			{
				m_OrderList.clear();
			}
		}

		private List<Order> m_OrderList;

		@Override
		protected List<Order> getAdapterList()
		{
			if (m_OrderList == null)
			{
				updateAdapterList();
			}
			return m_OrderList;
		}

		@Override
		public int getHeaderLayoutID()
		{
			return R.layout.me_account_closereport_title;
		}

		@Override
		protected int getItemLayoutID()
		{
			return R.layout.me_account_closereport_row;
		}

		@Override
		protected SubViewHolder getViewHolder(View p_View, int p_ViewType)
		{
			return new ContractSubViewHolder(p_View, p_ViewType);
		}

		/**
		 * In trader mode the currency symbol is picked first from the default account: a CNH
		 * account gives "￥", and any other account, or none, gives "$". Orders from every
		 * account's closed-position cache are then collected, nulls skipped, and sorted with
		 * CloseReportCompator.
		 */
		@Override
		public void updateAdapterList()
		{
			if (ConnectManager.TradeMode.getTradeMode().isTraderMode())
			{
				Account account = DataManager.getInstance().getOrderManager().getDefaultAccount();
				if (null != account && "CNH".equals(account.getCurrency()))
					m_dollar = "￥";
				else
					m_dollar = "$";
			}
			List<Order> list = new ArrayList<Order>();
			List<Account> reports = getAccountReports();
			for (int i = 0; i < reports.size(); i++)
			{
				Account account = reports.get(i);
				if (account != null)
				{
					SortedCache<String, Order> orders = account.getClosedPositionManager().getOrders();
					if (orders != null)
					{
						for (String id : orders.keySet())
						{
							Order orderr = orders.get(id);
							if (orderr != null)
								list.add(orderr);
						}
					}
				}
			}
			if (list.size() > 1)
				Collections.sort(list, new CloseReportCompator());

			m_OrderList = list;
		}

		/**
		 * Only events whose owner is in the app market are handled. The switch runs on the UI
		 * thread, and its CLEAR branch posts a second runnable through runOnUiThread to do the
		 * rebuild.
		 */
		public void onEvent(final ClosedPositionCache.ClosedPositionEvent p_Event)
		{
			if (p_Event.owner.getMarket() == AppSettings.Market.getAppMarket())
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						switch (p_Event.result.updateMode)
						{
						case IGNORE:
							break;
						case UPDATE:
							updateOrderRecord(p_Event.result.data);
							break;
						case CLEAR:
						default:
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									updateAdapterList();
									notifyDataSetChanged();
								}
							});
							break;
						}
					}
				});
			}
		}

		/**
		 * Listed orders trigger a delayed full rebuild and notify; orders that are not listed are
		 * ignored.
		 */
		private void updateOrderRecord(final Order order)
		{
			if (order != null)
			{
				List<Order> itemList = getAdapterList();
				int index = itemList.indexOf(order);
				if (index >= 0)
				{
					runOnUiThreadDelay(new Runnable()
					{
						public void run()
						{
							updateAdapterList();
							notifyDataSetChanged();
						}
					});
				}
			}
		}

		public void onEvent(QuoteSymbol.SymbolEvent p_Event)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * Sorts by raw remark string in reverse, so larger strings come first. An empty left
		 * remark returns -1 before the right one is read, and an empty right remark returns 1.
		 * Example: remarks "1015" and "0930" place "1015" first.
		 */
		public class CloseReportCompator implements Comparator<Order>
		{
			@Override
			public int compare(Order OrderA, Order OrderB)
			{
				String remarkA = OrderA.getRawRemark();
				if (TextUtils.isEmpty(remarkA))
				{
					return -1;
				}

				String remarkB = OrderB.getRawRemark();
				if (TextUtils.isEmpty(remarkB))
				{
					return 1;
				}

				return remarkB.compareTo(remarkA);
			}
		}

		/**
		 * Currency symbol for trader mode, set by updateAdapterList. It is null until the first
		 * rebuild in trader mode.
		 */
		private String m_dollar;
	}

	/**
	 * Shared ListView adapter. Subclasses supply a data list, an item layout, a column-header
	 * layout and a holder. This class handles the empty row, holder recycling, account lookup, and
	 * forwarding row updates to the fragment through OnUpdateListener.
	 */
	public static abstract class AccountBaseAdapter<T> extends BaseAdapter
	{
		/**
		 * Implemented by the fragment in updateAdapter to redraw a single visible row.
		 */
		public static interface OnUpdateListener
		{
			public void updateItem(int position);
		}

		/**
		 * Stored as the item view's tag; setData rebinds every field from one item. The view type
		 * is recorded, but getView always passes 0.
		 */
		public static abstract class SubViewHolder<Y>
		{
			private int m_ViewType;

			public SubViewHolder(View p_View, int p_ViewType)
			{
				super();
				this.m_ViewType = p_ViewType;
			}

			protected int getViewType()
			{
				return m_ViewType;
			}

			public abstract void setData(Y p_t);
		}

		/**
		 * Created from the parent's context on the first getView.
		 */
		private LayoutInflater mInflater;
		private int mExtraCount;
		private BaseFragment mContainer;
		/**
		 * Converted from dp on first read; 0 means not yet computed.
		 */
		private int DEFAULT_ITEM_HEIGHT = 0;
		private int DEFAULT_TITLE_HEIGHT = 0;

		/**
		 * Resolves accounts through the active quote key rather than taking all accounts of the
		 * market. For SC it adds the US sub-market account first, then the None sub-market account
		 * unless list.contains already reports it, so at most two. Other markets yield at most
		 * one. An empty result makes every adapter show the empty row.
		 */
		protected List<Account> getAccountReports()
		{
			List<Account> list = new ArrayList<Account>();
			TradeCenter orderManager = DataManager.getInstance().getOrderManager();
			MarketQuotes marketQuotes = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
			AppSettings.Market appMarket = marketQuotes.getMarket();
			if (appMarket == AppSettings.Market.SC)
			{
				Account usAccount = orderManager.resolveAccount(marketQuotes, AppSettings.SubMarket.US);
				if (usAccount != null)
					list.add(usAccount);
				Account account = orderManager.resolveAccount(marketQuotes, AppSettings.SubMarket.None);
				if (account != null && !list.contains(account))
					list.add(account);
			}
			else
			{
				Account account = orderManager.resolveAccount(marketQuotes, AppSettings.SubMarket.None);
				if (account != null)
					list.add(account);
			}
			return list;
		}

		public BaseFragment getContainer()
		{
			return mContainer;
		}

		protected abstract List<T> getAdapterList();

		@Override
		public int getCount()
		{
			// At least 1, so an empty data set still produces one row for the empty view.
			return Math.max(getAdapterList().size(), 1);
		}

		public abstract int getHeaderLayoutID();

		/**
		 * Returns null for positions outside the list, including position 0 of an empty list.
		 */
		@Override
		public T getItem(int position)
		{
			List<T> list = getAdapterList();
			if (position < list.size() && position >= 0)
				return list.get(position);
			return null;
		}

		public int getItemHeight()
		{
			if (DEFAULT_ITEM_HEIGHT == 0)
				DEFAULT_ITEM_HEIGHT = (int) CommonUtils.dpToPx(52);
			return DEFAULT_ITEM_HEIGHT;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		protected abstract int getItemLayoutID();

		/**
		 * Type 1 marks the single empty-view row (position 0 of an empty list), type 0 marks real
		 * items, and type 2 anything past the data. Keeping these separate stops ListView from
		 * recycling an item view into the empty row or the reverse, which getView relies on when
		 * it reuses convertView.
		 */
		@Override
		public int getItemViewType(int position)
		{
			List<T> list = getAdapterList();
			if (position == 0)
				if (list.size() == 0)
					return 1;
				else
					return 0;
			else if (position < list.size())
				return 0;
			return 2;
		}

		/**
		 * Null when no container is set.
		 */
		public Resources getResources()
		{
			return mContainer != null ? mContainer.getResources() : null;
		}

		public int getTitleHeight()
		{
			if (DEFAULT_TITLE_HEIGHT == 0)
				DEFAULT_TITLE_HEIGHT = (int) CommonUtils.dpToPx(38);
			return DEFAULT_TITLE_HEIGHT;
		}

		/**
		 * For an empty list it inflates the empty layout only when nothing is recycled. Otherwise
		 * it inflates the item layout if needed, attaches a new holder as the tag, and binds
		 * getItem(position).
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (mInflater == null)
			{
				mInflater = LayoutInflater.from(parent.getContext());
			}

			View freshenView = convertView;
			List<T> dataList = getAdapterList();
			if (dataList.size() == 0)
			{
				if (convertView == null)
					freshenView = mInflater.inflate(R.layout.me_account_empty_view, parent, false);
			}
			else
			{
				SubViewHolder holder = null;
				if (null == convertView)
				{
					freshenView = mInflater.inflate(getItemLayoutID(), parent, false);
					holder = getViewHolder(freshenView, 0);
					freshenView.setTag(holder);
				}
				else
				{
					holder = (SubViewHolder) freshenView.getTag();
				}
				holder.setData(getItem(position));
			}
			return freshenView;
		}

		protected abstract SubViewHolder getViewHolder(View p_View, int p_ViewType);

		@Override
		public int getViewTypeCount()
		{
			// Three types, matching getItemViewType: item, empty, and past the end.
			return 3;
		}

		/**
		 * Without a container the action is dropped, not run on the caller's thread.
		 */
		public void runOnUiThread(Runnable action)
		{
			if (mContainer != null)
				mContainer.runOnUiThread(action);
		}

		/**
		 * Without a container the delayed action is dropped.
		 */
		public void runOnUiThreadDelay(Runnable action)
		{
			if (mContainer != null)
				mContainer.runOnUiThreadDelay(action);
		}

		public void setmContainer(BaseFragment mContainer)
		{
			this.mContainer = mContainer;
		}

		public abstract void updateAdapterList();

		private OnUpdateListener mUpdateListener = null;

		public void setOnUpdateListener(OnUpdateListener listener)
		{
			this.mUpdateListener = listener;
		}

		/**
		 * Forwards a data position to the listener; the fragment ignores positions that are not on
		 * screen.
		 */
		public void updateItem(final int index)
		{
			if (mUpdateListener != null)
			{
				mUpdateListener.updateItem(index);
			}
		}

		/**
		 * Rebinds an existing row view from its tag holder. A view without a holder, such as the
		 * empty view, or an index past the data, is left unchanged.
		 */
		public void updateView(View v, int index)
		{
			SubViewHolder holder = (SubViewHolder) v.getTag();
			T symbol = getItem(index);
			if (holder != null && symbol != null)
			{
				holder.setData(symbol);
			}
		}

		/**
		 * Empties the data in place; called from the fragment's pause().
		 */
		public abstract void clear();

		/**
		 * Orders by symbol code using String.compareTo, which is lexicographic and case-sensitive:
		 * "EURUSD" comes before "GBPUSD", and "Z" before "a".
		 */
		public class SymbolComparator implements Comparator<QuoteSymbol>
		{
			public int compare(QuoteSymbol left, QuoteSymbol right)
			{
				String leftSymbol = left.getSymbolCode();
				String rightSymbol = right.getSymbolCode();
				return leftSymbol.compareTo(rightSymbol);
			}
		}

		/**
		 * With mWorkingOrder set, non-cancelled orders come before cancelled ones. Within a group,
		 * or when it is unset, transaction-time strings are compared in reverse so newer ones sort
		 * first. An empty left time returns -1 and an empty right time returns 1. Example:
		 * "093000" against "101500" gives a positive result, placing "101500" first.
		 */
		public class OrderCompator implements Comparator<OrderRecord>
		{
			private boolean mWorkingOrder;

			public OrderCompator(boolean workingOrder)
			{
				super();
				this.mWorkingOrder = workingOrder;
			}

			@Override
			public int compare(OrderRecord OrderA, OrderRecord OrderB)
			{
				if (mWorkingOrder)
				{
					if (OrderA.isCanceled())
					{
						if (!OrderB.isCanceled())
							return 1;
					}
					else
					{
						if (OrderB.isCanceled())
							return -1;
					}
				}

				String timeA = OrderA.transactionTime;
				if (TextUtils.isEmpty(timeA))
				{
					return -1;
				}
				String timeB = OrderB.transactionTime;
				if (TextUtils.isEmpty(timeB))
				{
					return 1;
				}
				return timeB.compareTo(timeA);
			}
		}
	}

	/**
	 * Initial list height in pixels. onScroll treats listviewHeight equal to this value as not yet
	 * measured. Static and mutable, so it is shared by all instances.
	 */
	public static int DEFAULT_LISTVIEW_HEIGHT = 1200;

	/**
	 * The current tab's adapter, replaced on each tab switch by updateAdapter.
	 */
	private AccountBaseAdapter m_adapter;
	/**
	 * Symbols currently subscribed for quotes. refreshPosition compares against it to find
	 * subscriptions to drop.
	 */
	private List<QuoteSymbol> m_PositionSymbols;
	private TextView m_AlertsCount;
	/**
	 * Mirrors the last setUserVisibleHint value; onResume and onPause act only while it is true.
	 * It starts true, so a fragment that never receives the hint still resumes and pauses.
	 */
	private boolean m_bInViewPager = true;
	private ViewGroup m_headView;
	/**
	 * The tab row inside the list header; its sub_header child is swapped for each adapter.
	 */
	private ViewGroup m_simTabContainer;
	private FDTTabControl m_tab;
	private FDTTabControl m_tabWapper;
	/**
	 * Sticky copy of the tab row and column header, which the scroll listener shows or hides.
	 */
	private ViewGroup m_listviewStickyWapper;
	/**
	 * Quote subscription shared by every subscribe and unsubscribe call; its level follows the
	 * active quote market.
	 */
	private QuoteSubscription m_SubscribeQuoteObject;

	private ListView m_listView;
	/**
	 * Pixel height used to size the footer. It starts at DEFAULT_LISTVIEW_HEIGHT and is replaced
	 * by a measured or restored value.
	 */
	private int listviewHeight = DEFAULT_LISTVIEW_HEIGHT;
	private View footerView;
	/**
	 * Index of the selected tab, 0 to 3.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Shown only when some account has pooling enabled; the head layout may not contain it.
	 */
	View todayLimitStockListPanel;

	public AccountBaseAdapter getAdapter()
	{
		return m_adapter;
	}

	public int getCurrentIndex()
	{
		return mCurrentIndex;
	}

	/**
	 * Unsubscribes the symbol by code and removes it from the tracking list.
	 */
	private void deleteSymbolPosition(QuoteSymbol symbol)
	{
		String delSymbol = symbol.getSymbolCode();
		ArrayList<String> removeArray = new ArrayList<String>();
		removeArray.add(delSymbol);
		ForexApplication.getInstance2().getDataManager().getQuoteManager()
				.subscribeQuotes(null, removeArray, m_SubscribeQuoteObject);
		m_PositionSymbols.remove(symbol);
	}

	/**
	 * One-shot quote request for symbols that are not subscribed; nothing is sent for an empty
	 * list.
	 */
	private void getQuote(List<QuoteSymbol> quoteSymbols)
	{
		if (quoteSymbols.size() != 0)
			ForexApplication.getInstance2().getDataManager().getQuoteManager().requestQuotes(quoteSymbols, MarketQuotes.getInstance());
	}

	/**
	 * Order matters: the header must be added and findHeadViews run before the tab controls and
	 * updateAdapter, because those use m_tab, m_simTabContainer and the sticky wrapper. The footer
	 * is added only when getFooterLayoutID is non-zero. The first updateAdapter skips footer
	 * sizing, because the list has no children yet.
	 */
	private void initAccountView(View p_View)
	{
		m_listView = (ListView) p_View.findViewById(R.id.listview);
		m_listviewStickyWapper = (ViewGroup) p_View.findViewById(R.id.listview_sticky_wrapper);
		m_tabWapper = (FDTTabControl) p_View.findViewById(R.id.tab_container);
		LayoutInflater inflater = LayoutInflater.from(p_View.getContext());
		View headView = inflater.inflate(getHeadLayoutID(), m_listView, false);
		m_headView = (ViewGroup) headView;
		m_listView.addHeaderView(headView);
		if (getFooterLayoutID() != 0)
		{
			footerView = inflater.inflate(getFooterLayoutID(), m_listView, false);
			findFooterViews(footerView);
			m_listView.addFooterView(footerView);
		}
		findHeadViews(headView);
		initTabControl(m_tabWapper);
		initTabControl(m_tab);
		updateAdapter(0);
		setScrollListener(m_listView);

	}

	/**
	 * Both tab rows get the same four titles and start on tab 0. A user-initiated change is
	 * mirrored to the other row, then the adapter is swapped. Only tabs 0 to 2 are logged; tab 3
	 * leaves the name empty.
	 */
	private void initTabControl(final FDTTabControl tab)
	{
		String[] datas = new String[4];
		for (int i = 0; i < datas.length; i++)
		{
			int id = 0;
			switch (i)
			{
			case 0:
				id = R.string.me_account_position;
				break;
			case 1:
				id = R.string.me_account_order;
				break;
			case 2:
				id = R.string.me_account_contract;
				break;
			case 3:
				id = R.string.me_account_profit_and_loss;
				break;
			}
			datas[i] = getString(id);
		}

		tab.setFocusColor(getResources().getColor(R.color.selected_blue));
		tab.setTitleSize((int) CommonUtils.dpToPx(14));
		tab.setData(datas);
		tab.setBackgroundColor(getResources().getColor(R.color.sys_white));
		tab.setSelected(0);
		tab.setCallback(new FDTTabControl.ITabControl()
		{
			@Override
			public void onTabChange(int newIndex, FDTTabControl.TabItem newItem, boolean initiate)
			{
				if (initiate)
				{
					// m_tab is the in-header row. A change from the sticky row updates it, and a
					// change from it updates the sticky row.
					if (m_tab != tab)
					{
						m_tab.setSelected(newIndex);
					}
					else
					{
						m_tabWapper.setSelected(newIndex);
					}
					updateAdapter(newIndex);
					String tabName = "";
					switch (newIndex)
					{
					case 0:
						tabName = "Account_Position";
						break;
					case 1:
						tabName = "Account_Order";
						break;
					case 2:
						tabName = "Account_TradeLog";
						break;
					}
					if (!TextUtils.isEmpty(tabName))
					{
						Statistics.logEvent("Switch_TabA", tabName, AppSettings.Market.getAppMarket().name());
					}
				}
			}

			@Override
			public void onSameTabClick(int newIndex, FDTTabControl.TabItem newItem, boolean initiate)
			{
			}
		});
	}

	/**
	 * Null is ignored. The symbol is tracked; tradeable symbols are subscribed, while others get a
	 * refreshQuote call instead of a subscription.
	 */
	private void insertSymbolPosition(final QuoteSymbol symbol)
	{
		if (symbol != null)
		{
			m_PositionSymbols.add(symbol);
			if (symbol.isTradeAllowed())
			{
				ArrayList<String> addList = new ArrayList<String>();
				addList.add(symbol.getSymbolCode());

				ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(addList, null, m_SubscribeQuoteObject);
			}
			else
			{
				symbol.refreshQuote();
			}
		}
	}

	/**
	 * Undoes resume: unregisters this fragment from four buses and the adapter from two, drops
	 * every position subscription, and empties the adapter's data, which reload rebuilds on the
	 * next resume.
	 */
	private void pause()
	{
		ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
		ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister(this);
		unregisterAdapter();
		clearAllPosition();
		m_adapter.clear();
	}

	/**
	 * Replaces the column header inside root. An existing child with id sub_header is removed
	 * first, so repeated calls do not stack headers as long as the header layouts use that id. The
	 * market-value title reads as margin outside SC and as market value in SC.
	 */
	private void reAddSubHeader(LayoutInflater inflater, ViewGroup root, AccountBaseAdapter adapter)
	{
		View sub = root.findViewById(R.id.sub_header);
		if (sub != null)
			root.removeView(sub);
		int headerId = adapter.getHeaderLayoutID();
		sub = inflater.inflate(headerId, root, false);
		TextView mvText = (TextView) sub.findViewById(R.id.title_market_value);

		if (AppSettings.Market.SC != ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket())
		{
			if (null != mvText)
			{
				mvText.setText(R.string.order_margin_title);
			}
		}
		else
		{
			if (null != mvText)
				mvText.setText(R.string.me_account_market_value);
		}

		root.addView(sub);
	}

	/**
	 * Registers the current adapter on the order-manager and quote-manager buses so its onEvent
	 * handlers receive updates. Pair each call with unregisterAdapter before replacing m_adapter.
	 */
	private void registerAdapter()
	{
		if (m_adapter != null)
		{
			DataManager.getInstance().getOrderManager().getEventBus().register(m_adapter);
			DataManager.getInstance().getQuoteManager().getEventBus().register(m_adapter);
		}
	}

	/**
	 * Registers this fragment on the connect, order, store and quote buses and registers the
	 * adapter. It then reloads, so changes made while paused are picked up.
	 */
	private void resume()
	{
		ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
		ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
		ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);
		registerAdapter();
		reload();
		BaseApplication.getInstance().trackScreen(this);
	}

	/**
	 * While the header is the first visible item, the sticky row is hidden when the header top is
	 * exactly 0 or lies between 0 and (tab-row height minus header height), and shown otherwise.
	 * Once the header scrolls out of view, the row stays shown. Example with a 600px header and a
	 * 100px tab row: top -200 hides it and top -520 shows it.
	 */
	private void setScrollListener(ListView p_ListView)
	{
		p_ListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				int firstVisiblePosition = view.getFirstVisiblePosition();
				int top = 0;
				View topChildView = null;
				boolean stateVisible = true;
				if (firstVisiblePosition == 0)
				{
					topChildView = view.getChildAt(0);
					if (topChildView != null)
					{
						top = topChildView.getTop();
					}

					stateVisible = top != 0 && (top >= 0 || top <= (m_simTabContainer.getHeight() - m_headView.getHeight()));
					// The first time header top plus tab-row top reaches 0 or below, with the
					// height still at its default and the list already laid out, the list's real
					// height is stored and passed to saveListviewHeight.
					if (Math.max(0, top + m_simTabContainer.getTop()) == 0 && listviewHeight == DEFAULT_LISTVIEW_HEIGHT && m_listView.getHeight() != 0)
					{
						listviewHeight = m_listView.getHeight();
						saveListviewHeight(listviewHeight);
					}
				}
				m_listviewStickyWapper.setVisibility(stateVisible ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	/**
	 * Subscribes every given code in one call; an empty list sends nothing.
	 */
	private void subscribeSymbols(List<QuoteSymbol> p_Symbols)
	{
		if (p_Symbols.size() != 0)
		{
			ArrayList<String> addList = new ArrayList<String>();
			for (int i = 0; i < p_Symbols.size(); i++)
			{
				QuoteSymbol symbol = p_Symbols.get(i);
				addList.add(symbol.getSymbolCode());
			}

			ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(addList, null, m_SubscribeQuoteObject);
		}
	}

	/**
	 * Unsubscribes every given code in one call; an empty list sends nothing.
	 */
	private void unSubscribeSymbols(List<QuoteSymbol> p_Symbols)
	{
		if (p_Symbols.size() != 0)
		{
			ArrayList<String> removeArray = new ArrayList<String>();
			for (int i = 0; i < p_Symbols.size(); i++)
			{
				QuoteSymbol symbol = p_Symbols.get(i);
				removeArray.add(symbol.getSymbolCode());
			}

			ForexApplication.getInstance2().getDataManager().getQuoteManager()
					.subscribeQuotes(null, removeArray, m_SubscribeQuoteObject);
		}
	}

	private void unregisterAdapter()
	{
		if (m_adapter != null)
		{
			DataManager.getInstance().getOrderManager().getEventBus().unregister(m_adapter);
			DataManager.getInstance().getQuoteManager().getEventBus().unregister(m_adapter);
		}
	}

	/**
	 * Swaps the tab's adapter while keeping the scroll position: the first visible position and
	 * its top offset are captured before setAdapter and restored afterwards. Tab 0 picks
	 * TraderPositionAdapter in trader mode and SimPositionAdapter otherwise. An index outside 0 to
	 * 3 keeps the previous adapter object.
	 */
	private void updateAdapter(int newIndex)
	{
		int firstY = -1;
		int firstPos = -1;
		if (m_listView.getChildCount() > 0)
		{
			firstPos = m_listView.getFirstVisiblePosition();
			View view = m_listView.getChildAt(0);
			firstY = view.getTop();
		}

		// Must run before m_adapter is replaced: unregisterAdapter works on m_adapter, so calling
		// it later would leave the old adapter registered.
		unregisterAdapter();
		switch (newIndex)
		{
		case 0:
			if (ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode)
			{
				m_adapter = new TraderPositionAdapter();
			}
			else
			{
				m_adapter = new SimPositionAdapter();
			}
			((PositionAdapter) m_adapter).setListView(m_listView);
			break;
		case 1:
			m_adapter = new WorkingOrderAdapter();
			break;
		case 2:
			m_adapter = new ContractAdapter();
			break;
		case 3:
			m_adapter = new ProfitAdapter();
			break;
		}
		m_listView.setAdapter(m_adapter);

		m_adapter.setOnUpdateListener(new AccountBaseAdapter.OnUpdateListener()
		{

			@Override
			public void updateItem(int index)
			{
				Fragment_Me_Account_Base.this.updateItem(index);

			}
		});
		// Set in the same call as setAdapter, before rows are laid out. Holders need it for
		// getResources and for the runOnUiThread helpers.
		m_adapter.setmContainer(this);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// refresh sub head
		reAddSubHeader(inflater, m_simTabContainer, m_adapter);
		reAddSubHeader(inflater, m_listviewStickyWapper, m_adapter);

		// registered while resumed (resume()/pause()); the first adapter, made in onCreateView, waits for resume()
		if (isResumed())
			registerAdapter();
		// Pads the footer so the list content is at least listviewHeight tall: h = listviewHeight
		// - rows x itemHeight - titleHeight - tab-row height, with 68dp added to the row height
		// when there is only one row, floored at 0. Example at 3px/dp, listviewHeight 1200, one
		// row, a position tab (title 0) and a 150px tab row: 1200 - 156 - 204 - 0 - 150 = 690.
		// This padding lets setSelectionFromTop put the old first row back at its old offset.
		if (firstPos >= 0)
		{
			int count = m_adapter.getCount();
			int height = m_adapter.getItemHeight() * count;
			if (count == 1)
				height += CommonUtils.dpToPx(68);
			int titleHeight = m_adapter.getTitleHeight();

			int h = listviewHeight;
			h = h - height - titleHeight - m_tabWapper.getHeight();
			h = Math.max(0, h);
			footerView.setMinimumHeight(h);
			m_listView.setSelectionFromTop(firstPos, firstY);
		}
		mCurrentIndex = newIndex;
		onAdapterUpdate(newIndex);
	}

	/**
	 * Skipped when the fragment is not added, since getString needs an attached context. A count
	 * of 0 shows the bare title, and 3 shows the title followed by "(3)".
	 */
	private void updateAlertsCount(int count)
	{
		if (!isAdded())
			return;
		String moreCount = count == 0 ? "" : "(" + count + ")";
		String alertsTitle = getString(R.string.price_alert_title);
		m_AlertsCount.setText(alertsTitle + moreCount);
	}

	/**
	 * Unsubscribes every tracked symbol, then forgets them.
	 */
	protected void clearAllPosition()
	{
		unSubscribeSymbols(m_PositionSymbols);
		m_PositionSymbols.clear();
	}

	/**
	 * Adds a global-layout listener that treats more than 100px of screen below the visible frame
	 * as an open keyboard. It then scrolls root so the bottom of scrollToView sits at the frame
	 * bottom, plus any existing scroll; otherwise root scrolls back to 0. Example: frame bottom
	 * 1200, view top 1100, height 200 and no prior scroll give scrollTo(0, 100).
	 */
	protected void controlKeyboardLayout(final View root, final View scrollToView)
	{

		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);

				int screenHeight = root.getRootView().getHeight();
				int heightDiff = screenHeight - r.bottom;
				if (heightDiff > 100)
				{
					int scrollY = 0;
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);
					int scrollToViewY = location[1];
					int scrollToViewHeight = scrollToView.getHeight();
					scrollY = scrollToViewY + scrollToViewHeight - r.bottom;
					if (root.getScrollY() != 0)
					{
						scrollY += root.getScrollY();
					}
					root.scrollTo(0, scrollY);
				}
				else
				{
					root.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * Default footer layout; returning 0 skips adding a footer in initAccountView.
	 */
	protected int getFooterLayoutID()
	{
		return R.layout.me_account_footer_empty;
	}

	protected abstract int getHeadLayoutID();

	protected View getFootView()
	{
		return footerView;
	}

	/**
	 * pos is a data position, with headers excluded. A visible row returns its attached child
	 * view; any other position gets a new view from adapter.getView that is not attached to the
	 * list.
	 */
	public View getViewByPosition(int pos)
	{
		if (pos < 0)
			return null;
		int firstvisiblePos = getFirstViewPosition();
		int lastvisiblePos = firstvisiblePos + m_listView.getChildCount() - 1;
		if (pos >= firstvisiblePos && pos <= lastvisiblePos)
		{
			return m_listView.getChildAt(pos - firstvisiblePos);
		}
		else
		{
			return m_adapter.getView(pos, null, m_listView);
		}

	}

	/**
	 * Reloads only once the view exists.
	 */
	@Override
	public void loginOK()
	{
		if (getView() != null)
		{
			reload();
		}
	}

	/**
	 * Data position of the last attached child, with header rows subtracted. Footer children are
	 * still counted, so the result can be one past the data.
	 */
	protected int getLastViewPosition()
	{
		return m_listView.getFirstVisiblePosition() + m_listView.getChildCount() - 1 - m_listView.getHeaderViewsCount();
	}

	protected int getFirstViewPosition()
	{
		return m_listView.getFirstVisiblePosition() - m_listView.getHeaderViewsCount();
	}

	protected void findFooterViews(View p_View)
	{

	}

	/**
	 * A subclass overriding this must still set m_simTabContainer and m_tab, which updateAdapter,
	 * the scroll listener and initTabControl use. The today-available-stock click target is wired
	 * only when its panel exists in the layout.
	 */
	protected void findHeadViews(View p_View)
	{
		m_AlertsCount = (TextView) p_View.findViewById(R.id.alerts_count);
		m_simTabContainer = (ViewGroup) p_View.findViewById(R.id.sim_tabs);
		m_tab = (FDTTabControl) p_View.findViewById(R.id.tab_container);
		View v = p_View.findViewById(R.id.account_ll_performance);
		v.setOnClickListener(this);
		v = p_View.findViewById(R.id.account_ll_Configuration);
		v.setOnClickListener(this);
		v = p_View.findViewById(R.id.account_ll_Alerts);
		v.setOnClickListener(this);

		todayLimitStockListPanel = p_View.findViewById(R.id.today_available_stock_panel);
		if (todayLimitStockListPanel != null)
		{
			p_View.findViewById(R.id.container_today_available_stock).setOnClickListener(this);
		}
	}

	/**
	 * Returns every account for the app market name, in map iteration order. Unlike the adapters'
	 * version, it does not go through the active quote key. reload, refresh and PositionRunnable
	 * use it to drive subscriptions.
	 */
	protected List<Account> getAccountReports()
	{
		List<Account> list = new ArrayList<Account>();
		String market = AppSettings.Market.getAppMarket().name();
		HashMap<String, Account> allAccounts = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountsByMarket(market);
		if (null != allAccounts)
		{
			Iterator<Map.Entry<String, Account>> iterator = allAccounts.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, Account> entry = iterator.next();
				Account value = entry.getValue();
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Hook for subclasses, called at the end of each tab switch with the new index.
	 */
	protected void onAdapterUpdate(int position)
	{

	}

	/**
	 * Click analytics for performance and configuration are sent only when an active quote key
	 * exists. Configuration opens one view when logged in and another otherwise. The fc-live
	 * branch stores "false" under tradingLiveFutureNew and hides the count badge found inside the
	 * clicked view.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		final MarketQuotes market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
		switch (id)
		{
		case R.id.account_ll_performance:
			ForexApplication.getInstance2().openPerformanceDetailForTrader(AppSettings.Market.getAppMarket(), SocialManager.getCurrentUserId());
			if (market != null)
			{
				BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "Performance_" + market.getMarketCode());
				Statistics.logEvent("Performance", "Account", market.getMarketCode());
			}
			break;
		case R.id.account_ll_Alerts:
			Bundle extra = new Bundle();
			extra.putString("MarketKey", ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode());
			BaseApplication.getInstance().getNetworkManager().showView(86006, extra, false);
			if (market != null)
			{
				Statistics.logEvent("PriceAlert", "Account", market.getMarketCode());
			}
			break;
		case R.id.account_ll_Configuration:
			if (ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn())
			{
				BaseApplication.getInstance().getNetworkManager().showView(85010, null, false);
				if (market != null)
				{
					BaseApplication.getInstance().trackObjectEvent(this, "Account", "Click", "TradingAssistant_" + market.getMarketCode());
					Statistics.logEvent("TradingAssistant", "Account", market.getMarketCode());
				}
			}
			else
			{
				BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
			}

			break;
		case R.id.account_ll_fc_live:
			Bundle args = new Bundle();
			args.putBoolean("isFromRegister", false);
			BaseApplication.getInstance().getNetworkManager().showView(70020, args, false);
			PrefCache.getInstance().putPref("tradingLiveFutureNew", "false", PrefConstants.cacheName);
			v.findViewById(R.id.account_tv_fc_live_count).setVisibility(View.GONE);
			break;
		case R.id.container_today_available_stock:
			Fragment_Available_Stock_Volume.show();
			break;
		}
	}

	/**
	 * Creates the subscription and the tracking list before any view exists. onMarketChange checks
	 * the subscription to tell whether this has run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_SubscribeQuoteObject = new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER)
				.setLevel(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey());
		m_PositionSymbols = new ArrayList<QuoteSymbol>();

	}

	private View m_Root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The root is kept and returned again, so the list, adapters and subscriptions survive
		// view recreation (taken out of the container it may still be leaving; one that let it go
		// while leaving can still name it as parent, which its overlay clears). The layout is
		// inflated with the StyledIndicators theme.
		if (m_Root != null)
		{
			if (m_Root.getParent() != null)
			{
				ViewGroup leaving = (ViewGroup) m_Root.getParent();
				leaving.endViewTransition(m_Root);
				leaving.removeView(m_Root);
				if (m_Root.getParent() != null)
				{
					leaving.getOverlay().add(m_Root);
					leaving.getOverlay().remove(m_Root);
				}
			}
			return m_Root;
		}
		inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StyledIndicators));
		m_Root = inflater.inflate(R.layout.fragment_me_account_sim, container, false);

		initAccountView(m_Root);
		restoreListviewHeight();
		return m_Root;
	}

	/**
	 * Called once, after the view is first built. setListviewHeight is the setter available for
	 * the restored value.
	 */
	public abstract void restoreListviewHeight();

	/**
	 * Called from the scroll listener with the first real list height it measures.
	 */
	public abstract void saveListviewHeight(int pHeight);

	/**
	 * Position changes for the app market are handed to PositionRunnable on the UI thread to
	 * update subscriptions. PositionAdapter has its own handler for this event type that redraws
	 * rows.
	 */
	public void onEvent(Account.QuoteEvent p_event)
	{
		if (p_event.account.getMarket() == AppSettings.Market.getAppMarket())
		{
			runOnUiThread(new PositionRunnable(p_event.update));
		}
	}

	public void onEvent(PositionManager.PositionChangeEvent p_PositEvent)
	{
		if (p_PositEvent.quote.getProvider().getMarket() == AppSettings.Market.getAppMarket())
		{
			if (p_PositEvent.updateType != PositionManager.PositionUpdateType.PRICE_UPDATE)
			{
			}
		}
	}

	/**
	 * Any account change in the app market triggers a full reload on the UI thread.
	 */
	public void onEvent(TradeCenter.AccountChangeEvent p_Event)
	{
		if (p_Event.market.getMarket() == AppSettings.Market.getAppMarket())
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					reload();
				}
			});
		}
	}

	/**
	 * Reloads only when the reset succeeded.
	 */
	public void onEvent(TradeCenter.AccountResetEvent pEvent)
	{
		final TradeCenter.AccountResetEvent event = pEvent;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (event.success)
				{
					reload();
				}
			}
		});
	}

	/**
	 * After a successful risk-control change, the position rows are redrawn so the indicator
	 * updates. SimPositionAdapter also passes the instanceof check.
	 */
	public void onEvent(TradeCenter.PositionRiskControlEvent pEvent)
	{
		final TradeCenter.PositionRiskControlEvent event = pEvent;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (event.success)
				{
					if (m_adapter instanceof TraderPositionAdapter)
					{
						m_adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Switches only when p_Reset is set or a non-null market code differs from the active one. It
	 * pauses through onPause, which pauses only while m_bInViewPager is true. It then switches the
	 * active quote and the subscription level, rebuilds both column headers and the adapter's
	 * data, and always resumes.
	 */
	@Override
	public void onMarketChange(String str_market, boolean p_Check, boolean p_Reset)
	{
		// subscribe quote object may be null if the onCreate() is not invoked yet
		if (m_SubscribeQuoteObject != null)
		{
			String currentMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode();
			if (p_Reset || (str_market != null && !str_market.equals(currentMarket)))
			{
				try
				{
					onPause();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				ForexApplication.getInstance2().getConnectManager().switchActiveQuote(DataManager.getInstance().getQuoteManager().getMarket(str_market));
				m_SubscribeQuoteObject.setLevel(DataManager.getInstance().getQuoteManager().getMarket(str_market));

				LayoutInflater inflater = LayoutInflater.from(getActivity());

				// refresh sub head
				reAddSubHeader(inflater, m_simTabContainer, m_adapter);
				reAddSubHeader(inflater, m_listviewStickyWapper, m_adapter);
				m_adapter.updateAdapterList();
				m_adapter.notifyDataSetChanged();
				resume();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (m_bInViewPager)
		{
			pause();
		}
	}

	@Override
	public void onRefresh()
	{
	}

	/**
	 * LoginCheckView visibility is updated on every resume, before the pager check.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		LoginCheckView.updateVisibility(m_Root);

		if (m_bInViewPager)
		{
			resume();
		}
	}

	/**
	 * Re-syncs quote subscriptions only; the adapter list is not rebuilt.
	 */
	public void refresh()
	{
		List<Account> reports = getAccountReports();
		refreshPosition(reports);
	}

	/**
	 * Compares subscriptions: cachedSymbols starts as a copy of the tracked list, and each symbol
	 * kept is removed from it, so the rest get unsubscribed. In trader mode every cached symbol is
	 * subscribed. Otherwise HK sub-market symbols get a one-shot quote request and stay in
	 * cachedSymbols. Example, non-trader: tracked [A, B, H] and accounts holding A and HK symbol H
	 * give subscribe [A], unsubscribe [B, H], request H.
	 */
	protected void refreshPosition(List<Account> allReports)
	{
		boolean pool = false;
		List<QuoteSymbol> cachedSymbols = new ArrayList<QuoteSymbol>(m_PositionSymbols);
		List<QuoteSymbol> subscribes = new ArrayList<QuoteSymbol>();
		List<QuoteSymbol> hkQuoteSymbols = new ArrayList<QuoteSymbol>();
		List<Account> reports = allReports;
		for (int i = 0; i < reports.size(); i++)
		{
			Account account = reports.get(i);
			// Any account with pooling enabled makes the today-available-stock panel visible.
			if (account.isPoolEnabled())
				pool = true;
			SortedCache<String, QuoteSymbol> cache = account.getSubscribedQuotes();
			if (cache == null || 0 >= cache.size())
			{
				continue;
			}
			if (ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode)
			{
				// Each cache is walked from the end, so tracked symbols end up in reverse cache
				// order.
				for (int j = cache.size() - 1; j >= 0; j--)
				{
					QuoteSymbol symbol = cache.getAt(j);
					subscribes.add(symbol);
					cachedSymbols.remove(symbol);
				}
			}
			else
			{
				for (int j = cache.size() - 1; j >= 0; j--)
				{
					// An exception on one symbol is printed and that symbol is skipped; the rest
					// of the cache is still processed.
					try
					{
						QuoteSymbol symbol = cache.getAt(j);
						if (symbol.getSubMarket() == AppSettings.SubMarket.HK)
						{
							hkQuoteSymbols.add(symbol);
						}
						else
						{
							subscribes.add(symbol);
							cachedSymbols.remove(symbol);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		if (todayLimitStockListPanel != null)
			todayLimitStockListPanel.setVisibility(pool ? View.VISIBLE : View.GONE);

		// add to the cache list
		m_PositionSymbols.clear();
		m_PositionSymbols.addAll(subscribes);

		// subscribe.
		subscribeSymbols(m_PositionSymbols);

		// unsubscribe the no need quotes
		unSubscribeSymbols(cachedSymbols);
		// HK symbols are requested after the unsubscribe, so an HK symbol dropped from the
		// subscription still gets a fresh quote.
		getQuote(hkQuoteSymbols);
	}

	/**
	 * Order: alert count, then subscriptions, then the adapter's list and notify. The alert count
	 * is the number of unsent alerts for the active market code, or 0 when there is no list.
	 */
	protected void reload()
	{
		MarketQuotes currentMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
		String alid = currentMarket.getMarketCode();
		AlertList alList = DataManager.getInstance().getAlertManager().getNoSendAlerts(alid);
		int alertCount = alList == null ? 0 : alList.getCount();
		updateAlertsCount(alertCount);
		List<Account> reports = getAccountReports();
		refreshPosition(reports);
		if (m_adapter != null)
		{
			m_adapter.updateAdapterList();
			m_adapter.notifyDataSetChanged();
		}
	}

	public void setListviewHeight(int listviewHeight)
	{
		this.listviewHeight = listviewHeight;
	}

	/**
	 * Before the view exists, only the flag is stored and onResume acts on it later. After that,
	 * visibility changes resume or pause directly, since a pager can hide a fragment without
	 * pausing it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		m_bInViewPager = isVisibleToUser;
		if (isVisibleToUser)
		{
			if (getView() != null)
				resume();
		}
		else
		{
			if (getView() != null)
				pause();
		}
	}

	/**
	 * Ignored when there is no adapter, for negative indexes, and for rows off screen, which bind
	 * fresh data when scrolled in.
	 */
	public void updateItem(int index)
	{
		if (m_adapter == null || index < 0)
			return;
		if (index >= getFirstViewPosition() && index <= getLastViewPosition())
		{
			View view = getViewByPosition(index);
			if (view != null)
				m_adapter.updateView(view, index);
		}
	}

	/**
	 * Applies one position update: REFRESH and CLEAR re-sync every subscription, INSERT and DELETE
	 * change a single symbol, and UPDATE and other modes do nothing.
	 */
	private class PositionRunnable implements Runnable
	{
		UpdateState<QuoteSymbol> m_status;

		public PositionRunnable(UpdateState<QuoteSymbol> p_status)
		{
			m_status = p_status;
		}

		public void run()
		{
			switch (m_status.updateMode)
			{
			case REFRESH:
			case CLEAR:
				List<Account> reports = getAccountReports();
				refreshPosition(reports);
				break;
			case INSERT:
				insertSymbolPosition(m_status.data);
				break;
			case DELETE:
				deleteSymbolPosition(m_status.data);
				break;
			case UPDATE:
			default:
				break;
			}
		}
	}

}
