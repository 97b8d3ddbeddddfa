/*
 * Tracks one trading account: its orders, subscribed quotes, instrument pools, and the cash,
 * margin and profit figures derived from them. Server packets arrive through the on* handlers.
 * These store raw values, then recompute the derived figures through updateAccountCash,
 * refreshTotals and refreshAll, which read the per-quote position managers and the working orders
 * grouped in orderMapByQuote. Changes are announced as the nested event types on the order
 * manager's event bus. Quote-side changes come in through the onEvent methods once the constructor
 * has registered with the quote manager's bus. clearAndRefresh leaves that bus again and calls
 * reset, which empties the caches and zeroes the figures.
 */
package com.gallerex.core.manager.data.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.UpdateState;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.AccountTypes;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.OrderValueCalculator;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuotePriceHolder;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.LocalizedStrings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pkts.AccountSettingUpdatePacket;
import pkts.AccountStateUpdatePacket;
import pkts.ClosedPositionUpdatePacket;
import pkts.FollowMasterInfoUpdatePacket;
import pkts.FollowMastersPositionUpdatePacket;
import pkts.InstrumentPoolUpdatePacket;
import pkts.MaxOrderQtyAllowUpdatePacket;
import pkts.OrderUpdatePacket;
import pkts.ProfitUpdatePacket;
import pkts.RspTradeUserUpdatePacket;
import pkts.RspUserStatusUpdatePacket;

public class Account {

    private final static String TAG = LogUtils.tagFor(Account.class);

    /**
     * Posted for single changes to the working-order cache filledOrders, and also with no data for
     * the REFRESH notices from onEvent and the CLEAR notice from reset.
     */
    public static class OrderEvent {
        public Account account;
        public UpdateState<OrderRecord> update;

        public OrderEvent(Account a, UpdateState<OrderRecord> update) {
            this.account = a;
            this.update = update;
        }
    }

    /**
     * Posted when the cache of orders with filled quantity (cancelledOrders) changes in
     * onOrderUpdate, and with no data for REFRESH and CLEAR notices.
     */
    public static class OrderListEvent {
        public Account account;
        public UpdateState<OrderRecord> update;

        public OrderListEvent(Account a, UpdateState<OrderRecord> update) {
            this.account = a;
            this.update = update;
        }
    }

    /**
     * Posted when a symbol is subscribed or unsubscribed, when a subscribed symbol updates, and
     * with CLEAR from reset.
     */
    public static class QuoteEvent {
        public Account account;
        public UpdateState<QuoteSymbol> update;

        public QuoteEvent(Account a, UpdateState<QuoteSymbol> change) {
            this.account = a;
            this.update = change;
        }
    }

    /**
     * Posted at the end of every updateAccountCash, so listeners hear about each recalculation of
     * cash, available and margin cash.
     */
    public static class RefreshEvent {
        public Account account;

        public RefreshEvent(Account a) {
            account = a;
        }
    }

    /**
     * Posted by onAccountState after the state code has been mapped, and only for packets
     * addressed to this account.
     */
    public static class AccountStateEvent {
        public Account account;
        public AccountState state;

        public AccountStateEvent(Account a, AccountState s) {
            account = a;
            state = s;
        }

    }

    /**
     * Posted by onUserStatus with the mapped trade status, only when the packet's trader flag is
     * 1.
     */
    public static class AccountStatusEvent {
        public Account account;
        public TradeStatus status;

        public AccountStatusEvent(Account a, TradeStatus s) {
            account = a;
            status = s;
        }
    }

    public enum TradeStatus {
        NoStatus(0),
        Normal(1),
        STOPED(2);

        private int mValue;

        TradeStatus(int t) {
            mValue = t;
        }

        /**
         * Maps a server code: 1 gives Normal, 2 gives STOPED, and any other value, 0 included,
         * gives NoStatus.
         */
        public static TradeStatus forValue(int value) {
            TradeStatus status;
            switch (value) {
                case 1:
                    status = Normal;
                    break;
                case 2:
                    status = STOPED;
                    break;
                default:
                    status = NoStatus;
                    break;
            }
            return status;
        }
    }

    public enum AccountState {
        Normal(),
        Frozen(),
        Terminated();

        /**
         * Maps a server code: 1 gives Frozen, 2 gives Terminated, and 0 or any unknown value falls
         * back to Normal.
         */
        public static AccountState forValue(int value) {
            AccountState state;
            switch (value) {
                case 1:
                    state = Frozen;
                    break;
                case 2:
                    state = Terminated;
                    break;
                case 0:
                default:
                    state = Normal;
                    break;
            }
            return state;
        }
    }

    /**
     * Carries the reply to a maximum order quantity query. On the error path the numeric fields
     * stay at -1 and market stays null, so only a success event has meaningful numbers.
     */
    public static class MaxOrderQtyEvent {
        public boolean success = false;
        public double available = -1;
        public double quantity = -1;
        public double buyingPower = -1;
        public String error = null;
        public String market = null;

        public MaxOrderQtyEvent(String err) {
            success = false;
            error = err;
        }

        public MaxOrderQtyEvent(String market, double qty, double available, double buying) {
            success = true;
            this.market = market;
            this.available = available;
            quantity = qty;
            buyingPower = buying;
        }
    }

    /**
     * Sorts quotes by symbol code in descending order, because q2 is compared with q1. The casts
     * mean only QuoteSymbol values may reach it.
     */
    public static class QuoteComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return compareQuotes((QuoteSymbol) object1, (QuoteSymbol) object2);
        }

        public int compareQuotes(QuoteSymbol q1, QuoteSymbol q2) {
            return q2.getSymbolCode().compareTo(q1.getSymbolCode());
        }
    }

    /**
     * Sorts orders by transaction time, oldest first. A record without a time sorts before any
     * record with one; for example, r1 null and r2 timed returns -1. Two untimed records compare
     * equal. Used for the per-quote maps in orderMapByQuote.
     */
    public static class OrderComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return compareOrders((OrderRecord) object1, (OrderRecord) object2);
        }

        public int compareOrders(OrderRecord r1, OrderRecord r2) {
            if (r1.transactionTime == null || r2.transactionTime == null) {
                return r1.transactionTime != null ? 1 : r2.transactionTime != null ? -1 : 0;
            } else {
                return r1.transactionTime.compareTo(r2.transactionTime);
            }
        }
    }

    /**
     * Mirror of OrderComparator: newest transaction time first, and untimed records go last (r1
     * timed and r2 untimed returns -1). Shared by the open, working and filled-quantity order
     * caches.
     */
    public static class ReverseOrderComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return compareOrders((OrderRecord) object1, (OrderRecord) object2);
        }

        public int compareOrders(OrderRecord r1, OrderRecord r2) {
            if (r1.transactionTime == null || r2.transactionTime == null) {
                return r1.transactionTime != null ? -1 : r2.transactionTime != null ? 1 : 0;
            } else {
                return r2.transactionTime.compareTo(r1.transactionTime);
            }
        }
    }

    /**
     * One public pool from an instrument pool packet: its id, its name and the holders of the
     * symbols it lists, filled by onInstrumentPool.
     */
    public static class PoolGroup {
        public String poolName = "";
        public String poolId = "";
        public List<QuotePriceHolder> holders = new ArrayList<QuotePriceHolder>();

        public void add(QuotePriceHolder h) {
            holders.add(h);
        }
    }

    /**
     * Posted after every instrument pool packet. holders is the read-only view of
     * instrumentPoolList wrapped where the event is posted, so receivers cannot modify it but do
     * see later changes to the list.
     */
    public static class InstrumentPoolChangedEvent {
        public Account account;
        public final List<QuotePriceHolder> holders;

        public InstrumentPoolChangedEvent(Account a, List<QuotePriceHolder> h) {
            account = a;
            holders = h;

        }
    }

    protected String marketCode;
    protected String accountName;
    public String stateText;
    public String marginText;
    public String riskText;
    protected String currency;
    public String dayText;
    protected String accountType;
    /**
     * Derived from accountType in setAccountType; isIncAccount compares against it.
     */
    protected AccountTypes.AccountType accountTypeEnum;
    protected double accountValue;
    /**
     * Cash plus floating profit, set in updateAccountCash. It is also copied into totalAssets, so
     * it is the base for totalMargin and riskCash.
     */
    protected double totalCash;
    protected double netCash;
    /**
     * netCash minus frozen margin; in live SC trading it is overwritten with availableCash from
     * the margin-ratio path.
     */
    protected double available;
    protected double cash;
    protected double margin;
    protected String accountId;
    protected double realizedPL;
    protected double floatingPL;
    protected double totalPL;
    protected double frozenMarginTotal;
    protected double frozenMarginFutures;
    /**
     * Written only while cashRatioSet is true; otherwise it keeps its last value, which is zero
     * after reset.
     */
    protected double marginCash;

    protected double totalValue;
    public double valueO;

    /**
     * Multiplied by total assets in updateTotalMargin. This class never assigns it; it is public,
     * so any value comes from outside.
     */
    public double marginRatio;

    // account settings (AccountSettingUpdate)
    public String stopLoss;
    public String stopProfit;
    public String trailingStop;
    public String dailyStopLoss;
    public double leverage;
    public double commission;
    public double marginRate;
    public double valueQ;

    /**
     * Limit and rate pairs tightened by applyOrderLimits: the A and B limits scale with
     * startValue, the C limit with deposit.
     */
    public double amountLimitC;
    public double rateC;
    public double amountLimitA;
    public double rateA;
    public double amountLimitB;
    public double rateB;

    /**
     * Sum of position margins from calcPositionMargin, used by availableCash and riskCash. A value
     * of zero also makes the position value getters run refreshAll.
     */
    private double positionValueCache;
    /**
     * Frozen order margin cached by updateFrozenMargin for availableCash and riskCash.
     */
    private double frozenMarginCache;
    /**
     * Combined profit minus the beginning-of-day total, recomputed in refreshAll.
     */
    private double dayPLCache;
    private boolean usePool;
    /**
     * Stays -1 until the first onAccountSetting. The predicates below treat only the value 1 as
     * set.
     */
    public int tradingType = -1;
    public int noAvgDown = -1;
    public int companyDayTrade = -1;
    public double startValue = 0;
    public double deposit = 0;
    /**
     * True when the last profit packet had m_ispc equal to 1; resetNeedRecalc clears it.
     */
    private boolean needRecalc;
    private double bodTotalPL;
    /**
     * Seconds since midnight from the account settings; the end time is wrapped into one day.
     */
    private int stopStartTime;
    private int stopEndTime;
    protected ClosedPositionCache closedPositions;
    /**
     * Every accepted order by id, newest first, whatever its status. onOrderUpdate looks up the
     * previous version here, and getOrder reads from it.
     */
    protected SortedCache<String, OrderRecord> openOrders;
    /**
     * Holds only orders whose isWorking is true, kept in step with orderMapByQuote.
     */
    protected SortedCache<String, OrderRecord> filledOrders;
    /**
     * Holds orders that report filled quantity; an order is removed once it reaches DELETE status.
     */
    protected SortedCache<String, OrderRecord> cancelledOrders;
    protected SortedCache<String, QuoteSymbol> quotes;
    /**
     * Ids of orders already seen with DELETE status, used as a set with empty values. Later
     * non-DELETE updates for these ids are dropped.
     */
    protected Map<String, String> orderStatusMap;
    /**
     * Working orders grouped by quote, each group sorted oldest first. It drives calcFrozenMargin,
     * getNetPosition and the quote events, and a quote key exists only while it has at least one
     * working order.
     */
    protected HashMap<QuoteSymbol, SortedCache<String, OrderRecord>> orderMapByQuote;
    /**
     * Available plus frozen value per symbol code. In FC trader mode, refreshTotals sums these
     * into realizedPL.
     */
    protected Map<String, Double> quoteValues;
    protected FollowMasterInfo followMasterInfo;
    protected FollowMastersPosition followMastersPosition;
    /**
     * Symbol to holder for both the private record list and the public pools; the first holder
     * stored for a symbol stays.
     */
    protected Map<String, QuotePriceHolder> instrumentPoolMap;
    /**
     * Holds only holders from the packet's private m_data section, in packet order.
     */
    protected List<QuotePriceHolder> instrumentPoolList;
    protected List<PoolGroup> instrumentPoolGroups;
    private Comparator<OrderRecord> orderComparator;
    public AccountInfo accountConfig;
    private double plPercent;
    private double allPL;
    private double unrealizedRate;

    private double totalAssets;
    private double availableCash;
    private double riskCash;
    private double positionValue;
    protected boolean freezeFlag;
    protected String freezeReason;
    protected SettlementInfo settlementInfo;

    /**
     * Futures hedge rate; it takes effect only while cashRatioSet is true, that is, while the rate
     * is above zero.
     */
    protected double cashRatio;
    protected boolean cashRatioSet;
    protected AppDefine.SettlementStatus settlementStatus;

    private AccountState accountState = AccountState.Normal;
    public TradeStatus tradeStatus = TradeStatus.Normal;
    public double tradeStopValue = 0;
    public double tradeAvailValue = 0;
    public double posLft;
    public double accCutLoss = 0;
    public double posCutLoss = 0;

    public Account(String account_id, String account_type, String markets_code, String markets_name) {
        marketCode = markets_code;
        // An empty market name falls back to the market code, so accountName is empty only when
        // both are.
        if (TextUtils.isEmpty(markets_name)) {
            markets_name = markets_code;
        }
        accountName = markets_name;

        this.accountId = account_id;

        // An empty type becomes "SIM" inside setAccountType.
        setAccountType(account_type);

        realizedPL = 0;
        floatingPL = 0;
        totalPL = 0;

        frozenMarginTotal = 0;
        frozenMarginFutures = 0;

        closedPositions = new ClosedPositionCache(this);
        openOrders = new SortedCache<String, OrderRecord>();
        filledOrders = new SortedCache<String, OrderRecord>();
        cancelledOrders = new SortedCache<String, OrderRecord>();
        quotes = new SortedCache<String, QuoteSymbol>();
        orderStatusMap = new ConcurrentHashMap<String, String>();
        orderMapByQuote = new HashMap<QuoteSymbol, SortedCache<String, OrderRecord>>();
        quoteValues = new HashMap<String, Double>();
        followMasterInfo = new FollowMasterInfo(this);
        followMastersPosition = new FollowMastersPosition(this);
        instrumentPoolMap = new ConcurrentHashMap<String, QuotePriceHolder>();
        instrumentPoolList = Collections.synchronizedList(new ArrayList<QuotePriceHolder>());
        instrumentPoolGroups = Collections.synchronizedList(new ArrayList<PoolGroup>());

        // The open, working and filled-quantity caches share one comparator, so all three list the
        // newest transaction first.
        Comparator<OrderRecord> reverseComparator = new ReverseOrderComparator();
        openOrders.setComparator(reverseComparator);
        filledOrders.setComparator(reverseComparator);
        cancelledOrders.setComparator(reverseComparator);
        quotes.setComparator(new QuoteComparator());

        // The default quantities are stored as JSON; when the preference is absent, the literal
        // default is parsed instead.
        String jsonConfig = PrefCache.getInstance().getPref(
                "DEFAULT_QTY", PrefConstants.cacheName,
                "{\n" + " \"S\" : \"100000\",\n" + " \"F\" : \"1\", \n" + " \"FX\" : \"1000\",\n"
                        + " \"FI\" : \"1\",\n" + " \"FC\" : \"1\"\n" + "}");
        Gson gson = new Gson();
        accountConfig = gson.fromJson(jsonConfig, new TypeToken<AccountInfo>() {
        }.getType());
        // The config is keyed by market code, not by accountId.
        accountConfig.setAccountId(markets_code);

        orderComparator = new OrderComparator();

        // Read futures hedge rate from preference
        String rateString = PrefCache.getInstance().getPref("FuturesHedgeRate_" + markets_code,
                PrefConstants.cacheName, "0");
        // A malformed preference falls back to 0, which also clears cashRatioSet.
        try {
            setCashRatio(Double.parseDouble(rateString));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setCashRatio(0);
        }
        // Registering makes the bus deliver the two onEvent methods below. clearAndRefresh is the
        // matching unregister.
        DataManager.getInstance().getQuoteManager().getEventBus().register(this);
    }

    // Sums the value of the orders not on the position side, skipping the given quantity first
    private double sumOrderValue(List<OrderRecord> records, OrderInfo.OrderSide positionSide,
            long skipQuantity, OrderValueCalculator valueCalculator) {
        double value = 0;
        for (OrderRecord orderRecord : records) {
            if (orderRecord.side != positionSide) {
                // Opposite-side orders use up skipQuantity in list order before any value counts.
                // Example: skip 40 with leaves 30 then 50. The first order brings skip to 10 and
                // is skipped. The second brings it to -40, so only its uncovered 40 units are
                // valued and skip resets to 0. Later opposite-side orders count in full, and
                // same-side orders never count.
                if (skipQuantity > 0) {
                    skipQuantity -= orderRecord.leavesQuantity;
                    if (skipQuantity >= 0) {
                        continue;
                    }
                }
                if (skipQuantity < 0) {
                    value += valueCalculator.getOrderValue(orderRecord, -skipQuantity);
                    skipQuantity = 0;
                } else {
                    value += valueCalculator.getOrderValue(orderRecord);
                }
            }
        }
        return value;
    }

    private de.greenrobot.event.EventBus getOrderEventBus() {
        return DataManager.getInstance().getOrderManager().getEventBus();
    }

    /**
     * The order matters. totalAssets comes first because totalMargin and riskCash read it. The
     * frozen margin and position caches come next, followed by availableCash and riskCash, which
     * read those caches. Day profit is independent of the rest.
     */
    private void refreshAll() {
        updateTotalAssets();
        updateFrozenMargin();
        updateMargins();
        updateTotalMargin();
        updateAvailableCash();
        updateRiskCash();
        updateDayPL();
    }

    private void updateTotalAssets() {
        totalAssets = totalCash;
    }

    private void updateTotalMargin() {
        totalMargin = getMarginRatio() * getTotalAssets();
    }

    private double getMarginRatio() {
        return marginRatio;
    }

    private void updateAvailableCash() {
        // Not clamped, so it goes negative when commitments exceed margin. Example: totalMargin
        // 100000, position margin 30000 and frozen 10000 give 60000.
        availableCash = totalMargin - positionValueCache - frozenMarginCache;
    }

    private void updateRiskCash() {
        // Example: position margin 70000 plus frozen 20000 against assets 80000 gives 10000.
        // Against assets 100000 the result would be -10000, which is clamped to 0.
        riskCash = positionValueCache + frozenMarginCache - getTotalAssets();
        if (riskCash < 0) {
            riskCash = 0;
        }
    }

    private void updateDayPL() {
        // Uses allPL + floatingPL, not totalPL, so the realizedPL from the profit packet plays no
        // part here.
        dayPLCache = getCombinedPL() - bodTotalPL;
    }

    private void updateFrozenMargin() {
        frozenMarginCache = calcFrozenMargin();
    }

    private void log(String message) {
        LogUtils.debug(TAG, message);
    }

    public double getRealizedPL() {
        return realizedPL;
    }

    public String getFormattedFloatingPL() {
        return formatMoney(floatingPL);
    }

    public double getFloatingPL() {
        return floatingPL;
    }

    public String getFormattedTotalPL() {
        return formatMoney(totalPL);
    }

    public double getTotalPL() {
        return totalPL;
    }

    /**
     * Does nothing while startValue is 0. For each pair, a nonzero limit with a nonzero rate is
     * capped: limit 500000, rate 0.2 and startValue 1000000 give min(500000, 200000) = 200000. A
     * zero limit is set to value times rate, which is 0 if the rate is 0. A nonzero limit with a
     * zero rate is left alone. Because the result overwrites the field, a later larger startValue
     * cannot raise a nonzero limit again.
     */
    public void applyOrderLimits() {
        if (startValue != 0) {
            if (amountLimitA != 0 && rateA != 0) {
                amountLimitA = Math.min(amountLimitA, startValue * rateA);
            } else if (amountLimitA == 0) {
                amountLimitA = startValue * rateA;
            }
            if (amountLimitB != 0 && rateB != 0) {
                amountLimitB = Math.min(amountLimitB, startValue * rateB);
            } else if (amountLimitB == 0) {
                amountLimitB = startValue * rateB;
            }
            if (amountLimitC != 0 && rateC != 0) {
                amountLimitC = Math.min(amountLimitC, deposit * rateC);
            } else if (amountLimitC == 0) {
                amountLimitC = deposit * rateC;
            }
        }
    }

    public AccountState getAccountState() {
        return accountState;
    }

    protected double calcFrozenMargin() {
        double frozenMargin = 0;
        double frozenFuturesMargin = 0;

        for (Map.Entry<QuoteSymbol, SortedCache<String, OrderRecord>> entry : orderMapByQuote
                .entrySet()) {
            QuoteSymbol q = entry.getKey();
            PositionManager orderUpdater = q.getUpdater();
            // When the position cannot be closed, only the larger side's order value is frozen.
            // Example: buy orders worth 30000 and sell orders worth 20000 freeze 30000.
            if (!orderUpdater.canClose()) {
                double buyValue = 0;
                double sellValue = 0;

                for (OrderRecord orderRecord : entry.getValue().values()) {
                    if (orderRecord.side == OrderInfo.OrderSide.BUY) {
                        buyValue += orderRecord.orderValue;
                    } else {
                        sellValue += orderRecord.orderValue;
                    }
                }
                frozenMargin += Math.max(buyValue, sellValue);
            } else {
                // Closable position: posA and value total the orders on the dominant side, and
                // posB totals the leaves on the opposite side. Opposite orders up to the position
                // size are treated as closing it and freeze nothing.
                OrderInfo.OrderSide positionSide = orderUpdater.getDominantSide();
                long totalposition = orderUpdater.getTotalQuantity();
                int posB = 0;
                double value = 0;
                int posA = 0;
                for (OrderRecord orderRecord : entry.getValue().values()) {
                    if (orderRecord.side == positionSide) {
                        posA += orderRecord.leavesQuantity;
                        value += orderRecord.orderValue;
                    } else {
                        posB += orderRecord.leavesQuantity;
                    }
                }

                OrderValueCalculator valueCalculator = q.getMarketUnit().getOrder();
                // Orders on both sides: same-side value stays unless the opposite leaves reach
                // posA plus the position, in which case the larger of that and the excess opposite
                // value is taken. Only opposite orders: example position 100 with sell leaves 150
                // freezes the value of the last 50; with leaves 80, nothing is frozen. Only
                // same-side orders: their full value counts.
                if (posA > 0 && posB > 0) {
                    if (posB >= posA + totalposition) {
                        value = Math.max(
                                sumOrderValue(entry.getValue().values(), positionSide, totalposition,
                                        valueCalculator), value);
                    }
                } else if (posA <= 0) {
                    if (posB > 0 && posB > totalposition) {
                        value = sumOrderValue(entry.getValue().values(), positionSide,
                                totalposition, valueCalculator);
                    } else {
                        value = 0;
                    }
                }
                if (value != 0) {
                    frozenMargin += value;
                    // Futures value is tracked separately only while a hedge rate is set;
                    // updateAccountCash subtracts it in the margin cash formula.
                    if (cashRatioSet && q.getSymType() == AppDefine.SymType.F) {
                        frozenFuturesMargin += value;
                    }
                }
            }
        }
        // Both totals are written back here so that updateAccountCash(false) can reuse them
        // without walking the orders again.
        frozenMarginTotal = frozenMargin;
        frozenMarginFutures = frozenFuturesMargin;
        return frozenMargin;
    }

    protected void updateTotalPL() {
        totalPL = realizedPL + floatingPL;
    }

    /**
     * For SC it sums position values; for any other market it sums position margins, which makes
     * the result equal to calcPositionMargin. A quote whose market unit has no calculator adds
     * nothing.
     */
    protected double calcPositionValue() {
        double positionValue = 0.0;
        PositionManager orderUpdater;
        if (getMarket() == AppSettings.Market.SC) {
            for (int i = 0; i < quotes.size(); i++) {
                orderUpdater = quotes.getAt(i).getUpdater();
                OrderValueCalculator valueCalculator = orderUpdater.getQuote().getMarketUnit()
                        .getOrder();
                if (valueCalculator != null) {
                    positionValue += valueCalculator.getPositionValue(orderUpdater);
                }
            }
        } else {
            for (int i = 0; i < quotes.size(); i++) {
                orderUpdater = quotes.getAt(i).getUpdater();
                OrderValueCalculator valueCalculator = orderUpdater.getQuote().getMarketUnit()
                        .getOrder();
                if (valueCalculator != null) {
                    positionValue += valueCalculator.getPositionMargin(orderUpdater);
                }
            }
        }
        return positionValue;
    }

    /**
     * Sums the position margin of every subscribed quote, whatever the market. updateAccountCash
     * and updateMargins both call it, each time on the current positions.
     */
    protected double calcPositionMargin() {
        double positionValue = 0.0;
        PositionManager orderUpdater;

        for (int i = 0; i < quotes.size(); i++) {
            orderUpdater = quotes.getAt(i).getUpdater();
            OrderValueCalculator valueCalculator = orderUpdater.getQuote().getMarketUnit()
                    .getOrder();
            if (valueCalculator != null) {
                positionValue += valueCalculator.getPositionMargin(orderUpdater);
            }
        }
        return positionValue;
    }

    /** The quick order popup shows the max quantity: no account setting in the app hides it. */
    public boolean canShowMaxQuantity() {
        return true;
    }

    public boolean isCompanyDayTrade() {
        return companyDayTrade == 1;
    }

    /**
     * True when either flag is exactly 1; the -1 defaults count as off.
     */
    public boolean isDayTradeOrTrading() {
        return companyDayTrade == 1 || tradingType == 1;
    }

    /**
     * Tightens the order limits, then recomputes floating profit and cash from the subscribed
     * quotes.
     */
    public void refresh() {
        applyOrderLimits();
        refreshTotals();
    }

    protected void updateMargins() {
        // Two separate sums: positionValueCache (margins) feeds the cash figures, while
        // positionValue feeds the display getters.
        positionValueCache = calcPositionMargin();
        positionValue = calcPositionValue();
    }

    public double getTotalAssets() {
        return totalAssets;
    }

    public double getAvailableCash() {
        return availableCash;
    }

    public double getPositionValue() {
        // A zero cache triggers a full refreshAll. With no positions the cache stays zero, so
        // every call then recomputes.
        if (positionValueCache == 0) {
            refreshAll();
        }
        return positionValue;
    }

    public double getDayPL() {
        return dayPLCache;
    }

    public String getFormattedTotalPLValue() {
        return formatMoney(allPL + floatingPL);
    }

    public String getFormattedTotalAssets() {
        return formatMoney(totalAssets);
    }

    public String getFormattedMargin() {
        return formatMoney(totalMargin);
    }

    public String getFormattedAvailableCash() {
        return formatMoney(availableCash);
    }

    public String getFormattedRiskCash() {
        return formatMoney(riskCash);
    }

    public String getFormattedPositionValue() {
        if (positionValueCache == 0) {
            refreshAll();
        }
        return formatMoney(positionValue);
    }

    public String getFormattedDayPL() {
        return formatMoney(dayPLCache);
    }

    public double getLimitValue(QuoteSymbol symbol) {
        // Example: available 50000 gives 49000.
        return available * 0.98;
    }

    public List<PoolGroup> getInstrumentPools() {
        return instrumentPoolGroups;
    }

    public void setCashRatio(double hedgeRate) {
        cashRatio = hedgeRate;
        // Zero or negative turns off the futures margin paths in calcFrozenMargin and
        // updateAccountCash.
        cashRatioSet = hedgeRate > 0;
    }

    public void setSettlementStatus(AppDefine.SettlementStatus status) {
        LogUtils.debug("SettlementStatus", "Status: " + status);
        this.settlementStatus = status;
        // Changing the status recomputes profit and cash straight away.
        refreshTotals();
    }

    public void setSettlementInfo(SettlementInfo info) {
        settlementInfo = info;
    }

    public void updateQuoteValue(QuoteSymbol q, double avaliable, double frozen) {
        // Replaces any earlier value for the same symbol code.
        quoteValues.put(q.getSymbolCode(), avaliable + frozen);
    }

    public void setAccountType(String newType) {
        if (TextUtils.isEmpty(newType)) {
            newType = "SIM";
        }
        accountType = newType;
        accountTypeEnum = AccountTypes.AccountType.getAccountType(newType);
    }

    public void onAccountSetting(AccountSettingUpdatePacket setting) {
        tradingType = setting.m_trading_type;
        noAvgDown = setting.m_no_avg_down;
        companyDayTrade = setting.m_company_day_trade;
        usePool = setting.m_use_pool == 1;
        // An unparsable time is turned into seconds by CommonUtils. An end time past midnight is
        // wrapped: 91800 seconds (25:30) becomes 5400. Exactly 86400 is left as is, and the start
        // time is never wrapped.
        stopStartTime = CommonUtils.parseTimeToSeconds(setting.m_stop_time_bgn);
        stopEndTime = CommonUtils.parseTimeToSeconds(setting.m_stop_time_end);
        if (stopEndTime > 24 * 60 * 60) {
            stopEndTime -= 24 * 60 * 60;
        }
    }

    public void onAccountState(AccountStateUpdatePacket state) {
        // accountId must be non-null here. Packets for other accounts are ignored and post no
        // event.
        if (accountId.equals(state.m_account)) {
            this.accountState = AccountState.forValue(state.m_state);
            getOrderEventBus().post(new AccountStateEvent(this, accountState));
        }
    }

    public void onClosedPosition(ClosedPositionUpdatePacket.ClosedPosition update) {
        closedPositions.onClosedPositions(update);
    }

    public void onFollowMasterInfo(FollowMasterInfoUpdatePacket update) {
        if (followMasterInfo != null) {
            followMasterInfo.update(update);
        }
    }

    public void onFollowMastersPosition(FollowMastersPositionUpdatePacket update) {
        if (followMastersPosition != null) {
            followMastersPosition.update(update);
        }
    }

    public void onInstrumentPool(InstrumentPoolUpdatePacket pool) {
        // A full packet (m_is_all 1) rebuilds the map, the list and the groups from nothing; a
        // partial packet (0) only updates existing holders. Any other value changes nothing, but
        // the event below is still posted.
        if (pool.m_is_all == 1) {
            instrumentPoolMap.clear();
            instrumentPoolList.clear();
            instrumentPoolGroups.clear();
            QuoteDataManager quoteManager = DataManager.getInstance().getQuoteManager();

            // Private records: a symbol repeated in the packet reuses its holder, so its last
            // remaining quantities win. quoteManager.getSymbol must return a symbol for every
            // record, because its position manager is refreshed and told to dispatch a position
            // update.
            for (int i = 0, size = pool.m_data.size(); i < size; i++) {
                InstrumentPoolUpdatePacket.InstrumentPoolRecord record = pool.m_data.get(i);
                QuotePriceHolder holder = instrumentPoolMap.get(record.m_sym);
                if (holder == null) {
                    holder = new QuotePriceHolder();
                    holder.setSymbol(record.m_sym);
                    instrumentPoolList.add(holder);
                    instrumentPoolMap.put(holder.getSymbol(), holder);
                }
                holder.setBuyPrice((long) record.m_buy_remain);
                holder.setSellPrice((long) record.m_sell_remain);
                QuoteSymbol sym = quoteManager.getSymbol(record.m_sym);
                PositionManager.PositionSide positionSide = sym.getUpdater().getPrimarySide();
                if (positionSide.hasOpenQuantity()) {
                    positionSide.refreshAvailable();
                }
                sym.getUpdater().dispatchUpdate(PositionManager.PositionUpdateType.POSITION_UPDATE);
            }

            for (int i = 0, size = pool.m_pulicd.size(); i < size; i++) {
                InstrumentPoolUpdatePacket.publicPool sub = pool.m_pulicd.get(i);
                PoolGroup group = null;
                // The groups were cleared at the start, so only a group built earlier in this same
                // packet can match; a repeated pool id merges into it.
                for (PoolGroup g : instrumentPoolGroups) {
                    if (g.poolId.equals(sub.m_pool_id)) {
                        group = g;
                        break;
                    }
                }
                if (group == null) {
                    group = new PoolGroup();
                }
                group.poolName = sub.m_pool_name;
                group.poolId = sub.m_pool_id;

                InstrumentPoolUpdatePacket.InnerData innerdata = sub.m_data;
                for (int k = 0, size2 = innerdata.size(); k < size2; k++) {
                    InstrumentPoolUpdatePacket.InstrumentPoolRecord record = innerdata.get(k);
                    QuotePriceHolder holder = null;
                    // A public symbol is shown disabled when it is already in the private pool or
                    // in any group built so far. A holder found in a group is reused, so one
                    // holder can belong to several groups. The outer loop keeps searching after a
                    // match, so the last match wins.
                    boolean disable = instrumentPoolMap.containsKey(record.m_sym);
                    for (PoolGroup g : instrumentPoolGroups) {
                        for (QuotePriceHolder h : g.holders) {
                            if (h.getSymbol().equals(record.m_sym)) {
                                holder = h;
                                disable = true;
                                break;
                            }
                        }
                    }
                    // not duplicated
                    if (holder == null) {
                        holder = new QuotePriceHolder();
                        holder.setSymbol(record.m_sym);
                        holder.setEnabled(!disable);
                        // A public-only symbol enters the map but never instrumentPoolList, so the
                        // list stays private-only.
                        if (!instrumentPoolMap.containsKey(record.m_sym)) {
                            instrumentPoolMap.put(record.m_sym, holder);
                        }
                    }
                    holder.setBuyPrice((long) record.m_buy_remain);
                    holder.setSellPrice((long) record.m_sell_remain);
                    QuoteSymbol sym = quoteManager.getSymbol(record.m_sym);
                    PositionManager.PositionSide positionSide = sym.getUpdater().getPrimarySide();
                    if (positionSide.hasOpenQuantity()) {
                        positionSide.refreshAvailable();
                    }
                    sym.getUpdater().dispatchUpdate(PositionManager.PositionUpdateType.POSITION_UPDATE);

                    group.add(holder);
                }

                if (!instrumentPoolGroups.contains(group)) {
                    instrumentPoolGroups.add(group);
                }
            }

        } else if (pool.m_is_all == 0) {
            // Note: this is part update, only items contained in incoming
            // packet update, other items do not change
            for (int i = 0, size = pool.m_data.size(); i < size; i++) {
                // Looked up in instrumentPoolMap, which also holds public-only symbols. Unknown
                // symbols are skipped, and no position update is dispatched on this path.
                InstrumentPoolUpdatePacket.InstrumentPoolRecord record = pool.m_data.get(i);
                QuotePriceHolder h = instrumentPoolMap.get(record.m_sym);
                if (h != null) {
                    h.setBuyPrice((long) record.m_buy_remain);
                    h.setSellPrice((long) record.m_sell_remain);
                }
            }

            for (int i = 0, size = pool.m_pulicd.size(); i < size; i++) {
                InstrumentPoolUpdatePacket.publicPool sub = pool.m_pulicd.get(i);
                PoolGroup group = null;
                for (PoolGroup g : instrumentPoolGroups) {
                    if (g.poolId.equals(sub.m_pool_id)) {
                        group = g;
                        break;
                    }
                }
                // Unknown pool ids are skipped, and only holders already in the named group are
                // updated.
                if (group != null) {
                    InstrumentPoolUpdatePacket.InnerData innerdata = sub.m_data;
                    for (int k = 0, size2 = innerdata.size(); k < size2; k++) {
                        InstrumentPoolUpdatePacket.InstrumentPoolRecord record = innerdata.get(k);
                        QuotePriceHolder holder = null;
                        for (QuotePriceHolder h : group.holders) {
                            if (h.getSymbol().equals(record.m_sym)) {
                                holder = h;
                                break;
                            }
                        }
                        if (holder != null) {
                            holder.setBuyPrice((long) record.m_buy_remain);
                            holder.setSellPrice((long) record.m_sell_remain);
                        }
                    }
                }
            }
        }
        getOrderEventBus().post(
                new InstrumentPoolChangedEvent(this, Collections.unmodifiableList(instrumentPoolList)));
    }

    public void onMaxOrderQty(MaxOrderQtyAllowUpdatePacket update) {
        // m_omit_err false means an error reply: the code and message go through LocalizedStrings
        // into a failure event. Otherwise the quantities are posted as success.
        if (!update.m_omit_err) {
            String err = LocalizedStrings.getErrorMessage(update.m_err, update.m_msg);
            getOrderEventBus().post(new MaxOrderQtyEvent(err));
        } else {
            getOrderEventBus().post(
                    new MaxOrderQtyEvent(update.m_market, update.m_qty, update.m_cavailabe,
                            update.m_buy_power));
        }
    }

    /**
     * For each order in the packet: build the new version, drop updates for orders already
     * deleted, then sync openOrders, the working-order caches and the filled-quantity cache,
     * posting events along the way. Cash is recomputed with fresh frozen margin whenever the
     * working set changes.
     */
    public void onOrderUpdate(OrderUpdatePacket update) {
        for (OrderUpdatePacket.Order order : update.m_data) {
            OrderRecord newOrder = null;
            OrderRecord oldOrder = openOrders.get(order.m_id);
            boolean updated = false;

            // A first sighting stores the order only if updateFrom reports a change. A known order
            // is rebuilt from the previous record and always counts as updated.
            if (oldOrder == null) {
                newOrder = new OrderRecord(order.m_id, update.m_account);
                updated = newOrder.updateFrom(order);
            } else {
                newOrder = new OrderRecord(oldOrder);
                newOrder.updateFrom(order);
                updated = true;
            }
            UpdateState<OrderRecord> updateState = null;
            // DELETE is recorded before the check below, so the delete itself is still processed
            // while any later update for that id is skipped.
            if (newOrder.status == OrderInfo.OrderStatus.DELETE) {
                orderStatusMap.put(newOrder.orderId, "");
            } else if (orderStatusMap.containsKey(newOrder.orderId)) {
                continue;
            }
            if (updated) {
                openOrders.put(order.m_id, newOrder);
                if (newOrder.quote != null) {
                    newOrder.quote.getUpdater().updateOrder(newOrder);
                }

                if (newOrder.isWorking()) {
                    // A working order is inserted or replaced in filledOrders and in its quote's
                    // group, creating the group with the oldest-first comparator on first use.
                    updateState = filledOrders.put(order.m_id, newOrder);
                    SortedCache<String, OrderRecord> subMap = orderMapByQuote.get(newOrder.quote);
                    if (subMap == null) {
                        subMap = new SortedCache<String, OrderRecord>();
                        subMap.setComparator(orderComparator);
                    }
                    subMap.put(order.m_id, newOrder);
                    orderMapByQuote.put(newOrder.quote, subMap);
                    updateAccountCash(true);
                } else if (filledOrders.containsKey(order.m_id)) {
                    updateState = filledOrders.remove(order.m_id);
                    SortedCache<String, OrderRecord> subMap = orderMapByQuote.get(newOrder.quote);
                    if (subMap != null && subMap.containsKey(order.m_id)) {
                        subMap.remove(order.m_id);
                        if (subMap.size() > 0) {
                            orderMapByQuote.put(newOrder.quote, subMap);
                        } else {
                            orderMapByQuote.remove(newOrder.quote);
                        }
                        updateAccountCash(true);
                    }
                }

                // A real change in the working cache is posted as is. A cancelled order with no
                // change there gets a synthesized INSERT, or the IGNORE state is reused as UPDATE
                // carrying the new order.
                if (updateState != null && updateState.updateMode != AppDefine.UpdateMode.IGNORE) {
                    getOrderEventBus().post(new OrderEvent(this, updateState));
                } else if (newOrder.isCanceled()) {
                    if (updateState == null) {
                        updateState = new UpdateState<OrderRecord>();
                        updateState.progress = 0;
                        updateState.data = newOrder;
                        updateState.updateMode = AppDefine.UpdateMode.INSERT;
                    } else {
                        updateState.data = newOrder;
                        updateState.updateMode = AppDefine.UpdateMode.UPDATE;
                    }
                    getOrderEventBus().post(new OrderEvent(this, updateState));
                }

                // DELETE takes the order out of the filled-quantity cache, posting only when the
                // removal reports DELETE mode. Any other order with filled quantity is inserted or
                // refreshed there.
                if (newOrder.status == OrderInfo.OrderStatus.DELETE) {
                    updateState = cancelledOrders.remove(order.m_id);
                    if (updateState.updateMode == AppDefine.UpdateMode.DELETE) {
                        getOrderEventBus().post(new OrderListEvent(this, updateState));
                    }
                } else if (newOrder.hasFilledQuantity()) {
                    updateState = cancelledOrders.put(order.m_id, newOrder);
                    getOrderEventBus().post(new OrderListEvent(this, updateState));
                }
            } else {
                // An unchanged first sighting is not cached, but its position manager still
                // receives it.
                if (newOrder.quote != null) {
                    newOrder.quote.getUpdater().updateOrder(newOrder);
                }
            }
        }
    }

    public void onAccountPL(ProfitUpdatePacket.AccountPL pl) {
        String currency = pl.m_currency;
        // CNY is stored as CNH, the code getExchangeRate checks for.
        if ("CNY".equals(currency)) {
            currency = "CNH";
        }
        totalValue = pl.m_value;
        this.currency = currency;
        cash = pl.m_cash;
        realizedPL = pl.m_pl;
        startValue = pl.m_start_value;
        deposit = pl.m_cashdep;
        allPL = pl.m_allpl;
        unrealizedRate = pl.m_uprc;
        margin = pl.m_margin;
        needRecalc = (pl.m_ispc == 1);
        bodTotalPL = pl.m_bod_totalpl;

        // The order matters: limits use the new startValue and deposit, totalPL uses the new
        // realizedPL with the current floatingPL, cash is recomputed with fresh frozen margin, and
        // refreshAll then uses the new bodTotalPL for day profit.
        applyOrderLimits();
        updateTotalPL();
        updateAccountCash(true);

        refreshAll();
    }

    public void onTradeUser(RspTradeUserUpdatePacket tradeUser) {
        // Only packets with m_trader equal to 1 are applied; others leave every field unchanged.
        if (tradeUser.m_trader == 1) {
            tradeStopValue = tradeUser.m_trade_stop;
            tradeAvailValue = tradeUser.m_trade_availcny;
            posCutLoss = tradeUser.m_pos_cutloss;
            posLft = tradeUser.m_pos_lft;
            accCutLoss = tradeUser.m_acc_cutloss;
        }
    }

    public void onUserStatus(RspUserStatusUpdatePacket userStatus) {
        if (userStatus.m_trader == 1) {
            tradeStatus = TradeStatus.forValue(userStatus.m_trade_stop);
            getOrderEventBus().post(new AccountStatusEvent(this, tradeStatus));
        }
    }

    /**
     * recalcFrozen true recomputes frozen margin from the orders. false reuses the totals from the
     * last calcFrozenMargin, which is cheaper but can be stale after order changes.
     */
    protected void updateAccountCash(boolean recalcFrozen) {
        log("calcAccountCash");
        // Example: cash 100000 and floating 5000 give totalCash 105000. Position margin 40000
        // leaves netCash 65000, and frozen margin 15000 leaves available 50000.
        totalCash = cash + floatingPL;
        netCash = totalCash - calcPositionMargin();
        available = netCash - (recalcFrozen ? calcFrozenMargin() : frozenMarginTotal);
        if (cashRatioSet) {
            // Uses all positions' margin, not only futures. Example: totalCash 105000, rate 0.5,
            // position margin 40000 and futures frozen 5000 give 7500.
            double margin = totalCash * cashRatio - calcPositionMargin()
                    - frozenMarginFutures;

            marginCash = margin;
        }

        double ratio = 0;
        // Return on startValue. Example: totalCash 110000 on startValue 100000 gives 0.1, and with
        // unrealizedRate 1.0 plPercent becomes 10. With startValue 0 the ratio stays 0, so
        // plPercent is (unrealizedRate - 1) * 100.
        if (startValue != 0) {
            ratio = (totalCash - startValue) / startValue;
        }

        plPercent = ((ratio + 1) * unrealizedRate - 1) * 100;
        // For SC in live trading, available is replaced by the margin-based availableCash from
        // refreshAll (a simulation account sends no margin ratio, so there it would be 0).
        if (DataManager.getInstance().getStore().isLiveTrade() && getMarket() == AppSettings.Market.SC) {
            refreshAll();
            available = getAvailableCash();
        }
        getOrderEventBus().post(new RefreshEvent(this));
    }

    public void setQuoteSubscribed(boolean subscribe, QuoteSymbol symbol) {
        UpdateState<QuoteSymbol> updateState = null;
        // Attaching quoteListener makes every position change on this symbol run refreshTotals;
        // unsubscribing detaches it. The event carries the state returned by the quote cache.
        if (subscribe) {
            symbol.getUpdater().setListener(quoteListener);
            updateState = quotes.put(symbol.getSymbolCode(), symbol);
        } else {
            symbol.getUpdater().setListener(null);
            updateState = quotes.remove(symbol.getSymbolCode());
        }
        getOrderEventBus().post(new QuoteEvent(this, updateState));
    }

    /**
     * Shared listener for all subscribed symbols; it ignores which symbol changed and recomputes
     * the whole account.
     */
    protected PositionManager.PositionListener quoteListener = new PositionManager.PositionListener() {

        @Override
        public void onPositionChanged(QuoteSymbol symbol, PositionManager updater) {
            refreshTotals();
        }
    };

    public void setFreezeState(boolean freeze, String freezeReason) {
        this.freezeFlag = freeze;
        this.freezeReason = freezeReason;
    }

    public String getFormattedPLPercent() {
        // Combined profit over deposit. Example: 2500 on a deposit of 50000 gives "5.00%". A
        // deposit of zero or less gives "0.00%". String.format uses the default locale, so the
        // decimal separator can vary.
        double combine = getCombinedPL();
        if (deposit > 0) {
            combine = combine / deposit;
        } else {
            combine = 0.0;
        }

        return String.format("%.2f", combine * 100) + "%";
    }

    public String getFormattedDayPLPercent() {
        // Day profit over deposit, formatted with a leading space and parentheses. Example: -1000
        // on 40000 gives " (-2.50%)". A deposit of zero or less shows 0.00.
        double barPercent = deposit;
        if (barPercent > 0) {
            barPercent = getDayPL() / barPercent;
        } else {
            barPercent = 0.0;
        }

        return String.format(" (%.2f%%)", barPercent * 100);
    }

    public String getFormattedTotalPLPercent() {
        // Measures total profit against cash before that profit. Example: totalCash 110000 and
        // totalPL 10000 give 10000 / 100000 = " (10.00%)". Zero or negative cash shows 0.00.
        double temp = getTotalCash();
        if (temp > 0) {
            temp = getTotalPL() / (temp - getTotalPL());
        } else {
            temp = 0.0;
        }
        return String.format(" (%.2f%%)", temp * 100);
    }

    public void clearAndRefresh() {
        // The account leaves the quote bus (joined in the constructor) before reset, so no update
        // refills the cleared state midway.
        DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
        reset();
    }

    public SortedCache<String, OrderRecord> getOpenOrders() {
        return openOrders;
    }

    public SortedCache<String, OrderRecord> getFilledOrders() {
        return filledOrders;
    }

    public SortedCache<String, OrderRecord> getCancelledOrders() {
        return cancelledOrders;
    }

    public SortedCache<String, QuoteSymbol> getSubscribedQuotes() {
        return quotes;
    }

    public ClosedPositionCache getClosedPositionManager() {
        return closedPositions;
    }

    public double getDeposit() {
        return deposit;
    }

    public long getNetPosition(QuoteSymbol symbol) {
        // The net of working order leaves, not of held quantity: dominant-side leaves minus
        // opposite leaves. Example: dominant BUY with 300 buy and 500 sell leaves gives -200. It
        // is 0 when the symbol has no working orders or its position cannot be closed.
        long netPosition = 0;
        SortedCache<String, OrderRecord> orderMap = orderMapByQuote.get(symbol);
        if (orderMap != null) {
            PositionManager orderRecords = symbol.getUpdater();
            ArrayList<OrderRecord> items = orderMap.values();

            if (orderRecords.canClose() && items != null) {
                OrderInfo.OrderSide positionSide = orderRecords.getDominantSide();
                long positionA = 0, positionB = 0;
                for (OrderRecord orderRecord : items) {
                    if (orderRecord.side == positionSide) {
                        positionA += orderRecord.leavesQuantity;
                    } else {
                        positionB += orderRecord.leavesQuantity;
                    }
                }
                netPosition = positionA - positionB;
            }
        }
        return netPosition;
    }

    public String formatMoney(double money) {
        // Rounds down after adding a small epsilon, so binary values just under an integer, like
        // 2.9999999999, show as 3. Negative amounts round toward more negative: -0.5 shows as -1.
        return String.valueOf((long) Math.floor(money + 0.0001));
    }

    /**
     * Synchronized on the account. Floating profit is always rebuilt from the subscribed quotes.
     * In FC trader mode realizedPL is also replaced by the sum of quoteValues. Cash then reuses
     * the last frozen totals rather than recomputing them.
     */
    protected synchronized void refreshTotals() {
        floatingPL = 0;
        if (getMarket() == AppSettings.Market.FC && ConnectManager.TradeMode.getTradeMode().isTraderMode()) {
            realizedPL = 0;
            for (Double quoteValue : quoteValues.values()) {
                realizedPL += quoteValue;
            }
            for (QuoteSymbol quote : quotes.values()) {
                floatingPL += quote.getUpdater().getTotalMarketValue();
            }
        } else {
            for (QuoteSymbol quote : quotes.values()) {
                floatingPL += quote.getUpdater().getTotalMarketValue();
            }
        }
        updateTotalPL();
        updateAccountCash(false);
    }

    public void setAccountId(String id) {
        accountId = id;
    }

    public AppSettings.Market getMarket() {
        // Resolved from marketCode on every call, so it follows the code given at construction.
        return AppSettings.Market.getAppMarket(marketCode);
    }

    public QuotePriceHolder getInstrumentPool(String symbol) {
        return instrumentPoolMap.get(symbol);
    }

    public double getExchangeRate(String currency) {
        // Returns the available amount converted into the given currency, taking CNH as the source
        // for CNH accounts and USD for every other currency.
        if ("CNH".equals(getCurrency())) {
            return DataManager.getInstance().getOrderManager()
                    .convertCurrency(available, "CNH", currency);
        } else {
            return DataManager.getInstance().getOrderManager()
                    .convertCurrency(available, "USD", currency);
        }
    }

    /**
     * Margin capacity, marginRatio times total assets, written by updateTotalMargin.
     */
    public double totalMargin;

    public String getAccountName() {
        return accountName;
    }

    public OrderRecord getOrder(String id) {
        return openOrders.get(id);
    }

    public boolean isCashRatioSet() {
        return cashRatioSet;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isNeedRecalc() {
        return needRecalc;
    }

    public void resetNeedRecalc() {
        this.needRecalc = false;
    }

    public SettlementInfo getSettlementInfo() {
        return settlementInfo;
    }

    public boolean isTradingPaused() {
        return freezeFlag;
    }

    public String getFreezeReason() {
        return freezeReason;
    }

    public boolean isPoolEnabled() {
        return usePool;
    }

    public List<QuotePriceHolder> getInstrumentPoolList() {
        return instrumentPoolList;
    }

    public boolean isIncAccount() {
        return accountTypeEnum == AccountTypes.AccountType.INC;
    }

    public void onEvent(QuoteDataManager.SymbolLevel levelEvent) {
        // Applies only to level 140 events for symbols that currently have working orders; such an
        // event recomputes cash with fresh frozen margin.
        if (levelEvent.level == 140 && orderMapByQuote.keySet().contains(levelEvent.symbol)) {
            updateAccountCash(true);
        }
    }

    public void onEvent(QuoteSymbol.SymbolHolderEvent e) {
        // Subscribed symbols are re-announced as an UPDATE so quote lists redraw.
        if (quotes.get(e.symbol.getSymbolCode()) != null) {
            UpdateState<QuoteSymbol> updateState = new UpdateState<QuoteSymbol>();
            updateState.updateMode = AppDefine.UpdateMode.UPDATE;
            updateState.data = e.symbol;
            getOrderEventBus().post(new QuoteEvent(this, updateState));
        }

        // Order values depend on the new quote, so each working order is revalued and its group
        // re-sorted before frozen margin is recomputed.
        if (orderMapByQuote.containsKey(e.symbol)) {
            SortedCache<String, OrderRecord> orderRecords = orderMapByQuote.get(e.symbol);
            for (OrderRecord record : orderRecords.values()) {
                record.updateOrderValue();
            }
            orderRecords.sort();
            updateAccountCash(true);
        }

        closedPositions.refreshOnQuote(e.symbol);

        UpdateState<OrderRecord> updateState;
        // At most one data-less REFRESH is posted per cache, as soon as one order on the symbol is
        // found; the loop stops there.
        for (int i = 0; i < filledOrders.size(); i++) {
            if (filledOrders.getAt(i).symbolId.equals(e.symbol.getSymbolCode())) {
                updateState = new UpdateState<OrderRecord>();
                updateState.updateMode = AppDefine.UpdateMode.REFRESH;
                getOrderEventBus().post(new OrderEvent(this, updateState));
                break;
            }
        }

        for (int i = 0; i < cancelledOrders.size(); i++) {
            if (cancelledOrders.getAt(i).symbolId.equals(e.symbol.getSymbolCode())) {
                updateState = new UpdateState<OrderRecord>();
                updateState.updateMode = AppDefine.UpdateMode.REFRESH;
                getOrderEventBus().post(new OrderListEvent(this, updateState));
                break;
            }
        }
    }

    /**
     * Clears orders, quotes and money figures and posts CLEAR events. It leaves the instrument
     * pools, marginRatio, the derived caches such as availableCash and positionValueCache, and the
     * account identity untouched.
     */
    public void reset() {
        closedPositions.clear();
        openOrders.clear();
        filledOrders.clear();
        cancelledOrders.clear();
        orderStatusMap.clear();
        usePool = false;
        freezeFlag = false;
        freezeReason = null;
        settlementInfo = null;

        // Each subscribed symbol's position manager is emptied and detached from quoteListener
        // before the quote cache itself is cleared.
        for (QuoteSymbol q : quotes.values()) {
            q.getUpdater().clearAll();
            q.getUpdater().setListener(null);
        }
        quotes.clear();
        orderMapByQuote.clear();
        quoteValues.clear();
        // One CLEAR state object is shared by the order and list events, so receivers see the same
        // instance.
        UpdateState<OrderRecord> stateOrder = new UpdateState<OrderRecord>();
        stateOrder.updateMode = AppDefine.UpdateMode.CLEAR;
        getOrderEventBus().post(new OrderEvent(this, stateOrder));
        getOrderEventBus().post(new OrderListEvent(this, stateOrder));

        UpdateState<QuoteSymbol> state = new UpdateState<QuoteSymbol>();
        state.updateMode = AppDefine.UpdateMode.CLEAR;
        getOrderEventBus().post(new QuoteEvent(this, state));

        totalValue = 0;
        totalCash = 0;
        netCash = 0;
        available = 0;
        cash = 0;
        margin = 0;
        needRecalc = false;
        marginCash = 0;
        frozenMarginFutures = 0;
        frozenMarginTotal = 0;

        realizedPL = 0;
        floatingPL = 0;
        totalPL = 0;

        startValue = 0;
        deposit = 0;

        allPL = 0;
        unrealizedRate = 0;

        setCashRatio(0);
        settlementStatus = AppDefine.SettlementStatus.NORMAL;
        accountState = AccountState.Normal;

        followMasterInfo.clear();
        followMastersPosition.clear();
        tradeStopValue = 0;
        tradeAvailValue = 0;
        // Unlike construction, which starts at Normal, a reset account reports NoStatus until the
        // next user status packet.
        tradeStatus = TradeStatus.NoStatus;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public double getMarginCash() {
        return marginCash;
    }

    public String getFormattedTotalCash() {
        return formatMoney(totalCash);
    }

    public double getTotalCash() {
        return totalCash;
    }

    public String getFormattedAvailable() {
        return formatMoney(available);
    }

    public double getAvailable() {
        return available;
    }

    public String getFormattedPLPercentAll() {
        // Built from the decimal string so rounding works on the printed digits: 12.345 becomes
        // "12.35". No percent sign is added.
        return new BigDecimal(String.valueOf(plPercent)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString();
    }

    public String getFormattedRealizedPL() {
        return formatMoney(realizedPL);
    }

    public String getFormattedCombinedPL() {
        return formatMoney(allPL + floatingPL);
    }

    public double getCombinedPL() {
        // Same sum as the formatted total and combined values; updateDayPL subtracts bodTotalPL
        // from it.
        return allPL + floatingPL;
    }
}
