/*
 * Models one order being built for submission, and holds the code tables that the order code uses
 * to turn numeric server values into constants and display text. Most nested enums map an integer
 * code to a constant through a switch or a static map, and fall back to a default on unknown
 * input; OrderAction returns null instead. Many of them fetch localized strings, colors or
 * drawables from ResourceCache, using the application instance as context. An OrderInfo is filled
 * through chained setters that return this. setSymbol resolves the instrument that getMaxQty and
 * getOrderQty need, while validate skips its checks when there is no instrument and shows at most
 * one error dialog.
 */
package com.gallerex.core.manager.data.order;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings.ColorScheme;
import com.gallerex.common.AppSettings.MarketKind;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.R;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

/**
 * A mutable order draft. Every setter returns this so that calls can be chained. A field that is
 * never set keeps its constructor placeholder, or else its Java default of null, false or zero.
 */
public class OrderInfo {
    private String m_accountNo;

    public String getAccountNo() {
        return m_accountNo;
    }
    /**
     * When m_extraOrderType is still null, getExtraOrderType derives it from this field together
     * with m_strategy.
     */
    private OrderType m_orderType;

    public OrderType getOrderType() {
        return m_orderType;
    }
    private String m_symbol;
    private OrderSide m_side;
    private OrderStrategy m_strategy;
    /**
     * setPrice and setTriggerPrice update each numeric price together with its string field, so
     * the number and the text always come from the same input or the same fallback.
     */
    private double m_price;
    private double m_triggerPrice;
    private String m_priceString;
    private String m_triggerPriceString;
    /**
     * Starts at Long.MIN_VALUE from the constructor and is never checked here; validate works on
     * the quantity passed to it, not on this field.
     */
    private long m_quantity;
    private String m_clientRef;
    private boolean m_allowPartial; // 部分成交
    /**
     * Fee and tax are held as long, but getFee and getTax widen them to double on return.
     */
    private long m_fee;
    private long m_tax;
    private OrderOperation m_operation;
    /**
     * Either set explicitly or derived lazily by getExtraOrderType. Once a value is stored, later
     * calls to setOrderType or setStrategy do not change it.
     */
    private ExtraOrderType m_extraOrderType;
    /**
     * Resolved by setSymbol through the quote manager. validate, getMaxQty and getOrderQty all
     * read their limits and market data from it.
     */
    private QuoteSymbol m_instrument;

    /**
     * Carries only names: there is no numeric code and no lookup. It is stored by setOperation and
     * carried over by copy.
     */
    public enum OrderOperation {
        NEW, AMEND, CANCEL;
        private OrderOperation() {
        }
    }

    /**
     * A finer order type than OrderType, with codes 1 to 9. getExtraOrderType derives one from
     * OrderType when none has been set.
     */
    public enum ExtraOrderType {
        MARKET(1), LIMIT(2), Rival(3), Queue(4), Last(5), STOP(6), Compete(7), Compete_Limit(
                8), Over(9);
        protected int m_value;

        private ExtraOrderType(int o) {
            this.m_value = o;
        }

        public int getValue() {
            return this.m_value;
        }

        /**
         * Any code outside 1 to 9 falls back to Rival. For example, 6 gives STOP, while 0 or 10
         * gives Rival.
         */
        public static ExtraOrderType getOrderTypeExtra(int value) {
            switch (value) {
                case 1:
                    return MARKET;
                case 2:
                    return LIMIT;
                case 3:
                    return Rival;
                case 4:
                    return Queue;
                case 5:
                    return Last;
                case 6:
                    return STOP;
                case 7:
                    return Compete;
                case 8:
                    return Compete_Limit;
                case 9:
                    return Over;
            }
            return Rival;
        }

        /**
         * A null, empty or non-numeric string gives Rival. Integer.parseInt does not trim, so "9"
         * gives Over but " 9" throws and also gives Rival.
         */
        public static ExtraOrderType getOrderTypeExtra(String value) {
            ExtraOrderType bs = Rival;
            if (!TextUtils.isEmpty(value)) {
                try {
                    bs = getOrderTypeExtra(Integer.parseInt(value));
                } catch (Exception e) {
                    bs = Rival;
                }
            }
            return bs;
        }

        /**
         * Returns exactly the same text as getShowTitle.
         */
        public String getShowCommission() {
            return this.getShowTitle();
        }

        /**
         * Maps each constant to a description key in the BSSide cache scope. Over has no key, so
         * for Over the method returns an empty string without any resource lookup.
         */
        public String getShowDesp() {
            String showstring = "";
            switch (this) {
                case MARKET:
                    showstring = "sys_order_type_market_desp";
                    break;
                case LIMIT:
                    showstring = "sys_order_type_limit_desp";
                    break;
                case STOP:
                    showstring = "sys_order_type_stop_desp_new";
                    break;
                case Rival:
                    showstring = "sys_order_type_rival_desp";
                    break;
                case Queue:
                    showstring = "sys_order_type_queue_desp";
                    break;
                case Last:
                    showstring = "sys_order_type_last_desp";
                    break;
                case Compete:
                    showstring = "sys_order_type_compete_desp";
                    break;
                case Compete_Limit:
                    showstring = "sys_order_type_compete_limit_desp";
                    break;
            }
            if (!TextUtils.isEmpty(showstring)) {
                return ResourceCache.getString(
                        BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                        showstring);
            }
            return "";
        }

        /**
         * Uses the same switch-then-lookup pattern as getShowDesp, but with title keys. Over again
         * falls through to an empty string.
         */
        public String getShowTitle() {
            String showstring = "";
            switch (this) {
                case MARKET:
                    showstring = "sys_order_type_market";
                    break;
                case LIMIT:
                    showstring = "sys_order_type_limit";
                    break;
                case STOP:
                    showstring = "sys_order_type_stop";
                    break;
                case Rival:
                    showstring = "sys_order_type_rival";
                    break;
                case Queue:
                    showstring = "sys_order_type_queue";
                    break;
                case Last:
                    showstring = "sys_order_type_last";
                    break;
                case Compete:
                    showstring = "sys_order_type_compete";
                    break;
                case Compete_Limit:
                    showstring = "sys_order_type_compete_limit";
                    break;

            }

            if (!TextUtils.isEmpty(showstring)) {
                return ResourceCache.getString(
                        BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                        showstring);
            }
            return "";
        }
    }

    /**
     * The base order type, with codes 1 to 4. It is distinct from ExtraOrderType, whose codes for
     * the same names differ: here Compete is 3, there it is 7.
     */
    public enum OrderType {
        MARKET(1), LIMIT(2), Compete(3), Compete_Limit(4);
        protected int m_value;

        private OrderType(int o) {
            this.m_value = o;
        }

        public int getValue() {
            return this.m_value;
        }

        /**
         * Any code outside 1 to 4, such as 0 or 5, falls back to MARKET.
         */
        public static OrderType getOrderType(int value) {
            switch (value) {
                case 1:
                    return MARKET;
                case 2:
                    return LIMIT;
                case 3:
                    return Compete;
                case 4:
                    return Compete_Limit;
            }
            return MARKET;
        }

        /**
         * This capitalized ToString returns the numeric code as text, so LIMIT gives "2". It does
         * not override Object.toString, which still returns the constant's name.
         */
        public String ToString() {
            return String.valueOf(m_value);
        }

        /**
         * Every one of the four codes has a label key, so a constant of this enum always goes
         * through a BSSide lookup.
         */
        public String ToShowString() {
            String show = "";
            switch (m_value) {
                case 1:// market
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "order_type_market");
                    break;
                case 2:// limit
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "order_type_limit");
                    break;
                case 3:// compete
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "order_type_compete");
                    break;
                case 4:// compete limit
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "order_type_compete_limit");
                    break;
            }

            return show;
        }

        /**
         * Same mapping as ToShowString, but using the keys ending in "_order", which are the
         * labels used when the order itself is named.
         */
        public String ToOrderString() {
            String show = "";
            switch (m_value) {
                case 1:// market
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "order_type_market_order");
                    break;
                case 2:// limit
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "order_type_limit_order");
                    break;
                case 3:// compete
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "order_type_compete_order");
                    break;
                case 4:// compete limit
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "order_type_compete_limit_order");
                    break;
            }
            return show;
        }
    }

    /**
     * The side of an order, coded BUY as 1 and SELL as 2. Several methods below pick the resource
     * of the opposite side, for the button that closes a position.
     */
    public enum OrderSide {
        BUY(1), SELL(2);
        protected int m_value;

        private OrderSide(int o) {
            this.m_value = o;
        }

        public int getValue() {
            return this.m_value;
        }

        /**
         * Any code other than 2, including 0, falls back to BUY.
         */
        public static OrderSide getSide(int value) {
            switch (value) {
                case 1:
                    return BUY;
                case 2:
                    return SELL;
            }
            return BUY;
        }

        public String ToString() {
            return String.valueOf(m_value);
        }

        public String ToShowAccountString() {
            Resources res = BaseApplication.getInstance().getResources();
            String show = "";
            switch (m_value) {
                case 1:// Buy
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "bsside_buy");
                    break;
                case 2:// Sell
                    show = ResourceCache.getString(
                            BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                            "bsside_sell");
                    break;
            }
            return show;
        }

        /**
         * When longstring is true the keys sys_side_buy or sys_side_sell are used. When it is
         * false, the keys sys_side_bought or sys_side_sold are used instead.
         */
        public String ToShowString(boolean longstring) {
            String show = "";
            switch (m_value) {
                case 1:// Buy
                    if (longstring) {
                        show = ResourceCache.getString(
                                BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                                "sys_side_buy");
                    } else {
                        show = ResourceCache.getString(
                                BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                                "sys_side_bought");
                    }
                    break;
                case 2:// Sell
                    if (longstring) {
                        show = ResourceCache.getString(
                                BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                                "sys_side_sell");
                    } else {
                        show = ResourceCache.getString(
                                BaseApplication.getInstance(), ResourceCache.CacheScope.BSSide,
                                "sys_side_sold");
                    }
                    break;
            }
            return show;
        }

        public Drawable getCloseBtnBackgroundFromBSSide() {
            // BUY sell
            // SELL buy
            Resources res = BaseApplication.getInstance().getResources();
            Drawable back = null;
            if (m_value == 1) {
                back = res.getDrawable(ResourceCache.getDrawableId(BaseApplication.getInstance(),
                        "sys_selecor_btn_sell_bg"));
            } else if (m_value == 2) {
                back = res.getDrawable(ResourceCache.getDrawableId(BaseApplication.getInstance(),
                        "sys_selecor_btn_buy_bg"));
            }
            return back;
        }

        /**
         * Builds the close button's text colors from an XML resource of the opposite side: BUY
         * loads the sell selector, and any other value loads the buy selector. If parsing throws,
         * the result is null. The finally block closes the parser whether parsing succeeded or
         * not.
         */
        public ColorStateList getCloseBtnTextColorSelectorIDFromBSSide() {
            ColorStateList text = null;
            XmlResourceParser parser = null;
            if (m_value == 1) {
                parser = BaseApplication
                        .getInstance()
                        .getResources()
                        .getXml(
                                ResourceCache
                                        .getDrawableId(BaseApplication.getInstance(),
                                                "sys_selecor_btn_sell_text"));

            } else {
                parser = BaseApplication
                        .getInstance()
                        .getResources()
                        .getXml(
                                ResourceCache
                                        .getDrawableId(BaseApplication.getInstance(),
                                                "sys_selecor_btn_buy_text"));
            }
            try {
                text = ColorStateList.createFromXml(BaseApplication.getInstance().getResources(),
                        parser);
            } catch (Exception e) {
                text = null;
            } finally {
                parser.close();
            }
            return text;
        }

        /**
         * Follows the same opposite-side rule as getCloseBtnBackgroundFromBSSide: BUY loads the
         * sell thunder drawable and SELL loads the buy one.
         */
        public Drawable getCloseBtnThunderFromBSSide() {
            Resources res = BaseApplication.getInstance().getResources();
            Drawable back = null;
            if (m_value == 1) {
                back = res.getDrawable(ResourceCache.getDrawableId(BaseApplication.getInstance(),
                        "sys_selector_btn_thunder_sell"));
            } else if (m_value == 2) {
                back = res.getDrawable(ResourceCache.getDrawableId(BaseApplication.getInstance(),
                        "sys_selector_btn_thunder_buy"));
            }
            return back;
        }

        /**
         * First takes the color for SELL, then replaces it for BUY. Under REDUP_GREENDOWN, BUY
         * gets sys_buy and SELL gets sys_sell. Under any other scheme the two are swapped, so BUY
         * gets sys_sell and SELL gets sys_buy.
         */
        public int getColorBSSide() {
            int color = ResourceCache.getColor(
                    BaseApplication.getInstance(),
                    BaseApplication.getInstance().getColorSetting() == ColorScheme.REDUP_GREENDOWN ? "sys_sell"
                            : "sys_buy");
            if (m_value == 1) {
                color = ResourceCache
                        .getColor(
                                BaseApplication.getInstance(),
                                BaseApplication.getInstance().getColorSetting() == ColorScheme.REDUP_GREENDOWN ? "sys_buy"
                                        : "sys_sell");
            }
            return color;
        }

        /**
         * Under REDUP_GREENDOWN, BUY shows sys_buy and SELL shows sys_even. Under any other
         * scheme, BUY shows sys_even and SELL shows sys_buy.
         */
        public int getColorFromPositionBSSide() {
            int textcolor = 0;
            if (BaseApplication.getInstance().getColorSetting() == ColorScheme.REDUP_GREENDOWN) {
                textcolor = ResourceCache.getColor(
                        BaseApplication.getInstance(), "sys_even");
                if (m_value == 1) {
                    textcolor = ResourceCache.getColor(BaseApplication
                            .getInstance(), "sys_buy");
                }
            } else {
                textcolor = ResourceCache.getColor(
                        BaseApplication.getInstance(), "sys_buy");
                if (m_value == 1) {
                    textcolor = ResourceCache.getColor(BaseApplication
                            .getInstance(), "sys_even");
                }
            }
            return textcolor;
        }

        /**
         * Returns the opposite side. Since this method lives on the enum, this is never null, and
         * anything other than BUY gives BUY.
         */
        public OrderSide getRivalBSSide() {
            if (this == BUY) {
                return SELL;
            } else {
                return BUY;
            }
        }
    }

    /**
     * Action codes 0 to 5. Unlike the other code tables here, its lookup has no default constant.
     */
    public enum OrderAction {
        UPDATE(0), ENTER(1), AMEND(2), CANCEL(3), STOPLOSS(4), GET(5);
        protected int m_value;

        private OrderAction(int o) {
            this.m_value = o;
        }

        /**
         * Returns null for an unknown code such as 6 or -1, so a caller must handle null rather
         * than expect a fallback.
         */
        public static OrderAction getType(int type) {
            switch (type) {
                case 0:
                    return UPDATE;
                case 1:
                    return ENTER;
                case 2:
                    return AMEND;
                case 3:
                    return CANCEL;
                case 4:
                    return STOPLOSS;
                case 5:
                    return GET;
                default:
                    return null;
            }
        }
    }

    /**
     * The status codes are not contiguous: they run from 0 to 15, then jump to 24, 98 and 99. That
     * is why lookup goes through a map rather than a switch.
     */
    public enum OrderStatus {
        NEW(0), PARTIAL_FILL(1), FILL(2), DONE_FOR_DAY(3), CANCEL(4), REPLACE(5), PENDING_CANCEL(
                6), STOP(7), REJECT(8), SUSPEND(9), PENDING_NEW(10), CALCULATE(11), EXPIRE(
                12), ACCPET_FOR_BIDDING(13), PENDING_REPLACE(14), STRATEGY_PRICE1(
                15), CANCEL_REJECT(24), DELETE(98), NONE(99);

        protected int m_value;

        /**
         * Java builds the enum constants before it runs the static field initializers and static
         * blocks, in declaration order. So this map exists by the time the block fills it, and the
         * constructor must not touch it.
         */
        private static HashMap<Integer, OrderStatus> m_map = new HashMap<Integer, OrderStatus>();

        static {
            for (OrderStatus s : OrderStatus.values()) {
                m_map.put(s.getValue(), s);
            }
        }

        /**
         * Both an unknown code and null give NONE. For example, 16 gives NONE and 24 gives
         * CANCEL_REJECT. Since no null key is ever stored, HashMap.get(null) returns null, which
         * also maps to NONE.
         */
        public static OrderStatus getStatus(Integer value) {
            OrderStatus ret = m_map.get(value);
            if (ret == null) {
                ret = OrderStatus.NONE;
            }
            return ret;
        }

        private OrderStatus(int value) {
            this.m_value = value;
        }

        /**
         * Returns the numeric code as text, for example "8" for REJECT. Object.toString, which
         * returns the name, is left unchanged.
         */
        public String ToString() {
            return String.valueOf(m_value);
        }

        public Integer getValue() {
            return m_value;
        }

        public boolean isCanceled() {
            return this == CANCEL;
        }

        /**
         * The sets below overlap. NEW, REPLACE and PARTIAL_FILL are open, ready and working.
         * REJECT is both failed and completed. STRATEGY_PRICE1, DELETE and NONE are in no set, so
         * every predicate below is false for them.
         */
        private static final Set<OrderStatus> openSet = Collections.unmodifiableSet(EnumSet.of(NEW,
                REPLACE, PARTIAL_FILL, SUSPEND, ACCPET_FOR_BIDDING, STOP, PENDING_NEW,
                PENDING_CANCEL, PENDING_REPLACE));

        public boolean isOpen() {
            return openSet.contains(this);
        }

        /**
         * Equal to the open set minus the three PENDING states. An order awaiting a pending new,
         * cancel or replace is therefore open but not ready.
         */
        private static final Set<OrderStatus> readySet = Collections.unmodifiableSet(EnumSet.of(NEW,
                REPLACE, PARTIAL_FILL, SUSPEND, ACCPET_FOR_BIDDING, STOP));

        public boolean isReady() {
            return readySet.contains(this);
        }

        /**
         * REJECT also counts as completed. CANCEL_REJECT is failed only, so isCompleted is false
         * for it.
         */
        private static final Set<OrderStatus> failedSet = Collections.unmodifiableSet(EnumSet.of(REJECT,
                CANCEL_REJECT));

        public boolean isFailed() {
            return failedSet.contains(this);
        }

        private static final Set<OrderStatus> pendingSet = Collections.unmodifiableSet(EnumSet.of(
                PENDING_NEW, PENDING_CANCEL, PENDING_REPLACE));

        public boolean isPending() {
            return pendingSet.contains(this);
        }

        /**
         * CANCEL is completed here and is also the only status for which isCanceled is true.
         * EXPIRE and CALCULATE count as completed even though neither is a fill.
         */
        private static final Set<OrderStatus> completeSet = Collections.unmodifiableSet(EnumSet.of(
                CALCULATE, FILL, DONE_FOR_DAY, CANCEL, EXPIRE, REJECT));

        public boolean isCompleted() {
            return completeSet.contains(this);
        }

        public boolean isDeleted() {
            return this == DELETE;
        }

        /**
         * Holds only FILL, so PARTIAL_FILL and DONE_FOR_DAY do not count as live completed.
         */
        private static final Set<OrderStatus> liveCompleteSet = Collections
                .unmodifiableSet(EnumSet.of(FILL));

        public boolean isLiveCompleted() {
            return liveCompleteSet.contains(this);
        }

        /**
         * The working set is a subset of the ready set. SUSPEND, STOP and ACCPET_FOR_BIDDING are
         * ready but not working.
         */
        private static final Set<OrderStatus> workingSet = Collections.unmodifiableSet(EnumSet.of(NEW,
                REPLACE, PARTIAL_FILL));

        public boolean isWorking() {
            return workingSet.contains(this);
        }
    }

    /**
     * The reason an order was made, with codes 0 to 14 and then 17. Codes 15 and 16 have no
     * constant.
     */
    public enum OrderNote {
        NORMAL(0), //
        CLOSE(1), //
        STOPORDER(2), //
        STOPLOSS(3), //
        CALL(4), //
        TRAILINGSTOP(5), //
        DAYEND(6), //
        CO_STOPLOSS(7), // 公司止损单
        CO_POS_STOPLOSS(8), // 公司持仓止损单
        CO_DAY_STOPLOSS(9), // 公司日止损单
        ACNT_STOPLOSS(10), // 总账户止损
        DAY_STOPLOSS(11), // 日止损
        DAY_TRADE(12), // 日交易
        POS_STOPLOSS(13), // 仓位止损
        TRADE_MODE(14), // 交易模式
        POS_PROFIT(17); // 仓位止盈除了普通订单还有支持其他的Order类型，表示为什么做这个操作、成交动机;
        protected int m_value;

        private OrderNote(int o) {
            this.m_value = o;
        }

        /**
         * Unknown codes, including 15 and 16, fall back to NORMAL.
         */
        public static OrderNote getNote(int value) {
            switch (value) {
                case 0:
                    return NORMAL;
                case 1:
                    return CLOSE;
                case 2:
                    return STOPORDER;
                case 3:
                    return STOPLOSS;
                case 4:
                    return CALL;
                case 5:
                    return TRAILINGSTOP;
                case 6:
                    return DAYEND;
                case 7:
                    return CO_STOPLOSS;
                case 8:
                    return CO_POS_STOPLOSS;
                case 9:
                    return CO_DAY_STOPLOSS;
                case 10:
                    return ACNT_STOPLOSS;
                case 11:
                    return DAY_STOPLOSS;
                case 12:
                    return DAY_TRADE;
                case 13:
                    return POS_STOPLOSS;
                case 14:
                    return TRADE_MODE;
                case 17:
                    return POS_PROFIT;
            }
            return NORMAL;
        }

        /**
         * Several codes share one label key: 3 and 13, 7 and 8, and 12 and 14. NORMAL (0) and
         * DAYEND (6) have no key, so they return an empty string. The lookup uses the OrderNote
         * cache scope, not BSSide.
         */
        public String ToShowString() {
            String res = "";
            switch (m_value) {
                case 1:
                    // 平仓单
                    res = "sys_ordernote_closeOrder";
                    break;
                case 2:
                    // 止损单
                    res = "sys_ordernote_stopOrder";
                    break;
                case 3:
                case 13:
                    // 仓位止损
                    res = "sys_ordernote_positionStopLoss";
                    break;
                case 4:
                    // 保证金不足强平
                    res = "sys_ordernote_marginCall";
                    break;
                case 5:
                    // 追踪止损
                    res = "sys_ordernote_trailingStop";
                    break;
                case 7:
                    // 公司止损单
                case 8:
                    // 公司仓位止损
                    res = "sys_ordernote_companyPositionStopLoss";
                    break;
                case 9:
                    // 公司日止损
                    res = "sys_ordernote_companyDailyStopLoss";
                    break;
                case 10:
                    // 总账户止损
                    res = "sys_ordernote_accountStopLoss";
                    break;
                case 11:
                    // 日止损
                    res = "sys_ordernote_dailyStopLoss";
                    break;
                case 12:
                case 14:
                    // 日交易模式
                    res = "sys_ordernote_dayTradingMode";
                    break;
                // Case 17 has no break, so it falls into the default branch, which only breaks;
                // res keeps the positionProfit key.
                case 17:
                    // 仓位止盈
                    res = "sys_ordernote_positionProfit";
                default:
                    break;
            }
            if (TextUtils.isEmpty(res)) {
                res = "";
            } else {
                res = ResourceCache.getString(BaseApplication.getInstance(),
                        ResourceCache.CacheScope.OrderNote, res);
            }

            return res;
        }

        public int getValue() {
            return this.m_value;
        }
    }

    public enum PositionEffect {
        // 0 表示开平标志不存在
        NA(0), //
        BUY_OPEN(1), // 买开仓
        SELL_OPEN(2), // 卖开仓
        BUY_CLOSE(3), // 买平仓
        SELL_CLOSE(4), // 卖平仓
        BUY_CLOSE_TODAY(5), // 买平今仓
        SELL_CLOSE_TODAY(6), // 卖平今仓
        BUY_CLOSE_YESTERDAY(7), // 买平昨仓
        SELL_CLOSE_YESTERDAY(8);// 卖平昨仓
        protected int m_value;
        /**
         * An int-keyed SparseArray filled once in the static block below, after every constant has
         * been built.
         */
        private static SparseArray<PositionEffect> m_map = new SparseArray<PositionEffect>();

        static {
            PositionEffect[] s = PositionEffect.values();
            for (PositionEffect ex : s) {
                m_map.put(ex.getValue(), ex);
            }
        }

        /**
         * An unknown code, such as 9 or -1, gives NA.
         */
        public static PositionEffect getBSSideExtra(int value) {
            PositionEffect ret = m_map.get(value);
            if (ret == null) {
                ret = NA;
            }
            return ret;
        }

        /**
         * A null, empty or non-numeric string gives NA. For example, "3" gives BUY_CLOSE and "x"
         * gives NA.
         */
        public static PositionEffect getBSSideExtra(String value) {
            PositionEffect bs = NA;
            if (!TextUtils.isEmpty(value)) {
                try {
                    bs = getBSSideExtra(Integer.parseInt(value));
                } catch (Exception e) {
                    bs = NA;
                }
            }
            return bs;
        }

        private PositionEffect(int o) {
            this.m_value = o;
        }

        /**
         * NA falls to the default branch and returns an empty string with no resource lookup.
         * Every other constant resolves its own key in the BSSide scope.
         */
        public String ToShowString(boolean isMQ) {
            String show = "";
            switch (this) {
                case BUY_OPEN:
                    show = "sys_side_buy_open";
                    break;
                case BUY_CLOSE:
                    show = "sys_side_buy_close";
                    break;
                case BUY_CLOSE_TODAY:
                    show = "sys_side_buy_close_today";
                    break;
                case BUY_CLOSE_YESTERDAY:
                    show = "sys_side_buy_close_yesterday";
                    break;
                case SELL_OPEN:
                    show = "sys_side_sell_open";
                    break;
                case SELL_CLOSE:
                    show = "sys_side_sell_close";
                    break;
                case SELL_CLOSE_TODAY:
                    show = "sys_side_sell_close_today";
                    break;
                case SELL_CLOSE_YESTERDAY:
                    show = "sys_side_sell_close_yesterday";
                    break;

                default:
                    return "";
            }
            return ResourceCache.getString(BaseApplication.getInstance(),
                    ResourceCache.CacheScope.BSSide, show);
        }

        public int getValue() {
            return m_value;
        }
    }

    /**
     * SDMA is 1 and STOP is 2. The constructor sets SDMA as the default, and STOP turns a MARKET
     * order into a STOP extra type in getExtraOrderType.
     */
    public enum OrderStrategy {
        SDMA(1), STOP(2),
        ;

        protected int m_value;

        private OrderStrategy(int o) {
            this.m_value = o;
        }

        public int getValue() {
            return m_value;
        }

        /**
         * Any code other than 2 falls back to SDMA.
         */
        public static OrderStrategy getStrategy(int st) {
            switch (st) {
                case 1:
                    return SDMA;
                case 2:
                    return STOP;
            }
            return SDMA;
        }

        /**
         * Only STOP has a label, so SDMA gives an empty string. This method resolves a resource id
         * through ResourceCache.getStringId and then reads it with Resources.getString, rather
         * than calling ResourceCache.getString.
         */
        public String ToShowString() {
            Resources res = BaseApplication.getInstance().getResources();
            String show = "";
            switch (m_value) {
                case 2:
                    show = res.getString(ResourceCache.getStringId(BaseApplication.getInstance(),
                            "order_type_stop"));
                    break;
            }
            return show;
        }

        /**
         * Follows the same pattern as ToShowString, but with the title key. SDMA again gives an
         * empty string.
         */
        public String ToLongShowString() {
            Resources res = BaseApplication.getInstance().getResources();
            String show = "";
            switch (m_value) {
                case 2:
                    show = res.getString(ResourceCache.getStringId(BaseApplication.getInstance(),
                            "order_type_stop_title"));
                    break;
            }
            return show;
        }
    }

    /**
     * The outcome of validate. When several checks fail, only the last failing one is reported.
     */
    public enum OrderCheckResult {
        SUCCESS, ERR_QUANTITIY_OVER_MAXIMUM, ERR_QUANTITIY_UNDER_MINIMUM, ERR_PRICE_EQUAL_TO_ZERO, ERR_PRICE_NOT_TICKED, ERR_NUMBER_NOT_DIVIDEBY_LOTSIZE
    }

    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number, so the price fields
     * start just above zero. Their strings become "4.9E-324". The quantity starts at
     * Long.MIN_VALUE, and the remaining fields stay null or false.
     */
    public OrderInfo() {
        m_strategy = OrderStrategy.SDMA;
        m_price = Double.MIN_VALUE;
        m_triggerPrice = Double.MIN_VALUE;
        m_priceString = String.valueOf(m_price);
        m_triggerPriceString = String.valueOf(m_triggerPrice);

        m_quantity = Long.MIN_VALUE;
        m_fee = 0;
        m_tax = 0;
    }

    /**
     * Checks the orderqty and price passed in, not the stored fields. maxqty is a caller's cap,
     * used only for a stock sell without a holding. The checks run in order, and each failure
     * overwrites both result and message, so the last failure is what is returned and shown.
     * Without an instrument, the method returns SUCCESS and shows nothing.
     */
    public OrderCheckResult validate(long orderqty, double price, long maxqty) {
        OrderCheckResult result = OrderCheckResult.SUCCESS;
        String buttonMsg = "";
        Resources res;

        if (m_instrument != null) {
            // A max lot of zero or less turns this check off. With a max lot of 1000, a quantity
            // of 1200 fails, and the message ends with " 1000".
            if (m_instrument.getMaxLot() > 0 && orderqty > m_instrument.getMaxLot()) {
                res = BaseApplication.getInstance().getResources();
                buttonMsg = res.getString(R.string.order_max_quantity_error_msg)
                        + " "
                        + m_instrument.getMaxLot();
                result = OrderCheckResult.ERR_QUANTITIY_OVER_MAXIMUM;

            }
            if (m_instrument.getMarketKind() == MarketKind.Stock) {
                // For stock, the minimum-lot check applies to buys and to sells against a holding.
                // Any other case, meaning a side other than BUY with no holding, is capped by
                // maxqty instead.
                if (m_side == OrderSide.BUY || m_instrument.hasHolding()) {
                    if (m_instrument.getLotSize() > 0 && orderqty < m_instrument.getLotSize()) {
                        res = BaseApplication.getInstance().getResources();
                        buttonMsg = String.format(res
                                .getString(R.string.setting_quantity_error_msg), String
                                .valueOf(m_instrument.getLotSize()));
                        result = OrderCheckResult.ERR_QUANTITIY_UNDER_MINIMUM;
                    }
                } else {
                    // Adds the available quantity to the caller's cap. For example, a cap of 200
                    // plus 300 available allows up to 500, so a quantity of 600 fails.
                    maxqty = maxqty + m_instrument.getUpdater().getTotalAvailable();
                    if (orderqty > maxqty) {
                        res = BaseApplication.getInstance().getResources();
                        buttonMsg = res.getString(R.string.order_max_quantity_error_msg) + " "
                                + maxqty;
                        result = OrderCheckResult.ERR_QUANTITIY_OVER_MAXIMUM;
                    }

                }
            } else {
                // For non-stock markets, the minimum-lot check applies to every side. With a lot
                // size of 10, a quantity of 5 fails and 10 passes.
                if (m_instrument.getLotSize() > 0 && orderqty < m_instrument.getLotSize()) {
                    res = BaseApplication.getInstance().getResources();
                    buttonMsg = String.format(res.getString(R.string.setting_quantity_error_msg),
                            String.valueOf(m_instrument.getLotSize()));
                    result = OrderCheckResult.ERR_QUANTITIY_UNDER_MINIMUM;
                }
            }
            // Only LIMIT and Compete_Limit orders have their price checked. A price of zero or
            // less fails.
            if (m_orderType == OrderType.LIMIT || m_orderType == OrderType.Compete_Limit) {
                if (price <= 0) {
                    buttonMsg = BaseApplication.getInstance().getResources().getString(
                            R.string.quote_detail_toast_message_price_zero);
                    result = OrderCheckResult.ERR_PRICE_EQUAL_TO_ZERO;
                }
            }
            if (m_orderType == OrderType.LIMIT || m_orderType == OrderType.Compete_Limit) {
                // The comparison is exact, on doubles. If roundToTick returns any value different
                // from the price, even one that differs only in a low digit, the price counts as
                // off-tick.
                if (price != m_instrument.roundToTick(price, m_side)) {
                    buttonMsg = BaseApplication.getInstance().getResources().getString(
                            R.string.quote_detail_toast_message_price_not_ticked);
                    result = OrderCheckResult.ERR_PRICE_NOT_TICKED;
                }
            }
            // A lot size of zero or less turns this check off. With a lot size of 100, a BUY of
            // 150 leaves a remainder of 50 and fails, while 200 passes. A SELL of 150 passes only
            // if the total held is exactly 150.
            if (m_instrument.getMarketKind() == MarketKind.Stock) {
                boolean b = false;
                if (m_instrument.getLotSize() > 0) {
                    b = (0 != orderqty % m_instrument.getLotSize());
                } else {
                    b = false;
                }
                if (m_side == OrderSide.BUY && b) {
                    buttonMsg = BaseApplication.getInstance().getResources().getString(
                            R.string.quote_detail_toast_message_volumn_not_dividedby_lotsize);
                    result = OrderCheckResult.ERR_NUMBER_NOT_DIVIDEBY_LOTSIZE;
                } else if (m_side == OrderSide.SELL) {
                    // an odd lot may only be sold when it is the whole holding
                    if (b && orderqty != m_instrument.getUpdater().getTotalQuantity()) {
                        buttonMsg = BaseApplication.getInstance().getResources().getString(
                                R.string.quote_detail_toast_message_volumn_not_dividedby_lotsize);
                        result = OrderCheckResult.ERR_NUMBER_NOT_DIVIDEBY_LOTSIZE;
                    }
                }
            }
        }
        // Shows one dialog, titled sys_error, with the last message that was set. It is shown on
        // whatever activity BaseApplication reports as current, and the dialog appears even though
        // the result is also returned.
        if (!TextUtils.isEmpty(buttonMsg)) {
            BaseApplication
                    .getInstance()
                    .getCurrentActivity()
                    .showMessage(
                            BaseApplication.getInstance().getResources().getString(
                                    R.string.sys_error),
                            buttonMsg);
        }

        return result;
    }

    /**
     * Delegates to copy instead of calling Object.clone, so the class does not need to implement
     * Cloneable, and this body never throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Copies field by field. m_instrument is shared by reference, and setSymbol is not called, so
     * no lookup runs again. A lazily derived m_extraOrderType is copied as it stands.
     */
    public OrderInfo copy() {
        OrderInfo dest = new OrderInfo();
        dest.m_accountNo = m_accountNo;
        dest.m_operation = m_operation;
        dest.m_clientRef = m_clientRef;
        dest.m_symbol = m_symbol;
        dest.m_instrument = m_instrument;
        dest.m_orderType = m_orderType;
        dest.m_side = m_side;
        dest.m_strategy = m_strategy;
        dest.m_price = m_price;
        dest.m_triggerPrice = m_triggerPrice;
        dest.m_priceString = m_priceString;
        dest.m_triggerPriceString = m_triggerPriceString;
        dest.m_quantity = m_quantity;
        dest.m_fee = m_fee;
        dest.m_tax = m_tax;
        dest.m_extraOrderType = m_extraOrderType;
        dest.m_allowPartial = m_allowPartial;
        return dest;
    }

    /**
     * Stores the value without any check. validate takes its quantity as an argument, so it does
     * not read this field.
     */
    public OrderInfo setQuantity(long qty) {
        this.m_quantity = qty;
        return this;
    }

    /**
     * The side decides which lot and quantity checks validate applies, and it is also passed to
     * roundToTick.
     */
    public OrderInfo setSide(OrderSide side) {
        this.m_side = side;
        return this;
    }

    public OrderInfo setOperation(OrderOperation opreation) {
        this.m_operation = opreation;
        return this;
    }

    /**
     * Does not clear m_extraOrderType. If an extra type has already been derived or set, it stays
     * in force after this call.
     */
    public OrderInfo setOrderType(OrderType ot) {
        this.m_orderType = ot;
        return this;
    }

    /**
     * An explicit value takes precedence over derivation. Setting null makes the next
     * getExtraOrderType call derive a value again.
     */
    public OrderInfo setExtraOrderType(ExtraOrderType ot) {
        this.m_extraOrderType = ot;
        return this;
    }

    public OrderInfo setStrategy(OrderStrategy o) {
        this.m_strategy = o;
        return this;
    }

    public OrderInfo setClientRef(String ref) {
        this.m_clientRef = ref;
        return this;
    }

    public OrderInfo setAllowPartial(boolean allow) {
        this.m_allowPartial = allow;
        return this;
    }

    public OrderInfo setFee(long fee) {
        this.m_fee = fee;
        return this;
    }

    public OrderInfo setAccountNo(String accountno) {
        this.m_accountNo = accountno;
        return this;
    }

    public OrderInfo setTax(long tax) {
        this.m_tax = tax;
        return this;
    }

    public OrderInfo setSymbol(String symbol) {
        this.m_symbol = symbol;
        // The instrument is looked up again on every symbol change. validate, getMaxQty and
        // getOrderQty all work from it.
        m_instrument = DataManager.getInstance().getQuoteManager().getSymbol(m_symbol);
        return this;
    }

    /**
     * Derives the extra type once and stores it. LIMIT, Compete_Limit and Compete map to the extra
     * types of the same names. MARKET, or any other type, becomes STOP when the strategy is STOP
     * and MARKET otherwise. A null order type gives LIMIT.
     */
    public ExtraOrderType getExtraOrderType() {
        if (m_extraOrderType == null) {
            if (m_orderType != null) {
                if (m_orderType == OrderType.LIMIT) {
                    m_extraOrderType = ExtraOrderType.LIMIT;
                } else if (m_orderType == OrderType.Compete_Limit) {
                    m_extraOrderType = ExtraOrderType.Compete_Limit;
                } else if (m_orderType == OrderType.Compete) {
                    m_extraOrderType = ExtraOrderType.Compete;
                } else {
                    if (m_strategy == OrderStrategy.STOP) {
                        m_extraOrderType = ExtraOrderType.STOP;
                    } else {
                        m_extraOrderType = ExtraOrderType.MARKET;
                    }
                }
            } else {
                m_extraOrderType = ExtraOrderType.LIMIT;
            }
        }
        return m_extraOrderType;
    }

    /**
     * The trimmed text is both parsed and stored, so the number and the string always agree. If
     * trimming or parsing throws, the price falls back to 0 and the string to "0.0", and the stack
     * trace is printed.
     */
    public OrderInfo setPrice(String priceString) {
        try {
            priceString = CommonUtils.trimTrailingZeros(priceString);
            m_price = Double.parseDouble(priceString);
            m_priceString = priceString;
        } catch (Exception e) {
            m_priceString = "0.0";
            m_price = 0;
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Unlike setPrice, no trimming is done, so "1.2300" is stored exactly as given. A parse
     * failure falls back to 0 and "0.0".
     */
    public OrderInfo setTriggerPrice(String triggerPriceString) {
        try {
            m_triggerPrice = Double.parseDouble(triggerPriceString);
            m_triggerPriceString = triggerPriceString;
        } catch (Exception e) {
            m_triggerPriceString = "0.0";
            m_triggerPrice = 0;
            e.printStackTrace();
        }
        return this;
    }

    public String getClientRef() {
        return m_clientRef;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public OrderSide getSide() {
        return m_side;
    }

    public OrderStrategy getStrategy() {
        return m_strategy;
    }

    public double getPrice() {
        return m_price;
    }

    public double getTriggerPrice() {
        return m_triggerPrice;
    }

    public String getPriceString() {
        return m_priceString;
    }

    public String getTriggerPriceString() {
        return m_triggerPriceString;
    }

    public long getQuantity() {
        return m_quantity;
    }

    public QuoteSymbol getInstrument() {
        return m_instrument;
    }

    public boolean isAllowPartial() {
        return m_allowPartial;
    }

    /**
     * Returns the long fee widened to double. A fee of 25 comes back as 25.0.
     */
    public double getFee() {
        return m_fee;
    }

    public double getTax() {
        return m_tax;
    }

    /**
     * Requires an instrument from setSymbol. This OrderInfo is passed to the market unit's order
     * object, which computes the limit from the draft's fields.
     */
    public long getMaxQty() {
        return m_instrument.getMarketUnit().getOrder().getMaxQty(this);
    }

    /**
     * Like getMaxQty, this needs a resolved instrument and hands this draft to the market unit's
     * order object to compute the quantity.
     */
    public long getOrderQty() {
        return m_instrument.getMarketUnit().getOrder().getOrderQty(this);
    }

}
