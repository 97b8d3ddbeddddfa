/*
 * Shows an existing order in a popup so the user can amend its price and quantity or cancel it,
 * while a live quote for its symbol keeps the screen current. The constructor inflates one of two
 * layouts chosen by live mode and FC market, binds views into its own fields and fields inherited
 * from Popup_Order_Base, fills them from the order, and makes the live FC layout read-only. show()
 * opens the popup and, through refQuote, subscribes to the quote and registers on the quote and
 * order event buses; the onEvent handlers then feed the updateQuote overloads and
 * updateCashAvaliable. Confirm and cancel first re-check the order's current status in the
 * account, then send an amend or cancel through the order manager. dismissPupupView unsubscribes
 * the quote, unregisters from both buses and closes the popup.
 */
package com.gallerex.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog.DismissListener;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.util.OrderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Popup_Order_Status extends Popup_Order_Base {

	protected FDTTextView m_txQuoteAsk;
	protected FDTTextView m_txQuoteBid;
	protected FDTTextView m_fdtTvQuoteLast;
	protected FDTTextView m_fdtTvQuoteChg;
	protected FDTTextView m_fdtTvQuoteChgPct;

	private FDTTextView m_fdtTvSymbolID;
	private FDTTextView m_fdtTvQuoteName;
	private TextView m_tvLimitPrice;
	private TextView m_tvOrderType;
	protected ImageView m_ivOrderTypeTips;
	protected FDTTextView m_order_tv_ask_volume;
	protected FDTTextView m_order_tv_bid_volume;
	private FDTTextView m_tvAction;
	private FDTTextView m_tvAvailableCash;

	private View m_layoutLimitPrice;

	private Button m_btnOrderCancel;
	private Button m_btnOrderConfirm;

	/**
	 * Last formatted available-cash string taken from an account refresh, kept so that unchanged
	 * values do not repost a UI update.
	 */
	private String m_bLiveCash;
	/**
	 * Quantity the order had when the popup opened, captured before any editing and passed to
	 * validate so an amended quantity is checked against it.
	 */
	private long m_initQuantity;
	private static final int CN_FIELD_ID = -1111;

	private Dialog_With_ViewPager mDialog;

	public Popup_Order_Status(BaseFragment curView, OrderRecord orderRecord) {
		super(curView, null, orderRecord);
		// The frame is passed as the inflate root so the inflated layout attaches to it; the same
		// frame is later handed to initPopup.
		FrameLayout frame = new FrameLayout(m_activity);
		View pView = LayoutInflater.from(m_activity).inflate(getViewResId(), frame);
		parantView = pView;

		v_bg = pView.findViewById(R.id.v_bg);

		v_bg.setVisibility(View.GONE);

		m_initQuantity = orderRecord.quantity;

		// The order-unit row is kept only for the FC market.
		if (m_orderMarket != AppSettings.Market.FC) {
			pView.findViewById(R.id.order_layout_order_unit_container).setVisibility(View.GONE);
		}

		View tipView = pView.findViewById(R.id.tips);
		if (tipView != null) {
			tipView.setOnClickListener(this);
		}

		m_fdtTvSymbolID = (FDTTextView) pView.findViewById(R.id.list_symbol_id);
		m_fdtTvQuoteName = (FDTTextView) pView.findViewById(R.id.list_symbol_name);
		m_fdtTvQuoteLast = (FDTTextView) pView.findViewById(R.id.list_symbol_last);
		m_fdtTvQuoteChg = (FDTTextView) pView.findViewById(R.id.list_symbol_chg);
		m_fdtTvQuoteChgPct = (FDTTextView) pView.findViewById(R.id.list_symbol_chg_percentage);
		m_txQuoteBid = (FDTTextView) pView.findViewById(R.id.order_tv_bid);
		m_txQuoteAsk = (FDTTextView) pView.findViewById(R.id.order_tv_ask);
		m_tvLimitPrice = (TextView) pView.findViewById(R.id.order_layout_limit_price_label);

		m_EtQuantity = (EditText) pView.findViewById(R.id.order_number_control_quantity);
		m_EtPrice = (EditText) pView.findViewById(R.id.order_number_control_limit_price);

		m_IvAddPrice = (ImageView) pView.findViewById(R.id.iv_price_add);
		m_IvReducePrice = (ImageView) pView.findViewById(R.id.iv_price_reduce);
		m_IvAddQuantity = (ImageView) pView.findViewById(R.id.iv_quantity_add);
		m_IvReduceQuantity = (ImageView) pView.findViewById(R.id.iv_quantity_reduce);

		m_tvOrderType = (TextView) pView.findViewById(R.id.order_tv_type);
		m_ivOrderTypeTips = (ImageView) pView.findViewById(R.id.tips);

		m_tvAvailableCash = (FDTTextView) pView.findViewById(R.id.tv_available_cash);
		pView.findViewById(R.id.iv_back).setOnClickListener(this);

		m_tvRemainingPower = (FDTTextView) pView.findViewById(R.id.tv_remaining_purchasing_power);

		m_llayout_downlimit = (LinearLayout) pView.findViewById(R.id.llayout_downlimit);
		m_llayout_uplimit = (LinearLayout) pView.findViewById(R.id.llayout_uplimit);
		m_txtUpLimit = (FDTTextView) pView.findViewById(R.id.txt_uplimit_data);
		m_txtDownLimit = (FDTTextView) pView.findViewById(R.id.txt_downlimit_data);
		setLimitPriceColor();
		m_refreshBtn = (ImageView) pView.findViewById(R.id.iv_refresh);
		m_refreshIngProgress = (ProgressBar) pView.findViewById(R.id.refreshIngPregross);

		m_txt_min_price_reduce = (FDTTextView) pView.findViewById(R.id.txt_min_price_reduce);
		m_txt_min_price_add = (FDTTextView) pView.findViewById(R.id.txt_min_price_add);
		m_txt_min_quantity_reduce = (FDTTextView) pView.findViewById(R.id.txt_min_quantity_reduce);
		m_txt_min_quantity_add = (FDTTextView) pView.findViewById(R.id.txt_min_quantity_add);

		m_rlayout_limit_price = (RelativeLayout) pView.findViewById(R.id.rlayout_limit_price);
		showLimitLayout(true);

		if (m_bTraderMode) {
			View vShowOrHide = pView.findViewById(R.id.tv_available_cash_container);
			if (vShowOrHide != null) {
				vShowOrHide.setVisibility(View.GONE);
			}
		}

		m_tvAction = (FDTTextView) pView.findViewById(R.id.order_status_tv_action);
		m_layoutLimitPrice = pView.findViewById(R.id.order_layout_limit_price);
		// Hidden by default; initViewInfomationWithOrderState makes it visible only for stop,
		// limit and Compete_Limit orders.
		m_layoutLimitPrice.setVisibility(View.GONE);

		m_btnOrderCancel = (Button) pView.findViewById(R.id.order_btn_cancel);
		m_btnOrderConfirm = (Button) pView.findViewById(R.id.order_btn_confirm);

		// In live mode the amend button is hidden except for the US and HK sub-markets, which
		// leaves cancel as the only action.
		if (m_bLiveMode && (subMarket != AppSettings.SubMarket.US && subMarket != AppSettings.SubMarket.HK)) {
			m_btnOrderConfirm.setVisibility(View.GONE);
		}

		m_fdtTvMaxQuantity = (FDTTextView) pView.findViewById(R.id.order_layout_max_quantity);

		// Must run after every view it writes and both buttons are bound, because it fills them
		// and attaches the confirm and cancel click listeners.
		initViewInfomationWithOrderState();

		m_IvAddPrice.setOnClickListener(this);
		m_IvReducePrice.setOnClickListener(this);
		m_IvAddQuantity.setOnClickListener(this);
		m_IvReduceQuantity.setOnClickListener(this);
		m_ivOrderTypeTips.setOnClickListener(this);

		initPopup(frame);

		Context ctx = BaseApplication.getInstance();
		String titileStr = ctx.getResources().getString(R.string.order_status_main_title);

		// Bound here because only updateQuote writes these views, and quote events are registered
		// for only once show() calls refQuote.
		m_order_tv_ask_volume = (FDTTextView) pView.findViewById(R.id.order_tv_ask_volume);
		m_order_tv_bid_volume = (FDTTextView) pView.findViewById(R.id.order_tv_bid_volume);

		// The live FC layout is read-only: the step buttons are disabled, and the price and
		// quantity fields are greyed and cannot take focus.
		if (m_bLiveMode && m_orderMarket == AppSettings.Market.FC) {
			((TextView) pView.findViewById(R.id.tv_live_title)).setText(titileStr);
			pView.findViewById(R.id.iv_order_type_more).setVisibility(View.INVISIBLE);
			pView.findViewById(R.id.iv_order_type_price_more).setVisibility(View.INVISIBLE);
			setSubTitle(pView);
			hideMaxQuantity(pView);
			m_IvAddPrice.setEnabled(false);
			m_IvReducePrice.setEnabled(false);
			m_IvAddQuantity.setEnabled(false);
			m_IvReduceQuantity.setEnabled(false);
			m_EtPrice.setTextColor(m_activity.getResources().getColor(R.color.find_people_separator));
			m_EtQuantity.setTextColor(m_activity.getResources().getColor(R.color.find_people_separator));
			m_EtPrice.setFocusable(false);
			m_EtQuantity.setFocusable(false);
		} else {
			((TextView) pView.findViewById(R.id.tv_title)).setText(titileStr);

		}
		bindControlWithoutLiveFC(pView);
	}

	/**
	 * If the order can no longer be cancelled, the popup simply closes. Otherwise a confirmation
	 * alert is shown, and only its second listener is supplied, which sends the cancel.
	 */
	private void cancel() {
		if (!checkValid()) {
			dismissPupupView();
		} else {
			Popup_InfoAlert cancelOrderAlert = new Popup_InfoAlert(m_activity);
			cancelOrderAlert.setContent(R.string.popup_order_confirm_cancel_title, 0, R.string.cancel, R.string.order_cancel_btn_title);
			cancelOrderAlert.setOnClick(null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doCancelOrder();
				}
			});
			cancelOrderAlert.show();
		}
	}

	/**
	 * Price is parsed only for orders that carry one, meaning types other than MARKET and Compete,
	 * or any stop strategy. Zero, negative or unparsable text toasts and returns false; for
	 * example "0" or "abc" gives false, while a market order returns true without reading the
	 * field.
	 */
	private boolean checkPrice() {
		boolean isValidPrice = false;
		if ((m_Order.getOrderType() != OrderInfo.OrderType.MARKET && m_Order.getOrderType() != OrderInfo.OrderType.Compete)
				|| m_Order.getStrategy() == OrderInfo.OrderStrategy.STOP) {
			try {
				double tmpPriceNumber = Double.valueOf(m_EtPrice.getText().toString());
				if (tmpPriceNumber <= 0) {
					Context ctx = BaseApplication.getInstance();
					Toast.makeText(ctx, ctx.getResources().getString(R.string.quote_detail_toast_message_price_zero), Toast.LENGTH_SHORT).show();
					return isValidPrice;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Context ctx = BaseApplication.getInstance();
				Toast.makeText(ctx, ctx.getResources().getString(R.string.quote_detail_toast_message_price_zero), Toast.LENGTH_SHORT).show();
				return isValidPrice;
			}
		}

		isValidPrice = true;
		return isValidPrice;
	}

	/**
	 * Compares the entered quantity with the symbol's lot size. With a lot size of 1000, entering
	 * 500 rewrites the field to "1000", toasts and returns false. Unparsable text is reset to the
	 * lot size without a toast and also returns false.
	 */
	private boolean checkQuantity() {
		boolean isValidQuantity = false;
		String minQtn = "" + ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_Order.getSymbol()).getLotSize();

		try {
			if (Long.parseLong(m_EtQuantity.getText().toString()) < Long.parseLong(minQtn)) {
				m_EtQuantity.setText(minQtn);
				Context context = BaseApplication.getInstance();
				Toast.makeText(context, String.format(context.getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtn)), Toast.LENGTH_SHORT)
						.show();
			} else {
				isValidQuantity = true;
			}
		} catch (Exception e) {
			m_EtQuantity.setText(minQtn);
			e.printStackTrace();
		}
		return isValidQuantity;
	}

	/**
	 * Looks the order up in the account by client ref. The result is false when there is no
	 * account, when the order is not found, or when its status is CANCEL or FILL; only the last
	 * case shows a message.
	 */
	private boolean checkValid() {
		boolean isValid = false;
		Account account = getAccountReport();
		if (account != null) {
			OrderRecord originOrderRecord = account.getOrder(m_Order.getClientRef());

			if (originOrderRecord != null) {
				if (originOrderRecord.status == OrderInfo.OrderStatus.CANCEL || originOrderRecord.status == OrderInfo.OrderStatus.FILL) {

					String errorHint = BaseApplication.getInstance().getResources().getString(R.string.order_cancel_refuse_msg);
					(new ToastTask()).execute(errorHint);
				} else {
					isValid = true;
				}
			}
		}
		return isValid;
	}

	/**
	 * The account check runs first, so an order that was filled or cancelled meanwhile closes the
	 * popup instead of being amended.
	 */
	private void confirm() {

		if (!checkValid()) {
			dismissPupupView();
			return;
		}

		// Unparsable quantity text leaves 0, and unparsable price text below leaves 0.0; validate
		// then judges both values.
		long quantity = 0;
		try {
			quantity = Long.parseLong(m_EtQuantity.getText().toString());
		} catch (Exception e) {
		}

		if (customIsValidQuantity(m_Order.getSide(), quantity)) {
			double price = 0;
			try {
				price = Double.valueOf(m_EtPrice.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// validate compares the new quantity and price against m_initQuantity and the order's
			// rules.
			OrderInfo.OrderCheckResult result = m_Order.validate(quantity, price, m_initQuantity);
			switch (result) {
				case SUCCESS:
					// A halted or closed market shows the market-closed popup and closes this one
					// without sending the amend. A pre-open or break market sends the amend first
					// and then shows the popup with the true flag.
					if (CommonUtils.isHaltedOrClosed(m_Order.getInstrument())) {
						Activity activity = BaseApplication.getInstance().getCurrentActivity();
						Popup_Market_Close popClose = new Popup_Market_Close(activity, false, m_Order.getInstrument().getProvider().getMarket());
						popClose.show();
						dismissPupupView();
					} else {
						doModifyOrder();
						if (CommonUtils.isPreOpenOrBreak(m_Order.getInstrument())) {
							Activity activity = BaseApplication.getInstance().getCurrentActivity();
							Popup_Market_Close popClose = new Popup_Market_Close(activity, true, m_Order.getInstrument().getProvider().getMarket());
							popClose.show();
						}
					}
					break;
				// Rewrites the price to the instrument's tick for this side and keeps the popup
				// open, so the user can review it and confirm again. Any other result leaves the
				// screen unchanged.
				case ERR_PRICE_NOT_TICKED:
					m_EtPrice.setText(m_Order.getInstrument().roundPriceText(m_EtPrice.getText().toString(), m_Order.getSide()));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The teardown order is unsubscribe and unregister the quote bus, unregister the order bus,
	 * then dismiss.
	 */
	private void dismissPupupView() {
		unRefQuote(m_Order.getSymbol());
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
		m_popup.dismiss();
	}

	private void doCancelOrder() {

		// A true result from the vendor-access check stops the cancel here.
		if (OrderHelper.checkVendorAccess(m_Order.getInstrument().getProvider().getMarketCode(), m_popup)) {
			return;
		}

		try {
			String valString = m_EtQuantity.getText().toString();
			// An empty field is sent as quantity 0. Other unparsable text reaches the
			// NumberFormatException branch, which toasts the lot-size message and leaves the popup
			// open.
			if (valString.equals("")) {
				valString = "0";
			}
			m_Order.setQuantity(Long.parseLong(valString));
			m_Order.setOperation(OrderInfo.OrderOperation.CANCEL);
			if (m_bLiveMode && m_orderMarket == AppSettings.Market.FC) {
				ForexApplication.getInstance2().getDataManager().getOrderManager().cancelOrder(m_Order);
			} else {
				ForexApplication.getInstance2().getDataManager().getOrderManager().cancelOrder(m_Order);
			}

			dismissPupupView();

		} catch (NumberFormatException e) {
			e.printStackTrace();
			String minQtn = "" + ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_Order.getSymbol()).getLotSize();
			Context context = BaseApplication.getInstance();
			Toast.makeText(context, String.format(context.getResources().getString(R.string.setting_quantity_error_msg), minQtn), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	/**
	 * The operation is set to AMEND before any fields are copied. Any exception, such as an
	 * unparsable quantity, ends the method without sending anything and leaves the popup open.
	 */
	private void doModifyOrder() {
		try {
			m_Order.setOperation(OrderInfo.OrderOperation.AMEND);

			// Stop orders take the edited value as their trigger price, while limit and
			// Compete_Limit orders take it as their limit price. Other types keep their stored
			// price.
			if (m_Order.getStrategy() != null && m_Order.getStrategy() == OrderInfo.OrderStrategy.STOP) {
				m_Order.setTriggerPrice(m_EtPrice.getText().toString());
			} else {
				if (m_Order.getOrderType() == OrderInfo.OrderType.LIMIT || m_Order.getOrderType() == OrderInfo.OrderType.Compete_Limit) {
					m_Order.setPrice(m_EtPrice.getText().toString());
				}
			}

			m_Order.setQuantity(Long.parseLong(m_EtQuantity.getText().toString()));

			// In trader mode on SC, the amend goes through the pre-trade confirmation popup. Its
			// extra click listener closes this popup, so this popup is not dismissed here.
			if (m_bTraderMode && m_orderMarket == AppSettings.Market.SC) {

				Popup_Order_ConfirmBeforeTrade confirmTrade = new Popup_Order_ConfirmBeforeTrade(m_activity, true, m_Order.getInstrument());

				confirmTrade.setExtraOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPupupView();
					}
				});

				confirmTrade.show(m_Order, m_bIsCloseOrder, false);
			} else {
				ForexApplication.getInstance2().getDataManager().getOrderManager().amendOrder(m_Order);
				dismissPupupView();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Skipped in live FC, where the quantity controls are read-only. This method only sends the
	 * query; a maximum is applied in onEventMainThread(Account.MaxOrderQtyEvent).
	 */
	private void getMaxOrderQtyAllow(double price) {
		if (!m_bLiveMode || m_orderMarket != AppSettings.Market.FC) {
			TradeCenter tradeCenter = ForexApplication.getInstance2().getDataManager().getOrderManager();
			MarketQuotes marketQuotes = m_Order.getInstrument().getProvider();
			String accountId = getAccountReport().getAccountId();
			tradeCenter.queryMaxOrderQty(m_Order, price, marketQuotes, accountId);
		}
	}

	private void initViewInfomationWithOrderState() {
		BaseApplication.getInstance().getResources();
		getMaxOrderQtyAllow(m_Order.getPrice());
		m_fdtTvQuoteName.setFDTText(ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_Order.getSymbol()).getName());
		m_tvAction.setText(m_Order.getSide().ToShowString(true));
		m_EtQuantity.setText("" + m_Order.getQuantity());

		if (m_Order.getStrategy() != null && m_Order.getStrategy() == OrderInfo.OrderStrategy.STOP) {
			m_tvLimitPrice.setText(R.string.order_stop_price_title);
			m_EtPrice.setText(m_Order.getTriggerPriceString());
			// The later setText wins, so the field shows String.valueOf of the stored double; for
			// example, 12.5 appears as "12.5".
			m_EtPrice.setText(String.valueOf(m_Order.getTriggerPrice()));
			m_layoutLimitPrice.setVisibility(View.VISIBLE);
		} else if (m_Order.getOrderType() == OrderInfo.OrderType.LIMIT || m_Order.getOrderType() == OrderInfo.OrderType.Compete_Limit) {
			m_tvLimitPrice.setText(R.string.sys_order_type_limitprice);
			m_EtPrice.setText(m_Order.getPriceString());
			m_EtPrice.setText(String.valueOf(m_Order.getPrice()));
			m_layoutLimitPrice.setVisibility(View.VISIBLE);
		}

		if (m_Order.getOrderType() != null) {
			m_tvOrderType.setText(m_Order.getOrderType().ToOrderString());
		}

		m_btnOrderConfirm.setOnClickListener(this);
		m_btnOrderCancel.setOnClickListener(this);

		// Close orders cannot have their quantity stepped; onClick also ignores the quantity
		// buttons for them.
		if (m_bIsCloseOrder) {
			disableAddReduceBtn();
		}
	}

	/**
	 * The cached field values are painted before registering, so the screen has data before the
	 * first update arrives.
	 */
	private void refQuote(String symbolCode) {
		QuoteSymbol symbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_Order.getSymbol());
		updateQuote(symbol, symbol.getFieldKeys());
		ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);

		// Symbols without live updates only get a one-off snapshot
		if (symbol.getIdentityType() == 0) {
			symbol.requestQuote();
		} else {
			ArrayList<String> subscribeList = new ArrayList<String>();
			subscribeList.add(symbol.getSymbolCode());
			ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(subscribeList, null, m_SubscribeQuoteObject);
		}
	}

	/**
	 * Passes a null subscribe list and a one-element unsubscribe list. Only the quote bus is
	 * unregistered here; dismissPupupView unregisters the order bus itself.
	 */
	private void unRefQuote(String symbolCode) {
		ArrayList<String> unsubscribeList = new ArrayList<String>();
		unsubscribeList.add(symbolCode);
		ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(null, unsubscribeList, m_SubscribeQuoteObject);
		ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister(this);
	}

	/**
	 * Hook for subclasses. It returns true here, so confirm goes straight to validate.
	 */
	protected boolean customIsValidQuantity(OrderInfo.OrderSide orderSide, long quantity) {
		return true;
	}

	/**
	 * Unlike dismissPupupView, this only closes the popup and leaves the quote subscription and
	 * bus registrations in place.
	 */
	public void dismiss() {
		if (m_popup.isShowing()) {
			m_popup.dismiss();
		}

	}

	protected int getMaxQuantityTitleRes(Context ctx, OrderInfo oi) {
		return 0;
	}

	/**
	 * Called from the constructor right after super, so it depends on m_bLiveMode and
	 * m_orderMarket having been set by the base constructor.
	 */
	protected int getViewResId() {
		if (m_bLiveMode && m_orderMarket == AppSettings.Market.FC) {
			return R.layout.order_status_main_new_live;
		} else {
			return R.layout.order_status_kind_new;
		}
	}

	protected int getViewSubOptionResId() {
		return R.layout.order_sub_option;
	}

	public boolean isShowing() {
		return m_popup.isShowing();
	}

	/**
	 * Adds this order's own quantity back onto the queried maximum for sells in any market and for
	 * buys in SC, and stores the sum in maxQuantity. For example, a max of 700 and a sell order of
	 * 300 gives 1000. Buys outside SC return the max unchanged. intValue truncates, so 700.9
	 * becomes 700.
	 */
	public long modifyMaxQuantity() {
		long leftQuantity = Double.valueOf(maxQuantity).intValue();

		if ((m_Order != null) && (m_Order.getSide() == OrderInfo.OrderSide.SELL)) {
			leftQuantity = leftQuantity + (m_Order.getQuantity());
			maxQuantity = leftQuantity;
		}
		if ((m_Order != null) && (m_Order.getSide() == OrderInfo.OrderSide.BUY) && (m_orderMarket == AppSettings.Market.SC)) {
			leftQuantity = leftQuantity + (m_Order.getQuantity());
			maxQuantity = leftQuantity;
		}
		return leftQuantity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.order_btn_confirm) {
			confirm();
		} else if (id == R.id.order_btn_cancel) {
			cancel();
		} else if (id == R.id.iv_price_reduce) {
			// The base step helpers take 1 for add and 2 for reduce.
			addReduceEditPrice(2);
		} else if (id == R.id.iv_price_add) {
			addReduceEditPrice(1);
		} else if (id == R.id.iv_quantity_add) {
			if (!m_bIsCloseOrder)
				addOrReduceQuantity(m_EtQuantity, 1);
		} else if (id == R.id.iv_quantity_reduce) {
			if (!m_bIsCloseOrder)
				addOrReduceQuantity(m_EtQuantity, 2);
		} else if (id == R.id.iv_back) {
			dismissPupupView();
		} else if (id == R.id.tips) {
			// Shows a one-page dialog built from the extra order type's title and description.
			OrderInfo.ExtraOrderType type = m_Order.getExtraOrderType();

			String[] contents = { type.getShowDesp() };

			String[] titles = { type.getShowTitle() };

			Dialog_With_ViewPager tipsDialog = new Dialog_With_ViewPager(m_activity, contents, titles);
			tipsDialog.show();
			tipsDialog.setCurrentIndex(0);
		} else if (id == R.id.llayout_downlimit) {
			// Copies the displayed limit value into the price field and moves the cursor to its
			// end.
			m_EtPrice.setText(m_txtDownLimit.getText());
			m_EtPrice.setSelection(m_EtPrice.getText().toString().length());
		} else if (id == R.id.llayout_uplimit) {
			m_EtPrice.setText(m_txtUpLimit.getText());
			m_EtPrice.setSelection(m_EtPrice.getText().toString().length());
		} else if (id == R.id.iv_order_type_more) {
		} else if (id == R.id.order_tv_type) {
		}
	}

	/**
	 * Acts only in live mode when both the account and this order are on the FC market. The
	 * comparison with m_bLiveCash skips repeated values, and post moves the view update onto the
	 * UI thread. The runnable reads m_bLiveCash when it runs, so a newer refresh that arrives
	 * first is the one shown.
	 */
	public void onEvent(final Account.RefreshEvent event) {
		if (m_bLiveMode && m_orderMarket == event.account.getMarket() && event.account.getMarket() == AppSettings.Market.FC) {
			String lc = event.account.getFormattedAvailableCash();
			if (parantView != null && lc != null && !lc.equals(m_bLiveCash)) {
				m_bLiveCash = lc;

				parantView.post(new Runnable() {

					@Override
					public void run() {
						updateCashAvaliable(event.account.getMarket().name(), m_bLiveCash);
					}
				});
			}
		}
	}

	/**
	 * The private updateQuote filters out symbols other than this order's.
	 */
	public void onEvent(QuoteDataManager.QuoteUpdateData event) {
		updateQuote(event.symbol, event.fields);
	}

	/**
	 * A reference event follows a stale change, which marks field 31 (last price) as updated.
	 */
	public void onEvent(QuoteDataManager.SymbolReference event) {
		// updateQuote maps 31 to m_fdtTvQuoteLast, so only that view is rewritten.
		Set<Integer> fieldIDs = new HashSet<Integer>(Collections.singletonList(31));
		updateQuote(event.symbol, fieldIDs);
	}

	public void onEventMainThread(Account.MaxOrderQtyEvent event) {
		// A failed query leaves the displayed maximum, buying power and cash unchanged.
		if (event.success) {
			this.maxQuantity = event.quantity;
			long p = modifyMaxQuantity();
			// The instrument clamps the adjusted maximum for the order's side before it is
			// displayed.
			this.setMaxQuantity(m_Order.getInstrument().clampLimit(m_Order.getSide(), p));
			// "%.0f" rounds half up, so a buying power of 1234.5 shows as "1235". Cash is rounded
			// with Math.round the same way.
			this.setRemainBuyPower(String.format("%.0f", event.buyingPower));
			updateCashAvaliable(event.market, Math.round(event.available));
		}

	}

	public void setOnDismissListener(DismissListener l) {
		// Without a popup the listener is dropped.
		if (m_popup != null) {
			m_popup.setDismissListener(l);
		}
	}

	public void show() {

		// For live FC the cash row is filled from the account before the popup appears; other
		// modes get cash from the max-quantity event.
		if (m_bLiveMode && m_orderMarket == AppSettings.Market.FC) {
			Account account = getAccountReport();
			if (account != null) {
				updateCashAvaliable(m_Order.getInstrument().getProvider().getMarketCode(), account.getFormattedAvailableCash());
			}
		}

		m_popup.show();
		ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_Order.getSymbol());

		// Called after the popup is shown, so quote and order events start arriving only once it
		// is visible.
		refQuote(m_Order.getSymbol());

	}

	/**
	 * The currency prefix comes from the market code's app market and the current sub-market; the
	 * cash is shown as a plain integer.
	 */
	protected void updateCashAvaliable(String marketCode, long cash) {
		m_tvAvailableCash.setDollar(AppSettings.Market.getAppMarket(marketCode).getDollar(getSubMarket()));
		m_tvAvailableCash.setFDTText(cash + "");
	}

	protected void updateCashAvaliable(String marketCode, String cash) {
		m_tvAvailableCash.setDollar(AppSettings.Market.getAppMarket(marketCode).getDollar(getSubMarket()));
		m_tvAvailableCash.setFDTText(cash);
	}

	/**
	 * Maps each field ID to one view: 31 to last, 132 to bid, 133 to ask, 134 to bid volume, 135
	 * to ask volume, 1148 and 1149 to the down and up limits, and 20004 and 20005 to the change
	 * and change-percent views. Unknown IDs are ignored.
	 */
	protected void updateQuote(int fieldID, String value, AppDefine.ColorDef textcolor, AppDefine.ColorDef bgcolor) {
		FDTTextView textView = null;

		switch (fieldID) {
		case 31:
			textView = m_fdtTvQuoteLast;
			break;
		case 132:
			textView = m_txQuoteBid;
			break;
		case 133:
			textView = m_txQuoteAsk;
			break;
		case 134:
			textView = m_order_tv_bid_volume;
			break;
		case 135:
			textView = m_order_tv_ask_volume;
			break;
		case 1148:
			textView = m_txtDownLimit;
			// Limit values keep their existing text colour, which is set by setLimitPriceColor in
			// the constructor.
			textcolor = null;
			break;
		case 1149:
			textView = m_txtUpLimit;
			textcolor = null;
			break;
		case 20004:
			textView = m_fdtTvQuoteChg;
			break;
		case 20005:
			textView = m_fdtTvQuoteChgPct;
			break;
		default:
			break;
		}

		if (null != textView) {
			textView.setFDTText(value);
			if (textcolor != null)
				textView.setTextColor(textcolor.getColor());
			// A NONE background leaves the view's background untouched.
			if (bgcolor != AppDefine.ColorDef.NONE)
				textView.setBackgroundColor(bgcolor.getColor());
		}
	}

	/**
	 * Events for any other symbol code are ignored. The symbol ID text is set on the calling
	 * thread, while the per-field updates are posted to the UI thread.
	 */
	private void updateQuote(final QuoteSymbol tSymbol, final Set<Integer> tFieldID) {
		if (tSymbol.getSymbolCode().compareTo(m_Order.getSymbol()) == 0) {
			if (null != m_fdtTvSymbolID) {
				m_fdtTvSymbolID.setFDTText(tSymbol.getDisplayCode());
			}

			m_activity.runOnUiThread(new Runnable() {

				public void run() {

					for (Integer fieldID : tFieldID) {
						updateQuote(fieldID, tSymbol.getFieldValue(fieldID), tSymbol.getColorFor(fieldID), tSymbol.getBgColorFor(fieldID));
					}
				}
			});
		}
	}

}
