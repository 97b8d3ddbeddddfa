/*
 * Order-entry popups build on this base. It builds a PopupDialog around an order that is either
 * passed in or rebuilt from an OrderRecord. The constructor caches trade mode, market, sub-market
 * and lot size. Later calls step the price and quantity fields, show or hide quote, book and limit
 * widgets per market, and choose which order types are offered. No view field is assigned here, so
 * the widgets must be set before calls such as setLimitLayoutListener, setQuantityMinNum or
 * setMaxQuantity, or those calls throw NullPointerException. Closing the dialog drops the quote
 * subscription and unregisters this object from both event buses.
 */
package com.gallerex.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppDefine.ColorDef;
import com.gallerex.common.AppDefine.SymExchange;
import com.gallerex.common.AppSettings;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.AppSettings.SubMarket;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.OrderNote;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStrategy;
import com.gallerex.core.manager.data.order.OrderInfo.OrderType;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.web.manager.data.BrokerItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Popup_Order_Base implements View.OnClickListener{
	protected BaseFragment m_parent;
	protected Activity m_activity;
	protected PopupDialog m_popup;
	protected OrderInfo m_Order;
	protected QuoteSubscription m_SubscribeQuoteObject;

	/* cache */
	protected boolean m_bLiveMode, m_bTraderMode;

	/* commmon UI */
	protected OrderInfo.ExtraOrderType[] m_OrderTypeExtras;
	/**
	 * Quantity text may end in this suffix: addOrReduceQuantity multiplies the number before the
	 * first "K" by VALUE_THOUND, so "2K" is read as 2000.
	 */
	protected final String m_strTagThound = "K"; // 单位, K: 千
	protected final double VALUE_THOUND = 1000; // 常量,1000

	protected EditText m_EtQuantity;
	protected EditText m_EtPrice;
	protected ImageView m_IvAddQuantity, m_IvReduceQuantity; // 数量: + / -
	protected ImageView m_IvAddPrice, m_IvReducePrice; // 价格: + / -
	protected LinearLayout m_llayout_downlimit, m_llayout_uplimit;
	protected RelativeLayout m_rlayout_limit_price;
	protected FDTTextView m_txtUpLimit, m_txtDownLimit;

	/* value */
	protected double maxQuantity;
	/**
	 * Lot size cached by the constructor and used as the floor when quantity is decreased. The
	 * maxQuantity field above is never assigned in this class; while it is 0 or less, increments
	 * are not capped and getScaleValue uses the lot size.
	 */
	protected int m_MinValue;

	/**
	 * Set only by getOrder, when the record's note is CLOSE. getOrderTypeExtras then leaves STOP
	 * out of the non-live choices.
	 */
	protected boolean m_bIsCloseOrder; // 是否是平仓订单

		/* 遮罩层 */
		protected View v_bg;
		
		/* 快速下单最小单位 */
		protected FDTTextView m_txt_min_quantity_add, m_txt_min_quantity_reduce;
		protected FDTTextView m_txt_min_price_add, m_txt_min_price_reduce;
		
		/**
		 * Cached sub-market read by bindControlWithoutLiveFC; showLimitLayout reads the
		 * instrument's sub-market afresh instead.
		 */
		AppSettings.SubMarket subMarket;

	/* order remaining power */
	protected FDTTextView m_tvRemainingPower;

	protected FDTTextView m_fdtTvMaxQuantity; // max quantity

	protected ProgressBar m_refreshIngProgress;
	protected ImageView m_refreshBtn;
	protected Handler m_handler;
	
	protected View parantView;

	Popup_From_Bottom mPop;
	
	protected AppSettings.Market m_orderMarket;

	public Popup_Order_Base(BaseFragment f, OrderInfo order,
			OrderRecord record) {
		m_parent = f;
		m_activity = ForexApplication.getInstance2().getMainActivity();
		m_popup = new PopupDialog(m_activity, R.style.DialogWithAnim);

			// A supplied order takes precedence; when it is null the record must be non-null,
			// because getOrder reads its fields directly.
			if (null != order) {
				m_Order = order;
			} else {
				m_Order = getOrder(record);
			}

			// The same subscription object is passed back to subscribeQuotes on dismiss, so both
			// calls describe the same ORDER and ORDER_BOOK_LV1 feed at the provider's level.
			m_SubscribeQuoteObject = new QuoteSubscription(
					AppDefine.SubscribeQuoteType.ORDER,
					AppDefine.SubscribeQuoteType.ORDER_BOOK_LV1).setLevel(m_Order.getInstrument().getProvider());

		ConnectManager.TradeMode tradeModeCache = ConnectManager.TradeMode.getTradeMode();
		m_bLiveMode = tradeModeCache.isLiveMode();
		m_bTraderMode = tradeModeCache.isTraderMode();
		m_orderMarket = m_Order.getInstrument().getProvider().getMarket();
		subMarket = m_Order.getInstrument().getSubMarket();

		m_MinValue = m_Order.getInstrument().getLotSize();
	}

	/**
	 * Moves a price by one tick: type 1 goes up, type 2 goes down, and any other type only rounds.
	 * The old value is first rounded to the tick grid for the order side, and the step is applied
	 * only when the old value lies on the matching side of the rounded one. An off-grid price can
	 * therefore just snap to the grid. Example: if roundToTick turns 1.234 into 1.23 with tick
	 * 0.01, type 1 gives "1.24" (1.234 ≥ 1.23), while type 2 gives "1.23" (1.23 < 1.234, no step).
	 */
	protected String addOrReducePrice(double oldValue, int type) {
		// Building BigDecimals from String.valueOf keeps the decimal digits as printed, so adding
		// a tick such as 0.01 does not bring in binary floating-point noise.
		BigDecimal tmpDecimal = new BigDecimal(String.valueOf(oldValue));

		double roundPriceValue = m_Order.getInstrument().roundToTick(oldValue,m_Order.getSide());

		double dPrice = m_Order.getInstrument().getLastPrice();
		// The tick size depends on price level; with no last price yet, the typed value selects
		// the tick band.
		if (0 == dPrice) {
			dPrice = oldValue;
		}
		double tickSize = m_Order.getInstrument().getTickSize(dPrice); // 价格最小单位

		BigDecimal roundDecimal = new BigDecimal(String.valueOf(roundPriceValue));
		BigDecimal tickDecimal = new BigDecimal(String.valueOf(tickSize));

		switch (type) {
		case 1: {
			if (tmpDecimal.doubleValue() >= roundDecimal.doubleValue()) {
				roundDecimal = roundDecimal.add(tickDecimal);
			}
		}
			break;
		case 2: {
			if (roundDecimal.doubleValue() >= tmpDecimal.doubleValue()) {
				roundDecimal = roundDecimal.subtract(tickDecimal);
			}
		}
			break;
		}

		// Results of zero or below become "0", so decrementing never shows a negative price;
		// trailing zeros are stripped, so "1.50" prints as "1.5".
		String strNewValue = roundDecimal.doubleValue() > 0 ? roundDecimal
				.stripTrailingZeros().toPlainString() : "0";

		return strNewValue;
	}

	/**
	 * Steps a quantity field by getScaleValue. Text that does not parse, including an empty field,
	 * counts as 0. An increment is capped at maxQuantity only when that is positive, and a
	 * decrement is floored at m_MinValue. Example: text "1.5K", lot 100, maxQuantity 0, type 1
	 * gives 1500 + 100 = "1600".
	 */
	protected void addOrReduceQuantity(TextView editText, int type) {
		double tickSize = 0;
		double nextQuantityValue = 0;

			tickSize = getScaleValue();

		String tempString = editText.getText().toString();
		double tempValue = 0;
		try {
			if (tempString.indexOf(m_strTagThound) != -1) {
				tempValue = Double.parseDouble(tempString.substring(0,
						tempString.indexOf(m_strTagThound)))
						* VALUE_THOUND;
			} else {
				tempValue = Double.parseDouble(tempString);
			}
		} catch (Exception e) {
			tempValue = 0;
		}

		switch (type) {
		case 1: // 增
			nextQuantityValue = tempValue + tickSize;
			if (nextQuantityValue > maxQuantity && maxQuantity > 0) {
				// 大于最大可下单量
				nextQuantityValue = maxQuantity;
			}
			break;
		case 2: // 减
			nextQuantityValue = tempValue - tickSize;

			if (nextQuantityValue < m_MinValue) {
				nextQuantityValue = m_MinValue;
			}
				break;
		}

		// Also reached for any type other than 1 or 2, since nextQuantityValue then stays 0; the
		// field is left unchanged.
		if (nextQuantityValue == 0) {
			return;
		}

		// The cast drops any fraction, and values above Integer.MAX_VALUE are clamped to it, so
		// the field always shows a whole number.
		editText.setText(Integer
				.toString((int) nextQuantityValue));

		editText.clearFocus();
	}

	/**
	 * 数量步长跟随行情
	 */
	protected double getScaleValue() {
		double tickSize = 0;

		// Large orders use a coarser step: with maxQuantity 2,500,000 the step is 100,000; at
		// 1,000,000 or below it is one lot.
		if (maxQuantity > 1000 * 1000) {
			tickSize = 100 * 1000;
		} else {

			tickSize = m_Order.getInstrument().getLotSize();

		}
		return tickSize;
	}

	public void addReduceEditPrice(int type) {
		double tempPrice = 0;
		// An empty or non-numeric price counts as 0, so the step starts from 0 and the tick comes
		// from the last price.
		try {
			tempPrice = Double.parseDouble(m_EtPrice.getText().toString());
		} catch (Exception e) {
			tempPrice = 0;
		}
		m_EtPrice.setText(addOrReducePrice(tempPrice, type));

		m_EtPrice.clearFocus();
	}

	public void disableAddReduceBtn() {
	}

	public void bindControlWithoutLiveFC(View mainView) {
		// In live mode every market except SC returns here untouched. As a result, the FC branch
		// further down runs only outside live mode.
		if (m_bLiveMode && m_orderMarket != AppSettings.Market.SC) {
			return;
		}
		// 通用
		setLimitLayoutListener();
		// 设置最小单位跳动
		setPriceMinNum(m_orderMarket);
		setQuantityMinNum();

		// 不可交易时需手动请求行情
		if (!m_Order.getInstrument().isTradeAllowed()) {
			// 隐藏现价
			hideView(mainView, R.id.llayout_quote_now);

			// new Handler() binds to the looper of the calling thread, so this method must run on
			// a thread with a looper, normally the UI thread.
			m_handler = new Handler();
			m_refreshBtn.setVisibility(View.VISIBLE);
			m_refreshBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					m_refreshBtn.setVisibility(View.INVISIBLE);
					m_refreshIngProgress.setVisibility(View.VISIBLE);
					m_Order.getInstrument().requestQuote();

					m_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							m_refreshBtn.setVisibility(View.VISIBLE);
							m_refreshIngProgress.setVisibility(View.GONE);
						}
					}, 2000);
				}
			});

		} else {
			if (m_orderMarket == AppSettings.Market.FX) {
				// 外汇, 隐藏买卖盘
				hideView(mainView, R.id.order_tv_ask_volume);
				hideView(mainView, R.id.order_tv_bid_volume);
			} else if (subMarket == AppSettings.SubMarket.US && !m_bTraderMode) {
				// 美股, 隐藏买卖盘
				hideView(mainView, R.id.order_tv_ask_volume);
				hideView(mainView, R.id.order_tv_bid_volume);
			} else if (m_orderMarket == AppSettings.Market.FC) {
				// The lookup goes through the dialog's decor view, so initPopup must already have
				// set the content; otherwise findViewById returns null and setVisibility throws.
				LinearLayout layout = (LinearLayout) m_popup.getWindow()
						.getDecorView()
						.findViewById(R.id.order_layout_order_unit_container);
				layout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 获取 账户数据对象
	 */
	protected Account getAccountReport() {
		// The account is resolved from the instrument's provider and sub-market rather than from
		// the account number stored on the order.
		QuoteSymbol instrument = m_Order.getInstrument();

		Account accountRp = ForexApplication.getInstance2()
				.getDataManager().getOrderManager()
				.resolveAccount(instrument.getProvider(), instrument.getSubMarket());

		return accountRp;
	}

	/**
	 * Rebuilds an OrderInfo from a record. quantityText must hold a plain integer: Long.parseLong
	 * throws NumberFormatException for text such as "1K" or "1.0", and the constructor propagates
	 * it.
	 */
	protected OrderInfo getOrder(OrderRecord order) {
		// 平仓
		if (order.note == OrderNote.CLOSE) {
			m_bIsCloseOrder = true;
		}

		/* 创建order */
		OrderInfo tmpOrderInfo = new OrderInfo();

		tmpOrderInfo.setSymbol(order.symbolId).setClientRef(order.orderId)
				.setOrderType(order.orderType).setSide(order.side)
				.setQuantity(Long.parseLong(order.quantityText))
				.setAccountNo(order.account).setStrategy(order.strategy);

		// A STOP record carries its price in stopPrice, which becomes the trigger price; every
		// other strategy uses price as the order price. Both are rounded by the instrument for the
		// record's side.
		if (order.strategy == OrderInfo.OrderStrategy.STOP) { // 设置条件单
			tmpOrderInfo.setTriggerPrice(tmpOrderInfo.getInstrument()
					.roundPriceText(order.stopPrice, order.side));
		} else { // 普通单
			tmpOrderInfo.setPrice(tmpOrderInfo.getInstrument().roundPriceText(
					order.price, order.side));
		}
		return tmpOrderInfo;
	}

	/**
	 * 获取下单类型
	 * 
	 * @param subMarket
	 * @param mainView
	 */
	public void getOrderTypeExtras(SubMarket subMarket, View mainView) {
		// The offered types depend on three cases: live FC, live SC, and everything else (non-live
		// mode, or live in another market). The subMarket parameter shadows the field of the same
		// name.
		if (m_bLiveMode && Market.FC == m_orderMarket) {
			// 期货
			if (m_Order.getInstrument().getExchange() == SymExchange.SHF) {
				// 上海期货
				m_OrderTypeExtras = new OrderInfo.ExtraOrderType[] {
						OrderInfo.ExtraOrderType.Rival, 
						OrderInfo.ExtraOrderType.Queue,
						OrderInfo.ExtraOrderType.Last,
						OrderInfo.ExtraOrderType.LIMIT,
				};
			} else {
				m_OrderTypeExtras = new OrderInfo.ExtraOrderType[] {
						OrderInfo.ExtraOrderType.Rival, 
						OrderInfo.ExtraOrderType.Queue,
						OrderInfo.ExtraOrderType.Last,
						OrderInfo.ExtraOrderType.LIMIT,
				};
			}

			// In the FC layout the type arrow is hidden, and the price arrow and limit label open
			// the choice instead.
			mainView.findViewById(R.id.iv_order_type_more).setVisibility(
					View.INVISIBLE);

			mainView.findViewById(R.id.iv_order_type_price_more)
					.setOnClickListener(this);

			mainView.findViewById(R.id.order_layout_limit_price_label)
					.setOnClickListener(this);

		} else if (m_bLiveMode && Market.SC == m_orderMarket) {

			// HK offers three types and US two. Any other sub-market offers LIMIT alone, and its
			// arrow is hidden.
			if (subMarket == SubMarket.HK) {
				m_OrderTypeExtras = new OrderInfo.ExtraOrderType[] {
						OrderInfo.ExtraOrderType.LIMIT,
						OrderInfo.ExtraOrderType.Compete,
						OrderInfo.ExtraOrderType.Compete_Limit, };
			} else if (subMarket == SubMarket.US) {
				m_OrderTypeExtras = new OrderInfo.ExtraOrderType[] {
						OrderInfo.ExtraOrderType.LIMIT,
						OrderInfo.ExtraOrderType.MARKET, };
			} else {
				m_OrderTypeExtras = new OrderInfo.ExtraOrderType[] {
						OrderInfo.ExtraOrderType.LIMIT, };
				mainView.findViewById(R.id.iv_order_type_more).setVisibility(
						View.INVISIBLE);
			}
			// With a single choice there is nothing to pick, so no click listener is attached.
			if (m_OrderTypeExtras.length != 1) {
				mainView.findViewById(R.id.iv_order_type_more)
						.setOnClickListener(this);
				mainView.findViewById(R.id.order_tv_type).setOnClickListener(
						this);
			}
		} else {
			// Close orders get LIMIT and MARKET only; opening orders also get STOP. Both views are
			// always made clickable here.
			if (m_bIsCloseOrder) {
				m_OrderTypeExtras = new OrderInfo.ExtraOrderType[] {
						OrderInfo.ExtraOrderType.LIMIT,
						OrderInfo.ExtraOrderType.MARKET, };
			} else {
				m_OrderTypeExtras = new OrderInfo.ExtraOrderType[] {
						OrderInfo.ExtraOrderType.LIMIT,
						OrderInfo.ExtraOrderType.MARKET,
						OrderInfo.ExtraOrderType.STOP, };
			}

			mainView.findViewById(R.id.iv_order_type_more).setOnClickListener(
					this);

			mainView.findViewById(R.id.order_tv_type).setOnClickListener(this);
		}
	}

	/**
	 * 价格标题, 按下单类型替换
	 */
	protected String getReplaceString() {
		// Builds the price label from the selected type. For LIMIT, the limit wording in the title
		// becomes limit-price wording. For STOP, English gets the generic price string and other
		// languages the trigger-price string. For every other type, the commission word is removed
		// from the title.
		String showTitle = m_Order.getExtraOrderType().getShowTitle();
		if (m_Order.getExtraOrderType() == OrderInfo.ExtraOrderType.LIMIT) {
			return showTitle.replace(
					BaseApplication.getInstance().getResources().getString(R.string.sys_order_type_limit),
					BaseApplication.getInstance().getResources().getString(R.string.sys_order_type_limitprice));
		} else if (m_Order.getExtraOrderType() == OrderInfo.ExtraOrderType.STOP
				&& AppSettings.getLanguage2() == AppSettings.Language.EN) {
			return BaseApplication.getInstance().getResources().getString(R.string.sys_order_price);
		} else if (m_Order.getExtraOrderType() == OrderInfo.ExtraOrderType.STOP) {
			return BaseApplication.getInstance().getResources()
					.getString(R.string.sys_order_type_condition_tiggerprice);
		}
		return showTitle.replace(
				ForexApplication.getInstance2().getString(R.string.sys_order_type_commission), "");
	}

	protected AppSettings.SubMarket getSubMarket() {
		return m_Order.getInstrument().getSubMarket();
	}

	/**
	 * Empty in this class, so the clicks routed to this by getOrderTypeExtras and
	 * setLimitLayoutListener do nothing here.
	 */
	@Override
	public void onClick(View clickView) {

	}

	public void hideMaxQuantity(View mainView) {
		View vLayXQuantity = mainView
				.findViewById(R.id.order_layout_max_quantity_container);
		if (vLayXQuantity != null)
			vLayXQuantity.setVisibility(View.GONE);
	}

	/**
	 * A missing id is ignored. GONE also frees the view's space in the layout.
	 */
	protected void hideView(View mainView, int id) {
		View tmpView = mainView.findViewById(id);
		if (tmpView != null)
			tmpView.setVisibility(View.GONE);
	}

	public void initPopup(FrameLayout frameLayout) {
		// The window is initialised before content is set; the content fills the dialog and is
		// centred horizontally.
		m_popup.initWindow();

		LayoutParams layoutParames = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		m_popup.setContent(frameLayout, layoutParames, Gravity.CENTER_HORIZONTAL);

		// Runs on every dismissal, including back-press. Each step sits in one try block, so a
		// failure is only printed and later steps in the block are skipped.
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 取消订阅行情
				try {
					ArrayList<String> symbols = new ArrayList<String>();
					symbols.add(m_Order.getSymbol());
					ForexApplication
							.getInstance2()
							.getDataManager()
							.getQuoteManager()
							.subscribeQuotes(null, symbols,
									m_SubscribeQuoteObject);
					// 取消行情刷新监听
					ForexApplication.getInstance2().getDataManager()
							.getQuoteManager().getEventBus().unregister(Popup_Order_Base.this);
					// 资金刷新通知
					ForexApplication.getInstance2().getDataManager()
							.getOrderManager().getEventBus().unregister((Popup_Order_Base.this));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	protected void setMaxQuantity(long maxNum) {
		// The step labels are refreshed from the maxQuantity field, not from maxNum, so they
		// change only if the field was updated before this call.
		setQuantityMinNum();
		// Counts above 1,000,000 get one digit from the text view's formatter; smaller counts get
		// none.
		if (maxNum > 1000000) {
			m_fdtTvMaxQuantity.setDigit(1);
		} else {
			m_fdtTvMaxQuantity.setDigit(0);
		}

		m_fdtTvMaxQuantity.setFDTText(maxNum + "");

		// The position unit is appended to the text after the formatted number has been rendered.
		m_fdtTvMaxQuantity.setText(m_fdtTvMaxQuantity.getText()
				+ m_Order.getInstrument().getMarketUnit().getOrder().getPositionUnit());
	}

	public void setLimitLayoutListener() {
		// Both layouts must be non-null; their clicks go to onClick.
		m_llayout_downlimit.setOnClickListener(this);
		m_llayout_uplimit.setOnClickListener(this);
	}

	public void setLimitPriceColor() {
		if (m_txtDownLimit != null)
			m_txtDownLimit.setTextColor(ColorDef.DOWN.getColor());
		if (m_txtUpLimit != null)
			m_txtUpLimit.setTextColor(ColorDef.UP.getColor());
	}

	/**
	 * 最小价格跳动
	 * 
	 * @param market
	 */
	protected void setPriceMinNum(Market market) {
		try {
			// The tick is looked up at the order's current price. Any failure, such as an
			// unparsable price string or an unset label, is swallowed and leaves the labels as
			// they were.
			double priceKey = m_Order.getInstrument().getTickSize(
					Double.parseDouble(m_Order.getPriceString()));
			String priceValue = CommonUtils
					.trimTrailingZeros(new BigDecimal(String.valueOf(priceKey))
							.toString());
			m_txt_min_price_add.setFDTText(priceValue);
			m_txt_min_price_reduce.setFDTText(priceValue);
		} catch (Exception e) {

		}
	}
	
	/**
	 * 最小数量跳动
	 */
	protected void setQuantityMinNum() {
		// The pattern shows at most two decimals and no grouping: 100000 prints as "100000", and
		// 0.5 prints as "0.5".
		DecimalFormat df = new DecimalFormat("#.##");

		double quantityValue = getScaleValue();
		
		m_txt_min_quantity_add.setFDTText(df.format(quantityValue));
		m_txt_min_quantity_reduce.setFDTText(df.format(quantityValue));
	}
	
	/**
	 * 根据货币,确定下单时剩余资金货币标识符
	 */
	protected void setRemainBuyPower(String value) {
		Account account = DataManager
				.getInstance().getOrderManager().getDefaultAccount();

		String currency = "$";
		// Only a default account in "CNH" gets "￥". No account, or any other currency, gets "$",
		// so "1200.5" shows as "$1200.5".
		if (account != null && "CNH".equals(account.getCurrency())) {
			currency = "￥";
		}

		m_tvRemainingPower.setText(currency + value);
	}

	public void setSubTitle(View mainView) {


			// When a vendor broker exists, this broker state must be non-null, because its account
			// id is read unguarded.
			BrokerLoginManager broker = DataManager
					.getInstance().getOrderManager()
					.getMarketState(m_orderMarket.name());
			BrokerItem brokerItem = BrokerManager.getVendorBroker();

			// The title is the vendor broker name, followed by "(accountId)" when an account id is
			// set. Without a vendor broker the subtitle is left as it is.
			if (brokerItem != null) {
				String title = brokerItem.getBrokername();

				if (!TextUtils.isEmpty(broker.getAccountId())) {
					title += "(" + broker.getAccountId() + ")";
				}

				((TextView) mainView.findViewById(R.id.tv_live_sub_title))
						.setText(title);
			}

	}

	protected void showLimitLayout(boolean isShow) {
		if (m_rlayout_limit_price == null) {
			return;
		}
		SubMarket subMarket = m_Order.getInstrument().getSubMarket();
		// The limit row is always hidden for FX and for HK or US stocks, whatever the order type.
		if (m_orderMarket == Market.FX || subMarket == SubMarket.HK
				|| subMarket == SubMarket.US) {
			m_rlayout_limit_price.setVisibility(View.GONE);
			return;
		}
		// Elsewhere the row is hidden only for MARKET or Compete orders under the SDMA strategy;
		// every other combination shows it.
		if ((m_Order.getOrderType() == OrderType.MARKET || m_Order.getOrderType() == OrderType.Compete) 
				&& m_Order.getStrategy() == OrderStrategy.SDMA) {
			m_rlayout_limit_price.setVisibility(View.GONE);
		} else {
			m_rlayout_limit_price.setVisibility(View.VISIBLE);
		}
	}
}
