/*
 * Shows a full-screen quick-order dialog for one OrderInfo, using either a normal buy/sell layout
 * or a close-position layout chosen by the constructor flag. The constructor inflates the layout
 * (or one supplied by the delegate), wires the buttons and back-key handling, and builds the
 * dialog. show() then registers on the connection and order event buses before asking the order
 * manager for the maximum order quantity, and the dismiss listener unregisters from both. Replies
 * come back through onEvent and onEventMainThread, which update the exceed warning, the
 * max-quantity text and the result of saving a default quantity. Normal orders switch between
 * DISPLAY and EDIT modes, where a custom number keyboard edits the default quantity.
 */
package com.gallerex.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.CustomKeyboard.CustomKeyboard;
import com.gallerex.control.CustomKeyboard.NumberKeyboard;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.util.OrderHelper;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

public class Popup_Order_Quick {

    /**
     * Longest text the default-quantity field accepts; updateEditText also caps the caret position
     * at this value.
     */
    private final static int LENGTH_LIMIT = 15;
    /**
     * Applied to the default-quantity EditText in the constructor, so any setText longer than 15
     * characters is cut to 15.
     */
    protected final InputFilter[] m_edtFilters = new InputFilter[]{
            new InputFilter.LengthFilter(LENGTH_LIMIT) // Default Length
    };
    /**
     * DISPLAY shows the read-only quantity with confirm and cancel; EDIT shows the editable field,
     * the keyboard and the save button. The back key and updateUiTo read and change it.
     */
    protected QUICK_ORDER_MODE m_mode = QUICK_ORDER_MODE.DISPLAY;
    /**
     * Default quantity from before the last save, kept as a string so onAccountSettingUpdateError
     * can write it back when the server rejects the change.
     */
    protected String m_sOriQuantity;
    protected AppSettings.Market m_appMarket;
    protected AppSettings.SubMarket m_subMarket;
    protected OrderInfo m_Order;
    protected PopupDialog m_popup;
    protected FDTFontText m_btnConfirm;
    protected View m_btnCancel;
    protected Button m_btnSave;
    protected ImageView m_ivEditDefaultQuantity;
    protected FDTTextView m_fdtTvQuantity;
    protected EditText m_etEditDefaultQuantity;
    protected NumberKeyboard m_keyboard;
    protected Order_Quick_Delegate m_Delegate;
    /**
     * True builds the close-position layout with no keyboard or edit field; false builds the
     * normal order layout.
     */
    protected boolean m_bCloseOrder;
    protected TextView m_tvExceedAvailableCash1;
    protected View m_containerTradeQuantity;
    protected LinearLayout m_llExceedAvailableCash1;
    protected TextView m_tvMinTradeQuantity;
    protected TextView m_tvMaxTradeQuantity;
    protected FDTTextView m_order_quick_tv_default_trade_value;
    protected boolean m_isTraderMode;
    protected Account m_account;
    /**
     * Taken from isCashRatioSet on the resolved account, and false when no account resolves.
     */
    protected boolean m_bAllowFutureHedge;
    /**
     * Set when a default-quantity save is sent and cleared by a success event for that field;
     * onEvent uses it to decide whether the result concerns this popup.
     */
    protected boolean m_bIsSetDefaultQty;

    /**
     * The order must already have an instrument with a provider, because the market and sub-market
     * are read from it before any view exists. A null delegate is allowed and means the default
     * layout with no units.
     */
    public Popup_Order_Quick(BaseFragment f, OrderInfo order, boolean bCloseOrder, Order_Quick_Delegate delegate) {
        m_Order = order;
        m_bCloseOrder = bCloseOrder;
        m_Delegate = delegate;
        m_popup = new PopupDialog(f.getActivity(), android.R.style.Theme_Translucent_NoTitleBar, true);
        m_appMarket = m_Order.getInstrument().getProvider().getMarket();
        m_subMarket = m_Order.getInstrument().getSubMarket();
        m_isTraderMode = DataManager.getInstance().getStore().isTraderMode();

        // Resolved once here; the confirm handlers and getMaxOrderQtyAllow resolve the account
        // again at the time of use.
        m_account = getAccountReport();
        if (m_account == null) {
            m_bAllowFutureHedge = false;
        } else {
            m_bAllowFutureHedge = m_account.isCashRatioSet();
        }

        // Frame Layout 1
        FrameLayout fl = new FrameLayout(f.getActivity());
        // Inflate layout
        View view = LayoutInflater.from(f.getActivity()).inflate(getViewResId(delegate), fl);

        // Set Confirm Btn
        m_btnConfirm = (FDTFontText) view.findViewById(R.id.order_quick_btn_confirm);
        // Set cancel btn
        m_btnCancel = view.findViewById(R.id.order_quick_btn_cancel);
        m_btnSave = (Button) view.findViewById(R.id.order_quick_btn_save_trade_value);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnSavedButtonClick();
            }
        });

        // Only trader mode changes this label; otherwise it keeps the text from the layout.
        FDTTextView m_fdttvBuySell = (FDTTextView) view.findViewById(R.id.order_quick_tv_buy_sell);
        if (m_isTraderMode)
            m_fdttvBuySell.setText(R.string.real_account);


        m_ivEditDefaultQuantity = (ImageView) view.findViewById(R.id.order_quick_iv_default_quantity);
        m_fdtTvQuantity = (FDTTextView) view.findViewById(R.id.order_quick_FDTtv_quantity);
        // Closing quantities are shown without FDT formatting, so the call below sets plain text.
        if (m_bCloseOrder) {
            m_fdtTvQuantity.setFormat(FDTTextView.FORMAT.NONE);
        }
        setQuantity(m_fdtTvQuantity, m_Order, delegate);

        // Unit
        String tradeUnit = (delegate == null ? "" : delegate.tradeUnit());
        if (!tradeUnit.equals("")) {
            TextView unit = (TextView) view.findViewById(R.id.order_quick_tv_trade_unit);
            unit.setVisibility(View.VISIBLE);
            unit.setText(tradeUnit);
        }

        m_llExceedAvailableCash1 = (LinearLayout) view.findViewById(R.id.order_quick_available_cash_not_enough_container_1);
        m_tvExceedAvailableCash1 = (TextView) view.findViewById(R.id.order_quick_available_cash_not_enough_1);
        m_tvMinTradeQuantity = (TextView) view.findViewById(R.id.tv_min_trade_quantity);
        m_tvMaxTradeQuantity = (TextView) view.findViewById(R.id.tv_max_quantity);
        m_containerTradeQuantity = view.findViewById(R.id.container_quantity);

        m_order_quick_tv_default_trade_value = (FDTTextView) view.findViewById(R.id.order_quick_tv_default_trade_value);
        // Close orders get no keyboard and no edit field, so m_keyboard and
        // m_etEditDefaultQuantity stay null, and the edit icon is hidden so EDIT mode cannot be
        // opened from it.
        if (m_bCloseOrder) {
            setCloseOrder(view);
            m_ivEditDefaultQuantity.setVisibility(View.INVISIBLE);
        } else {
            // 初始化一般下单view
            setNormalOrder(view);
            // Keyboard
            m_keyboard = (NumberKeyboard) view.findViewById(R.id.order_quick_keyboard);
            // Each key press from the number keyboard is routed through updateEditText into the
            // default-quantity field.
            m_keyboard.setKeyListener(getKeyboardListener());

            m_etEditDefaultQuantity = (EditText) view.findViewById(R.id.order_quick_edit_default_quantity);
            m_etEditDefaultQuantity.setKeyListener(null); // Disable key from software keyboard
            // Returning false lets the EditText still handle the touch itself, such as moving the
            // caret, after the cursor is made visible.
            m_etEditDefaultQuantity.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    m_etEditDefaultQuantity.setCursorVisible(true);
                    return false;
                }
            });
            m_etEditDefaultQuantity.setFilters(m_edtFilters);

            m_ivEditDefaultQuantity.setVisibility(View.VISIBLE);
            m_ivEditDefaultQuantity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateUiTo(QUICK_ORDER_MODE.EDIT);
                }
            });
            // For HK symbols the lot size is shown as the minimum trade quantity.
            if (m_Order.getInstrument().isHkSymbol()) {
                m_tvMinTradeQuantity.setVisibility(View.VISIBLE);
                m_tvMinTradeQuantity.setText(BaseApplication.getInstance().getResources().getString(R.string.min_trade_quantity, String.valueOf(m_Order.getInstrument().getLotSize())));
            }
        }

        // Only limit orders relabel the order type. The label becomes the market-type string when
        // account config order type 1 applies: trader mode in SubMarket.None, or the HK
        // sub-market. Otherwise it becomes the limit-price label.
        if (m_Order.getOrderType() == OrderInfo.OrderType.LIMIT) {
            TextView textOrderType = (TextView) view.findViewById(R.id.tv_ordertype);
            // The view is looked up by id and checked for null, because a delegate layout may not
            // contain it.
            if (textOrderType != null)
                if (((m_isTraderMode && m_subMarket == AppSettings.SubMarket.None && m_account != null && m_account.accountConfig.getTraderOrderType() == 1)
                        || (m_subMarket == AppSettings.SubMarket.HK && m_account != null && m_account.accountConfig.getHkOrderType() == 1))) {
                    textOrderType.setText(BaseApplication.getInstance().getResources().getString(R.string.market_type_value));
                } else {
                    textOrderType.setText(BaseApplication.getInstance().getResources().getString(R.string.order_limit_price_type));
                }
        }

        // Dialog event
        m_popup.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only ACTION_DOWN of the back key is consumed. In EDIT mode back returns to
                // DISPLAY, which also refreshes the quantity and re-queries the max quantity,
                // instead of closing the dialog.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true;
                    if (m_mode == QUICK_ORDER_MODE.EDIT) {
                        updateUiTo(QUICK_ORDER_MODE.DISPLAY);
                    } else {
                        m_popup.dismiss();
                    }
                }
                return result;
            }

        });
        // Pairs with the two register calls in show(); every way the dialog closes goes through
        // here, so the popup stops receiving bus events once dismissed.
        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                //取消监听购买力的返回结果
                DataManager.getInstance().getOrderManager().getEventBus().unregister(Popup_Order_Quick.this);
                ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(Popup_Order_Quick.this);
            }

        });
        m_popup.initWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        m_popup.setContent(fl, layoutParams, 1);

    }

    /**
     * Example: a null delegate, or one returning 0, gives R.layout.order_quick_new; a delegate
     * returning any other id gets that layout inflated instead.
     */
    protected int getViewResId(Order_Quick_Delegate delegate) {
        int viewId = R.layout.order_quick_new;
        if (delegate != null && delegate.getViewResId() != 0)
            viewId = delegate.getViewResId();
        return viewId;
    }

    private void dismissPupupView() {
        m_popup.dismiss();
    }

    private boolean doTraderOrder() {
        if (OrderHelper.checkVendorAccess(m_Order.getInstrument().getProvider().getMarketCode(), m_popup)) {
            return true;
        } else {
            if (m_appMarket == AppSettings.Market.SC) {
                MainActivity activity = ForexApplication.getInstance2().getMainActivity();
                Popup_Order_ConfirmBeforeTrade popup_Order =
                        new Popup_Order_ConfirmBeforeTrade(activity, m_Order.getInstrument());

                popup_Order.setExtraOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissPupupView();
                    }
                });
                popup_Order.show(m_Order, m_bCloseOrder, false);
            }
            return false;
        }
    }

    /**
     * Wires the close-position buttons. Confirm submits m_Order as it was passed in, because the
     * quantity cannot be edited in this layout.
     */
    private void setCloseOrder(View view) {
        Resources resource = BaseApplication.getInstance().getResources();
        switch (m_Order.getSide()) {
            case BUY:
                m_btnConfirm.setText(R.string.quote_detail_btn_quick_buy);
                break;
            case SELL:
                m_btnConfirm.setText(R.string.quote_detail_btn_quick_sell);
                break;
            default:
                break;
        }
        // This runs after the side switch, so the close label is the text that stays on the button
        // for either side.
        m_btnConfirm.setText(R.string.quote_detail_btn_quick_close);
        m_btnConfirm.setBackground(resource.getDrawable(R.drawable.order_quick_background_btn_blue));
        m_btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popup.dismiss();
            }
        });
        m_btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // A login state value of '0' is the only one treated as logged in; any other
                    // value shows the login message instead of sending the order.
                    boolean log = ForexApplication.getInstance2().getDataManager().getStore().getLoginState().getValue() == '0';
                    if (log) {
                        // Any exception in this block, such as a null account from
                        // getAccountReport, is caught below and reported with the same login
                        // message toast.
                        m_Order.setAccountNo(getAccountReport().getAccountId());

                        QuoteSymbol smb = DataManager.getInstance().getQuoteManager().getSymbol(m_Order.getSymbol());
                        // If the symbol cannot be found in the quote manager, nothing is sent, but
                        // the dialog is still dismissed at the end.
                        if (smb != null) {
                            // For a halted or closed market the order is not entered; the
                            // market-close notice is shown and the dialog closes right away.
                            if (CommonUtils.isHaltedOrClosed(m_Order.getInstrument())) {
                                // 休市或停市提示
                                Popup_Market_Close popup = new Popup_Market_Close(BaseApplication.getInstance().getCurrentActivity(),
                                        false, m_appMarket);
                                popup.show();
                                m_popup.dismiss();
                                return;
                            }
                            ForexApplication.getInstance2().getDataManager().getOrderManager().enterOrder(m_Order);
                            // The pre-open or break notice is shown after enterOrder, so the order
                            // has already been handed to the order manager and the notice only
                            // tells the user it will wait.
                            if (CommonUtils.isPreOpenOrBreak(m_Order.getInstrument())) {
                                // 延迟提示
                                Popup_Market_Close popup = new Popup_Market_Close(BaseApplication.getInstance().getCurrentActivity(),
                                        true, m_appMarket);
                                popup.show();
                            }
                        }
                    } else {

                        new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.login_msg));

                    }
                } catch (Exception e) {
                    new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.login_msg));

                }

                // Reached on every path except the halted one, which returns early after its own
                // dismiss.
                m_popup.dismiss();
            }
        });
    }

    /**
     * Confirm handler for normal orders. Unlike the close path, it checks halt or closure before
     * setting the account number, and it does not look up the quote symbol first.
     */
    private class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                boolean log = ForexApplication.getInstance2().getDataManager().getStore().getLoginState().getValue() == '0';
                if (log) {
                    if (CommonUtils.isHaltedOrClosed(m_Order.getInstrument())) {
                        // 休市或停市提示
                        Popup_Market_Close popup = new Popup_Market_Close(BaseApplication.
                                getInstance().getCurrentActivity(), false, m_appMarket);
                        popup.show();
                        m_popup.dismiss();
                        return;
                    }

                    // Set right before entry, so the order always carries the account resolved at
                    // confirm time rather than the one resolved in the constructor.
                    m_Order.setAccountNo(getAccountReport().getAccountId());
                    TradeCenter center = ForexApplication.getInstance2().getDataManager().getOrderManager();
                    center.enterOrder(m_Order);

                    if (CommonUtils.isPreOpenOrBreak(m_Order.getInstrument())) {
                        // 延迟提示
                        Popup_Market_Close popup = new Popup_Market_Close(BaseApplication.
                                getInstance().getCurrentActivity(), true, m_appMarket);
                        popup.show();
                    }
                } else {
                    new ToastTask().execute(BaseApplication.getInstance().getResources().
                            getString(R.string.login_msg));
                }
            } catch (Exception e) {
                new ToastTask().execute(
                        BaseApplication.getInstance().getResources().getString(R.string.login_msg));
            }
            m_popup.dismiss();
        }

    }

    /**
     * Labels the order type and gives the confirm button a side-specific text and colour.
     */
    private void setNormalOrder(View view) {
        Resources resource = BaseApplication.getInstance().getResources();
        FDTTextView orderType = (FDTTextView) view.findViewById(R.id.order_quick_order_type);
        orderType.setText(m_Order.getOrderType().ToShowString());

        switch (m_Order.getSide()) {
            case BUY:
                m_btnConfirm.setText(R.string.quote_detail_btn_quick_buy);
                // The colour follows the user's colour scheme: with REDUP_GREENDOWN buy is red,
                // otherwise green. Sell uses the opposite colour below.
                m_btnConfirm.setBackground(resource.getDrawable(
                        (ForexApplication.getInstance().getColorSetting() == AppSettings.ColorScheme.
                                REDUP_GREENDOWN) ?
                                R.drawable.order_quick_background_btn_red :
                                R.drawable.order_quick_background_btn_green));
                break;
            case SELL:
                m_btnConfirm.setText(R.string.quote_detail_btn_quick_sell);
                m_btnConfirm.setBackground(resource.getDrawable(
                        (ForexApplication.getInstance().getColorSetting() == AppSettings.ColorScheme.
                                REDUP_GREENDOWN) ?
                                R.drawable.order_quick_background_btn_green :
                                R.drawable.order_quick_background_btn_red));
                break;
            default:
                break;
        }
        m_btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popup.dismiss();
            }
        });
        m_btnConfirm.setOnClickListener(new ConfirmClickListener());

    }

    /**
     * Resolves the account from the instrument's provider and sub-market through the order
     * manager; it can return null, and callers such as show() check for that before querying.
     */
    protected Account getAccountReport() {
        QuoteSymbol smb = m_Order.getInstrument();
        TradeCenter orderManager = ForexApplication.getInstance2().getDataManager().getOrderManager();
        return orderManager.resolveAccount(smb.getProvider(),
                smb.getSubMarket());
    }

    private void setOrderValueTitle() {
        if (m_Order != null && m_Order.getInstrument() != null) {
            String currentPara = m_order_quick_tv_default_trade_value.getText().toString();
            m_order_quick_tv_default_trade_value.setText(currentPara);
        }

    }

    /**
     * In trader mode on the SC market the quantity is shown in lots, using integer division by the
     * lot size. Example: 550 shares with lot size 100 gives "5". The lot size must not be zero.
     * The delegate's quantity unit is appended after the FDT text is set.
     */
    protected void setQuantity(FDTTextView fdtViewQuantity, OrderInfo order, Order_Quick_Delegate delegate) {
        if (m_isTraderMode && (m_appMarket == AppSettings.Market.SC)) {
            long quantity = order.getQuantity() / m_Order.getInstrument().getLotSize();
            fdtViewQuantity.setFDTText("" + quantity);
        } else {
            fdtViewQuantity.setFDTText("" + order.getQuantity());
        }
        fdtViewQuantity.setText(fdtViewQuantity.getText() + (delegate == null ? "" : delegate.quantityUnit()));
    }

    /**
     * Same lot conversion as the FDTTextView overload, but it fills the EditText with no unit, so
     * the keyboard edits a plain number.
     */
    protected void setQuantity(EditText etViewQuantity, OrderInfo order, Order_Quick_Delegate delegate) {
        if (m_isTraderMode && (m_appMarket == AppSettings.Market.SC)) {
            long quantity = order.getQuantity() / m_Order.getInstrument().getLotSize();
            etViewQuantity.setText("" + quantity);
        } else {
            etViewQuantity.setText("" + order.getQuantity());
        }
    }

    /**
     * Registering on both buses comes before the max-quantity query so the reply event can be
     * received. The query is skipped when no account resolves, because getMaxOrderQtyAllow reads
     * the account id without a null check.
     */
    public void show() {
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
        //订阅购买力回复事件
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
        if (getAccountReport() != null) {
            getMaxOrderQtyAllow(m_Order.getPrice());
        }
        this.setOrderValueTitle();
        m_popup.show();
    }

    /**
     * enableEditTradeValue runs before validateData because validateData decides which view to
     * fill from their current visibility.
     */
    protected void updateUiTo(QUICK_ORDER_MODE mode) {
        m_mode = mode;

        if (mode == QUICK_ORDER_MODE.DISPLAY) {
            // Update button
            m_btnSave.setVisibility(View.GONE);

            // Update UI
            enableEditTradeValue(false);
            enableConfirmCancelButtons(true);

            //Update Data
            validateData();

            // The order quantity is refreshed from getOrderQty() before being redrawn, and the
            // max quantity is requested again for the new state.
            m_Order.setQuantity(m_Order.getOrderQty());
            setQuantity(m_fdtTvQuantity, m_Order, m_Delegate);

            // Update Others
            enableKeyboard(false);

            // Every return to DISPLAY queries the max quantity again, so the exceed warning is
            // checked against the default quantity that may just have been saved.
            if (getAccountReport() != null) {
                getMaxOrderQtyAllow(m_Order.getPrice());
            }
        } else if (mode == QUICK_ORDER_MODE.EDIT) {
            //Update button
            m_btnSave.setVisibility(View.VISIBLE);

            // Update UI
            enableEditTradeValue(true);
            enableConfirmCancelButtons(false);

            //Update data
            validateData();

            // Update others
            enableKeyboard(true);
        }
    }

    /**
     * Each view is null-checked. The edit icon is disabled while editing so a second click cannot
     * re-enter EDIT, and it is enabled again on leaving EDIT.
     */
    protected void enableEditTradeValue(boolean editEnabled) {
        if (editEnabled) {
            if (m_etEditDefaultQuantity != null) {
                m_etEditDefaultQuantity.setVisibility(View.VISIBLE);
                m_etEditDefaultQuantity.requestFocus();
            }
            if (m_ivEditDefaultQuantity != null)
                m_ivEditDefaultQuantity.setEnabled(false);
            if (m_fdtTvQuantity != null)
                m_fdtTvQuantity.setVisibility(View.GONE);
        } else {
            if (m_etEditDefaultQuantity != null)
                m_etEditDefaultQuantity.setVisibility(View.GONE);
            if (m_ivEditDefaultQuantity != null)
                m_ivEditDefaultQuantity.setEnabled(true);
            if (m_fdtTvQuantity != null)
                m_fdtTvQuantity.setVisibility(View.VISIBLE);
        }
    }

    /**
     * m_keyboard is only assigned for normal orders, so this must not be reached for a close-order
     * popup.
     */
    protected final void enableKeyboard(boolean bShowKeyboard) {
        m_keyboard.setVisibility((bShowKeyboard) ? View.VISIBLE : View.GONE);
    }

    protected final void enableConfirmCancelButtons(boolean bShow) {
        if (m_btnCancel != null)
            m_btnCancel.setVisibility((bShow) ? View.VISIBLE : View.GONE);
        if (m_btnConfirm != null)
            m_btnConfirm.setVisibility((bShow) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills whichever quantity view is visible. It expects m_etEditDefaultQuantity to exist, so it
     * applies only to normal orders. Placing the caret at the end lets the next key press append
     * digits.
     */
    protected void validateData() {
        if (m_etEditDefaultQuantity.getVisibility() == View.VISIBLE) {
            setQuantity(m_etEditDefaultQuantity, m_Order, m_Delegate);
            int length = m_etEditDefaultQuantity.getEditableText().toString().length();
            m_etEditDefaultQuantity.setSelection(length);
        }
        if (m_fdtTvQuantity.getVisibility() == View.VISIBLE) {
            setQuantity(m_fdtTvQuantity, m_Order, m_Delegate);
        }
    }

    /**
     * Edits the target like a keyboard would, using the current selection. "back" deletes.
     * Example: "123" with the caret at 2 becomes "13" with the caret at 1. A selection from 1 to 3
     * becomes "1" with the caret at 1.
     */
    protected void updateEditText(String value, EditText target) {
        String sText = target.getText().toString();
        // Back on an empty field, or with the caret at 0 and no selection, leaves the text
        // unchanged; the caret stays at 0.
        if (value.equals("back")) {
            if (sText.length() > 0) {
                int selectionStart = target.getSelectionStart();
                int selectionEnd = target.getSelectionEnd();
                if (selectionStart == selectionEnd) {
                    if (selectionStart != 0) {
                        // A single non-digit character is never deleted by back; the method
                        // returns without changing the text or the caret.
                        if (sText.length() == 1
                                && !Character.isDigit(sText.charAt(0)))
                            return;
                        String newText = sText.substring(0, selectionStart - 1)
                                + sText.substring(selectionStart, sText.length());
                        sText = newText;
                    }
                } else {
                    String newText2 = sText.substring(0, selectionStart)
                            + sText.substring(selectionEnd, sText.length());
                    sText = newText2;
                }
                target.setText(sText);
                target.setSelection((selectionStart == 0 || selectionStart != selectionEnd) ? selectionStart
                        : selectionStart - 1);
            }
        } else {
            if (sText.length() >= 0) {
                String newText = "";
                int selectionStart = target.getSelectionStart();
                int selectionEnd = target.getSelectionEnd();
                // Any other value is inserted at the caret or replaces the selection. Example:
                // "12" with the caret at 1 and value "5" becomes "152" with the caret at 2.
                if (selectionStart == selectionEnd) {
                    if (selectionStart == 0)
                        newText = value + sText;
                    else
                        newText = sText.substring(0, selectionStart) + value
                                + sText.substring(selectionStart, sText.length());
                } else {
                    newText = sText.substring(0, selectionStart) + value
                            + sText.substring(selectionEnd, sText.length());
                }
                target.setText(newText);
                // setText runs the length filter, so text can never exceed 15 characters. The
                // caret is capped at 15 so it cannot point past the end of the text. Example:
                // inserting into a full 15-character field at the end keeps 15 characters with the
                // caret at 15.
                target.setSelection((selectionStart + 1 > LENGTH_LIMIT) ? LENGTH_LIMIT
                        : selectionStart + 1);
            }
        }
    }

    /**
     * The listener forwards every key value, including "back", to updateEditText for the
     * default-quantity field.
     */
    protected CustomKeyboard.KeyboardListener getKeyboardListener() {
        return new CustomKeyboard.KeyboardListener() {

            @Override
            public void DidClicked(String value) {
                updateEditText(value, m_etEditDefaultQuantity);
            }
        };
    }

    ////////////////////////////事件监听

    public void onEvent(ConnectManager.AccountEvent result) {
        // onEvent is delivered on the posting thread, so UI work is switched to the UI thread.
        // Code 1 is a failed account setting update: the old default quantity is restored when
        // this popup has a default quantity change pending, and a failure toast is shown. Failure
        // events carry no field.
        Activity activity = BaseApplication.getInstance().getCurrentActivity();
        if (result.code == 1) {
            // The flag is copied now, so the posted Runnable acts on the value at event time even
            // if a later event changes the field first.
            final boolean restore = m_bIsSetDefaultQty;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (restore) {
                        onAccountSettingUpdateError();
                    }
                    String text = BaseApplication.getInstance().getString(R.string.add_contract_added_fail);
                    PromptToast.showResultMessage(text, false);
                }
            });

        } else if (result.code == 0) {
            // Success events for other fields are ignored. A success for enDefQty shows the saved
            // toast only if this popup sent the change, and it always clears the pending flag.
            if (result.field == ConnectManager.AccountEvent.AccountField.enDefQty) {
                if (m_bIsSetDefaultQty) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PromptToast.showResultMessage(BaseApplication.getInstance().getString(R.string.order_quick_saved), true);
                        }
                    });
                }
                m_bIsSetDefaultQty = false;

            }
        }
    }

    /**
     * Writes the pre-save default quantity back into the account config field that matches trader
     * mode and sub-market. Outside trader mode, and for sub-markets other than HK, US and None, it
     * goes to setPrimaryCode. The displayed quantity is then recomputed from getOrderQty.
     */
    protected void onAccountSettingUpdateError() {
        if (m_isTraderMode) {
            if (m_subMarket == AppSettings.SubMarket.HK) {
                m_account.accountConfig.setHkStockQty(m_sOriQuantity);
            } else if (m_subMarket == AppSettings.SubMarket.US) {
                m_account.accountConfig.setUsStockQty(m_sOriQuantity);
            } else if (m_subMarket == AppSettings.SubMarket.None) {
                m_account.accountConfig.setAStockQty(m_sOriQuantity);
            } else {
                m_account.accountConfig.setPrimaryCode(m_sOriQuantity);
            }
        } else {
            m_account.accountConfig.setPrimaryCode(m_sOriQuantity);
        }
        m_Order.setQuantity(m_Order.getOrderQty());
        setQuantity(m_fdtTvQuantity, m_Order, m_Delegate);
    }

    /**
     * Validates the typed default quantity against the market's minimum. Example: with a minimum
     * of 100, "50" shows the error toast with 100, and "200" stores 200 and marks a save as
     * pending. An empty field also shows the toast. The mode returns to DISPLAY in every case.
     */
    protected void doOnSavedButtonClick() {
        if (m_etEditDefaultQuantity != null) {
            String text = m_etEditDefaultQuantity.getEditableText().toString();

            long minQty = m_Order.getInstrument().getMarketUnit().getOrder().getMinimumQty(m_Order);

            // Trader-mode SC quantities are typed in lots, so any value of at least one lot is
            // accepted.
            if (m_isTraderMode && (m_appMarket == AppSettings.Market.SC))
                minQty = 1;

            if (!TextUtils.isEmpty(text) && minQty <= Long.parseLong(text)) {
                m_bIsSetDefaultQty = true;
                // The current default is saved before it is overwritten, so a failed account
                // update can restore it.
                m_sOriQuantity = String.valueOf(m_Order.getInstrument().getMarketUnit().getOrder().getDefaultQty(m_Order));
                m_Order.getInstrument().getMarketUnit().getOrder().setDefaultQty(m_Order, text);
            } else {
                new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQty)));
            }
        }
        updateUiTo(QUICK_ORDER_MODE.DISPLAY);
    }

    ///////////////////////////辅助类
    protected enum QUICK_ORDER_MODE {
        DISPLAY,
        EDIT
    }

    public interface Order_Quick_Delegate {

        /**
         * return layout resource id of the popup, 0 for the default layout
         */
        int getViewResId();

        /**
         * return unit appended to the displayed quantity
         */
        String quantityUnit();

        /**
         * return trade unit label
         */
        String tradeUnit();

        /**
         * return if should show hint text
         */
        boolean showHint();

        /**
         * return hint text in UI
         */
        String hintText();

    }

    //////请求购买力、最大可卖空数量
    protected void getMaxOrderQtyAllow(double price) {
        // Sends the query through the order manager; the answer arrives as
        // Account.MaxOrderQtyEvent on the order manager's bus, which show() registered for. It
        // needs a resolved account, because getAccountReport() is dereferenced here.
        TradeCenter orderCenter = ForexApplication.getInstance2().getDataManager().getOrderManager();
        OrderInfo orderInfo = m_Order;
        QuoteSymbol symbol = orderInfo.getInstrument();
        MarketQuotes provider = symbol.getProvider();
        String accountNo = getAccountReport().getAccountId();
        orderCenter.queryMaxOrderQty(orderInfo, price, provider, accountNo);
    }


    /**
     * Runs on the main thread. Failed replies leave the max quantity text and the warning
     * unchanged. The reported maximum is first adjusted for the order side by clampLimit.
     */
    public void onEventMainThread(Account.MaxOrderQtyEvent e) {
        if (e.success) {
            QuoteSymbol symbol = m_Order.getInstrument();
            long maxQty = symbol.clampLimit(m_Order.getSide(), (long) e.quantity);
            // The warning is updated before the max-quantity text; close orders skip the
            // comparison because needCheckSameWithDefaultQuantity returns false for them.
            boolean needCompare = needCheckSameWithDefaultQuantity();
            checkSameWithDefaultQuantity(needCompare, maxQty);
            setupMaxQuantity(maxQty);
        }
    }

    /**
     * The max quantity is shown only when the account allows it and the popup is not closing a
     * position; otherwise the text is hidden. Trader mode on SC always hides it, since its
     * quantities are in lots.
     */
    protected void setupMaxQuantity(long maxQty) {
        Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().resolveAccount(m_Order.getInstrument().getProvider(), m_Order.getInstrument().getSubMarket());
        if (account != null && account.canShowMaxQuantity() && !m_bCloseOrder) {
            m_tvMaxTradeQuantity.setText(BaseApplication.getInstance().getResources().getString(R.string.max_trade_quantity, String.valueOf(maxQty)));
        } else {
            m_tvMaxTradeQuantity.setVisibility(View.INVISIBLE);
        }
        if (m_isTraderMode && (m_appMarket == AppSettings.Market.SC)) {
            m_tvMaxTradeQuantity.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Close orders do not compare the default quantity with the maximum.
     */
    protected boolean needCheckSameWithDefaultQuantity() {
        return !m_bCloseOrder;
    }

    /**
     * The negated comparison returns early for negative and NaN maxima as well as when no check is
     * wanted. Example: a default of 500 against a maximum of 300 shows the warning; against 500 it
     * hides it.
     */
    protected void checkSameWithDefaultQuantity(boolean b, double maxQty) {
        if (!b || !(maxQty >= 0.0)) {
            return;
        }

        //是否显示不足
        long quantity = m_Order.getInstrument().getMarketUnit().getOrder().getDefaultQty(m_Order);
        enableNotSameWithDefaultQuantity(quantity > maxQty);
    }

    /**
     * Shows or hides the warning row and picks its text by mode and side. Outside trader-mode SC,
     * normal orders use the message that matches their side, and close orders use the opposite
     * side's message. In trader-mode SC only close non-buy and normal buy orders set the
     * trader-mode buy text; the other cases leave the text as it was.
     */
    protected void enableNotSameWithDefaultQuantity(boolean b) {
        m_llExceedAvailableCash1.setVisibility(b ? View.VISIBLE : View.GONE);
        if (m_isTraderMode && (m_appMarket == AppSettings.Market.SC)) {
            if (m_bCloseOrder) {
                if (m_Order.getSide() != OrderInfo.OrderSide.BUY) {
                    m_tvExceedAvailableCash1.setText(R.string.order_quick_available_cash_less_than_buy_tradermode);
                }
            } else {
                if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
                    m_tvExceedAvailableCash1.setText(R.string.order_quick_available_cash_less_than_buy_tradermode);
                }
            }
        } else {
            if (m_bCloseOrder) {
                if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
                    m_tvExceedAvailableCash1.setText(R.string.order_quick_available_cash_less_than_sell);
                } else {
                    m_tvExceedAvailableCash1.setText(R.string.order_quick_available_cash_less_than_buy);
                }
            } else {
                if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
                    m_tvExceedAvailableCash1.setText(R.string.order_quick_available_cash_less_than_buy);
                } else {
                    m_tvExceedAvailableCash1.setText(R.string.order_quick_available_cash_less_than_sell);
                }
            }
        }
    }

    public boolean isShowing() {
        return m_popup.isShowing();
    }

}
