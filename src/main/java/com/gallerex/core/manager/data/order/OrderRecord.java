/*
 * Holds the client's view of one order and keeps it in step with OrderUpdatePacket.Order messages.
 * updateFrom checks a packet against the current fields with matchesOrder. If nothing differs, it
 * only reports a failure message; otherwise it copies each field the packet does not mark as
 * omitted and derives the leaves quantity. It then recomputes orderValue through the symbol's
 * OrderValueCalculator and shows a result message or the market-closed popup. toOrderRequest turns
 * the record back into an OrderInfo request, and equality and hashing use orderId whenever it is
 * set.
 */
package com.gallerex.core.manager.data.order;

import android.text.TextUtils;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.OrderInfo.OrderAction;
import com.gallerex.core.manager.data.order.OrderInfo.OrderNote;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStatus;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStrategy;
import com.gallerex.core.manager.data.order.OrderInfo.OrderType;
import com.gallerex.core.manager.data.order.OrderInfo.PositionEffect;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.popup.Popup_Market_Close;
import com.gallerex.util.OrderHelper;

import pkts.OrderUpdatePacket;

public class OrderRecord {

    public OrderStatus status;
    public OrderAction requestType;
    public OrderType orderType;
    public OrderNote note;
    public OrderStrategy strategy;
	public OrderSide side;
	public String orderId;
	public String account;
    public String symbolId;
    public String extraTag;
    public QuoteSymbol quote;
    public String transactionTime;
    public String formattedTime;
    public String price;
    public String stopPrice; // Stop price
    public String avgPrice;
    public String quantityText;
    public String filledQuantityText;
    public String leavesQuantityText;
    public long quantity;
    public long filledQuantity;
    public long leavesQuantity;
    public String errCode;
    public String errMsg;
    public PositionEffect sideExtra;
    /**
     * Value of the remaining quantity as computed by the quote's calculator; it is refreshed only
     * while the order is working.
     */
    public double orderValue;

    /**
     * Copy constructor; every field except requestType is taken from order, and object references
     * are shared.
     */
    public OrderRecord(OrderRecord order) {
        copyFrom(order);
    }

    public OrderRecord(String orderId, String account) {
        this.orderId = orderId;
        this.account = account;
        quantity = 0;
        filledQuantity = 0;
        leavesQuantity = 0;
        orderValue = 0;
        // Status starts as NONE rather than null, so isWorking and isCanceled can be called on a
        // fresh record.
        status = OrderStatus.NONE;
        sideExtra = PositionEffect.NA;
    }

    /**
     * A market-closed error code on a record with a symbol shows the market-close popup on the UI
     * thread of the current activity. Otherwise a non-empty errMsg is shown as an order message,
     * flagged as success when the status is not a failure.
     */
    private void notifyResult() {
        if (isMarketClosedCode() && quote != null) {
            BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MarketQuotes provider = quote.getProvider();
                    Popup_Market_Close dialog = new Popup_Market_Close(BaseApplication.getInstance().getCurrentActivity(), false,
                            provider.getMarket());
                    dialog.show();
                }
            });
        }
        else if (!TextUtils.isEmpty(errMsg)) {
            OrderHelper.showOrderMessage(this, errMsg, status != null && !status.isFailed());
        }
    }

    /**
     * These three codes are the ones treated as market closed, both here and in updateFrom's
     * choice of message.
     */
    private boolean isMarketClosedCode() {
        return "430".equals(errCode) || "461".equals(errCode) || "462".equals(errCode);
    }

	public OrderInfo toOrderRequest()
	{
		OrderInfo info = new OrderInfo();
		
		info.setSymbol(symbolId)
            .setClientRef(orderId)
            .setOrderType(orderType)
            .setSide(side)
            .setQuantity(Long.parseLong(quantityText))
            .setAccountNo(account)
            .setStrategy(strategy);
		
		// A STOP order sends stopPrice as the trigger price, and every other strategy sends price.
		// Either price is rounded by the instrument for the order's side.
		if(strategy == OrderInfo.OrderStrategy.STOP) {
            info.setTriggerPrice(info.getInstrument().roundPriceText(stopPrice, side));
        }
		else {
            info.setPrice(info.getInstrument().roundPriceText(price, side));
        }

		return info;
	}

	/**
	 * Uses the position-effect label when sideExtra is not NA, then falls back to the side's
	 * label, and returns an empty string when side is null.
	 */
	public String getSideText(boolean findDefault) {
        if (sideExtra != PositionEffect.NA) {
            return sideExtra.ToShowString(findDefault);
        }
        else {
            if (side != null) {
                return side.ToShowString(findDefault);
            }
        }
		return "";
	}

	/**
	 * Unlike getSideText, this does not check side for null, so side must be set before calling
	 * it.
	 */
	public int getSideColor() {
        return side.getColorBSSide();
	}
		
	/**
	 * Copies field by field, so quote and the other objects are shared by reference; requestType
	 * is not copied.
	 */
	protected void copyFrom(OrderRecord orderInfo) {

        this.quote = orderInfo.quote;
        this.orderType = orderInfo.orderType;
        this.status = orderInfo.status;
        this.note = orderInfo.note;
        this.strategy = orderInfo.strategy;
        this.side = orderInfo.side;
		this.sideExtra = orderInfo.sideExtra;
		this.account = orderInfo.account;
        this.extraTag = orderInfo.extraTag;
		this.symbolId = orderInfo.symbolId;
		this.orderId = orderInfo.orderId;
		this.transactionTime = orderInfo.transactionTime;
		this.formattedTime = orderInfo.formattedTime;
		this.price = orderInfo.price;
        this.stopPrice = orderInfo.stopPrice;
        this.avgPrice = orderInfo.avgPrice;
		this.errCode = orderInfo.errCode;
		this.errMsg = orderInfo.errMsg;
        this.quantityText = orderInfo.quantityText;
        this.filledQuantityText = orderInfo.filledQuantityText;
        this.leavesQuantityText = orderInfo.leavesQuantityText;
		this.quantity = orderInfo.quantity;
        this.filledQuantity = orderInfo.filledQuantity;
        this.leavesQuantity = orderInfo.leavesQuantity;
        this.orderValue = orderInfo.orderValue;
    }

    /**
     * True when the packet would change nothing. The ids must match, and each other field must be
     * omitted in the packet or equal the stored value; a null status or strategy on this record
     * accepts any packet value. Example: a packet with id, qty 100 and every other field omitted
     * matches a record with that id and quantity 100.
     */
    public boolean matchesOrder(OrderUpdatePacket.Order order) {
        return (order.m_omit_ostatus || status == null || order.m_ostatus == status.getValue()) &&
                (order.m_omit_strategy || strategy == null || order.m_strategy == strategy.getValue()) &&
                (order.m_id.equals(orderId)) &&
                (order.m_omit_qty || order.m_qty == quantity) &&
                (order.m_omit_cumqty || order.m_cumqty == filledQuantity) &&
                (order.m_omit_price || order.m_price.equals(price)) &&
                (order.m_omit_strategy_prc1 || order.m_strategy_prc1.equals(stopPrice)) &&
                (order.m_omit_avgprice || order.m_avgprice.equals(avgPrice)) &&
                (order.m_omit_err || order.m_err.equals(errCode));
    }

    /**
     * Called at the end of each updateFrom that changes the record; it is empty here so subclasses
     * can override it.
     */
    public void onUpdated() {
    }

    /**
     * Returns true only when the packet differed and the record was updated from it.
     */
    public boolean updateFrom(OrderUpdatePacket.Order orderInfo) {
		boolean changed = false;
		
		// errMsg is refreshed from every packet, even one that matches, and cleared when the
		// packet carries no message.
		if(!orderInfo.m_omit_msg) {
            errMsg = LocalizedStrings.getErrorMessage(orderInfo.m_err, orderInfo.m_msg);
        }
		else {
            errMsg = null;
        }

        // Defaults to NONE when the packet omits status, so the failure check below sees a status
        // that has not failed.
        OrderStatus newStatus = OrderStatus.NONE;
        if(!orderInfo.m_omit_ostatus) {
            newStatus = OrderStatus.getStatus(orderInfo.m_ostatus);
        }

        if (matchesOrder(orderInfo)) {
            // For an unchanged packet, a message is shown only for a failure with text, so the
            // last argument here is always false.
            if (!TextUtils.isEmpty(errMsg) && newStatus.isFailed()) {
                OrderHelper.showOrderMessage(this, errMsg, !newStatus.isFailed());
            }
        }
        else {
            if (!orderInfo.m_omit_ostatus) {
                status = newStatus;
            }

            if (!orderInfo.m_omit_otype) {
                orderType = OrderType.getOrderType(orderInfo.m_otype);
            }

            if (!orderInfo.m_omit_sym) {
                symbolId = orderInfo.m_sym;
                quote = DataManager.getInstance().getQuoteManager().getSymbol(symbolId);
            }

            if (!orderInfo.m_omit_time) {
                transactionTime = orderInfo.m_time;
                formattedTime = CommonUtils.formatDateTime(transactionTime, '\n');
            }

            // Unlike most fields, errCode is cleared when the packet omits it, so an old code
            // cannot reach notifyResult.
            if (!orderInfo.m_omit_err) {
                errCode = orderInfo.m_err;
            }
            else {
                errCode = null;
            }

            if (!orderInfo.m_omit_side) {
                side = OrderSide.getSide(orderInfo.m_side);
            }

            // sideExtra is read from every changed packet, with no omit check.
            sideExtra = PositionEffect.getBSSideExtra(orderInfo.m_side_extra);

            if (!orderInfo.m_omit_price) {
                price = orderInfo.m_price;
            }

            if (!orderInfo.m_omit_qty) {
                quantity = (long) orderInfo.m_qty;
                quantityText = String.valueOf(quantity);
            }

            if (!orderInfo.m_omit_cumqty) {
                filledQuantity = (long) orderInfo.m_cumqty;
                filledQuantityText = String.valueOf(filledQuantity);
            }

            if (!orderInfo.m_omit_avgprice) {
                avgPrice = orderInfo.m_avgprice;
            }

            if (!orderInfo.m_omit_reason) {
                note = OrderNote.getNote(orderInfo.m_reason);
            }

            // Derived after both quantities are applied; for example, quantity 100 and
            // filledQuantity 30 give leavesQuantity 70.
            leavesQuantity = quantity - filledQuantity;
            leavesQuantityText = String.valueOf(leavesQuantity);

            if (!orderInfo.m_omit_strategy) {
                strategy = OrderStrategy.getStrategy(orderInfo.m_strategy);
            }

            if (!orderInfo.m_omit_strategy_prc1) {
                stopPrice = orderInfo.m_strategy_prc1;
            }

            // Messages here are shown only for packets that are not GET. A reject shows a message
            // with no text. A packet of type value 1 shows one when it has no error text or its
            // code is market-closed.
            requestType = OrderAction.getType(orderInfo.m_type);
            if (orderInfo.m_type != OrderAction.GET.ordinal()) {
                if (orderInfo.m_ostatus == OrderStatus.REJECT.getValue()) {
                    OrderHelper.showOrderMessage(this, null, false);
                }
                else if (orderInfo.m_type == 1 && (TextUtils.isEmpty(errMsg) || isMarketClosedCode())) {
                    OrderHelper.showOrderMessage(this, errMsg, this.isWorking());
                }
            }

            // The value is recomputed before onUpdated runs, so a subclass hook sees the fresh
            // orderValue.
            updateOrderValue();
            notifyResult();
            onUpdated();
            changed = true;
        }

        return changed;
    }

    /**
     * Keeps the previous orderValue when there is no quote, the order is not working, or the
     * market unit has no calculator.
     */
    public void updateOrderValue() {
        if (quote != null && isWorking()) {
            OrderValueCalculator calculator = quote.getMarketUnit().getOrder();
            if (calculator != null) {
                orderValue = calculator.getOrderValue(this);
            }
        }
    }

    /**
     * status must be non-null. The constructor sets NONE, but copyFrom copies the source's status
     * unchanged.
     */
    public boolean isWorking() {
		return status.isWorking();
	}	
	
	public boolean hasFilledQuantity() {
		return filledQuantity > 0;
	}
	
	/**
	 * A record with quantity and filledQuantity both 0 also counts as fully filled.
	 */
	public boolean isFullyFilled() {
		return filledQuantity == quantity;
	}	
	
	public boolean isCanceled() {
		return status.isCanceled();
	}
	
	/**
	 * Two records with the same non-null orderId are equal; with a null orderId this falls back to
	 * identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
            return false;
        }
		else if(obj instanceof OrderRecord) {
			if(orderId != null) {
                return orderId.equals(((OrderRecord) obj).orderId);
            }
		}
		
		return super.equals(obj);
	}
	
	/**
	 * Matches equals, so records in hash-based collections collapse by orderId.
	 */
	@Override
	public int hashCode() {
		if(orderId != null)
			return orderId.hashCode();
		return super.hashCode();
	}	
	
	/**
	 * Debug text only; the labels follow one another with no separator between entries.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("OrderRecord OrderStatus : ").append(status);
		builder.append("OrderRecord OrderType : ").append(orderType);
		builder.append("OrderRecord strOrderID : ").append(orderId);
			
		builder.append("OrderRecord strTransactionTime : ").append(transactionTime);
		builder.append("OrderRecord strSymbolID : ").append(symbolId);
		builder.append("OrderRecord BSSide : ").append(side);
		builder.append("OrderRecord BSSideExtra : ").append(sideExtra);
		builder.append("OrderRecord Strategy : ").append(strategy);
        builder.append("OrderRecord OrderNote : ").append(note);
		
		builder.append("OrderRecord strPrice : ").append(price);
		builder.append("OrderRecord strStopPrice : ").append(stopPrice);
		builder.append("OrderRecord strQuantity : ").append(quantityText);
		builder.append("OrderRecord strAveragePrice : ").append(avgPrice);
		builder.append("OrderRecord strFilledQuantity : ").append(filledQuantityText);
		builder.append("OrderRecord strLeavesQuantity : ").append(leavesQuantityText);
		
		builder.append("OrderRecord strErrCode : ").append(errCode);
		builder.append("OrderRecord strErrMsg : ").append(errMsg);
		
		builder.append("OrderRecord m_symbol").append(quote);

		return builder.toString();
	}
}
