/*
 * Lets the user pick a quote symbol, watch its live last price and change, and create or delete
 * price alerts for it, with the alerts listed below in a RecyclerView. Fragment arguments or the
 * search popup choose the symbol, and setSymbolInfo subscribes to its quotes. Quote and symbol
 * events then come through the event-bus handlers and updateQuote, which redraw the quote views on
 * the UI thread. Alert-list events replace the adapter's rows. onResume registers with both event
 * buses and reloads the stored alerts, and onPause unregisters and drops the quote subscription,
 * so the two must stay paired.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.InputField.InputFieldQueryItem;
import com.gallerex.control.InputField.PopupQueryList;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.alert.AlertEntry;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.alert.AlertRequest;
import com.gallerex.core.manager.data.alert.PriceAlertManager;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_List_Action;
import com.gallerex.popup.Popup_Search_Symbol;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Fragment_Portfolio_AlertListNew extends BaseFragment implements View.OnClickListener
{

	/**
	 * Argument keys read in onCreate: the market name, the initial price display string and the
	 * symbol code.
	 */
	public static final String MARKET_KEY = "MarketKey";
	public static final String SYMBOL_PRICE_KEY = "SymbolPriceTag";
	public static final String SYMBOL_CODE_KEY = "SymbolCodeTag";

	private RecyclerView m_list;
	private AlertAdapter m_adapter;
	private EditText m_EtPrice;
	private View m_nosymboladd;
	private View m_line;
	private View m_littleline;
	private View m_symbolInfo;
	private TextView m_tvSymbolName;
	protected FDTTextView m_fdtTvQuoteLast;
	protected FDTTextView m_fdtTvQuoteChg;
	protected FDTTextView m_fdtTvQuoteChgPct;
	private FDTTextView m_txt_min_price_reduce;
	private FDTTextView m_txt_min_price_add;
	private View m_txt_remind_title;
	private View m_img_search_symbol;

	private AppSettings.Market m_market = AppSettings.Market.FX;
	private QuoteSymbol m_symbol;
	private String m_SymbolCode;
	private View m_btnDone;
	private View m_btnAddToSearch;
	private Popup_Search_Symbol m_Popup_Search_Symbol;
	protected QuoteSubscription m_SubscribeQuoteObject;

	/**
	 * Display string of the symbol's last price; setPriceMinNum parses it as a fallback when the
	 * live last price is 0.
	 */
	private String m_strSymbolPrice;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The market is first taken from the arguments, then replaced by the market of the
		// symbol's provider when the symbol code resolves, so the symbol wins over the argument.
		Bundle tBundle = getArguments();
		if (tBundle != null)
		{
			String market = tBundle.getString(MARKET_KEY);
			if (market != null)
				m_market = AppSettings.Market.getAppMarket(market);

			m_strSymbolPrice = tBundle.getString(SYMBOL_PRICE_KEY, "");
			m_SymbolCode = tBundle.getString(SYMBOL_CODE_KEY, "");
			m_symbol = DataManager.getInstance().getQuoteManager().getSymbol(m_SymbolCode);
			if (m_symbol != null)
			{
				m_market = m_symbol.getProvider().getMarket();
				// Builds the subscription for order and level-one order-book quotes at the symbol
				// provider's level; registerQuote and unregisterQuote pass this same object.
				m_SubscribeQuoteObject = new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER,
						AppDefine.SubscribeQuoteType.ORDER_BOOK_LV1).setLevel(m_symbol.getProvider());
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View tView = inflater.inflate(R.layout.portfolio_create_alert_new_withtitlebar, container, false);
		m_symbolInfo = tView.findViewById(R.id.llayout_symbol_info_main);
		m_nosymboladd = tView.findViewById(R.id.llayout_nosymbol_add);
		m_txt_remind_title = tView.findViewById(R.id.txt_remind_title);
		m_line = tView.findViewById(R.id.view_line);
		m_littleline = tView.findViewById(R.id.view_littleline);

		m_list = (RecyclerView) tView.findViewById(R.id.portfolio_alert_list_list);
		// The adapter starts on a mutable ArrayList because clear and addAll change the list in
		// place.
		m_list.setLayoutManager(new LinearLayoutManager(getActivity()));
		m_list.setItemAnimator(null);

		m_adapter = new AlertAdapter(getActivity(), new ArrayList<AlertEntry>());

		m_list.setAdapter(m_adapter);

		initTitleBar(tView);

		m_img_search_symbol = tView.findViewById(R.id.img_search_symbol);

		m_img_search_symbol.setOnClickListener(this);
		m_Popup_Search_Symbol = createSearchSymbolPopup();
		m_Popup_Search_Symbol.setOnSelectedListener(new PopupQueryList.OnSelectedListener()
		{

			@Override
			public void onSelected(InputFieldQueryItem item)
			{
				fetchSymbolInfo(item.getKey());
			}
		});

		m_EtPrice = (EditText) tView.findViewById(R.id.order_number_control_limit_price);
		m_fdtTvQuoteChg = (FDTTextView) tView.findViewById(R.id.quote_detail_chg);
		m_fdtTvQuoteChgPct = (FDTTextView) tView.findViewById(R.id.quote_detail_chg_pct);
		m_fdtTvQuoteLast = (FDTTextView) tView.findViewById(R.id.quote_detail_last);
		m_tvSymbolName = (TextView) tView.findViewById(R.id.tv_symbol_name);
		m_txt_min_price_reduce = (FDTTextView) tView.findViewById(R.id.txt_min_price_reduce);
		m_txt_min_price_add = (FDTTextView) tView.findViewById(R.id.txt_min_price_add);
		m_btnDone = tView.findViewById(R.id.btn_create_alert_done);
		m_btnAddToSearch = tView.findViewById(R.id.btn_remind_addtosearch);
		m_btnAddToSearch.setOnClickListener(this);

		// The market fixes the number format of the last-price and change views; the alert rows
		// make the same choice in onBindViewHolder.
		if (m_market == AppSettings.Market.FX)
		{
			m_fdtTvQuoteLast.setFormat(FDTTextView.FORMAT.FOREXPRICE);
			m_fdtTvQuoteChg.setFormat(FDTTextView.FORMAT.FOREXPRICE);
		}
		else
		{
			m_fdtTvQuoteLast.setFormat(FDTTextView.FORMAT.NONE);
			m_fdtTvQuoteChg.setFormat(FDTTextView.FORMAT.NONE);
		}

		m_btnDone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				AlertList tAlerts = DataManager.getInstance().getAlertManager()
						.getNoSendAlerts(m_symbol.getProvider().getMarketCode());
				double tPrice = 0;
				try
				{
					// A blank or non-numeric entry leaves tPrice at 0, which falls through to the
					// "must be bigger than zero" message.
					tPrice = Double.parseDouble(m_EtPrice.getText().toString());
				}
				catch (Exception ex)
				{

				}

				if (tPrice > 0)
				{
					// Rejects a second alert for the same symbol and price using the list's
					// contains, so detection depends on how AlertEntry compares. The price string
					// is built like the request's price, e.g. 100 becomes "100.0".
					if (tAlerts.getAlerts()
							.contains((new AlertEntry()).setPrice(tPrice + "").setSymbol(m_symbol.getSymbolCode())))
					{
						BaseApplication.getInstance().getCurrentActivity().showMessage(null,
								BaseApplication.getInstance().getResources()
										.getString(R.string.create_alert_error_msg_same_price),
								Gravity.CENTER);
						BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();

					}
					else
					{
						// The new alert is not added to the list here; the list refreshes when an
						// AlertListChanged event arrives in onEvent.
						AlertRequest tAlertRequest = (new AlertRequest(m_symbol.getSymbolCode(), 1))
								.setPrice(tPrice + "");
						tAlertRequest.send();
					}

				}
				else
					BaseApplication.getInstance().getCurrentActivity()
							.showMessage(null,
									BaseApplication.getInstance().getResources()
											.getString(R.string.alert_setting_price_must_be_bigger_than_zero),
									Gravity.CENTER);

			}
		});

		tView.findViewById(R.id.iv_price_add).setOnClickListener(this);
		tView.findViewById(R.id.iv_price_reduce).setOnClickListener(this);

		return tView;
	}

	private void initTitleBar(View parentView)
	{
		TitleBarHelper.setupTitleBar(parentView, R.string.alert_list_title_alerts);
	}

	protected Popup_Search_Symbol createSearchSymbolPopup()
	{

		return new Popup_Search_Symbol();
	}

	// action 1 adds one tick size, action 2 subtracts one
	private String addOrReducePrice(double tPrice, int action)
	{
		BigDecimal tInitPrice = new BigDecimal(tPrice + "");
		double curPrice = m_symbol.getLastPrice();

		if (curPrice == 0)
			curPrice = tPrice;

		double tTickSize = m_symbol.getTickSize(curPrice);

		BigDecimal tPriceNew = new BigDecimal(tPrice + "");
		BigDecimal tTickSizeNew = new BigDecimal(tTickSize + "");

		switch (action)
		{
			case 1:
			{
				if (tInitPrice.doubleValue() >= tPriceNew.doubleValue())
					tPriceNew = tPriceNew.add(tTickSizeNew);
				break;
			}
			case 2:
			{
				if (tPriceNew.doubleValue() >= tInitPrice.doubleValue())
					tPriceNew = tPriceNew.subtract(tTickSizeNew);
				break;
			}
		}

		if (tPriceNew.doubleValue() > 0)
			return tPriceNew.stripTrailingZeros().toPlainString();
		else
			return "0";
	}

	@Override
	public void onClick(View v)
	{
		// For the two stepper buttons an unparsable price counts as 0: add then yields one tick
		// and reduce yields "0".
		switch (v.getId())
		{
			case R.id.iv_price_reduce:
				double tPrice = 0;
				try
				{
					tPrice = Double.parseDouble(m_EtPrice.getText().toString());
				}
				catch (Exception ex)
				{

				}
				m_EtPrice.setText(addOrReducePrice(tPrice, 2));
				m_EtPrice.clearFocus();
				break;
			case R.id.iv_price_add:
				tPrice = 0;
				try
				{
					tPrice = Double.parseDouble(m_EtPrice.getText().toString());
				}
				catch (Exception ex)
				{

				}
				m_EtPrice.setText(addOrReducePrice(tPrice, 1));
				m_EtPrice.clearFocus();
				break;
			// The search icon and the add-symbol button both open the same search popup for the
			// current market; its selection comes back through fetchSymbolInfo.
			case R.id.img_search_symbol:
				m_Popup_Search_Symbol.show(m_market, true);
				break;
			case R.id.btn_remind_addtosearch:
				m_Popup_Search_Symbol.show(m_market, true);
				break;
		}
	}

	/**
	 * Switches the fragment to the symbol with the given key. An empty key does nothing. If the
	 * placeholder was showing, it is swapped for the symbol and alert-list views. The old symbol's
	 * quote subscription is dropped before m_symbol is replaced, because unregisterQuote reads
	 * m_symbol. The quote views are reset to "-". If the key resolves, the new symbol's cached
	 * fields are drawn, a refresh is requested and setSymbolInfo subscribes. If it does not
	 * resolve, m_symbol stays null and the views keep "-".
	 */
	private void fetchSymbolInfo(String key)
	{
		if (!TextUtils.isEmpty(key))
		{
			if (m_nosymboladd.isShown())
			{
				m_nosymboladd.setVisibility(View.GONE);
				m_symbolInfo.setVisibility(View.VISIBLE);
				m_txt_remind_title.setVisibility(View.VISIBLE);
				m_line.setVisibility(View.VISIBLE);
				m_list.setVisibility(View.VISIBLE);
				m_littleline.setVisibility(View.VISIBLE);
			}

			if (m_symbol != null)
				unregisterQuote();

			unsetSymbolInfo();

			m_symbol = DataManager.getInstance().getQuoteManager().getSymbol(key);

			if (m_symbol != null)
			{
				m_SymbolCode = key;
				updateQuote(m_symbol, m_symbol.getFieldKeys());
				m_symbol.refreshQuote();

				setSymbolInfo();
			}
		}
	}

	/**
	 * Shows the symbol's tick size, with trailing zeros trimmed, next to both stepper buttons.
	 * When the last price is 0 the tick is looked up at the parsed m_strSymbolPrice. If that
	 * string does not parse, for example "--" or empty, the catch clears both labels.
	 */
	private void setPriceMinNum(AppSettings.Market tMarket)
	{

		try
		{

			double curPrice = m_symbol.getLastPrice();

			if (curPrice == 0)
				curPrice = Double.parseDouble(m_strSymbolPrice);

			double tTickSize = m_symbol.getTickSize(curPrice);

			BigDecimal tTickSizeNew = new BigDecimal(tTickSize + "");
			String strPrice = tTickSizeNew.toString();
			String returnPrice = CommonUtils.trimTrailingZeros(strPrice);

			m_txt_min_price_add.setFDTText(returnPrice);
			m_txt_min_price_reduce.setFDTText(returnPrice);
		}
		catch (Exception ex)
		{
			m_txt_min_price_add.setFDTText("");
			m_txt_min_price_reduce.setFDTText("");
		}
	}

	/**
	 * Resets the three quote views to "-" with fixed background and text colors, so no value or
	 * color from the previous symbol stays on screen.
	 */
	private void unsetSymbolInfo()
	{
		m_fdtTvQuoteChg.setText("-");
		m_fdtTvQuoteChgPct.setText("-");
		m_fdtTvQuoteLast.setText("-");

		m_fdtTvQuoteChg.setBackgroundColor(0xFFFFFFFF);
		m_fdtTvQuoteChgPct.setBackgroundColor(0xFFFFFFFF);
		m_fdtTvQuoteLast.setBackgroundColor(0xFFFFFFFF);

		m_fdtTvQuoteChg.setTextColor(0xFF000000);
		m_fdtTvQuoteChgPct.setTextColor(0xFF000000);
		m_fdtTvQuoteLast.setTextColor(0xFF000000);
	}

	@Override
	public void loginOK()
	{

	}

	/**
	 * Lists the stored alerts. An empty list shows one placeholder row from a separate layout
	 * instead of nothing.
	 */
	class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.ViewHolder>
	{
		// for empty view
		protected static final int VIEW_TYPE_DEFAULT = 0;
		protected static final int VIEW_TYPE_EMPTY = 1; // empty_view

		class ViewHolder extends RecyclerView.ViewHolder
		{
			View m_contentView;
			TextView m_tvSymbolName;
			FDTTextView m_tvPrice;
			TextView m_tvSymbolCode;
			View m_line;

			public ViewHolder(View itemView, int viewType)
			{
				super(itemView);

				// Placeholder holders keep all fields null; onBindViewHolder returns before
				// touching them because an empty list fails its range check.
				if (viewType == VIEW_TYPE_EMPTY)
				{

				}
				else
				{
					m_contentView = itemView;

					m_tvSymbolName = (TextView) itemView.findViewById(R.id.portfolio_alert_list_row_tv_symbol_name);
					m_tvPrice = (FDTTextView) itemView.findViewById(R.id.portfolio_alert_list_row_tv_parice);
					m_line = itemView.findViewById(R.id.line);

					// the symbol code view is optional in the row layout
					int tid = ResourceCache.getViewId(BaseApplication.getInstance(),
							"portfolio_alert_list_row_tv_symbol_code");
					if (tid == 0)
					{
						m_tvSymbolCode = null;
					}
					else
					{
						m_tvSymbolCode = (TextView) itemView.findViewById(tid);

					}
				}
			}
		}

		private List<AlertEntry> alerts;

		public AlertAdapter(Context context, List<AlertEntry> alerts)
		{

			if (alerts == null)
			{
				this.alerts = Collections.emptyList();
			}
			else
			{
				this.alerts = alerts;
			}
		}

		public boolean addAll(List<AlertEntry> items)
		{
			alerts.addAll(items);
			notifyDataSetChanged();
			return true;
		}

		public boolean clear()
		{
			alerts.clear();
			return true;
		}

		public List<AlertEntry> getData()
		{
			return alerts;
		}

		@Override
		public int getItemCount()
		{
			// Reports one extra item only when there are no alerts: 0 alerts gives 1 (the
			// placeholder) and 3 alerts gives 3.
			int count = alerts.size();

			return (count == 0) ? count + 1 : count;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Only position 0 of an empty list is the placeholder type.
			return ((position == 0) && (alerts.size() == 0)) ? VIEW_TYPE_EMPTY : VIEW_TYPE_DEFAULT;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int i)
		{
			if (i < 0 || i >= alerts.size())
				return;

			AlertEntry alert = alerts.get(i);
			// A symbol missing from the quote manager gives a row with blank name, price and code
			// instead of stale text from a recycled holder.
			QuoteSymbol tSymbol = DataManager.getInstance().getQuoteManager().getSymbol(alert.getSymbol());
			if (tSymbol == null)
			{
				holder.m_tvSymbolName.setText("");
				holder.m_tvPrice.setText("");
				if (holder.m_tvSymbolCode != null)
				{
					holder.m_tvSymbolCode.setText("");
				}
			}
			else
			{
				holder.m_tvSymbolName.setText(tSymbol.getName());
				if (m_market == AppSettings.Market.FX)
				{
					holder.m_tvPrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
				}
				else
				{
					holder.m_tvPrice.setFormat(FDTTextView.FORMAT.NONE);
				}
				holder.m_tvPrice.setFDTText(alert.getPrice());

				if (holder.m_tvSymbolCode != null)
				{
					holder.m_tvSymbolCode.setText(tSymbol.getDisplayCode());
				}
			}

			// The position is stored as the view's tag, and the click handlers read it back when
			// they fire.
			holder.m_contentView.setTag(i);
			holder.m_contentView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					final int position = (int) v.getTag();
					final Dialog_List_Action mDialog = new Dialog_List_Action(getActivity(), null,
							new int[] { R.string.alert_list_delete_new });
					mDialog.setOnActionClick(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
						{
							// Sends a delete request for the pressed row; the row disappears when
							// the next AlertListChanged event refills the adapter.
							new AlertRequest(alerts.get(position)).setType(AlertRequest.AlertRequestType.DELETE).send();
							mDialog.dismiss();
						}
					});
					mDialog.showDialog();
					return true;
				}
			});

			holder.m_contentView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int position = (int) v.getTag();
					AlertEntry alertEntry = alerts.get(position);
				}
			});

			// Hides the divider on the last row only.
			holder.m_line.setVisibility(i == getItemCount() - 1 ? View.GONE : View.VISIBLE);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view;
			switch (viewType)
			{
				case VIEW_TYPE_EMPTY:
					view = LayoutInflater.from(getContext()).inflate(R.layout.me_account_empty_view, parent, false);
					break;

				default:
					view = LayoutInflater.from(getContext()).inflate(R.layout.portfolio_alert_list_row, parent, false);
					break;
			}

			return new ViewHolder(view, viewType);
		}
	}

	/**
	 * Replaces the adapter contents on the UI thread, but only for a successful result whose list
	 * holds price alerts. clear does not notify; the following addAll does.
	 */
	public void onEvent(final AlertList.AlertListChanged pEvent)
	{

		final AlertList tAlert = pEvent.list;

		Activity tActivity = getActivity();
		if (tActivity != null)
		{
			tActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (pEvent.status == SocialManager.ResultState.SUCCESS)
					{
						if (tAlert != null && tAlert.getType() == PriceAlertManager.AlertType.PRICE)
						{
							m_adapter.clear();
							m_adapter.addAll(tAlert.getAlerts());
						}

					}
				}
			});
		}
	}

	public void onEvent(QuoteDataManager.QuoteUpdateData event)
	{
		updateQuote(event.symbol, event.fields);
	}

	/**
	 * When the event is for the current symbol, its title is refreshed. The adapter is then
	 * redrawn once if any listed alert uses the event's symbol code. The scan runs over a copy of
	 * the adapter list, so changes made to that list during the scan do not disturb the loop.
	 */
	public void onEvent(final QuoteSymbol.SymbolEvent event)
	{
		if (event.symbol == m_symbol)
		{
			runOnUiThreadDelay(new Runnable()
			{
				@Override
				public void run()
				{
					setSymbolName();
				}
			});

		}

		// getItemCount returns at least 1, so this check only returns early when the adapter has
		// not been created yet.
		if (m_adapter == null || m_adapter.getItemCount() <= 0)
		{
			return;
		}

		boolean hasRefresh = false;
		String symbolCode = event.symbol.getSymbolCode();
		for (AlertEntry alert : new ArrayList<>(m_adapter.getData()))
		{
			if (alert.getSymbol().equals(symbolCode))
			{
				hasRefresh = true;
				break;
			}
		}

		if (hasRefresh)
		{
			runOnUiThreadDelay(new Runnable()
			{
				@Override
				public void run()
				{
					m_adapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void setSymbolName()
	{
		m_tvSymbolName.setText(m_symbol.getName() + " | " + m_symbol.getDisplayCode());
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Mirrors onResume: both event buses are left and the quote subscription is dropped, so no
		// events reach the fragment while it is paused.
		DataManager.getInstance().getAlertManager().getEventBus().unregister(this);

		if (m_symbol != null)
			unregisterQuote();

		ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		DataManager.getInstance().getAlertManager().getEventBus().register(this);
		// Reloads the stored alerts for the current market on every resume, so changes made while
		// paused show up.
		m_adapter.clear();
		AlertList tAlerts = DataManager.getInstance().getAlertManager().getNoSendAlerts(m_market.name());
		if (tAlerts != null)
			m_adapter.addAll(tAlerts.getAlerts());

		ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);

		// With no symbol code the placeholder is shown, and with no alerts either the list, its
		// title and its dividers are hidden too. fetchSymbolInfo shows them again once a symbol is
		// picked.
		if (m_SymbolCode.length() == 0)
		{
			m_symbolInfo.setVisibility(View.GONE);
			m_nosymboladd.setVisibility(View.VISIBLE);

			if (tAlerts == null || tAlerts.getAlerts().size() == 0)
			{
				m_txt_remind_title.setVisibility(View.GONE);
				m_line.setVisibility(View.GONE);
				m_list.setVisibility(View.GONE);
				m_littleline.setVisibility(View.GONE);

			}
		}
		else
		{
			m_symbolInfo.setVisibility(View.VISIBLE);
			m_nosymboladd.setVisibility(View.GONE);
		}

		// setSymbolInfo registers a new quote subscription, which balances the unregister done in
		// onPause.
		if (m_symbol != null)
		{
			setSymbolInfo();
			updateQuote(m_symbol, m_symbol.getFieldKeys());
		}
	}

	/**
	 * Routes one quote field to its view: field 31 goes to the last-price view, 20004 to the
	 * change view and 20005 to the change-percent view. Other fields are ignored. A non-null color
	 * also recolors the text.
	 */
	private void updateQuote(int fieldId, String value, AppDefine.ColorDef color)
	{
		FDTTextView textView = null;
		switch (fieldId)
		{
			case 31:
				textView = m_fdtTvQuoteLast;
				// The price box is filled from the live last price only while it still reads "--",
				// so a price the user typed is not overwritten by later quotes.
				if (m_EtPrice.getText().toString().equals("--"))
				{
					m_strSymbolPrice = value;
					m_EtPrice.setText(value);
					setPriceMinNum(m_symbol.getProvider().getMarket());
				}

				break;
			case 20004:
				textView = m_fdtTvQuoteChg;
				break;
			case 20005:
				textView = m_fdtTvQuoteChgPct;
				break;
		}
		if (textView != null)
		{
			textView.setFDTText(value);
			if (color != null)
			{
				textView.setTextColor(color.getColor());
			}
		}
	}

	public void registerQuote()
	{
		ArrayList<String> symbolRegisterList = new ArrayList<String>();

		symbolRegisterList.add(m_symbol.getSymbolCode());

		ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(symbolRegisterList, null,
				m_SubscribeQuoteObject);
	}

	/**
	 * Gets the display string and color of each field and applies them on the UI thread. Nothing
	 * happens once the fragment is detached and getActivity returns null.
	 */
	private void updateQuote(final QuoteSymbol tSymbol, final Set<Integer> tFieldID)
	{
		// Quote events arrive for every subscribed symbol; only the current one updates the views.
		// Events that arrive before a symbol is chosen are ignored.
		if (m_symbol == null || tSymbol.getSymbolCode().compareTo(m_symbol.getSymbolCode()) != 0)
		{
			return;
		}

		Activity tActivity = getActivity();

		if (tActivity != null)
		{
			tActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					for (Integer fieldId : tFieldID)
					{
						String tValue = tSymbol.getDisplayString(fieldId);
						AppDefine.ColorDef tColor = tSymbol.getColorFor(fieldId);

						updateQuote(fieldId, tValue, tColor);
					}
				}
			});
		}
	}

	public void unregisterQuote()
	{
		ArrayList<String> tFinalUnregisterList = new ArrayList<String>();

		tFinalUnregisterList.add(m_symbol.getSymbolCode());
		ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(null, tFinalUnregisterList,
				m_SubscribeQuoteObject);

	}

	public void setSymbolInfo()
	{
		// Field 31 is the one updateQuote shows in the last-price view. Its display string seeds
		// the price box and the tick-size fallback, and this overwrites any price already entered.
		m_strSymbolPrice = m_symbol.getDisplayString(31);

		setSymbolName();

		m_EtPrice.setText(m_strSymbolPrice);
		setPriceMinNum(m_symbol.getProvider().getMarket());

		// A new subscription object is built before registering, so the later unregisterQuote uses
		// the same object and level as this registration.
		m_SubscribeQuoteObject = new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER,
				AppDefine.SubscribeQuoteType.ORDER_BOOK_LV1).setLevel(m_symbol.getProvider());

		registerQuote();
	}

}
