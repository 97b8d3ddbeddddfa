/*
 * Routes incoming quote packets to per-market MarketQuotes, QuoteSymbol, FavoriteSymbolManager and
 * TickTableCache objects, and builds the outgoing request packets. Markets are created lazily by
 * getMarket and keyed by provider name. For symbols, that name is the text after the last dot of
 * the symbol code, which is how getSymbol finds its market. Results that belong to no market are
 * posted on the event bus as ExchangeListEvent, RankHolder or TransactionBatch. Connection, login
 * and logout events start, stop, pause or reset the symbols of every known market. The tick table
 * map is guarded by a read-write lock, and most other map access goes through synchronized
 * methods.
 */
package com.gallerex.core.manager.data.quote;

import android.text.TextUtils;

import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.stocktab.RankItem;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.connect.PacketResponseTracker;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.DataModule;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.forex.ForexApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pkt.java.BasePacket;

import pkts.ChartUpdate2Packet;
import pkts.ChartUpdatePacket;
import pkts.ExchangeListUpdatePacket;
import pkts.ExrightInfoUpdatePacket;
import pkts.FavoriteSymbolUpdatePacket;
import pkts.GetExrightInfoPacket;
import pkts.GetLastTradeDatePacket;
import pkts.GetQuotePacket;
import pkts.GetTransactionPacket;
import pkts.GlobalSettingUpdatePacket;
import pkts.LastTradeDateQuoteUpdatePacket;
import pkts.LastTradeDateUpdatePacket;
import pkts.MarketStatusUpdatePacket;
import pkts.QuoteUpdatePacket;
import pkts.SearchSymbolUpdatePacket;
import pkts.SubscribeQuotePacket;
import pkts.SymbolChangedUpdatePacket;
import pkts.SymbolListUpdatePacket;
import pkts.TickTableUpdatePacket;
import pkts.TransactionUpdatePacket;
import pkts.WmGetQuoteAndRankPacket;
import pkts.WmQuoteAndRankUpdatePacket;

public class QuoteDataManager extends DataModule {

    public static class QuoteUpdateData {

        public QuoteSymbol symbol;
        public Set<Integer> fields;
        public QuoteUpdatePacket packet;

        QuoteUpdateData(QuoteSymbol symbol, Set<Integer> fields, QuoteUpdatePacket packet) {
            this.symbol = symbol;
            this.fields = fields;
            this.packet = packet;
        }
    }

    /**
     * Posted by onExchangeList. success is true only through the list constructor; the error
     * constructor leaves exchanges null.
     */
    public static class ExchangeListEvent {
        public boolean success;
        public String message;

        public List<SymbolExchange> exchanges;

        public ExchangeListEvent(String error) {
            this.success = false;
            message = error;
        }

        public ExchangeListEvent(List<SymbolExchange> exchanges) {
            this.success = true;
            this.exchanges = exchanges;
        }
    }

    public static class SymbolRequest {
        public AppSettings.MarketStatus marketStatus;
        public MarketQuotes market;
        public String symbolCode;
        public SymbolRequest(MarketQuotes market, String symbolCode, AppSettings.MarketStatus marketStatus) {
            this.marketStatus = marketStatus;
            this.market = market;
            this.symbolCode = symbolCode;
        }
    }

    public static class SymbolHolder {
        public QuoteSymbol symbol;

        public SymbolHolder(QuoteSymbol symbol) {
            this.symbol = symbol;
        }
    }

    public static class SymbolReference {
        public QuoteSymbol symbol;

        public SymbolReference(QuoteSymbol symbol) {
            this.symbol = symbol;
        }
    }

    public static class SymbolLevel {
        public QuoteSymbol symbol;
        public int level;

        public SymbolLevel(QuoteSymbol symbol, int level) {
            this.symbol = symbol;
            this.level = level;
        }
    }

    public static class RankHolder {
        public QuoteRankList rankList;

        RankHolder(QuoteRankList rankList) {
            this.rankList = rankList;
        }
    }

    public static class TransactionBatch {

        public List<TransactionUpdatePacket.Item> items;
        private String transactionId;

        TransactionBatch(String transactionId, List<TransactionUpdatePacket.Item> items) {
            this.transactionId = transactionId;
            this.items = items;
        }

        /**
         * True for both a null and an empty transaction id.
         */
        public boolean isTransactionIdEmpty() {
            return TextUtils.isEmpty(transactionId);
        }
    }

    /**
     * Filled only by getMarket, so it holds one MarketQuotes per provider name that was ever asked
     * for.
     */
    protected HashMap<String, MarketQuotes> markets;
    /**
     * One favourites manager per market, created on demand by getMarketQuotes and reset on logout.
     */
    protected HashMap<MarketQuotes, FavoriteSymbolManager> marketQuotes;
    /**
     * Keyed by provider name and read or written only under lock, through getTickTable.
     */
    protected HashMap<String, TickTableCache> tickTables;
    /**
     * Filled by putTransactionId and read by isLevelEnabled; a later put for the same market
     * replaces the earlier ranges.
     */
    private HashMap<MarketQuotes, TradeDateRanges> transactionIds;

    /**
     * Holidays per market code (yyyyMMdd strings), from the social resource config.
     */
    private final HashMap<String, Set<String>> holidays = new HashMap<String, Set<String>>();

    /**
     * Guards only tickTables; the other maps rely on synchronized methods instead.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public QuoteDataManager() {
        markets = new HashMap<String, MarketQuotes>();
        marketQuotes = new HashMap<MarketQuotes, FavoriteSymbolManager>();
        tickTables = new HashMap<String, TickTableCache>();
        transactionIds = new HashMap<MarketQuotes, TradeDateRanges>();
    }

    /**
     * Cuts at the first dot: "AB.CD.EF" gives "AB", and a code with no dot is returned whole.
     * symbolCode must not be null.
     */
    public static String getPrefix(String symbolCode) {
        String ret = null;
        int index = symbolCode.indexOf('.');
        if (index != -1) {
            ret = symbolCode.substring(0, index);
        } else {
            ret = symbolCode;
        }
        return ret;
    }

    /**
     * Cuts at the last dot: "AB.CD.EF" gives "EF", and a code with no dot gives null. getSymbol
     * uses this result as the provider name.
     */
    public static String getSuffix(String symbolCode) {
        String ret = null;
        int index = symbolCode.lastIndexOf('.');
        if (index != -1) {
            ret = symbolCode.substring(index + 1);
        }

        return ret;
    }

    /**
     * Looks up or creates the provider's cache, then resolves the tick size from the symbol's
     * table and the price band.
     */
    public double getTickSize(String providerName, QuoteSymbol quoteSymbol, double price) {
        return getTickTable(providerName).getTickValue(quoteSymbol, price);
    }

    public ConnectManager getConnectionFor(MarketQuotes market) {
        ConnectManager ret = ForexApplication.getInstance2().getConnectManager().getConnectionFor(market);

        ConnectManager ret2  = null;

        // SC markets prefer the linked connection when one exists
        if(market.getMarket() == AppSettings.Market.SC && ret != null)  {
            ret2 = ret.getLinkedConnect();

            if(ret2 == null) {
                ret2 = ret;
            }
        } else {
            ret2 = ret;
        }

        return ret2;
    }

    public ChartData fetchQuoteData(String providerName, String symbolCode, ChartData.ChartPeriod period) {
        QuoteSymbol quoteSymbol = getSymbol(symbolCode);
        ChartData chartData = null;
        if (quoteSymbol == null) {
            return null;
        } else if (quoteSymbol.needsRefresh()) {
            quoteSymbol.refresh();
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        chartData = quoteSymbol.requestChart(providerName, period);

        return chartData;
    }

    /**
     * Double-checked creation under a read-write lock. A read lock cannot be upgraded, so it is
     * released before the write lock is taken. The map is checked again under the write lock
     * because another thread may have created the cache in between. The read lock is then taken
     * again so the unlock in finally stays balanced. The result is never null.
     */
    public TickTableCache getTickTable(String providerName) {
        lock.readLock().lock();
        try {
            TickTableCache tickTable = tickTables.get(providerName);
            if (tickTable == null) {
                lock.readLock().unlock();
                lock.writeLock().lock();
                try {
                    tickTable = tickTables.get(providerName);
                    if (tickTable == null) {
                        tickTable = new TickTableCache(getMarket(providerName));
                        tickTables.put(providerName, tickTable);
                    }
                } finally {
                    lock.writeLock().unlock();
                }
                lock.readLock().lock();
            }
            return tickTable;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void init() {

    }

    /**
     * Each RankItem becomes one category carrying the same level. The packet is sent on the
     * connection chosen by getConnectionFor, which must not be null here.
     */
    public void requestCategoryRank(MarketQuotes market, String rankType, int level, List<RankItem> categories) {
        WmGetQuoteAndRankPacket packet = new WmGetQuoteAndRankPacket();
        ConnectManager connection = getConnectionFor(market);
        packet.m_seq = ConnectManager.nextPacketSeq();

        packet.m_type = rankType;
        packet.m_app = AppSettings.getAppName();

        for (RankItem item : categories) {
            WmGetQuoteAndRankPacket.Category category = new WmGetQuoteAndRankPacket.Category();
            category.m_id = item.category;
            category.m_level = level;
            category.m_desc = item.downup;
            packet.m_categories.add(category);
        }
        packet.m_more = 1;

        connection.writePacket(packet);

    }

    /**
     * The symbol's provider picks the connection, and the given transaction id is passed through
     * unchanged.
     */
    public void requestTransactions(QuoteSymbol symbol, String transactionId) {
        ConnectManager connection = getConnectionFor(symbol.getProvider());
        GetTransactionPacket packet = new GetTransactionPacket();
        packet.m_seq = ConnectManager.nextPacketSeq();
        packet.m_symbol = symbol.getSymbolCode();
        packet.set_count(30);
        packet.set_transactionId(transactionId);
        connection.writePacket(packet);
    }

    /**
     * Skipped when either argument is empty. The name is upper-cased before lookup, and nothing is
     * stored when MarketQuotes.getInstance finds no market.
     */
    public void putTransactionId(String providerName, String marketDate) {
        if (TextUtils.isEmpty(providerName) || TextUtils.isEmpty(marketDate)) {
            return;
        }
        providerName = providerName.toUpperCase();
        MarketQuotes market = MarketQuotes.getInstance(providerName);
        TradeDateRanges transactionIds = new TradeDateRanges(marketDate);
        if (market != null)
            this.transactionIds.put(market, transactionIds);
    }

    public void subscribeQuotes(ArrayList<String> symbolCodes, ArrayList<String> excludes,
                                QuoteSubscription subscription) {
        // A null subscription does nothing.
        if (subscription != null) {
            // merge symbol codes
            StringBuilder mergedSymbolCode = new StringBuilder();
            // A non-null empty exclude list becomes "*;" and a non-empty one becomes a "-code;"
            // entry per code. Symbol codes follow, each ending in ";". For example, excludes []
            // with codes [A.X, B.X] gives "*;A.X;B.X;", and excludes [C.X] gives "-C.X;A.X;B.X;".
            if (excludes != null) {
                if (excludes.size() == 0) {
                    mergedSymbolCode.append('*').append(';');
                } else {
                    for (String symbolCode : excludes) {
                        mergedSymbolCode.append('-').append(symbolCode).append(';');
                    }
                }
            }
            if (symbolCodes != null) {
                for (String symbolCode : symbolCodes) {
                    mergedSymbolCode.append(symbolCode).append(';');
                }
            }

            AppDefine.SubscribeQuoteType[] types = subscription.getSubscribeTypes();
            ConnectManager connection = getConnectionFor(subscription.getLevel());
            // Mode is 1 in trader mode and 0 otherwise. The same mode and token go on every packet
            // sent below.
            int mode = ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode ? 1 : 0;
            String token = ForexApplication.getInstance2().getToken();
            // One packet is sent per subscribe type, all with the same merged id string, and the
            // type key is set as both m_fs and m_ch.
            for (int i = 0; i < types.length; i++) {
                SubscribeQuotePacket packet = new SubscribeQuotePacket();
                packet.m_id = mergedSymbolCode.toString();
                packet.m_fs = types[i].getKey();
                packet.m_ch = types[i].getKey();
                packet.m_seq = ConnectManager.nextPacketSeq();
                packet.set_mode(mode);
                packet.set_token(token);
                boolean includedSuccess2 = connection.writeAndWait(packet, 101,
                        new PacketResponseTracker.ResponseCallback() {

                            @Override
                            public void onTimeout() {

                            }

                            @Override
                            public void onStatusOK(BasePacket packet) {

                            }
                        });
                if (!includedSuccess2) {
                }
            }

            // After subscribing, any subscribed symbol that still has no session name gets
            // lookupIfMissing.
            if (symbolCodes != null) {
                for (String symbolCode : symbolCodes) {
                    QuoteSymbol symbol = getSymbol(symbolCode);
                    if (symbol != null && symbol.getSessionName() == null) {
                        symbol.lookupIfMissing();
                    }
                }
            }
        }
    }

    /**
     * An empty list returns without sending, and a null list throws. Codes are joined with ";" and
     * no trailing separator: [A.X, B.X] gives "A.X;B.X". Nothing is sent when the market has no
     * connection.
     */
    public void requestQuotes(List<QuoteSymbol> symbols, MarketQuotes market) {

        if (symbols.size() <= 0) return;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < symbols.size(); ++i) {
            sb.append(symbols.get(i).getSymbolCode());
            if (i < symbols.size() - 1) {
                sb.append(";");
            }
        }

        GetQuotePacket packet = new GetQuotePacket();
        ConnectManager linkedcon = getConnectionFor(market);
        if (linkedcon != null) {
            packet.m_seq = ConnectManager.nextPacketSeq();
            packet.m_id = sb.toString();
            linkedcon.writePacket(packet);
        }
    }

    /**
     * Each type id maps to the handler whose packet class it is cast to, and ids not listed are
     * ignored. The tick table case reads linkedConnection's market name, so linkedConnection must
     * be non-null for it.
     */
    public void dispatchPacket(BasePacket packet, ConnectManager linkedConnection) {
        int packetType = packet.get_pt();
        // route incoming packets by their packet type id
        switch (packetType) {
            case 336:
                onExchangeList((ExchangeListUpdatePacket) packet);
                break;
            case 316:
                onSymbolListUpdate((SymbolListUpdatePacket) packet);
                break;
            case 2017:
                onFavoriteSymbolUpdate((FavoriteSymbolUpdatePacket) packet);
                break;
            case 302:
                onQuoteUpdate((QuoteUpdatePacket) packet);
                break;
            case 303:
                onChartUpdate((ChartUpdatePacket) packet);
                break;
            case 301:
                onMarketStatusUpdate((MarketStatusUpdatePacket) packet);
                break;
            case 318:
                onTickTableUpdate((TickTableUpdatePacket) packet, linkedConnection.getMarketName());
                break;
            case 317:
                onSearchSymbolUpdate((SearchSymbolUpdatePacket) packet);
                break;
            case 335:
                onChartUpdate2((ChartUpdate2Packet) packet);
                break;
            case 606:
                onQuoteAndRankUpdate((WmQuoteAndRankUpdatePacket) packet);
                break;
            case 330:
                onGlobalSettingUpdate((GlobalSettingUpdatePacket) packet);
                break;
            case 520:
                onExrightInfoUpdate((ExrightInfoUpdatePacket) packet);
                break;
            case 329:
                onSymbolChangedUpdate((SymbolChangedUpdatePacket) packet);
                break;
            case 312:
                onLastTradeDateQuoteUpdate((LastTradeDateQuoteUpdatePacket) packet);
                break;
            case 313:
                onLastTradeDateUpdate((LastTradeDateUpdatePacket) packet);
                break;
            case 522:
                onTransactionUpdate((TransactionUpdatePacket) packet);
                break;
        }
    }

    protected void onChartUpdate2(ChartUpdate2Packet packet) {
        QuoteSymbol quoteSymbol = getSymbol(packet.m_id);
        if (quoteSymbol != null) {
            quoteSymbol.onChartUpdate(packet);
        }
    }

    @Deprecated
    protected void onChartUpdate(ChartUpdatePacket packet) {
    }

    protected void onExrightInfoUpdate(ExrightInfoUpdatePacket packet) {
        QuoteSymbol quoteSymbol = getSymbol(packet.m_symbol);
        if (quoteSymbol != null) {
            quoteSymbol.onExrightUpdate(packet);
        }
    }

    /**
     * When m_omit_err is set, every exchange is wrapped in a SymbolExchange and posted as one
     * success event. Otherwise the packet's message is posted as a failure event.
     */
    private void onExchangeList(ExchangeListUpdatePacket packet) {
        if (packet.m_omit_err) {
            ExchangeListUpdatePacket.Exchanges exchanges = packet.m_exchanges;
            ArrayList<SymbolExchange> list = new ArrayList<SymbolExchange>();
            for (int i = 0, size = exchanges.size(); i < size; ++i) {
                ExchangeListUpdatePacket.Exchange exchange = exchanges.get(i);
                list.add(new SymbolExchange(exchange));
            }
            ExchangeListEvent event = new ExchangeListEvent(list);
            getEventBus().post(event);
        } else {
            getEventBus().post(new ExchangeListEvent(packet.m_msg));
        }
    }

    /**
     * getMarket always returns a market, creating one if needed, so the update is then handed to
     * that market's favourites manager.
     */
    protected void onFavoriteSymbolUpdate(FavoriteSymbolUpdatePacket packet) {
        MarketQuotes market = getMarket(packet.m_market);
        if (market != null) {
            getMarketQuotes(packet.m_market).onFavoriteSymbolUpdate(packet);
        }
    }

    protected void onGlobalSettingUpdate(GlobalSettingUpdatePacket packet) {
        MarketQuotes market = getMarket(packet.m_market);
        if (market != null) {
            market.onGlobalSettingUpdate(packet);
        }
    }

    protected void onLastTradeDateQuoteUpdate(LastTradeDateQuoteUpdatePacket packet) {
        // Packets with m_omit_market set are dropped, since they carry no market to route to.
        if (!packet.m_omit_market) {
            MarketQuotes market = getMarket(packet.m_market);
            if (market != null) {
                market.onLastTradeDateQuoteUpdate(packet);
            }
        }
    }

    protected void onLastTradeDateUpdate(LastTradeDateUpdatePacket packet) {
        if (!packet.m_omit_market) {
            MarketQuotes market = getMarket(packet.m_market);
            if (market != null) {
                market.onLastTradeDateUpdate(packet);
            }
        }
    }


    /**
     * The market records the new status first. Then, if a session name is present, fresh quotes
     * are requested for every symbol of that market in the same session. A symbol with a null
     * session name never matches, and requestQuotes sends nothing when no symbol matches.
     */
    protected void onMarketStatusUpdate(MarketStatusUpdatePacket packet) {
        MarketQuotes market = getMarket(packet.m_market);
        if (market != null) {
            market.onMarketStatusUpdate(packet);
            if (packet.m_sesname != null) {
                ArrayList<QuoteSymbol> symbols = market.getSymbols();
                ArrayList<QuoteSymbol> subscribed = new ArrayList<QuoteSymbol>();
                for (QuoteSymbol symbol : symbols) {
                    if (packet.m_sesname.equals(symbol.getSessionName())) {
                        subscribed.add(symbol);
                    }
                }
                requestQuotes(subscribed, getMarket(packet.m_market));
            }
        }
    }

    protected void onQuoteUpdate(QuoteUpdatePacket packet) {

        // Handled only when m_omit_err is set and m_omit_id is not, so the symbol id is present.
        if (packet.m_omit_err && !packet.m_omit_id) {
            QuoteSymbol quoteSymbol = getSymbol(packet.m_id);
            if (quoteSymbol != null) {
                quoteSymbol.onQuoteUpdate(packet);
            }
        }
    }

    protected void onSearchSymbolUpdate(SearchSymbolUpdatePacket packet) {
        MarketQuotes market = getMarket(packet.m_market);
        if (market != null) {
            getMarketQuotes(packet.m_market).onSearchSymbolUpdate(packet);
        }
    }

    protected void onSymbolChangedUpdate(SymbolChangedUpdatePacket packet) {
        MarketQuotes market = getMarket(packet.m_market);
        if (market != null) {
            getMarketQuotes(packet.m_market).onSymbolChanged(packet);
        }
    }

    protected void onSymbolListUpdate(SymbolListUpdatePacket packet) {
        MarketQuotes market = getMarket(packet.m_market);
        // A transaction id ending in "portfol" routes the list to the favourites manager. Any
        // other id, including an empty one, goes to the market itself.
        if (market != null) {
            if(!TextUtils.isEmpty(packet.m_txid) && packet.m_txid.endsWith("portfol"))
                getMarketQuotes(packet.m_market).onSymbolListUpdate(packet);
            else
                market.onSymbolListUpdate(packet);
        }
    }

    protected void onTickTableUpdate(TickTableUpdatePacket packet, String providerName) {
        TickTableCache tickTable = getTickTable(providerName);
        tickTable.onTickTableUpdate(packet);
    }

    /**
     * Each packet builds a new rank list, so no earlier rank data is carried into the posted
     * RankHolder.
     */
    protected void onQuoteAndRankUpdate(WmQuoteAndRankUpdatePacket packet) {
        QuoteRankList rankList = new QuoteRankList();
        rankList.update(packet);
        getEventBus().post(new RankHolder(rankList));
    }

    /**
     * Items are copied into a new list before posting, and the batch keeps the packet's
     * transaction id for isTransactionIdEmpty.
     */
    private void onTransactionUpdate(TransactionUpdatePacket packet) {

        List<TransactionUpdatePacket.Item> items = new ArrayList<TransactionUpdatePacket.Item>();
        for (int i = 0, size = packet.m_data.size(); i < size; ++i) {
            items.add(packet.m_data.get(i));
        }

        getEventBus().post(new TransactionBatch(packet.m_transactionId, items));
    }
    
    /**
     * False when putTransactionId has stored no ranges for the market; otherwise the ranges decide
     * for the given level.
     */
    public boolean isLevelEnabled(MarketQuotes market, int level) {
        TradeDateRanges transactionDate = transactionIds.get(market);
        return transactionDate != null && transactionDate.containsEndDate(level);
    }

    /**
     * Creates and caches a manager on first use, so the result is never null. This method and
     * getMarket lock the same monitor, which Java allows to be re-entered.
     */
    public synchronized FavoriteSymbolManager getMarketQuotes(String marketName) {
        MarketQuotes market = getMarket(marketName);
        FavoriteSymbolManager manager = marketQuotes.get(market);
        if (manager == null) {
            manager = new FavoriteSymbolManager(market);
            marketQuotes.put(market, manager);
        }
        return manager;
    }

    /**
     * Stores a market's holiday list; dates are read as the digit runs of the text (yyyyMMdd).
     */
    public synchronized void setHoliday(String marketCode, String holidayList) {
        // Splitting on runs of non-digits turns "123, 456;789" into "123", "456" and "789". The
        // empty token produced by a leading separator is skipped by the length check. The new set
        // replaces any earlier one for the market code, and a null holidayList throws.
        Set<String> dates = new java.util.HashSet<String>();
        for (String date : holidayList.split("[^0-9]+")) {
            if (date.length() > 0) {
                dates.add(date);
            }
        }
        holidays.put(marketCode, dates);
    }

    /**
     * A trade date (yyyyMMdd) is open unless it falls on a weekend or is a holiday of the market.
     */
    public synchronized boolean isOpenDay(MarketQuotes market, int date) {
        // clear() zeroes the time fields so only the decoded date is set. The year is date /
        // 10000, the month is the middle two digits minus one because Calendar months start at
        // zero, and the day is the last two digits.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(date / 10000, date / 100 % 100 - 1, date % 100);
        int weekday = day.get(java.util.Calendar.DAY_OF_WEEK);
        if (weekday == java.util.Calendar.SATURDAY || weekday == java.util.Calendar.SUNDAY) {
            return false;
        }
        // With a null market or no stored holidays, only the weekend rule applies. Lookup uses the
        // decimal text of date, the same digit form that setHoliday stores.
        Set<String> dates = market != null ? holidays.get(market.getMarketCode()) : null;
        return dates == null || !dates.contains(String.valueOf(date));
    }

    /**
     * After a market login: the market's global setting and last trade date are requested and
     * its symbols refreshed.
     */
    public void onUserLogin(MarketQuotes market) {
        if (market != null) {
            market.requestGlobalSetting();
            requestLastTradeDate(market);
            market.startSymbols();
        }
    }

    /**
     * Registers on both the connect manager's event bus and the store's event bus.
     */
    public void registerEvents() {
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
        DataManager.getInstance().getStore().getEventBus().register(this);
    }

    /**
     * Sent on the order manager's connection for the market, not on getConnectionFor. Nothing is
     * sent if the data manager, the order manager or the connection is missing.
     */
    public void requestLastTradeDate(MarketQuotes market) {
        DataManager dataMgr = DataManager.getInstance();
        if (dataMgr != null) {
            TradeCenter orderManager = dataMgr.getOrderManager();
            if (orderManager != null) {
                ConnectManager connection = orderManager.getConnection(market);
                if (connection != null) {
                    GetLastTradeDatePacket packet = new GetLastTradeDatePacket();
                    packet.m_seq = ConnectManager.nextPacketSeq();
                    connection.writePacket(packet);
                }
            }
        }
    }

    public void registerListener(String providerName, String symbolCode, ChartData.ChartPeriod chartPeriod) {
        QuoteSymbol symbol = getSymbol(symbolCode);
        if(symbol != null)
            symbol.requestChart(providerName, chartPeriod);
    }

    /**
     * Creates and caches a MarketQuotes for an unknown name, so callers always receive a non-null
     * market. A symbol suffix that has never been seen therefore also adds a market.
     */
    public synchronized MarketQuotes getMarket(String providerName) {
        MarketQuotes ret = markets.get(providerName);
        if (ret == null) {
            ret = new MarketQuotes(providerName);
            markets.put(providerName, ret);
        }
        return ret;
    }

    public FavoriteSymbolManager getCurrentMarketQuotes() {
        return getMarketQuotes(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode());
    }

    /**
     * Only resets an existing manager; no new one is created for an unseen market.
     */
    public synchronized void clearMarketQuotes(MarketQuotes market) {
        FavoriteSymbolManager manager = marketQuotes.get(market);
        if (manager != null) {
            manager.reset();
        }
    }

    /**
     * The suffix after the last dot picks the market. A code without a dot returns null, and
     * otherwise the market itself decides whether the symbol is known.
     */
    public QuoteSymbol getSymbol(String symbolCode) {
        String providerName = getSuffix(symbolCode);
        if (providerName != null) {
            MarketQuotes market = getMarket(providerName);
            if (market != null) {
                return market.getSymbol(symbolCode);
            }
        }
        return null;
    }

    public String getCurrentMarketCode() {
        return ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode();
    }

    public MarketQuotes getCurrentMarket() {
        return ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
    }

    /**
     * Pauses the symbols of every market created so far.
     */
    public void refreshAll() {
        for (MarketQuotes market : markets.values()) {
            market.pauseSymbols();
        }
    }

    /**
     * Always uses the connection of the currently active quote market, whatever market the symbol
     * code names.
     */
    public void requestExrightInfo(String symbolCode) {
        GetExrightInfoPacket packet = new GetExrightInfoPacket();
        ConnectManager linkedcon = getConnectionFor(getCurrentMarket());
        packet.m_seq = ConnectManager.nextPacketSeq();
        packet.m_symbol = symbolCode;
        linkedcon.writePacket(packet);
    }

    /**
     * A closed connection stops symbols in every known market, not only the market of that
     * connection.
     */
    public synchronized void onEvent(ConnectManager.ConnectCloseEvent event) {
        for (MarketQuotes market : markets.values()) {
            market.stopSymbols();
        }
    }

    /**
     * The tick cache is keyed by the opened market's code. requestTickTable sends only while that
     * cache is still empty.
     */
    public void onEvent(ConnectManager.ConnectOpenEvent event) {
        if (event.quoteInfo != null) {
            TickTableCache tickTable = getTickTable(event.quoteInfo.getMarketCode());
            tickTable.requestTickTable();
        }
    }

    /**
     * On a successful login the market gets its new info and is reset. Then its favourites refresh
     * if it is the current market.
     */
    public void onEvent(ConnectManager.LoginResult result) {
        if (result.isSuccess() && result.market != null) {
            MarketQuotes market = getMarket(result.market);
            market.setMarketInfo(result.marketInfo);
            market.onReset();
            FavoriteSymbolManager favMan = getMarketQuotes(market.getMarketCode());
            if (favMan != null) {
                favMan.refreshIfCurrentMarket();
            }
        }
    }

    /**
     * Logout pauses all market symbols and resets every favourites manager created so far.
     */
    public void onEvent(LoginCenter.LogoutEvent event) {
        for (MarketQuotes market : markets.values()) {
            market.pauseSymbols();
        }
        for (FavoriteSymbolManager mq : marketQuotes.values()) {
            mq.reset();
        }
    }
}
