/*
 * A futures variant of the quick order popup that changes the quantity display and checks only
 * when m_bAllowFutureHedge is set, and otherwise defers to Popup_Order_Quick. The constructor
 * shows or hides the max-quantity warning from the cached hedge rate. setQuantity shows the
 * quantity limited by positions, and checkSameWithDefaultQuantity compares the limited buy
 * quantity with the default. Keyboard keys are written into the default-quantity field.
 */
package com.gallerex.popup;

import android.view.View;
import android.widget.TextView;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.CustomKeyboard.CustomKeyboard;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

public class Popup_Order_Quick_Kind_Future extends Popup_Order_Quick
{
    public Popup_Order_Quick_Kind_Future(BaseFragment frag, OrderInfo order,
            boolean bPositionOnly, Order_Quick_Delegate delegate)
    {
        super(frag, order, bPositionOnly, delegate);
        if (m_bAllowFutureHedge) {
            TextView warningText = (TextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_quick_max_quantity_warning);
            // The cache defaults to "0", which keeps the warning hidden. A rate of 0.35 is rounded
            // to 35 and shown as that text plus "%".
            double rate = Double.parseDouble(PrefCache.getInstance().getCache("FuturesHedgeRate", "0"));
            if (m_Order.getSide() == OrderSide.SELL) {
                if (!bPositionOnly && rate > 0) {
                    warningText.setVisibility(View.VISIBLE);
                    warningText.setText(m_popup.getContext().getString(R.string.order_max_quantity_warning,
                            String.valueOf(((int) Math.round(rate * 100)))) + "%");
                } else {
                    warningText.setVisibility(View.GONE);
                }
            } else {
                // For buys this only toggles visibility. The warning text itself is not set here.
                warningText.setVisibility(bPositionOnly && rate > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void checkSameWithDefaultQuantity(boolean bShowPosition, double dDafaultQuantity)
    {
        if (m_bAllowFutureHedge && m_Order.getSide() == OrderSide.BUY) {
            // A hedge buy is compared using the order quantity capped by the total position. For
            // example, an order of 8 with a position of 5 compares 5 against the default.
            long position = Math.min(m_Order.getQuantity(), m_Order.getInstrument().getUpdater().getTotalQuantity());
            enableNotSameWithDefaultQuantity(position > dDafaultQuantity);
        } else {
            super.checkSameWithDefaultQuantity(bShowPosition, dDafaultQuantity);
        }
    }

    @Override
    protected CustomKeyboard.KeyboardListener getKeyboardListener()
    {
        return new CustomKeyboard.KeyboardListener() {
            @Override
            public void DidClicked(String keyName)
            {
                updateEditText(keyName, m_etEditDefaultQuantity);
            }
        };
    }

    @Override
    protected void setQuantity(FDTTextView ftv, OrderInfo order,
            Order_Quick_Delegate delegate)
    {
        if (!m_bAllowFutureHedge) {
            super.setQuantity(ftv, order, delegate);
        } else {
            if (m_Order.getSide() == OrderSide.BUY) {
                long quantity = order.getInstrument().getUpdater().getTotalQuantity();
                Account report = getAccountReport();
                // The net position from the account report (0 when there is no report) plus the
                // total quantity caps the shown quantity. For example, a net position of -3, a
                // total of 2 and an order of 5 gives -1, which is displayed as 0.
                long netPosition = (report != null ? report.getNetPosition(order
                        .getInstrument()) : 0) + quantity;
                long left = Math.min(order.getQuantity(), netPosition);
                ftv.setFDTText(left >= 0 ? "" + left : "" + 0);
                ftv.setText(ftv.getText() + (delegate == null ? "" : delegate.quantityUnit()));
            } else {
                long quantity = order.getQuantity();
                PositionManager manager = order.getInstrument().getUpdater();
                // A sell adds the total quantity only when positions can be closed and buys are
                // the dominant side. For example, an order of 4 with 6 held long shows 10.
                long position = manager.canClose()
                        && manager.getDominantSide() == OrderSide.BUY ?
                            quantity + manager.getTotalQuantity() : quantity;
                ftv.setFDTText("" + position);
                ftv.setText(ftv.getText() + (delegate == null ? "" : delegate.quantityUnit()));
            }
        }
    }
}
