/*
 * Stock order popup built on Popup_Order. It disables quote formatting and chooses the
 * max-quantity title by order side. In trader mode it hides the available-cash row and, for new
 * orders only, shows the remaining-purchasing-power row. Available cash is shown with "$" in
 * trader mode and with the market's own currency symbol otherwise.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.gallerex.common.AppSettings;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

public class Popup_Order_Kind_Stock extends Popup_Order {

    public Popup_Order_Kind_Stock(BaseFragment fragment, OrderInfo order, boolean isCurrentOrder) {
        super(fragment, order, isCurrentOrder);
        m_txQuoteBid.setFormat(FDTTextView.FORMAT.NONE);
        m_txQuoteAsk.setFormat(FDTTextView.FORMAT.NONE);
        m_fdtTvQuoteLast.setFormat(FDTTextView.FORMAT.NONE);
        m_fdtTvQuoteChg.setFormat(FDTTextView.FORMAT.NONE);
        if (m_bTraderMode) {
            if (!isCurrentOrder)
                ((LinearLayout) m_popup.getWindow().getDecorView().findViewById(R.id.llayout_remaining_purchasing_power_container)).setVisibility(View.VISIBLE);
            ((LinearLayout) m_popup.getWindow().getDecorView().findViewById(R.id.tv_available_cash_container)).setVisibility(View.GONE);
        }

    }

    /**
     * SELL gets the sell title; BUY and any other side get the buy title.
     */
    @Override
    protected int getMaxQuantityTitleRes(Context context, OrderInfo order) {
        switch (order.getSide()) {
            case SELL:
                return R.string.order_max_quantity_title_sell;
            case BUY:
            default:
                return R.string.order_max_quantity_title_buy;
        }
    }

    @Override
    protected int getViewResId() {
        return m_bTraderMode ? R.layout.order_main_kind_new : R.layout.order_main_kind_new;
    }

    /**
     * Overload for a numeric amount; unlike the futures popup, it replaces the base behaviour
     * instead of calling it.
     */
    @Override
    protected void updateCashAvaliable(String in_sMarket, long lAvlCash) {
        if (m_bTraderMode) {
            m_tvAvailableCash.setDollar("$");
        } else {
            m_tvAvailableCash.setDollar(AppSettings.Market.getAppMarket(in_sMarket).getDollar(getSubMarket()));
        }
        m_tvAvailableCash.setFDTText(lAvlCash + "");
    }

    /**
     * Overload that shows a caller-supplied label in place of a number, with the same currency
     * rule.
     */
    @Override
    protected void updateCashAvaliable(String in_sMarket, String in_sLabel) {
        if (m_bTraderMode) {
            m_tvAvailableCash.setDollar("$");
        } else {
            m_tvAvailableCash.setDollar(AppSettings.Market.getAppMarket(in_sMarket).getDollar(getSubMarket()));
        }
        m_tvAvailableCash.setFDTText(in_sLabel);
    }

}
