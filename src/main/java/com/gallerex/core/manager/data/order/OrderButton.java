/*
 * Tracks the state of one symbol's close-order button and announces changes on the order manager's
 * event bus. The button starts INVISIBLE. setVisible records whether the button should show, and
 * any entry in pendingOrders, which holds working closing orders by id, forces DISABLE.
 * submitOrder disables the button once closeOrder accepts the request, and restores the earlier
 * state on timeout or when an update carries an error. onOrderUpdate adds and drops closing orders
 * as their status changes, and every change of state goes through setState.
 */
package com.gallerex.core.manager.data.order;

import com.gallerex.core.manager.connect.PacketResponseTracker;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.OrderCallbackRegistry;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

import java.util.HashMap;

import pkt.java.BasePacket;

import pkts.OrderUpdatePacket;

public class OrderButton {

    /**
     * Event posted with the symbol and its new state, so listeners learn which symbol's button
     * changed.
     */
    public static class OrderButtonStateEvent {
        public QuoteSymbol quote;
        public OrderButtonState state;

        OrderButtonStateEvent(QuoteSymbol quote, OrderButtonState state) {
            this.quote = quote;
            this.state = state;
        }
    }

    public enum OrderButtonState {
        DISABLE,
        VISIBLE,
        INVISIBLE
    }

    protected QuoteSymbol quote;
    protected OrderButtonState state;
    protected boolean visible;
    /**
     * Working closing orders for this symbol, keyed by orderId. While it is non-empty the state
     * stays DISABLE whatever the visible flag says.
     */
    protected HashMap<String, OrderRecord> pendingOrders;

    public OrderButton(QuoteSymbol symbol) {
        this.quote = symbol;
        this.state = OrderButtonState.INVISIBLE;
        this.visible = false;
        this.pendingOrders = new HashMap<>();
    }

    /**
     * Drops the order if it is stored, then recomputes the state: DISABLE while any other order
     * remains, otherwise VISIBLE or INVISIBLE according to visible. An id that was never stored
     * changes nothing in the map but still triggers the recompute.
     */
    private void removeOrder(OrderRecord orderInfo) {
        if (pendingOrders.containsKey(orderInfo.orderId)) {
            pendingOrders.remove(orderInfo.orderId);
        }

        if (pendingOrders.size() > 0) {
            setState(OrderButtonState.DISABLE);
        }
        else {
            setState(visible ? OrderButtonState.VISIBLE : OrderButtonState.INVISIBLE);
        }
    }

    public OrderButtonState getState() {
        return state;
    }

    /**
     * Posts only on a real change, so repeated calls with the same state produce no duplicate
     * events.
     */
    protected void setState(OrderButtonState newState) {
        if (newState != state) {
            state = newState;
            DataManager.getInstance().getOrderManager().getEventBus().post(new OrderButtonStateEvent(quote, state));
        }
    }

    public void submitOrder(OrderInfo orderInfo) {
        // Captured before the button is disabled, so both callbacks can return it to what it
        // showed before the submit.
        final OrderButtonState previousState = state;
        if (DataManager.getInstance().getOrderManager().closeOrder(orderInfo, new PacketResponseTracker.ResponseCallback() {
            @Override
            public void onStatusOK(BasePacket pkt) {

            }

            @Override
            public void onTimeout() {
                setState(previousState);
            }
        }, new OrderCallbackRegistry.OrderCallback() {
            @Override
            public void onOrderUpdate(OrderUpdatePacket.Order updatePkt) {
                // An update that carries an error field means the close failed, so the button
                // reverts. Updates without an error leave it disabled until onOrderUpdate clears
                // the order.
                if (updatePkt != null && !updatePkt.m_omit_err) {
                    setState(previousState);
                }
            }
        })) {
            // Disables only when closeOrder returns true; otherwise the state is left as it was.
            setState(OrderButtonState.DISABLE);
        }
    }

    public void onOrderUpdate(OrderRecord orderInfo) {
        // Closing orders keep the button disabled while working; they are dropped once no longer working or cancelled.
        if ((orderInfo.note != null && orderInfo.note == OrderInfo.OrderNote.CLOSE)) {
            if (orderInfo.isWorking()) {
                pendingOrders.put(orderInfo.orderId, orderInfo);
                setState(OrderButtonState.DISABLE);
            }
            else {
                removeOrder(orderInfo);
            }
        }
        else if (orderInfo.status == OrderInfo.OrderStatus.CANCEL) {
            removeOrder(orderInfo);
        }
    }

    public void setVisible(boolean value) {
        visible = value;

        if (pendingOrders.size() > 0) {
            setState(OrderButtonState.DISABLE);
        }
        else {
            setState(value ? OrderButtonState.VISIBLE : OrderButtonState.INVISIBLE);
        }
    }

    /**
     * pendingOrders is not cleared here, so a later setVisible(true) still yields DISABLE while
     * entries remain.
     */
    public void reset() {
        visible = false;
        setState(OrderButtonState.INVISIBLE);
    }
}
