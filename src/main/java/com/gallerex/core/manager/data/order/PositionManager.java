/*
 * Keeps the position for one quote as a buy side and a sell side, recomputes their profit from the
 * quote's current price, and reports changes on the order manager's event bus and to an optional
 * listener. Profit packets enter through updateFromProfit, which loads or resets each side and
 * then runs dispatchUpdate so both sides recompute before a change event is posted. Order updates
 * enter through updateOrder, which caches the order, refreshes the opposite side's available
 * quantity and posts an order event. The shared changed flag builds up from packet updates and is
 * cleared each time a position event is posted.
 */
package com.gallerex.core.manager.data.order;

import android.text.TextUtils;
import android.util.Pair;

import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.UpdateState;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.R;
import com.gallerex.util.OrderHelper;

import java.util.List;

import pkts.ProfitUpdatePacket;

public class PositionManager {
    /**
     * One direction of a position; quantity is stored as an absolute value and the direction is
     * kept in side.
     */
    public static class PositionSide {
        protected long quantity;
        /**
         * Quantity not held back by working orders on the other side; set from the packet, then
         * lowered by refreshAvailable.
         */
        protected long availableQty;
        protected long todayAvailableQty;
        protected long yesterdayAvailableQty;
        /**
         * Profit fields are volatile so readers on other threads see the latest value written by
         * onUpdate without locking.
         */
        protected volatile double profit;
        protected volatile double profitAdjusted;
        protected String priceText;
        protected double averagePrice;
        protected volatile double floating; // floating profit
        protected volatile double floatingAdjusted; // adjusted floating profit
        protected String openPriceText; // open average price in text
        protected double openPrice; // open average price (position)
        protected OrderInfo.OrderSide side;
        protected String marginText; // margin in text
        protected RiskSettings riskControl;

        protected QuoteSymbol quote;

        /**
         * Order button for the same quote; its visibility follows hasAvailable after each packet.
         */
        protected OrderButton store;

        public PositionSide(QuoteSymbol quote) {
            this.quote = quote;
            store = new OrderButton(quote);
        }

        public QuoteSymbol getQuote() {
            return quote;
        }

        /**
         * Profit is measured against averagePrice and floating against openPrice, each times
         * quantity and price per unit, e.g. BUY at price 1.25 with average 1.20, quantity 100 and
         * ppu 10 gives (0.05)*100*10 = 50; SELL flips the sign.
         */
        public void onUpdate(PositionUpdateType updateType) {

            if (quantity == 0) {
                floatingAdjusted = 0;
                floating = 0;
            }

            if (quantity == 0) {
                profitAdjusted = 0;
                profit = 0;
            } else {
                double price = quote.getPriceForSide(side);
                // A zero price means there is no usable quote, so everything is zeroed instead of
                // measuring against zero.
                if (price == 0) {
                    profitAdjusted = 0;
                    profit = 0;

                    floatingAdjusted = 0;
                    floating = 0;
                } else {
                    if (side == OrderInfo.OrderSide.BUY) {
                        profit = (price - averagePrice) * quantity * quote.getPpu();
                        floating = (price - openPrice) * quantity * quote.getPpu();
                    } else {
                        profit = (averagePrice - price) * quantity * quote.getPpu();
                        floating = (openPrice - price) * quantity * quote.getPpu();
                    }

                    // Adjusted values go through the trade info's conversion when present, else SC
                    // quotes are converted to base currency by the order manager, and other
                    // markets keep the raw figures.
                    if (quote.getTradeInfo() != null) {
                        profitAdjusted = quote.getTradeInfo().convertPrimary(profit);

                        floatingAdjusted = quote.getTradeInfo().convertPrimary(floating);
                    } else {
                        if (quote.getProvider().getMarket() == AppSettings.Market.SC) { // always adjust to money
                            TradeCenter tc = DataManager.getInstance().getOrderManager();
                            profitAdjusted = tc.convertToBaseCurrency(profit, getQuote());
                            floatingAdjusted = tc.convertToBaseCurrency(floating, getQuote());
                        } else {
                            profitAdjusted = profit;
                            floatingAdjusted = floating;
                        }
                    }
                }
            }
        }

        /**
         * The sign of m_qty chooses the side and its magnitude is stored, so -300 becomes SELL
         * with quantity 300. Returns whether the quantity changed, which updateFromProfit folds
         * into the manager's changed flag.
         */
        public boolean updateFromPacket(ProfitUpdatePacket.PL pl) {
            long oldQuantity = quantity;
            side = pl.m_qty > 0 ? OrderInfo.OrderSide.BUY : OrderInfo.OrderSide.SELL;
            quantity = Math.abs((long) pl.m_qty);

            availableQty = Math.abs((long) pl.m_avalqty);
            todayAvailableQty = Math.abs((long) pl.m_today_avalqty);
            yesterdayAvailableQty = Math.abs((long) pl.m_yesterday_avalqty);

            marginText = CommonUtils.trimTrailingZeros(String.format("%.2f", pl.m_useMargin));

            priceText = pl.m_price;
            // Empty price text yields an average of 0; non-numeric text makes Double.valueOf throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(priceText)) {
                averagePrice = Double.valueOf(priceText);
            } else {
                averagePrice = 0;
            }

            // Without a separate open price the open price mirrors the average, so floating equals
            // profit.
            if (pl.m_omit_open_price) {
                openPriceText = priceText;
                openPrice = averagePrice;
            }
            else {
                openPrice = pl.m_open_price;
                openPriceText = CommonUtils.trimTrailingZeros(String.valueOf(openPrice));
            }

            // Uses the packet's available quantity, before refreshAvailable below may lower it.
            store.setVisible(hasAvailable());

            if (pl.m_risk_control != null) {
                riskControl = new RiskSettings(pl.m_risk_control);
            } else {
                riskControl = null;
            }

            // May change availableQty again and, if so, recompute profit through onUpdate.
            refreshAvailable();

            return oldQuantity != quantity;
        }

        public OrderInfo.OrderSide getSide() {
            return side;
        }

        /**
         * FX and FC count quantity only outside live trading; SC also counts it in demo mode;
         * every other market reports no open quantity.
         */
        public boolean hasOpenQuantity() {
            boolean result = false;

            switch (quote.getProvider().getMarket()) {
                case FX:
                    if (!DataManager.getInstance().getStore().isLiveTrade())
                        result = quantity != 0;
                    break;
                case FC:
                    if (!DataManager.getInstance().getStore().isLiveTrade())
                        result = quantity != 0;
                    break;
                case SC:
                    if (DataManager.getInstance().getStore().isDemoMode()) {
                        result = quantity != 0;
                    }
                    else if (!DataManager.getInstance().getStore().isLiveTrade()) {
                        result = quantity != 0;
                    }
                    break;

                default:
                    result = false;
                    break;
            }

            return result;
        }

        public long getQuantity() {
            return quantity;
        }

        /**
         * FX and FC report 0 during live trading; every other market returns the stored value.
         */
        public long getAvailableQuantity() {
            long result = 0;
            switch (quote.getProvider().getMarket()) {
                case FX:
                    if (DataManager.getInstance().getStore().isLiveTrade())
                        break;
                    result = availableQty;
                    break;
                case FC:
                    if (DataManager.getInstance().getStore().isLiveTrade())
                        break;
                    result = availableQty;
                    break;

                default:
                    result = availableQty;
                    break;
            }
            return result;
        }

        @Deprecated
        public long getTodayAvailable() {
            return todayAvailableQty;
        }

        public long getYesterdayAvailable() {
            return yesterdayAvailableQty;
        }

        public String getQuantityText() {
            return String.valueOf(quantity);
        }

        public String getProfitText() {
            return String.format("%.2f", this.profit);
        }

        public double getProfit() {
            return profit;
        }

        public double getProfitAdjusted() {
            return profitAdjusted;
        }

        public RiskSettings getRiskControl() {
            return riskControl;
        }

        public String getPriceText() {
            return priceText;
        }

        public double getAveragePrice() {
            return averagePrice;
        }

        public String getFloatingText() {
            return String.format("%.2f", this.floating);
        }

        public double getFloating() {
            return floating;
        }

        public String getOpenPriceText() {
            return openPriceText;
        }

        public double getOpenPrice() {
            return openPrice;
        }

        public String getMarginText() {
            return marginText;
        }

        /**
         * Returns true only if a quantity was held, so the caller learns that a position
         * disappeared; side keeps its previous value.
         */
        public boolean reset() {
            boolean changed = quantity != 0;
            quantity = 0;
            availableQty = 0;
            todayAvailableQty = 0;
            yesterdayAvailableQty = 0;
            profit = 0;
            profitAdjusted = 0;
            priceText = "";
            averagePrice = 0;
            floating = 0;
            floatingAdjusted = 0;
            openPriceText = "";
            openPrice = 0;
            marginText = "";
            riskControl = null;

            store.reset();

            return changed;
        }

        /**
         * Does nothing without an account for the quote's provider or without quantity, and for SC
         * only runs when the account's pool is enabled. For example, BUY quantity 500 with a
         * working SELL order leaving 200 gives 300; leaving 600 would clamp to 0.
         */
        public void refreshAvailable() {
            MarketQuotes mq = quote.getProvider();
            Account act = DataManager.getInstance().getOrderManager().getAccountOf(mq);
            if (act == null) {
                return;
            }

            if (quantity <= 0) {
                return;
            }

            long oldAvail = availableQty;
            AppSettings.Market market = mq.getMarket();
            if (market != AppSettings.Market.SC
                    || (market == AppSettings.Market.SC && act.isPoolEnabled())) {
                // Orders come from the quote's updater, not from the manager's own cache.
                List<OrderRecord> orders = (List<OrderRecord>) quote.getUpdater()
                        .getOrders().values();

                // working orders on the opposite side reduce the available quantity
                OrderInfo.OrderSide dominant = getSide();
                long avail = quantity;
                for (OrderRecord order : orders) {
                    // Only working orders whose side differs from this side's direction are
                    // subtracted.
                    if (order.isWorking()) {
                        if (dominant != order.side) {
                            avail -= Math.abs(order.leavesQuantity);
                        }
                    }
                }

                availableQty = Math.max(avail, 0);

                // Recomputes profit only when availability moved; no change event is posted here.
                if (oldAvail != availableQty) {
                    onUpdate(PositionUpdateType.POSITION_UPDATE);
                }
            }
        }

        public boolean hasAvailable() {
            return availableQty != 0;
        }

        public OrderButton getStore() {
            return store;
        }

        /**
         * INVISIBLE without open quantity, DISABLE when open but nothing is available; otherwise
         * non-SC markets outside live trading use the button's own state, and all other cases are
         * VISIBLE.
         */
        public OrderButton.OrderButtonState getVisibility() {
            if (hasOpenQuantity()) {
                if (hasAvailable()) {
                    return getQuote().getProvider().getMarket() != AppSettings.Market.SC && !DataManager.getInstance().getStore().isLiveTrade() ?
                            store.getState() : OrderButton.OrderButtonState.VISIBLE;
                } else {
                    return OrderButton.OrderButtonState.DISABLE;
                }
            } else {
                return OrderButton.OrderButtonState.INVISIBLE;
            }
        }
    };

    /**
     * Stop loss, stop win, trailing stop and day-trade values for one side; the second constructor
     * copies them from a packet.
     */
    public static class RiskSettings {
        public double stopLoss;
        public double stopWin;
        public double trailingStop;
        public int dayTrade;

        public RiskSettings(double l, double w, double t, int d) {
            stopLoss = l;
            stopWin = w;
            trailingStop = t;
            dayTrade = d;
        }

        public RiskSettings(ProfitUpdatePacket.RiskControl rc) {
            stopLoss = rc.m_stop_loss;
            stopWin = rc.m_stop_win;
            trailingStop = rc.m_trailing_stop;
            dayTrade = rc.m_day_trade;
        }
    }

    /**
     * Posted on the event bus; changed carries the manager's flag as it stood when the event was
     * built.
     */
    public static class PositionChangeEvent {
        public QuoteSymbol quote;
        public PositionManager manager;
        public boolean changed;
        public PositionUpdateType updateType;

        public PositionChangeEvent(QuoteSymbol quote, PositionManager manager, boolean changed,
                PositionUpdateType updateType) {
            this.quote = quote;
            this.manager = manager;
            this.changed = changed;
            this.updateType = updateType;
        }
    }

    public enum PositionUpdateType {
        LAST_TRADE_DATE_UPDATE, PRICE_PER_UNIT_UPDATE, PRICE_UPDATE, POSITION_UPDATE, CLEAR
    }

    /**
     * Called after each position event is posted on the bus.
     */
    public interface PositionListener {
        void onPositionChanged(QuoteSymbol quote, PositionManager manager);
    }

    /**
     * Wraps the UpdateState returned by the cache put or remove in updateOrder.
     */
    public static class OrderChangeEvent {
        public UpdateState<OrderRecord> update;

        public OrderChangeEvent(UpdateState<OrderRecord> update) {
            this.update = update;
        }
    }

    /**
     * OR-ed together by updateFromProfit and cleared in postChangeEvent.
     */
    protected boolean changed;

    protected PositionSide buySide;
    protected PositionSide sellSide;

    protected SortedCache<String, OrderRecord> orders; // orders belong to same quote as this position

    protected QuoteSymbol quote;
    protected PositionListener listener;

    public PositionManager(QuoteSymbol quote) {
        this.quote = quote;
        this.orders = new SortedCache<String, OrderRecord>();
        // Keeps the cached orders in the order defined by the account's reverse comparator.
        orders.setComparator(new Account.ReverseOrderComparator());
        this.buySide = new PositionSide(quote);
        this.sellSide = new PositionSide(quote);
    }

    /**
     * Any value other than BUY, null included, selects the sell side.
     */
    public PositionSide getPositionSide(OrderInfo.OrderSide side) {
        return side == OrderInfo.OrderSide.BUY ? buySide : sellSide;
    }

    /**
     * Resets both sides but keeps the order cache, unlike clearAll.
     */
    public synchronized void clear() {
        sellSide.reset();
        buySide.reset();

        postChangeEvent(PositionUpdateType.CLEAR);
    }

    /**
     * The put runs first so a new or changed order is cached; a DELETE status then removes it, and
     * the removal state replaces the put state in the posted event.
     */
    public void updateOrder(OrderRecord order) {

        UpdateState<OrderRecord> orderState = orders.put(order.orderId, order);
        if (order.status == OrderInfo.OrderStatus.DELETE) {
            orderState = orders.remove(order.orderId);
        }

        //is available quantity needed to update when delete order?
        PositionSide side = order.side == OrderInfo.OrderSide.BUY ? sellSide : buySide;
        side.refreshAvailable();

        OrderChangeEvent event = new OrderChangeEvent(orderState);
        DataManager.getInstance().getOrderManager().getEventBus().post(event);
        if (order.side == OrderInfo.OrderSide.BUY)
            sellSide.store.onOrderUpdate(order);
        else
            buySide.store.onOrderUpdate(order);
    }

    /**
     * Both sides recompute before a single event is posted for the pair.
     */
    public void dispatchUpdate(PositionUpdateType type) {
        // uniformed update
        buySide.onUpdate(type);
        sellSide.onUpdate(type);

        postChangeEvent(type);
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Applies to the buy side if it holds quantity, otherwise to the sell side if it does; with
     * neither, the settings are dropped.
     */
    public void setRiskControl(RiskSettings settings) {
        if (buySide != null && buySide.getQuantity() != 0) {
            buySide.riskControl = settings;
        } else if (sellSide != null && sellSide.getQuantity() != 0) {
            sellSide.riskControl = settings;
        }
    }

    /**
     * A zero m_qty counts as SELL. The opposite side is loaded from pl_opposite when it carries
     * quantity, otherwise reset. Of the two dispatches, only the first event carries the changed
     * flag, since postChangeEvent clears it.
     */
    public void updateFromProfit(ProfitUpdatePacket.PL pl, ProfitUpdatePacket.PL pl_opposite) {
        OrderInfo.OrderSide side = pl.m_qty > 0 ? OrderInfo.OrderSide.BUY : OrderInfo.OrderSide.SELL;

        if (side == OrderInfo.OrderSide.BUY) {
            changed = buySide.updateFromPacket(pl);
            if (pl_opposite != null && pl_opposite.m_qty != 0) {
                changed |= sellSide.updateFromPacket(pl_opposite);
            } else {
                changed |= sellSide.reset();
            }
        } else {
            changed = sellSide.updateFromPacket(pl);
            if (pl_opposite != null && pl_opposite.m_qty != 0) {
                changed |= buySide.updateFromPacket(pl_opposite);
            } else {
                changed |= buySide.reset();
            }
        }

        dispatchUpdate(PositionUpdateType.POSITION_UPDATE);
        dispatchUpdate(PositionUpdateType.PRICE_UPDATE);
    }

    /**
     * Also empties the order cache before resetting both sides.
     */
    public synchronized void clearAll() {
        orders.clear();
        sellSide.reset();
        buySide.reset();

        postChangeEvent(PositionUpdateType.CLEAR);
    }

    protected void postChangeEvent(PositionUpdateType type) {
        // The flag is captured before it is cleared, so the next event reports false unless an
        // update sets it again.
        PositionChangeEvent event = new PositionChangeEvent(quote, this, changed, type);
        changed = false; // reset after notification

        DataManager.getInstance().getOrderManager().getEventBus().post(event);

        if (listener != null) {
            listener.onPositionChanged(quote, this);
        }
    }

    public boolean hasPosition(OrderInfo.OrderSide side) {
        return side == OrderInfo.OrderSide.SELL ? sellSide.hasOpenQuantity() :
                buySide.hasOpenQuantity();
    }

    /**
     * The percentage uses the last or previous close against the primary side's average price; the
     * side argument only sets the sign. E.g. average 50 and price 55 gives 10.00 in the up color
     * for BUY and -10.00 in the down color for SELL; a zero price gives "--" in black.
     */
    public Pair<String, Integer> getPnlText(OrderInfo.OrderSide side) {

        double avgPrice = getAveragePrice();
        double priceForSide = getQuote().getLastOrPrevClose();
        String pnl = "--";
        int textColor;

        if (priceForSide != 0) {
            double rate = 0;

            if (avgPrice > 0) {
                int flag = side == OrderInfo.OrderSide.SELL ? -1 : 1;

                rate = flag * (priceForSide - avgPrice) * 100 / avgPrice;
                // Comparing -0.0 with 0 is true, so this replaces negative zero with positive zero
                // and "-0.00" is never shown.
                if (rate == 0) { // strict non-negative value in display
                    rate = 0;
                }
            }

            textColor = rate > 0 ? AppDefine.ColorDef.UP.getColor() :
                    rate < 0 ? AppDefine.ColorDef.DOWN.getColor() : AppDefine.ColorDef.EVEN.getColor();
            pnl = String.format("%.2f", rate);
        } else {
            textColor = CommonUtils.getColorRes(R.color.sys_black);
        }

        return new Pair<String, Integer>(pnl, textColor);
    }

    /**
     * Prefers a side with available quantity, buy first, then a buy side with open quantity, and
     * otherwise the sell side.
     */
    public PositionSide getActiveSide() {
        PositionSide active;
        if (buySide.hasAvailable()) {
            active = buySide;
        } else if (sellSide.hasAvailable()) {
            active = sellSide;
        } else if (buySide.hasOpenQuantity()) {
            active = buySide;
        } else {
            active = sellSide;
        }

        return active;
    }

    public OrderButton.OrderButtonState getVisibility() {
        return getActiveSide().getVisibility();
    }

    public OrderButton getStore() {
        return getActiveSide().getStore();
    }

    public QuoteSymbol getQuote() {
        return quote;
    }

    /**
     * While the market's trading is not open, a new empty cache is returned and the stored orders
     * are kept.
     */
    public SortedCache<String, OrderRecord> getOrders() {
        if (quote != null && !OrderHelper.checkTradeOpenForMarket(quote.getProvider().getMarketCode())) {
            return new SortedCache<>();
        }

        return orders;
    }

    /**
     * The buy side when it has open quantity, otherwise the sell side; the secondary side is the
     * other one.
     */
    public PositionSide getPrimarySide() {
        return this.buySide.hasOpenQuantity() ? this.buySide : this.sellSide;
    }

    public PositionSide getSecondarySide() {
        return this.buySide.hasOpenQuantity() ? this.sellSide : this.buySide;
    }

    /**
     * Demo mode on FX or FC never allows closing; otherwise any quantity on either side does,
     * whatever hasOpenQuantity reports.
     */
    public boolean canClose() {
        AppSettings.Market market = quote.getProvider().getMarket();

        if (DataManager.getInstance().getStore().isDemoMode()
                && (market == AppSettings.Market.FX || market == AppSettings.Market.FC)) {
            return false;
        }

        return getTotalQuantity() != 0;
    }

    public boolean hasQuantity() {
        return buySide.getAvailableQuantity() + sellSide.getAvailableQuantity() != 0;
    }

    /**
     * Defaults to BUY when neither side has open quantity.
     */
    public OrderInfo.OrderSide getDominantSide() {
        OrderInfo.OrderSide dominant = OrderInfo.OrderSide.BUY;

        if (buySide.hasOpenQuantity()) {
            dominant = OrderInfo.OrderSide.BUY;
        } else if (sellSide.hasOpenQuantity()) {
            dominant = OrderInfo.OrderSide.SELL;
        }

        return dominant;
    }

    public long getTotalQuantity() {
        return buySide.getQuantity() + sellSide.getQuantity();
    }

    public long getTotalAvailable() {
        return buySide.getAvailableQuantity() + sellSide.getAvailableQuantity();
    }

    /**
     * Negated when the sell side has open quantity, e.g. sell 200 and buy 0 gives "-200".
     */
    public String getSignedQuantityText() {
        long qty = getTotalQuantity();
        return String.valueOf(hasPosition(OrderInfo.OrderSide.SELL) ? -qty : qty);
    }

    public String getProfitText() {
        return String.format("%.2f", getTotalProfit());
    }

    public double getTotalProfit() {
        return buySide.getProfit() + sellSide.getProfit();
    }

    /**
     * Sums the adjusted profits of both sides.
     */
    public double getTotalMarketValue() {
        return buySide.getProfitAdjusted() + sellSide.getProfitAdjusted();
    }

    /**
     * Falls back to the sell side whenever the buy side reports no open quantity, the same rule as
     * getAveragePrice.
     */
    public String getPriceText() {
        return buySide.hasOpenQuantity() ? buySide.getPriceText() : sellSide.getPriceText();
    }

    public double getAveragePrice() {
        return buySide.hasOpenQuantity() ? buySide.getAveragePrice() : sellSide.getAveragePrice();
    }

}
