/*
 * Adapts the quick-order popup for stock orders: next to the quantity it shows a default trade
 * value, an amount string read from the account configuration, which the user edits through a
 * custom keyboard. The constructor finds the popup's views, shows the limit price for limit
 * orders, and wires the edit icon to switch to EDIT mode. updateUiTo then switches between EDIT
 * and DISPLAY, calling validateData to refresh the shown amount and, for buy orders,
 * checkExceedAvailableMoney to show a cash warning. A successful save keeps the previous amount in
 * m_sOriMoney so that onAccountSettingUpdateError can write it back.
 */
package com.gallerex.popup;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.control.CustomKeyboard.CustomKeyboard;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

import java.util.regex.Pattern;

public class Popup_Order_Quick_Kind_Stock extends Popup_Order_Quick {
    private LinearLayout m_llDefaultTradeValue;
    private FDTTextView m_fdtTvDefaultTradeValue;
    private EditText m_etEditDefaultTradeValue;
    protected ImageView m_ivEditDefaultTradeValue;
    private LinearLayout m_llExceedAvailableCash;
    protected FDTTextView m_txt_default_volume_title;
    private TextView m_tvExceedAvailableCash;
    private LinearLayout m_order_quick_price_container;
    /**
     * Configured amount captured just before a successful save; it stays null until the first one
     * and is written back when the account update fails.
     */
    private String m_sOriMoney;

    public Popup_Order_Quick_Kind_Stock(BaseFragment fragment, OrderInfo order, boolean bCloseOrder, Order_Quick_Delegate delegate) {
        super(fragment, order, bCloseOrder, delegate);
        // The quantity edit icon is hidden because editing in this popup targets the trade value,
        // not the quantity.
        m_ivEditDefaultQuantity.setVisibility(View.INVISIBLE);

        m_llDefaultTradeValue = (LinearLayout) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_tv_default_trade_value_container);
        m_llDefaultTradeValue.setVisibility(View.VISIBLE);
        m_llExceedAvailableCash = (LinearLayout) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_available_cash_not_enough_container);
        m_tvExceedAvailableCash = (TextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_available_cash_not_enough);
        m_fdtTvDefaultTradeValue = (FDTTextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_FDTtv_default_trade_value);
        m_ivEditDefaultTradeValue = (ImageView) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_iv_default_trade_edit);

        m_order_quick_price_container = (LinearLayout) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_price_container);

        // The price row is shown only for LIMIT orders, with the price given two decimals, e.g.
        // 12.5 becomes "12.50".
        if (m_Order.getOrderType() == OrderInfo.OrderType.LIMIT) {
            m_order_quick_price_container.setVisibility(View.VISIBLE);
            ((FDTTextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_FDTtv_price)).setFDTText(String.format("%.2f", m_Order.getPrice()));
        }

        FDTTextView defaultTradeValue = (FDTTextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_tv_default_trade_value);
        if (m_Order.getInstrument() != null) {
            // Without an account the label is left empty, because getTraderValueWithDollar reads
            // m_account.accountConfig.
            String traderValue = m_account == null ? "" : getTraderValueWithDollar();
            m_fdtTvDefaultTradeValue.setText(traderValue);
        }

        // Close orders hide the trade value row and never look up m_etEditDefaultTradeValue, so
        // the field stays null; enableEditTradeValue checks for that.
        if (m_bCloseOrder) {
            m_llDefaultTradeValue.setVisibility(View.GONE);
            m_ivEditDefaultTradeValue.setVisibility(View.INVISIBLE);
            if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
                defaultTradeValue.setText(R.string.order_quick_default_buy_value);
            } else if (m_Order.getSide() == OrderInfo.OrderSide.SELL) {
                defaultTradeValue.setText(R.string.order_quick_default_sell_value);
            }
        } else {
            m_etEditDefaultTradeValue = (EditText) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_edit_default_trade_value);
            // Removing the key listener stops the system keyboard from changing the text; input
            // comes only from the CustomKeyboard listener built in getKeyboardListener.
            m_etEditDefaultTradeValue.setKeyListener(null);
            m_ivEditDefaultTradeValue.setVisibility(View.VISIBLE);
            m_ivEditDefaultTradeValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateUiTo(QUICK_ORDER_MODE.EDIT);
                }
            });
            if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
                defaultTradeValue.setText(R.string.order_quick_default_buy_value);
            } else if (m_Order.getSide() == OrderInfo.OrderSide.SELL) {
                defaultTradeValue.setText(R.string.order_quick_default_sell_value);
            }

        }

        m_txt_default_volume_title = (FDTTextView) m_popup.getWindow().getDecorView().findViewById(R.id.txt_default_volume_title);
        m_txt_default_volume_title.setText(BaseApplication.getInstance().getResources().getString(R.string.order_status_count));

    }

    /**
     * Compares a configured amount with a cash figure and toggles the warning row; nothing happens
     * for close orders. The configured strings go through Double.parseDouble, which throws
     * NumberFormatException on non-numeric text. In trader mode the amount for the current
     * sub-market is compared with m_account.getExchangeRate for that currency. Otherwise the
     * secondary code is compared with available cash, e.g. "5000" against 4000 shows the warning.
     */
    private void checkExceedAvailableMoney() {
        if (!m_bCloseOrder) {
            double availableMoney = Double.parseDouble(m_account.accountConfig.getSecondaryCode());
            String currency;
            if (m_isTraderMode) {
                double value = 0;
                if (m_subMarket == AppSettings.SubMarket.HK) {
                    value = Double.parseDouble(m_account.accountConfig.getHkStockCode());
                    currency = "HKD";
                } else if (m_subMarket == AppSettings.SubMarket.US) {
                    value = Double.parseDouble(m_account.accountConfig.getUsStockCode());
                    currency = "USD";
                } else {
                    value = Double.parseDouble(m_account.accountConfig.getAStockCode());
                    currency = "CNH";
                }
                enableExceedAvailableMoney(value > m_account.getExchangeRate(currency));
            } else {
                enableExceedAvailableMoney(availableMoney > m_account.getAvailableCash());
            }
        }
    }

    /**
     * Visibility follows the flag, while the text depends on mode, close flag and side: e.g.
     * outside trader mode a close BUY and an opening SELL both get the less_than_sell text. A
     * trader-mode close BUY or opening SELL leaves the text unchanged.
     */
    private void enableExceedAvailableMoney(boolean enable) {
        m_llExceedAvailableCash.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (m_isTraderMode) {
            if (m_bCloseOrder) {
                if (m_Order.getSide() != OrderInfo.OrderSide.BUY) {
                    m_tvExceedAvailableCash.setText(R.string.order_quick_available_cash_less_than_buy_tradermode);
                }
            } else if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
                m_tvExceedAvailableCash.setText(R.string.order_quick_available_cash_less_than_buy_tradermode);
            }
        } else if (m_bCloseOrder) {
            if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
                m_tvExceedAvailableCash.setText(R.string.order_quick_available_cash_less_than_sell);
            } else {
                m_tvExceedAvailableCash.setText(R.string.order_quick_available_cash_less_than_buy);
            }
        } else if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
            m_tvExceedAvailableCash.setText(R.string.order_quick_available_cash_less_than_buy);
        } else {
            m_tvExceedAvailableCash.setText(R.string.order_quick_available_cash_less_than_sell);
        }
    }

    /**
     * Both arguments are ignored; only buy orders re-run the cash check.
     */
    @Override
    protected void checkSameWithDefaultQuantity(boolean isSame, double changedValue) {
        if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
            checkExceedAvailableMoney();
        }
    }

    @Override
    protected void doOnSavedButtonClick() {
        String volume = m_etEditDefaultTradeValue.getEditableText().toString();
        // replaceFirst with "[^1-9]*" strips only the leading run of characters other than 1 to 9,
        // so "$5000" becomes "5000" and "¥0500" becomes "500". "5,000" keeps its comma, fails
        // parsing and is reported as below the minimum.
        String newQty = Pattern.compile("[^1-9]*").matcher(volume).replaceFirst("").trim();
        // The minimum quantity comes from the instrument's market unit for this order; the error
        // toast puts it into the message.
        long minQty = m_Order.getInstrument().getMarketUnit().getOrder().getMinimumQty(m_Order);
        if (TextUtils.isEmpty(newQty) || isBelowMinimum(newQty, minQty)) {
            new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQty)));
        } else {
            m_bIsSetDefaultQty = true;
            // The old amount must be read before setDefaultQty stores the new one, or a failed
            // update would have nothing to restore.
            m_sOriMoney = getTraderValue();
            m_Order.getInstrument().getMarketUnit().getOrder().setDefaultQty(m_Order, newQty);
        }
        // Both outcomes return to DISPLAY, which refreshes the shown value, quantity and maximum
        // quantity.
        updateUiTo(QUICK_ORDER_MODE.DISPLAY);
    }

    /**
     * Text that does not parse as a long, such as a value past the long range, counts as below the
     * minimum, so the save is refused rather than crashing.
     */
    private static boolean isBelowMinimum(String qty, long minQty) {
        try {
            return minQty > Long.parseLong(qty);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Swaps the editable field with the read-only label. The edit icon is disabled while editing
     * so EDIT cannot be entered again before saving. Each view is null-checked because close
     * orders never look up the edit field.
     */
    @Override
    protected void enableEditTradeValue(boolean enable) {
        if (enable) {
            if (m_etEditDefaultTradeValue != null) {
                m_etEditDefaultTradeValue.setVisibility(View.VISIBLE);
                m_etEditDefaultTradeValue.requestFocus();
            }
            if (m_ivEditDefaultTradeValue != null) {
                m_ivEditDefaultTradeValue.setEnabled(false);
            }
            if (m_fdtTvDefaultTradeValue != null) {
                m_fdtTvDefaultTradeValue.setVisibility(View.GONE);
            }
        } else {
            if (m_etEditDefaultTradeValue != null) {
                m_etEditDefaultTradeValue.setVisibility(View.GONE);
            }
            if (m_ivEditDefaultTradeValue != null) {
                m_ivEditDefaultTradeValue.setEnabled(true);
            }
            if (m_fdtTvDefaultTradeValue != null) {
                m_fdtTvDefaultTradeValue.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected CustomKeyboard.KeyboardListener getKeyboardListener() {
        // Every key press is passed to updateEditText with the trade value field as its target.
        CustomKeyboard.KeyboardListener listener = new CustomKeyboard.KeyboardListener() {
            @Override
            public void DidClicked(String msg) {
                updateEditText(msg, m_etEditDefaultTradeValue);
            }
        };
        return listener;
    }

    /**
     * Returns the configured amount string: in trader mode on the SC market it is the HK, US or
     * A-stock code by sub-market; otherwise it is the secondary code. onAccountSettingUpdateError
     * and getTraderValueWithDollar choose the field by the same rule and must stay in step.
     */
    public String getTraderValue() {
        return (m_isTraderMode && m_appMarket == AppSettings.Market.SC
                ? (m_subMarket == AppSettings.SubMarket.HK
                ? m_account.accountConfig.getHkStockCode()
                : m_subMarket == AppSettings.SubMarket.US
                ? m_account.accountConfig.getUsStockCode() : m_account.accountConfig.getAStockCode())
                : m_account.accountConfig.getSecondaryCode());
    }

    /**
     * Same choice as getTraderValue with a currency sign in front: "$" for HK and US, "¥" for
     * other sub-markets, else the instrument's dollar sign; e.g. a US value "2000" gives "$2000".
     */
    public String getTraderValueWithDollar() {
        return (m_isTraderMode && m_appMarket == AppSettings.Market.SC
                ? (m_subMarket == AppSettings.SubMarket.HK
                ? "$" + m_account.accountConfig.getHkStockCode()
                : m_subMarket == AppSettings.SubMarket.US
                ? "$" + m_account.accountConfig.getUsStockCode()
                : "¥" + m_account.accountConfig.getAStockCode())
                : m_Order.getInstrument().getDollarSign() + m_account.accountConfig.getSecondaryCode());
    }

    @Override
    protected void onAccountSettingUpdateError() {
        // Writes the saved amount back into the field chosen by getTraderValue's rule, then resets
        // the order quantity and redraws its label.
        if (m_isTraderMode && m_appMarket == AppSettings.Market.SC) {
            if (m_subMarket == AppSettings.SubMarket.HK) {
                m_account.accountConfig.setHkStockCode(m_sOriMoney);
            } else if (m_subMarket == AppSettings.SubMarket.US) {
                m_account.accountConfig.setUsStockCode(m_sOriMoney);
            } else {
                m_account.accountConfig.setAStockCode(m_sOriMoney);
            }
        } else {
            m_account.accountConfig.setSecondaryCode(m_sOriMoney);
        }

        m_Order.setQuantity(m_Order.getOrderQty());
        setQuantity(m_fdtTvQuantity, m_Order, m_Delegate);
    }

    @Override
    protected void setQuantity(FDTTextView label, OrderInfo order, Order_Quick_Delegate delegate) {
        label.setFDTText("" + order.getQuantity());
        // The delegate's quantity unit is appended to the label text; without a delegate nothing
        // is added.
        label.setText(label.getText() + (delegate == null ? "" : delegate.quantityUnit()));
    }

    @Override
    protected void setupMaxQuantity(long quantity) {
        // The maximum quantity is hidden when the quote manager has no symbol for the instrument,
        // or for close orders.
        if (ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_Order.getInstrument().getSymbolCode()) == null || m_bCloseOrder) {
            m_tvMaxTradeQuantity.setVisibility(View.INVISIBLE);
        } else {
            m_tvMaxTradeQuantity.setText(BaseApplication.getInstance().getResources().getString(R.string.max_trade_quantity, String.valueOf(quantity)));
        }
    }

    @Override
    protected void updateUiTo(QUICK_ORDER_MODE mode) {
        // The mode is stored before the views change. In DISPLAY, enableEditTradeValue runs before
        // validateData so that the visibility checks there see the new state.
        m_mode = mode;
        if (mode == QUICK_ORDER_MODE.DISPLAY) {
            this.m_btnSave.setVisibility(View.GONE);

            enableEditTradeValue(false);
            enableConfirmCancelButtons(true);
            if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
                checkExceedAvailableMoney();
            }
            validateData();
            m_Order.setQuantity(m_Order.getOrderQty());
            setQuantity(m_fdtTvQuantity, m_Order, m_Delegate);
            enableKeyboard(false);
            // The maximum allowed quantity is requested again at the order's price each time the
            // popup returns to DISPLAY.
            getMaxOrderQtyAllow(m_Order.getPrice());
        } else if (mode == QUICK_ORDER_MODE.EDIT) {
            this.m_btnSave.setVisibility(View.VISIBLE);
            enableEditTradeValue(true);
            enableConfirmCancelButtons(false);
            // validateData runs after the field becomes visible, so it fills the field with the
            // current amount.
            validateData();
            enableKeyboard(true);
        }
    }

    @Override
    protected void validateData() {
        // Only the visible view is refreshed; both use getTraderValueWithDollar, so the edit field
        // starts with the currency sign that doOnSavedButtonClick later strips.
        if (m_etEditDefaultTradeValue.getVisibility() == View.VISIBLE) {
            String traderValue = getTraderValueWithDollar();
            m_etEditDefaultTradeValue.setText(traderValue);
            // The cursor is put at the end so that keyboard input is added after the current text.
            m_etEditDefaultTradeValue.setSelection(m_etEditDefaultTradeValue.getEditableText().toString().length());
        }

        if (m_fdtTvDefaultTradeValue.getVisibility() == View.VISIBLE && m_Order.getInstrument() != null) {
            String traderValue = getTraderValueWithDollar();
            m_fdtTvDefaultTradeValue.setText(traderValue);
        }
    }
}
