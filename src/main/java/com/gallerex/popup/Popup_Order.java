/*
 * Runs an order-entry popup for buying or selling a single symbol. The constructor inflates the
 * layout, finds the views, loads the order-type choices and wires listeners. show() then registers
 * on the quote and order event buses, picks a default order type for live futures, and requests
 * quotes. Choosing an order type rewrites m_Order's type and strategy and shows or hides the price
 * controls, while quote, margin, volume and account events refresh the views on the UI thread.
 * Confirm validates the typed quantity and price, then either opens a confirmation popup (live
 * mode) or sends or closes the order directly.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ButtonStyle.FDTButtonStyle;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.ExtraOrderType;
import com.gallerex.core.manager.data.order.OrderInfo.OrderCheckResult;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStrategy;
import com.gallerex.core.manager.data.order.OrderInfo.OrderType;
import com.gallerex.core.manager.data.order.TradeCenter;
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

/**
 * Each step writes into the shared m_Order, so what confirm submits is whatever the type
 * selection, the quote-driven price fills and the edit fields left there. The class implements
 * OnFocusChangeListener so that focus on the price field can switch the order to LIMIT.
 */
public class Popup_Order extends Popup_Order_Base implements View.OnFocusChangeListener
{
    private final static int CN_FIELD_ID = -1111;
    protected ImageView     m_IvTodayAddQuantity;
    protected ImageView     m_IvTodayReduceQuantity;
    /**
     * Filled from order.getTax() when the popup is built, and written back with setTax when the
     * order is confirmed.
     */
    protected EditText      m_EtTodayQuantity;
    protected ImageView     m_IvYesterdayAddQuantity;
    protected ImageView     m_IvYesterdayReduceQuantity;
    /**
     * Filled from order.getFee() when the popup is built, and written back with setFee when the
     * order is confirmed.
     */
    protected EditText      m_EtYesterdayQuantity;
    /**
     * Holds the last formatted available-cash string shown from an account refresh, so identical
     * refreshes are skipped.
     */
    private String          m_bLiveCash;
    private TextView        m_tvOrderType;
    protected ImageView     m_ivOrderTypeTips;
    protected FDTTextView   m_tvAvailableCash;

    private View            m_layoutLimitPrice;
    private TextView        m_tvLimitPrice;
    /**
     * Only assigned in bindControl's non-live-futures branch, so it stays null for live FC; every
     * use checks for null.
     */
    private View            m_layoutPriceUnderLine;
    protected Button        m_btnOrderConfirm;

    private FDTTextView     m_fdtTvQuoteName;
    protected FDTTextView   m_fdtTvQuoteLast;
    protected FDTTextView   m_fdtTvQuoteChg;
    protected FDTTextView   m_fdtTvQuoteChgPct;

    protected FDTTextView   m_txQuoteBid;
    protected FDTTextView   m_txQuoteAsk;
    protected FDTTextView   m_order_tv_bid_volume;
    protected FDTTextView   m_order_tv_ask_volume;

    protected boolean       m_bAllowFutureHedge; // account allow future hedge

    private ScrollView      m_ScrollView;

    private FDTTextView     m_Margin;
    private FDTTextView     m_OpenVolume;
    private String          m_strMarginUnit;

    /**
     * The latest margin event for this symbol, cached so that updateMargin can recompute the
     * margin each time the last price changes.
     */
    private TradeCenter.InstrumentMarginEvent m_MarginEvent;

    private FDTTextView     m_fdtTvSymbolID;

    /**
     * The call order matters: initControls must assign the view fields before initPopup, getData
     * and bindControl use them. bindControl also needs m_bIsCloseOrder, which is set first.
     */
    public Popup_Order(BaseFragment fragment, final OrderInfo order, boolean bIsCloseOrder)
    {
        super(fragment, order, null);
        LogUtils.debug("tingdialog", "popup order init");
        m_bIsCloseOrder = bIsCloseOrder;
        setAllowFutureHedge();

        FrameLayout tmpFrame = new FrameLayout(m_activity);
        View PopView = LayoutInflater.from(m_activity).inflate(getViewResId(), tmpFrame);

        initControls(order, PopView);
        initPopup(tmpFrame);
        getData(PopView);
        bindControl(PopView);
    }

    /**
     * Hedging is allowed only when an account report exists and it reports that a cash ratio is
     * set; with no account the flag is false.
     */
    public void setAllowFutureHedge()
    {
        Account acc = this.getAccountReport();
        if (acc != null)
        {
            m_bAllowFutureHedge = acc.isCashRatioSet();
        }
        else
        {
            m_bAllowFutureHedge = false;
        };
    }

    /**
     * Layout resource inflated by the constructor; a subclass can override it to supply another
     * layout with the same view ids.
     */
    protected int getViewResId()
    {
        return R.layout.order_main_kind_new;
    }

    /**
     * Only looks up views and seeds the two day-split quantity fields from the order; nothing here
     * reads quotes or accounts. v_bg starts hidden and is shown only while the order-type picker
     * is open.
     */
    public void initControls(OrderInfo order, View PopView)
    {
        parantView = PopView.findViewById(R.id.parent_view);
        m_fdtTvSymbolID = (FDTTextView)PopView.findViewById(R.id.list_symbol_id);
        m_fdtTvQuoteName = (FDTTextView) PopView.findViewById(R.id.list_symbol_name);
        m_fdtTvQuoteLast = (FDTTextView) PopView.findViewById(R.id.list_symbol_last);
        m_fdtTvQuoteChg = (FDTTextView) PopView.findViewById(R.id.list_symbol_chg);
        m_fdtTvQuoteChgPct = (FDTTextView) PopView.findViewById(R.id.list_symbol_chg_percentage);
        m_tvAvailableCash = (FDTTextView) PopView.findViewById(R.id.tv_available_cash);
        m_tvRemainingPower = (FDTTextView) PopView.findViewById(R.id.tv_remaining_purchasing_power);

        m_txQuoteBid = (FDTTextView) PopView.findViewById(R.id.order_tv_bid);
        m_txQuoteAsk = (FDTTextView) PopView.findViewById(R.id.order_tv_ask);
        m_Margin = (FDTTextView) PopView.findViewById(R.id.order_layout_margin);
        m_OpenVolume = (FDTTextView)  PopView.findViewById(R.id.tv_open_volume);
        m_llayout_downlimit = (LinearLayout) PopView.findViewById(R.id.llayout_downlimit);
        m_llayout_uplimit = (LinearLayout) PopView.findViewById(R.id.llayout_uplimit);
        m_txtUpLimit = (FDTTextView) PopView.findViewById(R.id.txt_uplimit_data);
        m_txtDownLimit = (FDTTextView) PopView.findViewById(R.id.txt_downlimit_data);
        m_refreshBtn = (ImageView) PopView.findViewById(R.id.iv_refresh);
        m_refreshIngProgress = (ProgressBar) PopView.findViewById(R.id.refreshIngPregross);
        m_txt_min_price_reduce = (FDTTextView) PopView.findViewById(R.id.txt_min_price_reduce);
        m_txt_min_price_add = (FDTTextView) PopView.findViewById(R.id.txt_min_price_add);
        m_txt_min_quantity_reduce = (FDTTextView) PopView.findViewById(R.id.txt_min_quantity_reduce);
        m_txt_min_quantity_add = (FDTTextView) PopView.findViewById(R.id.txt_min_quantity_add);

        m_rlayout_limit_price = (RelativeLayout) PopView.findViewById(R.id.rlayout_limit_price);
        m_strMarginUnit = m_activity.getString(R.string.popup_order_margin_unit);
        m_tvLimitPrice = (TextView) PopView.findViewById(R.id.order_layout_limit_price_label);
        m_EtQuantity = (EditText) PopView.findViewById(R.id.order_number_control_quantity);
        m_EtTodayQuantity = (EditText) PopView.findViewById(R.id.today_order_number_control_quantity);
        m_EtYesterdayQuantity = (EditText) PopView.findViewById(R.id.yesterday_order_number_control_quantity);
        m_EtTodayQuantity.setText(String.valueOf(order.getTax()));
        m_EtYesterdayQuantity.setText(String.valueOf(order.getFee()));
        m_EtPrice = (EditText) PopView.findViewById(R.id.order_number_control_limit_price);
        m_IvAddPrice = (ImageView) PopView.findViewById(R.id.iv_price_add);
        m_IvReducePrice = (ImageView) PopView.findViewById(R.id.iv_price_reduce);
        m_IvAddQuantity = (ImageView) PopView.findViewById(R.id.iv_quantity_add);
        m_IvReduceQuantity = (ImageView) PopView.findViewById(R.id.iv_quantity_reduce);
        m_IvTodayAddQuantity = (ImageView) PopView.findViewById(R.id.today_iv_quantity_add);
        m_IvTodayReduceQuantity = (ImageView) PopView.findViewById(R.id.today_iv_quantity_reduce);
        m_IvYesterdayAddQuantity = (ImageView) PopView.findViewById(R.id.yesterday_iv_quantity_add);
        m_IvYesterdayReduceQuantity = (ImageView) PopView.findViewById(R.id.yesterday_iv_quantity_reduce);
        m_tvOrderType = (TextView) PopView.findViewById(R.id.order_tv_type);
        m_ivOrderTypeTips = (ImageView) PopView.findViewById(R.id.tips);
        m_layoutLimitPrice = PopView.findViewById(R.id.order_layout_limit_price);
        m_btnOrderConfirm = (Button) PopView.findViewById(R.id.order_btn_confirm);
        PopView.findViewById(R.id.iv_back).setOnClickListener(this);

        v_bg = PopView.findViewById(R.id.v_bg);
        v_bg.setVisibility(View.GONE);

        m_ScrollView = (ScrollView)PopView.findViewById(R.id.m_scrollview);

        m_order_tv_ask_volume = (FDTTextView)PopView.findViewById(R.id.order_tv_ask_volume);
        m_order_tv_bid_volume = (FDTTextView)PopView.findViewById(R.id.order_tv_bid_volume);
        m_fdtTvMaxQuantity = (FDTTextView)PopView.findViewById(R.id.order_layout_max_quantity);
    }

    /**
     * Sets up listeners, titles and button style, then hides sections by mode. Close orders and
     * trader mode hide the cash, margin and open-volume rows, and also the max-quantity row unless
     * the market is SC. Close orders also hide the order-unit row and disable the steppers.
     * initDataWithOrderState runs last because it relies on the views and the possibly null
     * underline chosen here.
     */
    public void bindControl(View PopView)
    {
        bindControlListener();
        showLimitLayout(true);
        setLimitPriceColor();

        String title = getTitleStr();
        // Live futures use a separate title view and subtitle and hide the max quantity. Only the
        // other branch finds the price underline view.
        if(m_bLiveMode && m_orderMarket== AppSettings.Market.FC)
        {
            TextView title_text = (TextView) PopView.findViewById(R.id.tv_live_title);
            title_text.setText(title);
            setSubTitle(PopView);
            hideMaxQuantity(PopView);
        }
        else
        {
            m_layoutPriceUnderLine = PopView.findViewById(R.id.order_layout_price_under_line);
            TextView title_text = (TextView) PopView.findViewById(R.id.tv_title);
            title_text.setText(title);
        }

        setConfirmBtnState();
        setMaxQuantityTitle(PopView);

        if(m_bIsCloseOrder||m_bTraderMode)
        {
            hideView(PopView, R.id.tv_available_cash_container);

            if(m_orderMarket!= AppSettings.Market.SC)
            {
                m_fdtTvMaxQuantity.setVisibility(View.GONE);
                hideView(PopView, R.id.order_layout_max_quantity_container);
            }
            hideView(PopView, R.id.order_layout_margin_container);
            hideView(PopView, R.id.tv_open_volume_container);

            if(m_bIsCloseOrder)
            {
                hideView(PopView, R.id.order_layout_order_unit_container);
                disableAddReduceBtn();
            }

        }
        initDataWithOrderState();
        bindControlWithoutLiveFC(PopView);
    }

    /**
     * Returns 0 by default, so setMaxQuantityTitle keeps the layout's own title; a subclass
     * returns a positive string id to replace it.
     */
    protected int getMaxQuantityTitleRes(Context context, OrderInfo order)
    {
        return 0;
    }

    /**
     * Only the steppers and the tips icon are wired here. The confirm button gets its listener in
     * initDataWithOrderState, and the back button in initControls.
     */
    public void bindControlListener()
    {
        m_IvAddPrice.setOnClickListener(this);
        m_IvReducePrice.setOnClickListener(this);

        m_IvAddQuantity.setOnClickListener(this);
        m_IvReduceQuantity.setOnClickListener(this);

        m_IvTodayAddQuantity.setOnClickListener(this);
        m_IvTodayReduceQuantity.setOnClickListener(this);

        m_IvYesterdayAddQuantity.setOnClickListener(this);
        m_IvYesterdayReduceQuantity.setOnClickListener(this);
        m_ivOrderTypeTips.setOnClickListener(this);
    }

    public void getData(View PopView)
    {
        getOrderTypeExtras(subMarket,PopView);
    }

    /**
     * Falls back to the invalid-string resource when the side is neither BUY nor SELL.
     */
    public String getTitleStr()
    {
        String title = BaseApplication.getInstance().getResources().getString(R.string.sys_invalid_str);
        if (m_Order.getSide() == OrderSide.BUY)
        {
            title = BaseApplication.getInstance().getResources().getString(R.string.order_head_title_buy);
        }
        else if (m_Order.getSide() == OrderSide.SELL)
        {
            title = BaseApplication.getInstance().getResources().getString(R.string.order_head_title_sell);
        }
        return title;
    }

    /**
     * Requests the max quantity at the current order price, fills the name, type label and price
     * from m_Order, and then attaches the focus and text listeners.
     */
    private void initDataWithOrderState()
    {
        //更新最大买入量
        getMaxOrderQtyAllow(m_Order.getPrice());

        BaseApplication.getInstance().getResources();
        // Looks the symbol up by the order's symbol code; getName is called on the result without
        // a null check.
        QuoteSymbol orderSymbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_Order.getSymbol());
        m_fdtTvQuoteName.setFDTText(orderSymbol.getName());
        m_tvOrderType.setText(m_Order.getExtraOrderType().getShowCommission());
        String strText = getReplaceString();
        m_tvLimitPrice.setText(strText);
        m_EtPrice.setText(m_Order.getPriceString());
        // Placing the cursor at the end lets typing continue after the prefilled price.
        m_EtPrice.setSelection(m_EtPrice.getText().toString().length());

        m_btnOrderConfirm.setOnClickListener(this);
        m_layoutLimitPrice.setVisibility(View.VISIBLE);
        if (m_layoutPriceUnderLine != null)
        {
            m_layoutPriceUnderLine.setVisibility(View.VISIBLE);
        }

        // For a close order outside trader mode, the quantity is fixed: the field is disabled and
        // greyed.
        if (m_bIsCloseOrder && !m_bTraderMode)
        {
            m_EtQuantity.setEnabled(false);
            m_EtQuantity.setTextColor(m_activity.getResources().getColor(R.color.find_people_separator));
        }
        else
        {
            m_EtQuantity.setTextColor(m_activity.getResources().getColor(R.color.sys_black));
        }

        // A close order shows getQuantity, while a new order shows getOrderQty.
        m_EtQuantity.setText(String.valueOf((m_bIsCloseOrder ? m_Order.getQuantity() : m_Order.getOrderQty())));
        m_EtQuantity.setSelection(m_EtQuantity.getText().toString().length());
        m_EtQuantity.setOnFocusChangeListener(this);
        m_EtPrice.setOnFocusChangeListener(this);

        m_EtPrice.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // A single typed or deleted character reports count or after as 1, which turns the
                // order into LIMIT unless it is STOP or Compete_Limit. A setText that replaces the
                // whole text reports the old and new lengths instead, so it switches only when one
                // of those lengths is 1.
                if (count == 1 || after == 1)
                {
                    if (m_Order.getExtraOrderType() != ExtraOrderType.STOP && m_Order.getExtraOrderType() != ExtraOrderType.Compete_Limit)
                    {
                        setOrderType(ExtraOrderType.LIMIT);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * Used by the MARKET and Compete types, which send no price: it hides the price row, its
     * underline and the limit layout.
     */
    private void hidePriceControls()
    {
        m_layoutLimitPrice.setVisibility(View.GONE);
        if (m_layoutPriceUnderLine != null)
        {
            m_layoutPriceUnderLine.setVisibility(View.GONE);
        }
        showLimitLayout(false);
    }

    /**
     * The currency symbol comes from the market named by strMaret and the popup's sub-market. The
     * long overload prints the number as-is.
     */
    protected void updateCashAvaliable(String strMaret, long lPower)
    {
        m_tvAvailableCash.setDollar(AppSettings.Market.getAppMarket(strMaret).getDollar(this.getSubMarket()));
        m_tvAvailableCash.setFDTText(lPower + "");
    }

    protected void updateCashAvaliable(String strMaret, String txt)
    {
        m_tvAvailableCash.setDollar(AppSettings.Market.getAppMarket(strMaret).getDollar(this.getSubMarket()));
        m_tvAvailableCash.setFDTText(txt);
    }

    /**
     * Paints every field the symbol already holds before asking for fresh data. If the symbol does
     * not need a refresh it only re-polls; otherwise it subscribes through m_SubscribeQuoteObject.
     */
    private void refQuote()
    {
        QuoteSymbol seletcedSymbol = m_Order.getInstrument();
        this.updateQuote(seletcedSymbol, seletcedSymbol.getFieldKeys());

        if (!seletcedSymbol.needsRefresh())
        {
            seletcedSymbol.refreshQuote();
        }
        else
        {
            // request the full quote of this symbol once
            ArrayList<String> list = new ArrayList<String>();
            list.add(seletcedSymbol.getSymbolCode());
            ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(list, null, m_SubscribeQuoteObject);

        }
    }

    /**
     * Maps the chosen ExtraOrderType onto OrderType and OrderStrategy. STOP becomes MARKET with
     * the STOP strategy and keeps the price row visible, which doConfirmOrder later treats as the
     * trigger price. MARKET and Compete hide the price controls. Compete_Limit and every other
     * type use SDMA with the price row shown. Afterwards it refreshes the stop warning, re-queries
     * the max quantity at the new price and updates the type labels.
     */
    protected void setOrderType(ExtraOrderType type)
    {
        m_Order.setExtraOrderType(type);

        if (type == ExtraOrderType.STOP)
        {
            m_Order.setOrderType(OrderType.MARKET);
            m_Order.setStrategy(OrderStrategy.STOP);

            m_layoutLimitPrice.setVisibility(View.VISIBLE);
            if (m_layoutPriceUnderLine != null)
            {
                m_layoutPriceUnderLine.setVisibility(View.VISIBLE);
            }

            showLimitLayout(true);
        }
        else if (type == ExtraOrderType.MARKET)
        {
            hidePriceControls();

            m_Order.setOrderType(OrderType.MARKET);
            m_Order.setStrategy(OrderStrategy.SDMA);
        }
        else if (type == ExtraOrderType.Compete)
        {
            hidePriceControls();

            m_Order.setOrderType(OrderType.Compete);
            m_Order.setStrategy(OrderStrategy.SDMA);
        }
        else if (type == ExtraOrderType.Compete_Limit)
        {
            m_Order.setOrderType(OrderType.Compete_Limit);
            m_Order.setStrategy(OrderStrategy.SDMA);

            m_layoutLimitPrice.setVisibility(View.VISIBLE);
            if (m_layoutPriceUnderLine != null)
            {
                m_layoutPriceUnderLine.setVisibility(View.VISIBLE);
            }
            showLimitLayout(true);
        }
        else
        {

            // Types other than LIMIT in this branch prefill the price from the instrument for the
            // order side, and later quote updates keep moving it. LIMIT keeps whatever price the
            // user typed.
            if (type != ExtraOrderType.LIMIT)
            {
                double limitprice = m_Order.getInstrument().getPriceForOrder(m_Order.getSide(), type);
                m_EtPrice.setText(CommonUtils.formatNumberString(String.valueOf(limitprice)));
            }

            m_Order.setOrderType(OrderType.LIMIT);
            m_Order.setStrategy(OrderStrategy.SDMA);

            m_layoutLimitPrice.setVisibility(View.VISIBLE);
            if (m_layoutPriceUnderLine != null)
            {
                m_layoutPriceUnderLine.setVisibility(View.VISIBLE);
            }

            showLimitLayout(true);
        }
        showStopOrderWarning(type);

        //更新最大买入量
        getMaxOrderQtyAllow(m_Order.getPrice());

        m_tvOrderType.setText(type.getShowCommission());
        String strText = getReplaceString();
        m_tvLimitPrice.setText(strText);
    }

    /**
     * The warning view is looked up in the popup window, so m_popup must already exist. It is
     * shown only for STOP in trader mode, with a separate message for SC US.
     */
    private void showStopOrderWarning(ExtraOrderType tpe)
    {
        if (tpe == ExtraOrderType.STOP && m_bTraderMode)
        {
            FDTTextView warning = (FDTTextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_layout_stoporder_warning);
            if (m_orderMarket == AppSettings.Market.SC
                    && subMarket == AppSettings.SubMarket.US)
            {
                warning.setText(R.string.sys_order_type_condition_stoploss_msg_us);
            }
            else
            {
                warning.setText(R.string.sys_order_type_condition_stoploss_msg);
            }
            warning.setVisibility(View.VISIBLE);
        }
        else
        {
            ((FDTTextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_layout_stoporder_warning)).setVisibility(View.GONE);
        }
    }

    /**
     * The bottom picker is created once and reused, and the dim background v_bg is shown until it
     * is dismissed. In live mode the picked type is stored under the same account preference key
     * that show() reads, so it becomes the default next time.
     */
    private void chooseOrderType()
    {
        v_bg.setVisibility(View.VISIBLE);
        if (mPop == null)
        {
            mPop = new Popup_From_Bottom(m_activity, v_bg, new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    ExtraOrderType tp = m_OrderTypeExtras[position];
                    if (m_bLiveMode)
                    {
                        PrefCache.getInstance().putAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_FUTURE_DEFAULT_PRICE"), String.valueOf(tp.getValue()));
                    }
                    setOrderType(tp);
                    mPop.dismiss();
                }
            }, m_OrderTypeExtras, new Popup_From_Bottom.OnDismissListener()
            {
                @Override
                public void onDismissListener()
                {
                    v_bg.setVisibility(View.GONE);
                }
            }, !m_bLiveMode);
        }
        hideKeyboard();
        mPop.show();

    }

    /**
     * Hides the keyboard for both edit fields, since either one may own it when the picker opens.
     */
    protected void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) ForexApplication.getInstance2().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_EtPrice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(m_EtQuantity.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hook called before validation on confirm; returning false stops the confirm with no further
     * checks. The default accepts every quantity.
     */
    protected boolean customIsValidQuantity(OrderSide side, long inputQuantity)
    {
        return true;
    }

    /**
     * Dispatches by view id. For the addReduceEditPrice and addOrReduceQuantity calls, add buttons
     * pass 1 and reduce buttons pass 2. Several ids all open the order-type picker.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.iv_price_reduce)
        {
            // Stepping the price turns the order into LIMIT first, so the stepped value is sent as
            // a limit price; STOP and Compete_Limit keep their type.
            if (m_Order.getExtraOrderType() != ExtraOrderType.STOP && m_Order.getExtraOrderType() != ExtraOrderType.Compete_Limit)
            {
                setOrderType(ExtraOrderType.LIMIT);
            }

            addReduceEditPrice(2);
        }
        else if (id == R.id.iv_price_add)
        {
            if (m_Order.getExtraOrderType() != ExtraOrderType.STOP && m_Order.getExtraOrderType() != ExtraOrderType.Compete_Limit)
            {
                setOrderType(ExtraOrderType.LIMIT);
            }

            addReduceEditPrice(1);
        }
        else if (id == R.id.iv_quantity_add)
        {
            // The main quantity steppers do nothing on a close order unless in trader mode, which
            // matches the disabled field.
            if(!m_bIsCloseOrder||m_bTraderMode)
            {
                addOrReduceQuantity(m_EtQuantity, 1);
            }
        }
        else if (id == R.id.iv_quantity_reduce)
        {
            if(!m_bIsCloseOrder||m_bTraderMode)
            {
                addOrReduceQuantity(m_EtQuantity, 2);
            }
        }
        else if (id == R.id.today_iv_quantity_add)
        {
            addOrReduceQuantity(m_EtTodayQuantity, 1);
        }
        else if (id == R.id.today_iv_quantity_reduce)
        {
            addOrReduceQuantity(m_EtTodayQuantity, 2);
        }
        else if (id == R.id.yesterday_iv_quantity_add)
        {
            addOrReduceQuantity(m_EtYesterdayQuantity, 1);
        }
        else if (id == R.id.yesterday_iv_quantity_reduce)
        {
            addOrReduceQuantity(m_EtYesterdayQuantity, 2);
        }
        else if (id == R.id.order_layout_limit_price_label)
        {
            chooseOrderType();
        }
        else if (id == R.id.iv_order_type_more)
        {
            chooseOrderType();
        }
        else if (id == R.id.order_tv_type)
        {
            chooseOrderType();
        }
        else if (id == R.id.iv_order_type_price_more)
        {
            chooseOrderType();
        }
        else if (id == R.id.tips)
        {
            // Builds parallel title and description arrays for every offered type and opens the
            // pager at the current type. If the current type is not in the list, it opens at index
            // 0. On SC US, STOP gets an extra title suffix and a fixed description.
            int lenth = m_OrderTypeExtras.length;
            ExtraOrderType m_CurType = m_Order.getExtraOrderType();
            String[] titles = new String[lenth];
            String[] tips = new String[lenth];

            int index = 0;
            for (int i = 0; i < m_OrderTypeExtras.length; i++)
            {
                ExtraOrderType type = m_OrderTypeExtras[i];
                if (m_CurType == type)
                {
                    index = i;
                }
                if (m_orderMarket == AppSettings.Market.SC
                        && subMarket == AppSettings.SubMarket.US
                        && type == ExtraOrderType.STOP)
                {
                    titles[i] = type.getShowTitle() + ForexApplication.getInstance().getResources().getString(R.string.me_account_us);
                    tips[i] = ForexApplication.getInstance().getResources().getString(R.string.sys_order_type_stop_desp);
                }
                else
                {
                    titles[i] = type.getShowTitle();
                    tips[i] = type.getShowDesp();
                }
            }

            Dialog_With_ViewPager dlg = new Dialog_With_ViewPager(m_activity, tips, titles);
            dlg.show();
            dlg.setCurrentIndex(index);
        }
        else if (id == R.id.iv_back)
        {
            dismissPupupView();
        }
        else if (id == R.id.order_btn_confirm)
        {
            // If the quantity can't be parsed it stays 0, and it still goes through
            // customIsValidQuantity and m_Order.validate.
            long inputLong = 0;
            double inputDouble = 0.0d;
            try
            {
                inputLong = Long.parseLong(m_EtQuantity.getText().toString());
            }
            catch (Exception e)
            {

            }
            if (!customIsValidQuantity(m_Order.getSide(), inputLong))
            {
                return;
            }
            // If the price can't be parsed it stays 0.0, which is then passed to m_Order.validate.
            try
            {
                inputDouble = Double.valueOf(m_EtPrice.getText().toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // validate is called with the parsed quantity and price and a third argument of 0.
            OrderCheckResult result = m_Order.validate(inputLong, inputDouble, 0);
            switch (result)
            {
                case SUCCESS:
                {
                    // Outside live mode a halted or closed instrument is not sent: a market-closed
                    // popup is shown and this popup is dismissed.
                    if(!m_bLiveMode&& CommonUtils.isHaltedOrClosed(m_Order.getInstrument()))
                    {
                        Popup_Market_Close clsPop = new Popup_Market_Close(BaseApplication.getInstance().getCurrentActivity(),false, m_Order.getInstrument().getProvider().getMarket());
                        clsPop.show();
                        m_popup.dismiss();
                    }
                    else
                    {
                        doConfirmOrder();

                        // In pre-open or break, the order is sent first and the notice with the
                        // true flag follows.
                        if(!m_bLiveMode&& CommonUtils.isPreOpenOrBreak(m_Order.getInstrument()))
                        {
                            Popup_Market_Close clsPop = new Popup_Market_Close(BaseApplication.getInstance().getCurrentActivity(),true, m_Order.getInstrument().getProvider().getMarket());
                            clsPop.show();
                        }
                    }
                }
                break;
                case ERR_PRICE_NOT_TICKED:
                {
                    // The price is rounded to a valid tick for the side and put back in the field;
                    // the order is not sent, so the user must press confirm again.
                    m_EtPrice.setText(m_Order.getInstrument().roundPriceText(m_EtPrice.getText().toString(), m_Order.getSide()));
                    m_EtPrice.setSelection(m_EtPrice.getText().toString().length());
                }
                break;

                default:
                    break;
            }

        }
        else if (id == R.id.llayout_downlimit)
        {
            // Tapping a limit row copies the displayed limit into the price field.
            m_EtPrice.setText(m_txtDownLimit.getText());
            m_EtPrice.setSelection(m_EtPrice.getText().toString().length());
        }
        else if (id == R.id.llayout_uplimit)
        {
            m_EtPrice.setText(m_txtUpLimit.getText());
            m_EtPrice.setSelection(m_EtPrice.getText().toString().length());
        }
        else if (id == R.id.leftBtn)
        {

        }
        else if (id == R.id.rightBtn)
        {

        }
    }

    /**
     * Copies the edited values into m_Order and sends it. Any exception is printed and the popup
     * stays open; for example, an empty quantity makes Long.parseLong throw before anything is
     * sent.
     */
    protected void doConfirmOrder()
    {
        try
        {
            // When checkTradeEligible is false, nothing is set or sent and the popup stays open.
            if (OrderHelper.checkTradeEligible(m_Order.getInstrument()))
            {
                m_Order.setQuantity(Long.parseLong(m_EtQuantity.getText().toString()));
                // The today and yesterday quantities go through parseDoubleSafe and are truncated to
                // long.
                m_Order.setTax((long) CommonUtils.parseDoubleSafe(m_EtTodayQuantity.getText().toString()));
                m_Order.setFee((long) CommonUtils.parseDoubleSafe(m_EtYesterdayQuantity.getText().toString()));

                // SDMA orders take the field as the limit price; the STOP strategy takes it as the
                // trigger price.
                if (m_Order.getStrategy() == OrderStrategy.SDMA)
                {
                    m_Order.setPrice(m_EtPrice.getText().toString());
                }
                else
                {
                    m_Order.setTriggerPrice(m_EtPrice.getText().toString());
                }
                m_Order.setAccountNo(getAccountReport().getAccountId());

                // In live mode nothing is sent here. When checkVendorAccess returns false, a
                // market-specific confirmation popup takes over, and markets other than FC and SC
                // get no popup.
                if (m_bLiveMode)
                {
                    // 先判断是否需要弹出交易提醒
                    if (!OrderHelper.checkVendorAccess(m_Order.getInstrument().getProvider().getMarketCode(), m_popup))
                    {
                        if (m_orderMarket == AppSettings.Market.FC)
                        {
                            Popup_Order_Confirm_Future popup = new Popup_Order_Confirm_Future(m_activity);
                            popup.setExtraOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // This popup closes only when the futures confirmation's
                                    // confirm button is pressed.
                                    if(v.getId()==R.id.order_btn_confirm)
                                    {
                                        dismissPupupView();
                                    }
                                }
                            });
                            popup.show(m_Order, m_bIsCloseOrder, false);
                        }
                        else if (m_orderMarket == AppSettings.Market.SC)
                        {
                            Popup_Order_ConfirmBeforeTrade popup = new Popup_Order_ConfirmBeforeTrade(m_activity, m_Order.getInstrument());
                            popup.setExtraOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The SC confirmation closes this popup on any click it passes
                                    // to the extra listener.
                                    dismissPupupView();
                                }
                            });
                            popup.show(m_Order, m_bIsCloseOrder, false);
                        }
                    }
                }
                else
                {
                    // Outside live mode, close orders go through closeOrder and new orders through
                    // enterOrder, and the popup closes right after.
                    if(m_bIsCloseOrder)
                    {
                        ForexApplication.getInstance2().getDataManager().getOrderManager().closeOrder(m_Order, null, null);
                    }
                    else
                    {
                        ForexApplication.getInstance2().getDataManager().getOrderManager().enterOrder(m_Order);
                    }
                    dismissPupupView();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Closes the popup without checking whether it is showing, unlike dismiss().
     */
    private void dismissPupupView()
    {
        m_popup.dismiss();
    }

    /**
     * Only live, non-trader futures accounts of the popup's market update the cash. A null string
     * or one equal to m_bLiveCash is skipped, and the view update is posted to parantView so that
     * it runs on the UI thread.
     */
    public void onEvent(final Account.RefreshEvent event)
    {
        if (m_bLiveMode&&!m_bTraderMode&&m_orderMarket==event.account.getMarket()&&event.account.getMarket()== AppSettings.Market.FC)
        {
            final String strAvaliableCash = event.account.getFormattedAvailableCash();

            if (this.parantView != null && strAvaliableCash != null && !strAvaliableCash.equals(m_bLiveCash))
            {
                m_bLiveCash = strAvaliableCash;

                parantView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateCashAvaliable(event.account.getMarket().name(), strAvaliableCash);
                    }
                });
            }
        }
    }

    public void onEvent(QuoteDataManager.SymbolReference event)
    {
        // Field 31 (last price) is the field a stale change marks as updated.
        updateQuote(event.symbol, new HashSet<Integer>(Collections.singletonList(31)));
    }

    /**
     * Needs a ready connection for the symbol's provider; otherwise it only shows an updating
     * toast, and the popup is neither shown nor registered for events. For live futures it first
     * shows the account cash, applies the saved default order type and, outside trader mode,
     * queries the max volume and margin. The popup is shown before refQuote so that the quote
     * updates land on visible views.
     */
    public void show()
    {
        LogUtils.debug("tingdialog", "popup order show");
        QuoteSymbol seletcedSymbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_Order.getSymbol());
        ConnectManager m_connect = ForexApplication.getInstance2().getConnectManager().getConnectionFor(seletcedSymbol.getProvider());
        if (m_connect != null && m_connect.isReady())
        {
            ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);
            ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
            if (m_bLiveMode&&m_orderMarket==AppSettings.Market.FC)
            {
                Account account = this.getAccountReport();
                if(account!=null)
                {
                    updateCashAvaliable(seletcedSymbol.getProvider().getMarketCode(), account.getFormattedAvailableCash());
                }
                ExtraOrderType type = ExtraOrderType.getOrderTypeExtra(PrefCache.getInstance().getAccountPrefOr(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_FUTURE_DEFAULT_PRICE"), "4"));
                // After the scan, i equals the array length only when the saved type is not among
                // m_OrderTypeExtras.
                int i = 0;
                for (; i < m_OrderTypeExtras.length; i++)
                {
                    if (type == m_OrderTypeExtras[i])
                    {
                        break;
                    }
                }
                // 如果没有找到对应的就取第一个
                if (i == m_OrderTypeExtras.length)
                {
                    type = m_OrderTypeExtras[0];
                }
                setOrderType(type);

                if (!m_bTraderMode)
                {
                    DataManager.getInstance().getOrderManager().queryMaxOrderVolume(seletcedSymbol, m_Order.getSide(), 0);
                    DataManager.getInstance().getOrderManager().queryInstrumentMargin(seletcedSymbol);
                }
            }
            m_popup.show();

            refQuote();
        }
        else
        {
            ForexApplication.getInstance2().getCurrentActivity().showToast(ForexApplication.getInstance2().getString(R.string.lts_updating), false);
        }
    }

    /**
     * Safe to call repeatedly: it dismisses only while the popup is showing.
     */
    public void dismiss()
    {
        if (m_popup.isShowing())
        {
            m_popup.dismiss();
        }
    }

    public boolean isShowing()
    {
        return m_popup.isShowing();
    }

    /**
     * Does nothing while m_popup is null.
     */
    public void setOnDismissListener(PopupDialog.DismissListener listener)
    {
        if (m_popup != null)
        {
            m_popup.setDismissListener(listener);
        }
    }

    /**
     * The title is never changed for close orders, and it is changed only when
     * getMaxQuantityTitleRes returns a positive id.
     */
    public void setMaxQuantityTitle(View popView)
    {
        TextView maxValueTitle = (TextView) popView.findViewById(R.id.order_layout_max_quantity_title);
        if(maxValueTitle!=null&&!m_bIsCloseOrder)
        {
            int resId = getMaxQuantityTitleRes(m_activity, m_Order);
            if (resId > 0)
            {
                maxValueTitle.setText(resId);
            }
        }
    }

    /**
     * Focusing the price field switches to LIMIT under the same rule as the price steppers. On any
     * focus change the scroll view jumps to the bottom after 200 ms, so the layout has time to
     * settle, for example after the keyboard resizes it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            if (v == m_EtPrice)
            {
                if (m_Order.getExtraOrderType() != ExtraOrderType.STOP && m_Order.getExtraOrderType() != ExtraOrderType.Compete_Limit)
                {
                    setOrderType(ExtraOrderType.LIMIT);
                }
            }
        }
        m_ScrollView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                m_ScrollView.scrollTo(0, m_ScrollView.getChildAt(0).getBottom());
            }
        }, 200);

    }

    /**
     * Forwards only the fields that changed; updateQuote ignores other symbols.
     */
    public void onEvent(final QuoteDataManager.QuoteUpdateData event)
    {
        updateQuote(event.symbol, event.fields);
    }

    /**
     * Ignores symbols whose code differs from the order's, and does nothing when m_activity is
     * null. Otherwise it updates the symbol id and each listed field on the UI thread, because
     * quote events may arrive on another thread.
     */
    private void updateQuote(final QuoteSymbol tSymbol, final Set<Integer> tFieldID)
    {
        if (tSymbol.getSymbolCode().compareTo(m_Order.getSymbol()) == 0)
        {
            if (m_activity == null)
            {
                return;
            }

            this.m_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (Popup_Order.this.m_fdtTvSymbolID != null)
                    {
                        Popup_Order.this.m_fdtTvSymbolID.setFDTText(tSymbol.getDisplayCode());
                    }

                    for (Integer inID : tFieldID)
                    {
                        updateQuote(inID, tSymbol.getFieldValue(inID), tSymbol.getColorFor(inID),
                                tSymbol.getBgColorFor(inID));
                    }
                }
            });
        }
    }

    /**
     * Maps a quote field id to its view, and for some fields also moves the price with the chosen
     * type. Field 31 feeds the price for the Last type and recomputes the margin. Field 132 feeds
     * it for a BUY Queue or a SELL Rival order, and field 133 for a BUY Rival or a SELL Queue
     * order. Ids not listed are ignored.
     */
    private void updateQuote(int inID, String strValue, AppDefine.ColorDef tDef, AppDefine.ColorDef tBgDef)
    {
        FDTTextView fdtTvTmp;
        switch (inID)
        {
            case 31: // 最新价
                fdtTvTmp = m_fdtTvQuoteLast;
                if (m_Order.getExtraOrderType() == ExtraOrderType.Last)
                {
                    m_EtPrice.setText(strValue);
                }
                updateMargin();
                break;
            case 1149: // 涨停价
                // The limit fields drop the text color, so only the background color can still be
                // applied to them.
                tDef = null;
                fdtTvTmp = m_txtUpLimit;
                break;
            case 1148: // 跌停价
                tDef = null;
                fdtTvTmp = m_txtDownLimit;
                break;
            case 132: // 买一
                fdtTvTmp = m_txQuoteBid;
                if (m_Order.getSide() == OrderSide.BUY)
                {
                    if (m_Order.getExtraOrderType() == ExtraOrderType.Queue)
                    {
                        m_EtPrice.setText(strValue);
                    }
                }
                else
                {
                    if (m_Order.getExtraOrderType() == ExtraOrderType.Rival)
                    {
                        m_EtPrice.setText(strValue);
                    }
                }
                break;
            case 133: // 卖一
                fdtTvTmp = m_txQuoteAsk;
                if (m_Order.getSide() == OrderSide.BUY)
                {
                    if (m_Order.getExtraOrderType() == ExtraOrderType.Rival)
                    {
                        m_EtPrice.setText(strValue);
                    }
                }
                else
                {
                    if (m_Order.getExtraOrderType() == ExtraOrderType.Queue)
                    {
                        m_EtPrice.setText(strValue);
                    }
                }
                break;
            case 134: // 买一量
                fdtTvTmp = m_order_tv_bid_volume;
                break;
            case 135: // 卖一量
                fdtTvTmp = m_order_tv_ask_volume;
                break;
            case 20004: // 涨跌
                fdtTvTmp = m_fdtTvQuoteChg;
                break;
            case 20005: // 涨跌幅
                fdtTvTmp = m_fdtTvQuoteChgPct;
                break;
            default:
                fdtTvTmp = null;
                break;

        }
        if (fdtTvTmp != null)
        {
            fdtTvTmp.setFDTText(strValue);
            if (tDef != null)
            {
                fdtTvTmp.setTextColor(tDef.getColor());
            }
            // A background color is applied only when it is not ColorDef.NONE.
            if (tBgDef != AppDefine.ColorDef.NONE)
            {
                fdtTvTmp.setBackgroundColor(tBgDef.getColor());
            }
        }
    }

    /**
     * Shows the event's volume followed by the instrument's position unit, and only for this
     * order's symbol.
     */
    public void onEventMainThread(TradeCenter.MaxOrderVolumeEvent event)
    {
        if (m_OpenVolume != null && m_Order.getInstrument().getSymbolCode().equals(event.symbol))
        {
            m_OpenVolume.setFDTText(event.volume + m_Order.getInstrument().getMarketUnit().getOrder().getPositionUnit());
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the id's space in the layout for other languages.
     */
    public void setSymbolIDVisible()
    {
        if(AppSettings.getLanguage2().isSimpleChinese())
        {
            m_fdtTvSymbolID.setVisibility(View.VISIBLE);
        }
        else
        {
            m_fdtTvSymbolID.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Caches the event for this symbol and recomputes the margin at once. Later recomputations
     * happen on last-price updates.
     */
    public void onEventMainThread(TradeCenter.InstrumentMarginEvent event)
    {
        if (m_Margin != null && m_Order.getInstrument().getSymbolCode().equals(event.symbol))
        {
            m_MarginEvent = event;
            updateMargin();
        }
    }

    /**
     * Failed results are ignored. The quantity is truncated, then clamped by the instrument for
     * the side; for example 150.9 becomes 150 before clampLimit. Buying power is shown with no
     * decimals, and the available cash is rounded, so 1234.5 becomes 1235, before the long
     * overload of updateCashAvaliable is called.
     */
    public void onEventMainThread(Account.MaxOrderQtyEvent chart)
    {
        if (chart.success)
        {
            long m= Double.valueOf(chart.quantity).longValue();
            long max = m_Order.getInstrument().clampLimit(m_Order.getSide(), m);
            this.maxQuantity = max;
            setMaxQuantity(max);
            setRemainBuyPower(String.format("%.0f",chart.buyingPower));
            updateCashAvaliable(chart.market, (int)Math.round(chart.available));
        }
    }

    /**
     * Runs only outside live futures; live futures get their volume from queryMaxOrderVolume in
     * show(). A connection that is not ready gives a toast instead of a query.
     */
    private void getMaxOrderQtyAllow(double price)
    {
        String strAcc;
        if (!m_bLiveMode || m_orderMarket != AppSettings.Market.FC)
        {
            QuoteSymbol seletcedSymbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_Order.getSymbol());
            ConnectManager cm = ForexApplication.getInstance2().getConnectManager().getConnectionFor(
                    seletcedSymbol.getProvider());

            if (cm != null && cm.isReady())
            {
                strAcc = getAccountReport().getAccountId();
                ForexApplication.getInstance2().getDataManager().getOrderManager()
                        .queryMaxOrderQty(m_Order, price, m_Order.getInstrument().getProvider(), strAcc);
            }
            else
            {
                ForexApplication.getInstance2().getCurrentActivity()
                        .showToast(ForexApplication.getInstance2().getString(R.string.lts_updating), false);
            }

        }
    }

    /**
     * Does nothing until a margin event is cached. Margin = last price × side margin rate × hycs;
     * for example 3500 × 0.1 × 10 gives 3500.00, which is then formatted and followed by the
     * margin unit.
     */
    private void updateMargin()
    {
        TradeCenter.InstrumentMarginEvent marginEvent=m_MarginEvent;
        if(marginEvent!=null&&m_Margin!=null)
        {
            // The buy side uses longMargin and any other side uses shortMargin.
            double margin = m_Order.getSide() == OrderSide.BUY ? marginEvent.longMargin : marginEvent.shortMargin;
            double dollar = m_Order.getInstrument().getLastPrice() * margin*marginEvent.hycs;
            m_Margin.setFDTText(CommonUtils.formatNumberString(String.format("%.2f", dollar)) + m_strMarginUnit);
        }

    }

    /**
     * The button uses the default button font. With the REDUP_GREENDOWN scheme, BUY gets the buy
     * drawable and SELL the sell drawable; other schemes swap the two, so the colour matches the
     * scheme.
     */
    public void setConfirmBtnState()
    {
       Typeface tf = FDTButtonStyle.getDefaultButtonFontType(m_activity);
       m_btnOrderConfirm.setTypeface(tf);

        if (m_Order.getSide() == OrderSide.BUY)
        {
            m_btnOrderConfirm.setText(R.string.order_head_title_buy);
            int resId = BaseApplication.getInstance().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN ? R.drawable.sys_selecor_btn_round_buy
                    : R.drawable.sys_selecor_btn_round_sell;
            m_btnOrderConfirm.setBackgroundResource(resId);
        }
        else if (m_Order.getSide() == OrderSide.SELL)
        {
            m_btnOrderConfirm.setText(R.string.order_head_title_sell);
            int resId = BaseApplication.getInstance().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN ? R.drawable.sys_selecor_btn_round_sell
                    : R.drawable.sys_selecor_btn_round_buy;
            m_btnOrderConfirm.setBackgroundResource(resId);
        }
    }
}
