/*
 * Holds one quoted instrument's live state: quote fields keyed by integer id with their display
 * colours, static trading rules, session data, charts and exright data. Quote, symbol-list, chart
 * and exright packets arrive through the on*Update methods; each mutates the shared maps and then
 * posts an event on the quote manager's event bus so views can redraw. Readers go through
 * getFieldValue, getDoubleValue and getColorFor, which supply fallbacks and placeholders for
 * missing values. When data is missing or old, readers trigger throttled lookup, quote or exright
 * requests, and the answers come back later through the same update methods. Price helpers combine
 * the cached fields with tick sizes and account settings to suggest and round order prices.
 */
package com.gallerex.core.manager.data.quote;

import android.text.TextUtils;
import android.util.SparseArray;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.IntArrays;
import com.gallerex.common.SortedCache;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.EventBusOwner;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.ProductData;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pkts.ChartUpdate2Packet;
import pkts.ExrightInfoUpdatePacket;
import pkts.GetQuotePacket;
import pkts.LookupSymbolPacket;
import pkts.QuoteUpdatePacket;
import pkts.SymbolListUpdatePacket;

public class QuoteSymbol extends EventBusOwner implements Comparable {

    /**
     * Request kinds, each paired with a fixed integer code that getValue returns: 1, 2 and 3 in
     * declaration order.
     */
    public static enum SymbolRequestType {
        GetSymbolList(1),
        SetSymbolList(2),
        LookupSymbol(3);

        int m_value;

        SymbolRequestType(int v) {
            this.m_value = v;
        }

        public int getValue() {
            return m_value;
        }
    }

    /**
     * Full code whose trailing three characters are a market suffix; init and getTagIcon parse
     * segments such as ".SH.SC" out of it, so it needs at least three characters.
     */
    protected String symbolCode;

    protected String displayCode;

    protected String subName;

    protected MarketQuotes provider;

    protected CurrencyConverter tradeInfo = null;

    /**
     * Holds the latest numeric value of quote field 140, not field 31; applyColor compares
     * incoming prices against it, and 0 means nothing has arrived yet.
     */
    protected double lastPrice;

    /**
     * Volatile because getName may read it on another thread while onSymbolListUpdate replaces it.
     */
    protected volatile String name;

    /**
     * Number of price decimals; -1 means unknown, and onQuoteUpdate then learns it from the first
     * price-like field it sees.
     */
    protected int decimal;

    /**
     * Divisor that turns raw volumes into lots for non-HK/US symbols in quote and chart updates; 0
     * switches that division off.
     */
    protected int lotSize;

    protected double ppu;

    protected int maxLot;

    protected String tickTable;

    protected String tradeUnit;

    protected AppDefine.SymSection section;

    protected AppSettings.SubMarket subMarket;

    protected AppDefine.SymExchange exchange;

    protected AppDefine.SymType symType;

    protected String sessionName;

    protected int tradeDate;

    protected AppDefine.SymbolStatus status;

    AppDefine.SymbolStale stale;

    private AtomicLong lastRefreshTime = new AtomicLong();

    /**
     * 0 means the rate is not yet known, and getMarginRate then asks for a lookup; the symbol list
     * sets 1.0 when the packet omits it.
     */
    protected volatile double marginRate;

    protected boolean tradable;

    protected boolean nightTrade;

    private boolean appendMode = true;

    /**
     * Raw string values of quote fields keyed by field id; reads turn a missing entry into "--".
     */
    protected SortedCache<Integer, String> fieldValues;

    /**
     * Per-field foreground colours set by applyColor and the halt/stale handling; getColorFor
     * supplies defaults for absent entries.
     */
    protected SparseArray<AppDefine.ColorDef> colors;

    protected SparseArray<AppDefine.ColorDef> bgColors;

    protected PositionManager updater;
    /**
     * Concurrent map so that charts can be read without chartLock; the lock only guards creation
     * in requestChart.
     */
    protected Map<ChartData.ChartPeriod, ChartData> charts;

    protected AppSettings.Market market;

    private ExrightInfoUpdatePacket.Data exrightData = null;

    /**
     * Becomes true once getExrightData has returned data, after which onExrightUpdate stops
     * posting SymbolHolder events.
     */
    private boolean exrightFetched = false;

    /**
     * -1 means no quote request has been sent yet; refreshQuote uses this timestamp to limit
     * requests to one per 500 ms.
     */
    private long lastQuoteTime = -1;

    private long lastLookupTime = -1;

    /**
     * 0 means exright data was never requested; isExrightStale compares it with the clock.
     */
    private long lastExrightTime = 0;

    /**
     * Last candle of the CP_DC chart, captured after each chart update of that period.
     */
    private ChartCandle lastDcQuote;

    protected ReentrantReadWriteLock statusLock = new ReentrantReadWriteLock();

    protected ReentrantReadWriteLock chartLock = new ReentrantReadWriteLock();

    protected int maxMarketLot;

    protected int maxHold;
    protected boolean hkConnect;

    /**
     * May return null; sendLookup checks for that, but other callers do not.
     */
    private ConnectManager getConnection() {
        return ForexApplication.getInstance2().getConnectManager().getConnectionFor(getProvider());
    }

    /**
     * Stale when data was never requested, has not arrived, or was requested more than an hour ago
     * (60 * 60 * 1000 ms). Until a response arrives, every call to requestExright sends the
     * request again.
     */
    private boolean isExrightStale() {
        return lastExrightTime == 0 || exrightData == null || (System.currentTimeMillis() - lastExrightTime) > 60 * 60 * 1000;
    }

    /**
     * For US sub-market symbols with a known US zone id, rewrites each chart row's date and HHmm
     * time from GMT+08:00 into that zone and converts the session string the same way. The packet
     * is changed in place and returned; other symbols pass through unchanged.
     */
    private ChartUpdate2Packet adjustChartTimes(ChartUpdate2Packet update2Packet) {
        if (update2Packet != null && update2Packet.m_data != null) {
            String tzId = ConnectCenter.getInstance().getTimeZoneId("US");
            boolean sConvertLocal = (getSubMarket() == AppSettings.SubMarket.US && !TextUtils.isEmpty(tzId));
            if (sConvertLocal) {
                SimpleDateFormat combinedFormat = new SimpleDateFormat("yyyyMMdd HHmm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
                int recentTdate = 0;
                int tdate = 0;
                combinedFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                TimeZone localTimeZone = TimeZone.getTimeZone(tzId);
                dateFormat.setTimeZone(localTimeZone);
                timeFormat.setTimeZone(localTimeZone);
                // Rows with an omitted or zero trade date inherit the last date seen, so every row
                // carries a full date before conversion; tdate keeps the first real date for the
                // session step.
                for (ChartUpdate2Packet.Chart chart : update2Packet.m_data) {
                    try {
                        if (localTimeZone != null) {
                            if (chart.m_tdate > 0 && !chart.m_omit_tdate) {
                                recentTdate = chart.m_tdate;
                                if (tdate == 0) {
                                    tdate = chart.m_tdate;
                                }
                            }
                            chart.m_tdate = recentTdate;
                            chart.m_omit_tdate = false;
                            // Pads the integer time to four digits so it fits "HHmm", e.g. 5 ->
                            // "0005" and 930 -> "0930".
                            String timePart = String.valueOf(chart.m_time);
                            if (timePart.length() == 2) {
                                timePart = "00" + timePart;
                            } else if (timePart.length() == 3) {
                                timePart = "0" + timePart;
                            } else if (timePart.length() == 1) {
                                timePart = "000" + timePart;
                            }

                            // Parsed as a GMT+08:00 instant and then formatted in the local zone,
                            // so both the date and the time can shift across midnight.
                            Date pktDate = combinedFormat.parse(chart.m_tdate + " " + timePart);
                            chart.m_tdate = Integer.valueOf(dateFormat.format(pktDate.getTime()));
                            chart.m_time = Integer.valueOf(timeFormat.format(pktDate.getTime()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // No row carried a date, so the session is converted against today's date in the
                // local zone.
                if (tdate == 0) {
                    try {
                        tdate = Integer.valueOf(dateFormat.format(Calendar.getInstance().getTime()));
                    } catch (Exception e) {

                    }
                }
                if (!update2Packet.m_omit_session) {
                    String convertedSession = preProcessSession(update2Packet.m_session, localTimeZone, tdate);
                    update2Packet.m_session = convertedSession;
                }
            }
        }
        return update2Packet;
    }

    /**
     * Turns "start-end" ranges with "HH:mm:ss" times, separated by commas, from GMT+08:00 on trade
     * date tdate into local times joined by commas. With a null zone the session is returned
     * unchanged; if any range is malformed, parseSessionRanges yields no ranges and the result is
     * an empty string.
     */
    private String preProcessSession(String session, TimeZone localTimeZone, int tdate) {
        LogUtils.debugObjects("css", "[Symbol/preProcessSession] session=" + session, " , timezone=", localTimeZone, " , date=", tdate);
        if (localTimeZone != null) {
            StringBuilder sessBuilder = new StringBuilder();
            String[][] sessRanges = parseSessionRanges(session);
            //TDATE+TIME-TDATE+TIME
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddHH:mm:ss");
            SimpleDateFormat sdFormat2 = new SimpleDateFormat("HH:mm:ss");
            sdFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            sdFormat2.setTimeZone(localTimeZone);
            int sessSize = sessRanges.length;
            for (int i = 0; i < sessSize; ++i) {
                String[] sessions = sessRanges[i];
                try {
                    // Concatenates the yyyyMMdd trade date directly with the time to match the
                    // "yyyyMMddHH:mm:ss" pattern.
                    Date startDate = sdFormat.parse(tdate + sessions[0]);
                    Date endDate = sdFormat.parse(tdate + sessions[1]);
                    sessBuilder.append(sdFormat2.format(startDate.getTime())).append("-").append(sdFormat2.format(endDate.getTime()));
                    if (i + 1 != sessSize) {
                        sessBuilder.append(",");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            session = sessBuilder.toString();
        }
        return session;
    }

    /**
     * Splits "a-b,c-d" into {{a,b},{c,d}}. If the input is empty or any entry lacks exactly one
     * '-', the result is an empty 0x0 array rather than a partial one.
     */
    private String[][] parseSessionRanges(String session) {
        String[][] ret;
        if (TextUtils.isEmpty(session)) {
            ret = (String[][]) Array.newInstance(String.class, new int[]{0, 0});
        } else {
            String[] sessions = session.split(",");
            if (sessions.length != 0) {
                int size = sessions.length;
                ret = (String[][]) Array.newInstance(String.class, new int[]{size, 2});
                for (int i = 0; i < size; ++i) {
                    String[] session2 = sessions[i].split("-");
                    if (session2.length != 2) {
                        ret = (String[][]) Array.newInstance(String.class, new int[]{0, 0});
                        return ret;
                    }
                    ret[i][0] = session2[0];
                    ret[i][1] = session2[1];
                }
            } else {
                ret = (String[][]) Array.newInstance(String.class, new int[]{0, 0});
            }
        }
        return ret;
    }

    /**
     * Posted on the quote manager's event bus after a symbol-list update has been applied.
     */
    public static class SymbolEvent {
        public QuoteSymbol symbol = null;

        public SymbolEvent(QuoteSymbol s) {
            symbol = s;
        }
    }

    public static class SymbolHolderEvent {
        public QuoteSymbol symbol = null;

        public SymbolHolderEvent(QuoteSymbol s) {
            symbol = s;
        }
    }

    public AppSettings.SubMarket getSubMarket() {
        return subMarket;
    }

    /**
     * HK symbols can only be traded in trader mode; every other sub-market is allowed.
     */
    public boolean isTradeAllowed() {
        return getSubMarket() != AppSettings.SubMarket.HK || ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode;
    }

    /**
     * True for stocks outside the US sub-market (HK included) and for any futures symbol.
     */
    public boolean isStockOrFutures() {
        return ((getMarketKind() == AppSettings.MarketKind.Stock && getSubMarket() != AppSettings.SubMarket.US) || getMarketKind() == AppSettings.MarketKind.Futures);
    }

    public AppSettings.MarketStatus getSessionInfo() {
        return provider.getMarketStatus(sessionName);
    }

    public PositionManager getUpdater() {
        return updater;
    }

    public CurrencyConverter getTradeInfo() {
        return tradeInfo;
    }

    public ProductData getMarketUnit() {
        return market.getMarketUnit();
    }

    public AppSettings.MarketKind getMarketKind() {
        return market.getMarketKind();
    }

    public int getTagIconDefault() {
        return getTagIcon(false);
    }

    /**
     * A zero value triggers an asynchronous quote request, but the current value (possibly still
     * 0) is returned at once.
     */
    public double getLastPrice() {
        if (lastPrice == 0) {
            refreshQuote();
        }
        return lastPrice;
    }

    /**
     * Throttles quote requests to at most one per 500 ms; the first call always sends because
     * lastQuoteTime starts at -1.
     */
    public void refreshQuote() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastQuoteTime;
        if (elapsed > 500) {
            lastQuoteTime = now;
            requestQuote();
        }
    }

    /**
     * Same 500 ms throttle as refreshQuote, but for symbol lookups; getName, getMarginRate and
     * lookupIfMissing funnel through here.
     */
    public void refreshLookup() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastLookupTime;
        if (elapsed > 500) {
            lastLookupTime = now;
            sendLookup();
        }
    }

    public void requestQuote() {
        ConnectManager cm = DataManager.getInstance().getQuoteManager().getConnectionFor(getProvider());
        GetQuotePacket gq = new GetQuotePacket();
        gq.m_seq = ConnectManager.nextPacketSeq();
        gq.m_id = symbolCode;
        cm.writePacket(gq);
    }

    public void refresh() {
        clearChartRequests();
    }

    /**
     * True while no quote has been requested for this symbol yet.
     */
    public boolean needsRefresh() {
        return lastQuoteTime < 0;
    }

    public void onIdle() {
    }

    public void resetUpdater() {
        updater.clearAll();
    }

    /** Previous close, quote field 140. */
    public double getYesterdayClose() {
        return getDoubleValue(140);
    }

    /** Exright data exists only for local SC symbols (as requestExright asks for it). */
    public boolean supportsExright() {
        return isSc() && !isHkOrUs();
    }

    /**
     * Reads field 31 and falls back to field 140 when 31 is zero or non-numeric, which includes a
     * halted symbol because getFieldValue then returns halt text.
     */
    public double getLastOrPrevClose() {
        double value = getDoubleValue(31);
        if (value == 0.0) {
            value = getDoubleValue(140);
        }
        return value;
    }

    /**
     * Only charts that currently have a listener are asked to request their data again; charts
     * without a listener are left untouched.
     */
    public void clearChartRequests() {
        for (ChartData data : charts.values()) {
            if (data.getListener() != null) {
                data.requestData((String) null);
            }
        }
    }

    /**
     * A missing session name means no symbol-list data has arrived yet, so a lookup is requested.
     */
    void lookupIfMissing() {
        if (getSessionName() == null) {
            refreshLookup();
        }
    }

    /**
     * Sends a lookup for this single symbol tagged with the provider's market code and the current
     * language type. If no connection exists, the packet is dropped without any error.
     */
    void sendLookup() {
        LookupSymbolPacket lsp = new LookupSymbolPacket();
        LookupSymbolPacket.Symbols symbols = new LookupSymbolPacket.Symbols();
        symbols.m_sym = symbolCode;
        getConnection();
        lsp.m_seq = ConnectManager.nextPacketSeq();
        lsp.m_txid = ConnectCenter.generateRequestId();
        lsp.m_market = provider.getMarketCode();
        lsp.m_qtype = FavoriteSymbolManager.LanguageType.getType().getValue();
        lsp.m_data.add(symbols);
        lsp.m_extend = 1;
        ConnectManager lm = getConnection();
        if (lm != null) {
            lm.writePacket(lsp);
        }
    }

    public boolean isHalted() {
        return status == AppDefine.SymbolStatus.HALT_BUT_CANCEL||
                status == AppDefine.SymbolStatus.HALT;
    }

    public boolean isHkOrUs() {
        final AppSettings.SubMarket subMarket = getSubMarket();
        return subMarket == AppSettings.SubMarket.HK || subMarket == AppSettings.SubMarket.US;
    }

    /**
     * True only for SC symbols without an HK/US sub-market whose account has the pool feature
     * enabled.
     */
    public boolean hasHolding() {
        if (isSc() && getSubMarket() == AppSettings.SubMarket.None) {
            final Account account = DataManager.getInstance().getOrderManager().getAccountOf(getProvider());
            if (account != null && account.isPoolEnabled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isFx() {
        return provider.getMarket() == AppSettings.Market.FX;
    }

    public boolean isFc() {
        return provider.getMarket() == AppSettings.Market.FC;
    }

    public boolean isSc() {
        return provider.getMarket() == AppSettings.Market.SC;
    }

    public double getTickSize(final double price) {
        final QuoteDataManager quoteDataManager = DataManager.getInstance().getQuoteManager();
        final MarketQuotes provider = getProvider();
        return quoteDataManager.getTickSize(provider.getMarketCode(), this, price);
    }

    /**
     * Only in live trading with a non-zero tick size: floors price to a multiple of the tick, then
     * moves sells up one tick when the price was off-grid. Example: price 10.07, tick 0.05; the
     * divide uses rounding mode 3 (floor) at scale 2, giving 201.40, then 201; 201 x 0.05 = 10.05
     * for a buy, and 10.05 + 0.05 = 10.10 for a sell.
     */
    public double roundToTick(final double price, OrderInfo.OrderSide side) {
        if (AppSettings.Platform.isLiveTrade()) {
            double tickSize = getTickSize(price);
            if (tickSize != 0.0D) {
                int digits = CommonUtils.getDecimalDigits(String.valueOf(tickSize), true);
                // Precision for the multiplication is the tick's decimal digits plus the integer
                // digits of price, so the product is not cut short.
                digits += String.valueOf((long) price).length();
                BigDecimal currentPrice = new BigDecimal(String.valueOf(price));
                BigDecimal tickSizeDecimal = new BigDecimal(
                        String.valueOf(tickSize));
                long divided = currentPrice.divide(tickSizeDecimal, 3).longValue();
                BigDecimal remainder = new BigDecimal(divided);
                double rounded = remainder.multiply(tickSizeDecimal, new MathContext(digits, RoundingMode.HALF_UP)).doubleValue();
                if (side == OrderInfo.OrderSide.SELL && rounded != currentPrice.doubleValue()) {
                    return new BigDecimal(String.valueOf(rounded)).add(tickSizeDecimal).doubleValue();
                }
                return rounded;
            }
        }
        return price;
    }

    /**
     * Falls back through fields until one is non-zero: buys use 31, 140, 132, 133 and sells use
     * 31, 140, 133, 132, so only the last two steps differ by side.
     */
    public double getPriceForSide(OrderInfo.OrderSide side) {
        if (side == OrderInfo.OrderSide.BUY) {
            double current = this.getDoubleValue(31);
            if (current == 0.0D) {
                current = this.getDoubleValue(140);
                if (current == 0.0D) {
                    current = this.getDoubleValue(132);
                    if (current == 0.0D) {
                        current = this.getDoubleValue(133);
                    }
                }
            }
            return current;
        } else {
            double current = this.getDoubleValue(31);
            if (current == 0.0D) {
                current = this.getDoubleValue(140);
                if (current == 0.0D) {
                    current = this.getDoubleValue(133);
                    if (current == 0.0D) {
                        current = this.getDoubleValue(132);
                    }
                }
            }
            return current;
        }
    }

    /**
     * Queue and Rival override the side price with field 132 or 133; the two fields swap between
     * buy and sell. A zero override field keeps the side price.
     */
    public double getPriceForOrder(OrderInfo.OrderSide side, OrderInfo.ExtraOrderType type) {
        double current = this.getPriceForSide(side);
        if (side == OrderInfo.OrderSide.BUY) {
            if (type == OrderInfo.ExtraOrderType.Queue) {
                current = this.valueOrDefault(132, current);
            } else if (type == OrderInfo.ExtraOrderType.Rival) {
                current = this.valueOrDefault(133, current);
            }
        } else if (type == OrderInfo.ExtraOrderType.Queue) {
            current = this.valueOrDefault(133, current);
        } else if (type == OrderInfo.ExtraOrderType.Rival) {
            current = this.valueOrDefault(132, current);
        }
        return current;
    }

    private double valueOrDefault(int field, double defaultValue) {
        double value = this.getDoubleValue(field);
        return value != 0.0D ? value : defaultValue;
    }

    /**
     * Limit orders use maxLot and every other type uses maxMarketLot; both are 0 until a
     * symbol-list update sets them.
     */
    public int getMaxOrderLot(OrderInfo.OrderType type) {
        return type == OrderInfo.OrderType.LIMIT ? this.maxLot : this.maxMarketLot;
    }

    /**
     * market must be set before init, because init calls applyTradeRules, which reads
     * getMarketUnit from market.
     */
    public QuoteSymbol(MarketQuotes provider, String symbolCode) {
        this.symbolCode = symbolCode;
        lastPrice = 0.0;
        name = "";
        subName = "";
        displayCode = QuoteDataManager.getPrefix(this.symbolCode);
        market = AppSettings.Market.getAppMarket(provider.getMarketCode());
        init(provider);
    }

    public QuoteSymbol(MarketQuotes provider, SymbolListUpdatePacket.Symbols symbol) {
        this(provider, symbol.m_sym);
    }


    /**
     * Reverses lexical order, so "B" sorts before "A".
     */
    public int compareSymbol(QuoteSymbol symbol) {
        return symbolCode.compareTo(symbol.getSymbolCode()) * -1;
    }

    /**
     * SC symbols start with a placeholder icon, then the suffix chooses a coloured or grey
     * exchange tag. The suffix check also applies to non-SC symbols, and anything unmatched
     * returns 0.
     */
    public int getTagIcon(boolean grayDisabled) {

        int ret = 0;
        if (isSc()) {
            ret = R.drawable.stock_market_placeholder;
        }
        final String symbolCode = this.getSymbolCode();
        if (grayDisabled) {
            if (symbolCode.endsWith(".SH.SC")) {
                ret = R.drawable.tag_sh_grey;
            } else if (symbolCode.endsWith(".SZ.SC")) {
                ret = R.drawable.tag_sz_grey;
            } else if (symbolCode.endsWith(".HK.SC")) {
                ret = R.drawable.tag_hk_grey;
            } else if (symbolCode.endsWith(".US.SC")) {
                ret = R.drawable.tag_us_grey;
            }
        } else {
            if (symbolCode.endsWith(".SH.SC")) {
                ret = R.drawable.stock_market_stock_sh;
            } else if (symbolCode.endsWith(".SZ.SC")) {
                ret = R.drawable.stock_market_stock_sz;
            } else if (symbolCode.endsWith(".HK.SC")) {
                ret = R.drawable.stock_market_stock_hk;
            } else if (symbolCode.endsWith(".US.SC")) {
                ret = R.drawable.stock_market_stock_us;
            }
        }
        return ret;
    }

    /**
     * Limits only stock symbols without a sub-market whose account has the pool enabled, capping
     * the limit at the pool's price for the side. Such a symbol with no pool entry returns 0; all
     * other symbols get the limit unchanged.
     */
    public long clampLimit(OrderInfo.OrderSide side, long limit) {
        if (getMarketKind() != AppSettings.MarketKind.Stock) {
            return limit;
        }
        if (getSubMarket() != AppSettings.SubMarket.None) {
            return limit;
        }
        final Account account = DataManager.getInstance().getOrderManager().getAccountOf(
                getProvider());
        if (account == null || !account.isPoolEnabled()) {
            return limit;
        }
        final QuotePriceHolder holder = account.getInstrumentPool(getSymbolCode());
        if (holder != null) {
            return Math.min(limit, holder.getPriceBySide(side));
        }
        return 0;
    }

    public ChartData getChart(ChartData.ChartPeriod period) {
        return charts.get(period);
    }

    /**
     * Creates and registers the chart under the write lock when the period is new, using the saved
     * exright preference (default 1), then always asks the chart for data.
     */
    public ChartData requestChart(String value, ChartData.ChartPeriod period) {
        ChartData chart = charts.get(period);
        if (chart == null && period != null) {
            try {
                chartLock.writeLock().lock();
                chart = new ChartData(this, period);
                chart.setExrightMode(ChartData.ExrightMode.parse(PrefCache.getInstance().getPrefInt("preference_exright", PrefConstants.cacheName, 1)));
                charts.put(period, chart);
            } finally {
                chartLock.writeLock().unlock();
            }
        }
        chart.requestData(value);
        return chart;
    }

    /**
     * Field 31 shows halt text while halted and falls back to field 140 when empty or "--". Any
     * field that is still missing reads as "--".
     */
    public String getFieldValue(Integer fieldId) {
        String value = fieldValues.get(fieldId);
        if (fieldId == 31) {
            if (isHalted()) {
                value = BaseApplication.getInstance()
                        .getString(R.string.portfolio_halt);
            } else if (value == null || value.equals("") || value.equals("--")) {
                value = fieldValues.get(140);
            }
        }
        if (value == null) {
            value = "--";
        }
        return value;
    }

    /**
     * Unparsable or zero input gives "0". Otherwise the price is tick-rounded and trailing zeros
     * are stripped, e.g. a rounded 10.50 becomes "10.5".
     */
    public String roundPriceText(String price, OrderInfo.OrderSide side) {
        double value = 0.0;
        try {
            value = Double.parseDouble(price);
        } catch (Exception e) {
        }
        String result;
        if (value == 0.0) {
            result = "0";
        } else {
            double rounded = roundToTick(new BigDecimal(price).doubleValue(), side);
            result = new BigDecimal(String.valueOf(rounded)).stripTrailingZeros().toPlainString();
        }
        return result;
    }

    /**
     * Leaves FC symbols and the market's index symbols untouched; otherwise truncates value to the
     * decimals in mktValue. Example: if mktValue has 4 decimals, "0.001234" becomes "0.0012", and
     * for FX the dot is removed and the result is read as a long, giving "12". Non-numeric input
     * is returned unchanged.
     */
    public String formatValue(String mktValue, String value) {

        if (provider.getMarket() == AppSettings.Market.FC) {
            return value;
        }
        if (market != null) {
            final String[] indexSymbols = market.getIndexSymbols();
            for (String indexSymbol : indexSymbols) {
                if (indexSymbol.equals(symbolCode))
                    return value;
            }
        }

        try {
            Double.parseDouble(value);
            int decimal = CommonUtils.getDecimalDigits(mktValue, false);
            BigDecimal bigDecimal = new BigDecimal(value);
            String scaled = bigDecimal.setScale(decimal, RoundingMode.DOWN)
                    .toPlainString();

            if (provider.getMarket() == AppSettings.Market.FX) {
                value = Long.valueOf(scaled.replace(".", "")).toString();
            } else {
                value = scaled;
            }
        } catch (Exception e) {
        }

        return value;
    }


    public ExrightInfoUpdatePacket.Data getExrightData() {
        // once handed out, later exright updates no longer post an event
        if (exrightData != null) {
            exrightFetched = true;
        }
        return exrightData;
    }

    /**
     * Resets trading rules to defaults (decimal -1, lot 1, ppu 1.0, limits 0) and creates the
     * field, colour and chart stores. The exchange and sub-market come from the segment before the
     * market suffix, e.g. "600000.SH.SC" gives "SH".
     */
    protected void init(MarketQuotes provider) {
        stale = AppDefine.SymbolStale.OPEN;
        status = AppDefine.SymbolStatus.GENERAL;

        this.provider = provider;
        decimal = -1;
        lotSize = 1;
        ppu = 1.0;
        maxLot = 0;
        maxMarketLot = 0;
        this.maxHold = 0;
        tradeUnit = "";
        marginRate = 0.0;
        fieldValues = new SortedCache<Integer, String>();
        colors = new SparseArray<AppDefine.ColorDef>(50);
        bgColors = new SparseArray<AppDefine.ColorDef>(50);
        charts = new ConcurrentHashMap<ChartData.ChartPeriod, ChartData>();
        updater = new PositionManager(this);
        tradable = true;
        nightTrade = false;
        exchange = AppDefine.SymExchange.NA;
        String mark = symbolCode.substring(0, symbolCode.length() - 3); // strip the 3-char market suffix
        int index = mark.lastIndexOf('.');
        // A code with no '.' before the suffix keeps exchange NA and leaves subMarket null.
        if (index > 0) {
            String mark1 = mark.substring(index + 1);
            AppDefine.SymExchange exchange = AppDefine.SymExchange.getExchange(mark1);
            this.exchange = exchange;

            subMarket = AppSettings.SubMarket.getSubMarket(mark1);
        }

        applyTradeRules();
    }

    public void setColor(Integer field, AppDefine.ColorDef color) {
        colors.put(field, color);
    }

    public void setFieldValue(Integer field, String value) {
        fieldValues.put(field, value);
    }

    void logDebug(String message) {
    }

    /**
     * Reacts only to the session this symbol belongs to. Close leads to onDetach, pre-open or
     * pre-market leads to onProviderChanged, and Open leads to onAttach; other statuses are
     * ignored.
     */
    public void onMarketStatus(String sesName, AppSettings.MarketStatus status) {
        logDebug("MarketStatus = " + status + ", sesName" + sesName);
        if (TextUtils.isEmpty(sesName) || !sesName.equals(sessionName)) {
            return;
        }
        if (status == AppSettings.MarketStatus.Close) {
            onDetach(provider);
        } else if (status == AppSettings.MarketStatus.PreOpen || status == AppSettings.MarketStatus.PreMarket) {
            onProviderChanged(provider);
        } else if (status == AppSettings.MarketStatus.Open) {
            onAttach(provider);
        }
    }

    /**
     * Converts times, turns volumes into lots, routes the rows to the chart for the packet's
     * period (creating it if needed), and keeps lastDcQuote current.
     */
    public void onChartUpdate(ChartUpdate2Packet cp) {

        ChartUpdate2Packet update2Packet = adjustChartTimes(cp);
        if (update2Packet != null && update2Packet.m_data != null) {
            if (lotSize != 0 && !isHkOrUs()) {
                for (final ChartUpdate2Packet.Chart chart : update2Packet.m_data) {
                    try {
                        // The cast applies before the division, so this is integer division, e.g.
                        // "2550" with lot size 100 gives 25.
                        final long volume = (long) Double.parseDouble(chart.m_volstr) / lotSize;
                        chart.m_volstr = Long.toString(volume);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ChartData.ChartPeriod type = ChartData.ChartPeriod.getChartType(update2Packet.m_period, update2Packet.m_ctype);
        ChartData chart = charts.get(type);
        if (chart == null) {
            chart = new ChartData(this, type);
            chart.setExrightMode(ChartData.ExrightMode.parse(PrefCache.getInstance().getPrefInt("preference_exright", PrefConstants.cacheName, 1)));
            charts.put(type, chart);
        }
        // For the CP_DC period, a new trade date in the first row, or the symbol's tradeDate when
        // the packet has no rows, wipes the existing candles before the update is applied.
        if (type == ChartData.ChartPeriod.CP_DC) {
            ChartCandle lastCandle = chart.getLastCandle();
            if (lastCandle != null) {
                if (update2Packet.m_data != null && update2Packet.m_data.size() != 0) {
                    ChartUpdate2Packet.Chart packetChart = update2Packet.m_data.get(0);
                    if (packetChart != null && packetChart.m_trddate > 0 && !packetChart.m_omit_trddate) {
                        if (lastCandle.tradeDate != packetChart.m_trddate) {
                            chart.clear();
                        }
                    }
                } else {
                    if (tradeDate > 0) {
                        if (lastCandle.date != tradeDate) {
                            chart.clear();
                        }
                    }
                }
            }
        }
        String chartsTopic = ForexApplication.getInstance2().getConnectManager().getServerTime();
        chart.onChartUpdate(chartsTopic, update2Packet);
        if (type == ChartData.ChartPeriod.CP_DC) {
            lastDcQuote = chart.getLastCandle();
        }
    }

    /**
     * Stores the latest exright data and notifies listeners with a SymbolHolder event, but only
     * until a caller has fetched the data through getExrightData.
     */
    public void onExrightUpdate(final ExrightInfoUpdatePacket packet) {

        LogUtils.debug("chen", "processExrightInfoUpdate thread id:" + Thread.currentThread().getId());
        // The message is built lazily, so the loop over items runs only when this debug output is
        // produced.
        LogUtils.debugLazy("chen", new LogUtils.MessageProvider() {
            @Override
            public String message() {
                StringBuilder sBuilder = new StringBuilder("[");
                for (ExrightInfoUpdatePacket.Item item : packet.m_data) {
                    sBuilder.append(item.m_date + ":" + item.m_factor).append(",");
                }
                sBuilder.append("]");
                return "receive ExrightInfoUpdatePacket:" +
                        packet.m_symbol + ",data:" + sBuilder.toString();
            }
        });
        exrightData = packet.m_data;
        if (!exrightFetched) {
            DataManager.getInstance().getQuoteManager().getEventBus().post(new QuoteDataManager.SymbolHolder(this));
        }
    }

    /**
     * Applies one quote packet: trade date, append mode, stale flag, status, then field values and
     * colours, then halt or close styling. It ends by posting the ids of every field whose
     * displayed value or look changed.
     */
    public void onQuoteUpdate(QuoteUpdatePacket quote) {
        HashSet<Integer> updatedFields = new HashSet<Integer>();
        if (!quote.m_omit_tdate) {
            tradeDate = quote.m_tdate;
        }
        if (!quote.m_omit_append) {
            appendMode = quote.m_append == 0;
        }
        // A stale-flag change marks field 31 as changed and posts SymbolReference. On reopening
        // without a fresh 31, its colour is reset to EVEN.
        if (!quote.m_omit_stale) {
            if (quote.m_stale != stale.getValue()) {
                updatedFields.add(31);
                stale = AppDefine.SymbolStale.getStale(quote.m_stale);
                if (stale == AppDefine.SymbolStale.OPEN && !quote.m_d.keySet().contains(31)) {
                    colors.put(31, AppDefine.ColorDef.EVEN);
                }
                DataManager.getInstance().getQuoteManager().getEventBus().
                        post(new QuoteDataManager.SymbolReference(this));
            }
        }
        logDebug("m_enStale =" + stale);
        // A status change can switch the halt display, so fields 31, 20004 and 20005 are all
        // marked as changed.
        if (!quote.m_omit_status) {
            if (quote.m_status != status.getValue()) {
                updatedFields.add(31);
                updatedFields.add(20004);
                updatedFields.add(20005);
                status = AppDefine.SymbolStatus.getStatus(quote.m_status);
            }
        }

        logDebug("m_enStatus =" + status);

        boolean isBasePrice = false;
        if (!quote.m_omit_d) {

            Set<Integer> fieldIds = quote.m_d.keySet();
            // lastPrice is updated before the colour loop, so applyColor compares the packet's
            // prices with the new field-140 value.
            if (fieldIds.contains(140)) {
                isBasePrice = true;
                try {
                    Double lp = Double.valueOf(quote.m_d.get(140));
                    lastPrice = lp.doubleValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DataManager.getInstance().getQuoteManager().getEventBus().post(new QuoteDataManager.SymbolLevel(this, 140));
            }

            if (!isHkOrUs()) {
                for (int typedFieldId : IntArrays.EMPTY_INTS) {
                    try {
                        if (fieldIds.contains(typedFieldId) && this.lotSize != 0) {
                            final long value = (long) Double.parseDouble(quote.m_d.get(typedFieldId)) / this.lotSize;
                            quote.m_d.put(typedFieldId, Long.toString(value));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            for (Integer fieldId : fieldIds) {
                // Learns the decimal count once, from the first of fields 140, 133, 132 or 31 in
                // the packet, while it is still unknown.
                if (decimal <= -1 && (fieldId.equals(140) ||fieldId.equals(133) || fieldId.equals(132) || fieldId.equals(31))) {
                    decimal = CommonUtils.getDecimalCount(quote.m_d.get(fieldId));
                }

                // Field 20004 is scaled with formatValue, using the same packet's field 31 as the
                // template for the number of decimals.
                if (fieldId.equals(20004)) {
                    String formatedChange =  formatValue(quote.m_d.get(31),quote.m_d.get(fieldId));
                    String updateValue = fieldValues.get(fieldId);
                    if (updateValue == null || !updateValue.equals(formatedChange)) {
                        updatedFields.add(fieldId);
                        fieldValues.put(fieldId, formatedChange);
                    }
                }else{
                    String updateValue = quote.m_d.get(fieldId);
                    String value = fieldValues.get(fieldId);
                    if (value == null || !value.equals(updateValue)) {
                        updatedFields.add(fieldId);
                        fieldValues.put(fieldId, updateValue);
                    }
                }
                applyColor(fieldId, quote.m_d.get(fieldId));
            }
            // A new field-140 value changes what field 31 shows while 31 is empty, so 31 is marked
            // as changed too.
            if (isBasePrice) {
                String value = fieldValues.get(31);
                if (value == null || value.equals("") || value.equals("--")) {
                    updatedFields.add(31);
                }
            }

            // Positions are told about price changes only when field 31 arrived and the updater
            // allows closing.
            if (fieldIds.contains(31) && updater.canClose()) {
                updater.dispatchUpdate(PositionManager.PositionUpdateType.PRICE_UPDATE);
            }
            String quotesTopic = ForexApplication.getInstance2().getConnectManager().getServerTime();
            for (ChartData data : charts.values()) {
                data.onQuoteUpdate(quotesTopic, quote);
            }
        }

        // A halted symbol gets halt colours on field 31 and "--" placeholders for 20004 and 20005
        // if they have no value; a closed stale symbol gets the CLOSE colour.
        if (isHalted()) {
            colors.put(31, AppDefine.ColorDef.HALT);
            bgColors.put(31, AppDefine.ColorDef.HALT_BG);
            Object inlineValue = fieldValues.get(20004);
            if (inlineValue == null) {
                fieldValues.put(20004, "--");
                updatedFields.add(20004);
            }
            inlineValue = fieldValues.get(20005);
            if (inlineValue == null) {
                fieldValues.put(20005, "--");
                updatedFields.add(20005);
            }
        } else if (stale == AppDefine.SymbolStale.CLOSE) {
            bgColors.put(31, AppDefine.ColorDef.NONE);
            colors.put(31, AppDefine.ColorDef.CLOSE);
        } else {
            bgColors.put(31, AppDefine.ColorDef.NONE);
        }
        DataManager.getInstance().getQuoteManager().getEventBus().
                post(new QuoteDataManager.QuoteUpdateData(this, updatedFields, quote));
    }

    /**
     * Synchronized so that two symbol-list packets cannot interleave their writes to the rule
     * fields.
     */
    public synchronized void onSymbolListUpdate(SymbolListUpdatePacket.Symbols packet) {
        AppSettings.Language lang = AppSettings.getLanguage2();
        // The update is skipped when name and margin rate are known, the type name is absent or
        // equal to the current name, and a session name exists; otherwise every rule field is
        // overwritten.
        boolean missingData = CommonUtils.isNotEmpty(name) && marginRate != 0.0;
        // skip the update when everything is already known and the type name is unchanged
        missingData = !(missingData && (packet.m_type_name == null || packet.m_type_name.equals(name)) && !CommonUtils.StringChecks.isNullOrEmpty(sessionName));
        if (missingData) {
            String market = packet.m_symtype;
            if (market != null) {
                // One-letter symbol types map to a market code: 'I' uses the provider's code, and
                // 'S' or 'F' appends the provider code's second character, e.g. "S" with provider
                // code "XY" gives "SY".
                if (market.length() < 2) {
                    switch (market.charAt(0)) {
                        case 'I':
                            market = provider.getMarketCode();
                            break;
                        case 'S':
                        case 'F':
                            String subMarket = provider.getMarketCode();
                            market += subMarket.charAt(1);
                            break;
                    }
                }
                this.market = AppSettings.Market.getAppMarket(market);
            } else {
                market = provider.getMarketCode();
                this.market = AppSettings.Market.getAppMarket(market);
            }

            if ((packet.m_type_name != null && !packet.m_type_name.equals(name))
                    || TextUtils.isEmpty(name)) {
                // The name is taken in the app language, falling back to the type name when that
                // translation is empty.
                if (lang.isSimpleChinese()) {
                    name = packet.m_cn_name;
                } else if (lang.isTraditionChinese()) {
                    name = packet.m_tw_name;
                } else {
                    name = packet.m_en_name;
                }
                if (TextUtils.isEmpty(name)) {
                    name = packet.m_type_name;
                }
            }

            displayCode = QuoteDataManager.getPrefix(symbolCode);
            // sessionName is set before onMarketStatus runs, because that method ignores sessions
            // other than sessionName.
            if (sessionName == null && packet.m_sesname != null) {
                sessionName = packet.m_sesname;
                onMarketStatus(packet.m_sesname, provider.getMarketStatus(packet.m_sesname));
            }
            sessionName = packet.m_sesname;
            subName = packet.m_omit_sub_name ? "" : packet.m_sub_name.toLowerCase();
            tickTable = packet.m_omit_ticktable ? "" : packet.m_ticktable;
            decimal = packet.m_omit_decimal ? -1 : packet.m_decimal;
            lotSize = packet.m_omit_lotsz ? 1 : packet.m_lotsz;
            ppu = packet.m_omit_ppu ? 1.0 : packet.m_ppu;
            maxLot = packet.m_omit_maxlot ? 0 : packet.m_maxlot;
            maxMarketLot = packet.m_omit_maxmlot ? 0 : packet.m_maxmlot;
            maxHold = packet.m_omit_maxhold?0:packet.m_maxhold;
            marginRate = packet.m_omit_mrate ? 1.0 : packet.m_mrate;
            nightTrade = (!packet.m_omit_night_trade) && 1 == packet.m_night_trade;
            tradable = packet.m_omit_trdable ? true : "1".equalsIgnoreCase(packet.m_trdable);
            hkConnect = packet.m_omit_hk_connect ? false : 1 == packet.m_hk_connect;
            // tradeUnit becomes ppu as an integer followed by the unit, e.g. ppu 100 and unit "X"
            // give "100X". An empty unit keeps an existing tradeUnit, or else gives just "100".
            String tradeUnit = packet.m_omit_tunit ? "" : packet.m_tunit;
            if (TextUtils.isEmpty(tradeUnit)) {
                if (TextUtils.isEmpty(this.tradeUnit)) {
                    this.tradeUnit = String.format("%d%s", (int) ppu, tradeUnit);
                }
            } else {
                this.tradeUnit = String.format("%d%s", (int) ppu, tradeUnit);
            }
            symType = AppDefine.SymType.getSymType(packet.m_symtype);
            section = AppDefine.SymSection.getSection(packet.m_omit_section ? "" : packet.m_section);

            if (ppu <= 0) {
                ppu = 1.0;
            }

            applyTradeRules();


            // Positions are told the price-per-unit may have changed, then listeners receive a
            // SymbolEvent.
            updater.dispatchUpdate(PositionManager.PositionUpdateType.PRICE_PER_UNIT_UPDATE);
            DataManager.getInstance().getQuoteManager().getEventBus().post(new SymbolEvent(this));
        }
    }

    /**
     * Clears each chart's DC data for the given provider and then re-requests data for the charts
     * that have listeners.
     */
    public void onProviderChanged(MarketQuotes quotes) {
        for (ChartData data : charts.values()) {
            data.clearDcChart(quotes);
        }
        clearChartRequests();
    }

    public void onDetach(MarketQuotes quotes) {
    }

    public void onAttach(MarketQuotes quotes) {
    }

    @Override
    public int compareTo(Object another) {
        return this.compareSymbol((QuoteSymbol) another);
    }

    /**
     * Any value that does not parse, including "--" and halt text, reads as 0.0.
     */
    public double getDoubleValue(Integer fieldId) {
        double value = 0.0;
        if (!getFieldValue(fieldId).equals("--")) {
            try {
                value = Double.valueOf(getFieldValue(fieldId));
            } catch (Exception e) {
            }
        }
        return value;
    }

    public Set<Integer> getFieldKeys() {
        return fieldValues.keySet();
    }


    /**
     * Missing colours default to EVEN; field 31 instead depends on the stale flag. A stored colour
     * is kept for the listed volume-like fields and field 31, but for any other field it is
     * replaced by EVEN when the field's value is not numeric.
     */
    public AppDefine.ColorDef getColorFor(Integer field) {
        AppDefine.ColorDef color = colors.get(field.intValue());
        if (field.intValue() == 31) {
            logDebug("" + color);
        }
        if (color == null) {
            if (field.intValue() == 31) {
                if (stale == AppDefine.SymbolStale.OPEN) {
                    color = AppDefine.ColorDef.EVEN;
                } else {
                    color = AppDefine.ColorDef.CLOSE;
                }
            } else {
                color = AppDefine.ColorDef.EVEN;
            }

        } else {

            try {
                switch (field) {
                    case 14:
                    case 31:
                    case 1020:
                    case 20011:
                    case 20111:
                    case 20112:
                    case 20113:
                    case 20114:
                    case 20115:
                    case 20116:
                    case 20117:
                    case 20118:
                    case 20119:
                    case 20120:
                    case 20131:
                    case 20132:
                    case 20133:
                    case 20134:
                    case 20135:
                    case 20136:
                    case 20137:
                    case 20138:
                    case 20139:
                    case 20140:
                        break;
                    default:
                        // a value that is not numeric falls back to EVEN
                        Double.valueOf(getFieldValue(field));
                        break;
                }
            } catch (Exception e) {
                color = AppDefine.ColorDef.EVEN;
            }
        }
        return color;
    }

    public CurrencyConverter peekTradeInfo() {
        return tradeInfo;
    }

    public AppDefine.ColorDef getBgColorFor(Integer field) {
        AppDefine.ColorDef color = bgColors.get(field.intValue());
        if (color == null) {
            color = AppDefine.ColorDef.NONE;
        }
        return color;
    }

    public String getSymbolCode() {
        return symbolCode;
    }

    public String getDisplayCode() {
        return CommonUtils.isNotEmpty(displayCode) ? displayCode : QuoteDataManager.getPrefix(symbolCode);
    }

    public String getSubName() {
        return subName;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getName() {
        if (name == null || name.equals("")) {
            refreshLookup();
            return QuoteDataManager.getPrefix(symbolCode);
        } else {
            return name;
        }
    }

    public int getLotSize() {
        return lotSize;
    }

    public int getMaxLot() {
        return maxLot;
    }

    public int getDecimal() {
        return decimal;
    }

    public double getPpu() {
        return ppu;
    }

    /**
     * An unknown rate of 0 triggers at most one lookup per second (tracked atomically) and is
     * treated as 1.0. The result is divided by the account's margin ratio when that is non-zero,
     * e.g. 0.1 / 2 = 0.05.
     */
    public double getMarginRate() {
        double marginRate = 1.0D;
        if (this.marginRate == 0.0D) {
            long now = System.currentTimeMillis();
            long deta = now - lastRefreshTime.getAndSet(now);
            if (deta / 1000L > 0) {
                refreshLookup();
            }
        } else {
            marginRate = this.marginRate;
        }

        final MarketQuotes quotes = getProvider();
        final AppSettings.SubMarket subMarket = getSubMarket();
        final Account account = DataManager.getInstance().getOrderManager().resolveAccount(quotes, subMarket);
        if (account != null && account.marginRatio != 0.0D) {
            marginRate /= account.marginRatio;
        }
        return marginRate;
    }

    public String getTickTable() {
        return tickTable;
    }

    public String getTradeUnit() {
        return tradeUnit;
    }

    public AppDefine.SymSection getSection() {
        return section;
    }

    public AppDefine.SymExchange getExchange() {
        return exchange;
    }

    public AppDefine.SymType getSymType() {
        return symType;
    }

    /**
     * HK and US use "$", other SC symbols use "¥", and remaining markets ask the market for its
     * currency sign.
     */
    public String getDollarSign() {
        final AppSettings.SubMarket subMarket = getSubMarket();
        if (subMarket == AppSettings.SubMarket.HK) {
            return "$";
        } else if (subMarket == AppSettings.SubMarket.US) {
            return "$";
        }
        if (getProvider().getMarket() == AppSettings.Market.SC) {
            return "¥";
        }
        return getProvider().getMarket().getDollar(subMarket);
    }

    public int getTradeDate() {
        return tradeDate;
    }

    public boolean isTradable() {
        return tradable;
    }

    public boolean isAppendMode() {
        return appendMode;
    }

    public boolean isNightTrade() {
        return nightTrade;
    }

    public MarketQuotes getProvider() {
        return provider;
    }

    public boolean isLocalStock() {
        return isSc() && !isHkOrUs();
    }

    public boolean isHkSymbol() {
        return symbolCode.endsWith(".HK.SC");
    }

    public boolean isHkConnect() {
        return hkConnect;
    }

    /**
     * FX and FC give 1. For other markets, a logged-in trader with seed preference "1" gets 1 on
     * US unless the stored user list contains "34", and 10 otherwise. All remaining cases give US
     * 1, HK 0 and others 5.
     */
    public int getIdentityType() {
        int identity = 10;
        final AppSettings.Market marketType = getProvider().getMarket();
        if (marketType != AppSettings.Market.FX && marketType != AppSettings.Market.FC) {
            final AppSettings.SubMarket sub = getSubMarket();
            final String IDENTITY_SEED = "IDENTTFY_SEED";
            final String IDENTITY_USER_ALL = "IDENTTFY_USER_ALL";
            final String s = PrefCache.getInstance().getPref(IDENTITY_SEED, PrefConstants.cacheName, "0");
            final ConnectManager.TradeMode tradeMode = ConnectManager.TradeMode.getTradeMode();
            final boolean openToOwn = DataManager.getInstance().getStore().isLoggedIn();
            if (openToOwn && tradeMode == ConnectManager.TradeMode.TraderMode && "1".equals(s)) {
                if (sub == AppSettings.SubMarket.US) {
                    String userAll = PrefCache.getInstance().getPref(IDENTITY_USER_ALL, PrefConstants.cacheName, "");
                    if (TextUtils.isEmpty(userAll) || !userAll.contains("34")) {
                        identity = 1;
                    }
                } else if (sub == AppSettings.SubMarket.HK) {
                    // HK keeps the default identity
                }
            } else {
                if (sub == AppSettings.SubMarket.US) {
                    identity = 1;
                } else if (sub == AppSettings.SubMarket.HK) {
                    identity = 0;
                } else {
                    identity = 5;
                }
            }
        } else {
            identity = 1;
        }
        return identity;
    }

    public ChartCandle getDcQuote() {
        return lastDcQuote;
    }

    /**
     * The request time is recorded before sending, so the hour-long staleness window starts at the
     * request, not at the response.
     */
    public void requestExright() {
        if (isSc() && !isHkOrUs() && isExrightStale()) {
            lastExrightTime = System.currentTimeMillis();
            DataManager.getInstance().getQuoteManager().requestExrightInfo(getSymbolCode());
        }
    }

    /**
     * Creates the converter lazily on first use; peekTradeInfo returns the current one without
     * creating it.
     */
    public CurrencyConverter ensureTradeInfo() {
        if (tradeInfo == null) {
            tradeInfo = new CurrencyConverter(this);
        }
        return tradeInfo;
    }

    /**
     * Same fallbacks as getFieldValue except that a halted symbol's field 31 still shows its
     * stored value.
     */
    public String getDisplayString(Integer fieldId) {
        String value = fieldValues.get(fieldId);
        if (fieldId == 31) {
            if (value == null || value.equals("") || value.equals("--")) {
                value = fieldValues.get(140);

            }

        }
        if (value == null) {
            value = "--";
        }
        return value;
    }

    /**
     * Volume-like fields get VOLUME. Price-like fields are compared with lastPrice: higher is UP,
     * equal is EVEN, lower is DOWN, e.g. "10.5" against 10.0 is UP.
     */
    protected void applyColor(Integer field, String change) {
        try {
            switch (field) {
                case 14:
                case 1020:
                case 20011:
                case 20111:
                case 20112:
                case 20113:
                case 20114:
                case 20115:
                case 20116:
                case 20117:
                case 20118:
                case 20119:
                case 20120:
                case 20131:
                case 20132:
                case 20133:
                case 20134:
                case 20135:
                case 20136:
                case 20137:
                case 20138:
                case 20139:
                case 20140:
                    colors.put(field, AppDefine.ColorDef.VOLUME);
                    break;
                case 31:
                case 132:
                case 133:
                case 332:
                case 333:
                case 1025:
                case 20002:
                case 20003:
                case 20101:
                case 20102:
                case 20103:
                case 20104:
                case 20105:
                case 20106:
                case 20107:
                case 20108:
                case 20109:
                case 20110:
                case 20121:
                case 20122:
                case 20123:
                case 20124:
                case 20125:
                case 20126:
                case 20127:
                case 20128:
                case 20129:
                case 20130:
                    try {
                        final double delta = Double.valueOf(change);
                        AppDefine.ColorDef color;
                        if (delta > lastPrice) {
                            color = AppDefine.ColorDef.UP;
                        } else if (delta == lastPrice) {
                            color = AppDefine.ColorDef.EVEN;
                        } else {
                            color = AppDefine.ColorDef.DOWN;
                        }
                        // Field 31 also colours 20004 and 20005, and recolours itself only while
                        // the symbol is not stale-closed.
                        if (field.equals(31)) {
                            colors.put(20004, color);
                            colors.put(20005, color);
                            if (stale != AppDefine.SymbolStale.CLOSE) {
                                colors.put(field, color);
                            }
                        } else {
                            colors.put(field, color);
                        }
                    } catch (Exception e) {
                        if (!field.equals(31)) {
                            colors.put(field, AppDefine.ColorDef.EVEN);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void setChartText(String value, ChartData.ChartPeriod type) {

        ChartData data = charts.get(type);
        if (data != null) {
            data.unsubscribeChart(value);
        }
    }

    /**
     * Non-integer text such as "12.5" or "--" reads as 0.
     */
    public int getIntValue(Integer fieldId) {
        int value = 0;
        if (!getFieldValue(fieldId).equals("--")) {
            try {
                value = Integer.valueOf(getFieldValue(fieldId));
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Runs only while no trade converter exists, letting the market unit's rules symbol adjust
     * this symbol.
     */
    protected void applyTradeRules() {

        if (tradeInfo == null) {
            ProductData md = getMarketUnit();
            QuoteNameResolver rulesSym = md.getSymbol();
            if (rulesSym != null) {
                rulesSym.tranSymbol(this);
            }
        }
    }
}
