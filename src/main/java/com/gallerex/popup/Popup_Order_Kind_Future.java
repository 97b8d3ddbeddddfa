/*
 * Futures order popup built on Popup_Order. It turns off number formatting on quote fields, shows
 * the symbol's trade unit, and shows a hedge-rate warning on sell orders when future hedging is
 * allowed. Before max quantities reach the base class, buy limits are capped by the instrument
 * position's total quantity and offset by net position, and sell limits grow by a closable long
 * position. A buy quantity above that total is rejected with an error dialog.
 */
package com.gallerex.popup;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

import java.util.ArrayList;

public class Popup_Order_Kind_Future extends Popup_Order {

    private FDTTextView m_tvCashAvaliable;

    public Popup_Order_Kind_Future(BaseFragment fragment, OrderInfo order, boolean isCurrentOrder) {
        super(fragment, order, isCurrentOrder);
        m_txQuoteBid.setFormat(FDTTextView.FORMAT.NONE);
        m_txQuoteAsk.setFormat(FDTTextView.FORMAT.NONE);
        m_fdtTvQuoteLast.setFormat(FDTTextView.FORMAT.NONE);
        m_fdtTvQuoteChg.setFormat(FDTTextView.FORMAT.NONE);
        // For the current order, the separator is hidden if the layout has one.
        if (isCurrentOrder) {
            View v = m_popup.getWindow().getDecorView().findViewById(R.id.order_layout_separator);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        QuoteSymbol q = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(order.getSymbol());
        TextView tv = (TextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_layout_order_unit);
        // Shows the symbol's trade unit next to the quantity.
        tv.setText(q.getTradeUnit());

        FDTTextView max_qty_warning = (FDTTextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_layout_max_quantity_warning);

        m_tvCashAvaliable = (FDTTextView) m_popup.getWindow().getDecorView().findViewById(R.id.tv_available_cash);

        if (m_bAllowFutureHedge) {
            // The warning appears only when hedging is allowed, the cached FuturesHedgeRate
            // (default "0") is above zero, and the order is a sell.
            if (Double.parseDouble(PrefCache.getInstance().getCache("FuturesHedgeRate", "0")) > 0) {
                if (m_Order.getSide() == OrderInfo.OrderSide.SELL && Double.parseDouble(PrefCache.getInstance().getCache("FuturesHedgeRate", "0")) > 0) {
                    max_qty_warning.setVisibility(View.VISIBLE);
                    // Converts the rate to a whole percent by truncation: 0.25 gives 25, 0.255
                    // gives 25, shown as the formatted string followed by "%".
                    int HedgeRate = (int) (Double.parseDouble(PrefCache.getInstance().getCache("FuturesHedgeRate", "0")) * 100);
                    String strNote = fragment.getResources().getString(R.string.order_max_quantity_warning, String.valueOf(HedgeRate)) + "%";
                    max_qty_warning.setText(strNote);
                } else {
                    max_qty_warning.setVisibility(View.GONE);
                }

            } else {
                max_qty_warning.setVisibility(View.GONE);
            }
        } else {
            max_qty_warning.setVisibility(View.GONE);
        }
    }

    /**
     * Only buy orders with hedging allowed are checked, using m_Order's side. A quantity above the
     * position's total quantity shows an error dialog with one OK button on the current activity
     * and returns false. For example, with a total of 10, 12 fails and 10 passes.
     */
    @Override
    protected boolean customIsValidQuantity(OrderInfo.OrderSide side, long quantity) {
        boolean valid = true;
        if (m_bAllowFutureHedge && m_Order.getSide() == OrderInfo.OrderSide.BUY) {
            long lLotSize = m_Order.getInstrument().getUpdater().getTotalQuantity();
            long lMaxQuantity = quantity;
            if (lMaxQuantity > lLotSize) {
                Resources res = BaseApplication.getInstance().getResources();
                ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();
                buttons.add(new BaseActivity.DialogButton(res.getString(R.string.sys_ok),
                        "1", null));
                BaseActivity activity = BaseApplication.getInstance().getCurrentActivity();
                activity.showMessage(res.getString(R.string.sys_error),
                        res.getString(R.string.order_max_quantity_fail_buy_lot_size_exceeded), buttons);
                valid = false;
            }
        }
        return valid;
    }

    @Override
    protected int getViewResId() {
        // The FC live layout is used only in live mode for the FC market; every other case uses
        // the shared layout.
        if (m_bLiveMode && m_orderMarket == AppSettings.Market.FC) {
            return R.layout.order_main_kind_fc_live;
        }
        return R.layout.order_main_kind_new;
    }


    @Override
	public void onEventMainThread(Account.MaxOrderQtyEvent event) {
		// With a cash ratio set on a buy order, the event's quantity is lowered to the position's
		// total before the base class sees it. For example, 50 with a total of 20 becomes 20; the
		// event object itself is changed.
		if (getAccountReport() != null && getAccountReport().isCashRatioSet() && m_Order.getSide() == OrderInfo.OrderSide.BUY) {
			event.quantity = Math.min(event.quantity, m_Order.getInstrument().getUpdater().getTotalQuantity());
		}
		super.onEventMainThread(event);
	}

    /**
     * Without hedging, lValue passes through unchanged.
     */
    @Override
    protected void setMaxQuantity(long lValue) {
        long lLotSize = lValue;
        if (m_bAllowFutureHedge) {
            if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
                long qtySell = m_Order.getInstrument().getUpdater().getTotalQuantity();
                // Buy limit: min(lValue, position total) plus net position, floored at zero. For
                // example, lValue 30, total 10 and net -15 give -5, then 0. Net position counts as
                // 0 when there is no account report.
                long qtyMax = Math.min(lLotSize, qtySell);

                Account report = getAccountReport();
                long netPosition = 0;
                if(report!= null){
                	netPosition = report.getNetPosition(m_Order.getInstrument());
                }
                
				long total = qtyMax + netPosition;

				if (total < 0) {
					total = 0;
				}

				lLotSize = total;

            } else {

                PositionManager pm = m_Order.getInstrument().getUpdater();

                // A closable long position adds to the sellable quantity
                if (pm.canClose() && pm.getDominantSide() == OrderInfo.OrderSide.BUY) {

                    // Sell limit: for example, 5 plus a closable long total of 8 gives 13.
                    lLotSize += pm.getTotalQuantity();

                }
            }
            super.setMaxQuantity(lLotSize);
        } else {
            super.setMaxQuantity(lLotSize);
        }
    }

    @Override
    protected void updateCashAvaliable(String in_sMarket, long lAvlCash) {
        // The base update runs first. The field is looked up again under a second id when the
        // constructor's lookup found nothing.
        super.updateCashAvaliable(in_sMarket, lAvlCash);
        if (m_tvCashAvaliable == null) {
            m_tvCashAvaliable = (FDTTextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_main_tv_available_cash_value);
        }
        // The currency symbol comes from the market and the current sub-market.
        m_tvCashAvaliable.setDollar(AppSettings.Market.getAppMarket(in_sMarket).getDollar(getSubMarket()));
        m_tvCashAvaliable.setFDTText(lAvlCash + "");
    }

}
