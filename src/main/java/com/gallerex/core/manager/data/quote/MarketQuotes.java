/*
 * Keeps one market's quote symbols and last-trade data, updates them from server packets and
 * drives symbol refreshes. Symbols live in a concurrent map keyed by symbol string, and a
 * read/write lock guards creation in getOrCreateSymbol and the bulk loops over all symbols. Last
 * trade prices are restored from the preference cache at construction, replaced from
 * LastTradeDateQuoteUpdate packets and saved back as JSON. A changed FX trade date triggers a
 * last-trade-date quote request, and market status packets go to the status holder before quotes
 * are requested for symbols that have just opened.
 */
package com.gallerex.core.manager.data.quote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.EventBusOwner;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pkts.GetGlobalSettingPacket;
import pkts.GetLastTradeDateQuotePacket;
import pkts.GlobalSettingUpdatePacket;
import pkts.LastTradeDateQuoteUpdatePacket;
import pkts.LastTradeDateUpdatePacket;
import pkts.MarketStatusUpdatePacket;
import pkts.SymbolListUpdatePacket;

public class MarketQuotes extends EventBusOwner {
    // Hold symbol records

    // maps
    protected HashMap<String, Double> lastTradePrices;
    /**
     * Last trade date per market code string from the packet, used only to detect a change; no
     * lock guards it.
     */
    protected HashMap<String, String> lastTradeDates;

    // util
    protected AppSettings.Market market;
    protected MarketStatusHolder statusTracker;

    // market info
    private double incInitAccount;
    private double initAccount;
    protected String marketCode;
    protected AppSettings.SubMarket marketInfo;
    /**
     * A concurrent map, so getSymbol can insert without the lock and still end with one instance
     * per symbol through putIfAbsent.
     */
    private ConcurrentHashMap<String, QuoteSymbol> symbols;

    // Thread
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    MarketQuotes(String marketCode) {
        this.marketCode = marketCode;
        statusTracker = new MarketStatusHolder(this);
        market = AppSettings.Market.getAppMarket(marketCode);
        lastTradeDates = new HashMap<String, String>();
        symbols = new ConcurrentHashMap<String, QuoteSymbol>();

        this.lastTradePrices = new HashMap<String, Double>();
        // A missing pref, a null parse result or an empty map leaves lastTradePrices empty; any
        // parse error is printed and construction still finishes.
        try {
            String historyData = PrefCache.getInstance().getPref("MarketLastTradeDateQuoteUpdatePacket", PrefConstants.cacheName,
                    "");
            HashMap<String, Double> map = new Gson().fromJson(historyData, new TypeToken<HashMap<String, Double>>() {
            }.getType());
            if (map != null && map.size() != 0) {
                this.lastTradePrices.putAll(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns whichever market the quote manager reports as current, which need not be this one.
     */
    public static MarketQuotes getInstance() {
        return DataManager.getInstance().getQuoteManager().getCurrentMarket();
    }

    public static MarketQuotes getInstance(String marketCode) {
        return DataManager.getInstance().getQuoteManager().getMarket(marketCode);
    }

    private ConnectManager getConnection() {
        return ForexApplication.getInstance2().getConnectManager().getConnectionFor(this);
    }

    /**
     * Returns the existing symbol or creates one from the list entry, so a symbol is built from
     * packet data only once.
     */
    public QuoteSymbol getOrCreateSymbol(SymbolListUpdatePacket.Symbols s) {
        QuoteSymbol symbol;
        rwLock.readLock().lock();
        try {
            symbol = symbols.get(s.m_sym);
            if (symbol == null) {
                // A ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so the read
                // lock is released first; another thread may insert in that gap, which the second
                // get below catches.
                rwLock.readLock().unlock();
                rwLock.writeLock().lock();
                try {
                    symbol = symbols.get(s.m_sym); // double check
                    if (symbol == null) {
                        symbol = new QuoteSymbol(this, s);
                        // putIfAbsent still matters because getSymbol inserts without taking the
                        // write lock.
                        QuoteSymbol prev = symbols.putIfAbsent(s.m_sym, symbol);
                        if (prev != null) {
                            symbol = prev;
                        }
                    }
                } finally {
                    rwLock.writeLock().unlock();
                }
                // Re-taken so the finally block's read unlock stays balanced.
                rwLock.readLock().lock();
            }
        } finally {
            rwLock.readLock().unlock();
        }
        return symbol;
    }

    /**
     * Only SC filters by login and sub-market. Logged in refreshes every symbol when subMarket is
     * null or None and none otherwise; logged out with a real sub-market refreshes symbols whose
     * sub-market is not None, and logged out without one refreshes only the None symbols. Other
     * markets always refresh all symbols.
     */
    public void refreshSymbols(AppSettings.SubMarket subMarket) {
        rwLock.readLock().lock();
        try {
            if (getMarket() == AppSettings.Market.SC) {

                if (DataManager.getInstance().getStore().isLoggedIn()) {
                    if (subMarket == null || subMarket == AppSettings.SubMarket.None) {
                        //subscribe all
                        for (QuoteSymbol symbol : symbols.values()) {
                            symbol.refreshQuote();
                        }
                    }

                } else {


                    if (subMarket != null && subMarket != AppSettings.SubMarket.None) {
                        //subscribe setting selected √
                        for (QuoteSymbol symbol : symbols.values()) {
                            if (symbol.getSubMarket() != AppSettings.SubMarket.None) {
                                symbol.refreshQuote();
                            }
                        }
                    } else {

                        //subscribe non-setting √
                        for (QuoteSymbol symbol : symbols.values()) {
                            if (symbol.getSubMarket() == AppSettings.SubMarket.None) {
                                symbol.refreshQuote();
                            }
                        }
                    }
                }

            } else {
                for (QuoteSymbol symbol : symbols.values()) {
                    symbol.refreshQuote();
                }
            }
        } finally {
            rwLock.readLock().unlock();
        }
    }

    public void onGlobalSettingUpdate(GlobalSettingUpdatePacket pkt) {
        // initAccount is set before the fallback below so incInitAccount can copy it.
        initAccount = pkt.m_initac;
        if (pkt.m_inc_setting != null) {
            incInitAccount = pkt.m_inc_setting.m_initac;
        } else {
            incInitAccount = initAccount;
        }


        try {

            // A null map or an object or array value throws here and is silently caught, which skips the
            // remaining keys. The hedge rate below is still saved because it is outside the try.
            HashMap<String, String> map = new Gson().fromJson(pkt.m_appset, new TypeToken<HashMap<String, String>>() {
            }.getType());

            {
                // Values are cast to String; keys missing from the settings map leave the cached
                // pref unchanged.
                Object obj = map.get("DEFAULT_QTY");
                if (obj != null) {
                    PrefCache.getInstance().putPref("DEFAULT_QTY", (String)obj, PrefConstants.cacheName);
                }
            }
            {
                Object obj = map.get("MIN_QTY");
                if (obj != null) {
                    PrefCache.getInstance().putPref("MIN_QTY", (String)obj, PrefConstants.cacheName);
                }
            }



        } catch (Exception ex) {

        }

        // Stored per market code, with the number turned into text by string concatenation.
        PrefCache.getInstance().putPref("FuturesHedgeRate_" + getMarketCode(), pkt.m_cdpartial + "", PrefConstants.cacheName);
    }

    /**
     * Synchronized so the price map is not read in getLastTradePrice while it is updated. A packet
     * with m_omit_data set changes nothing. Each symbol is notified after the prices are stored,
     * and the whole map is then saved so the next construction restores it.
     */
    public synchronized void onLastTradeDateQuoteUpdate(LastTradeDateQuoteUpdatePacket p) {
        if (!p.m_omit_data) {
            for (LastTradeDateQuoteUpdatePacket.LTDQuote q : p.m_data) {
                lastTradePrices.put(q.m_symbol, q.m_lprc);
            }
            rwLock.readLock().lock();
            try {
                for (QuoteSymbol s : symbols.values()) {
                    s.getUpdater().dispatchUpdate(PositionManager.PositionUpdateType.LAST_TRADE_DATE_UPDATE);
                }
            } finally {
                rwLock.readLock().unlock();
            }
            Gson gson = new Gson();
            String strPrefer = gson.toJson(lastTradePrices);
            PrefCache.getInstance().putPref("MarketLastTradeDateQuoteUpdatePacket", strPrefer, PrefConstants.cacheName);
        }
    }

    /**
     * The first date seen for a market never equals the stored null, so it is recorded, and for
     * the FX market code a quote request follows; a repeated date does nothing.
     */
    public void onLastTradeDateUpdate(LastTradeDateUpdatePacket p) {
        if (!p.m_omit_trddate) {
            String lastTradeDate = lastTradeDates.get(p.m_market);

            if (!p.m_trddate.equals(lastTradeDate)) {
                lastTradeDates.put(p.m_market, p.m_trddate);

                if (p.m_market.equals(AppSettings.Market.FX.toString())) {
                    requestLastTradeDateQuote(p.m_market);
                }
            }
        }
    }

    /**
     * Packets without a session name are ignored. A symbol is queued for quotes only when the
     * status is Open, its session is unset or matches, and its stale state is not already OPEN.
     * Quotes are requested even when the list is empty, and a SymbolRequest event is posted for
     * every handled packet.
     */
    public void onMarketStatusUpdate(MarketStatusUpdatePacket p) {
        String session = p.m_sesname;

        if (session != null) {
            AppSettings.MarketStatus status = AppSettings.MarketStatus.getMarketStatus(p.m_status);

            statusTracker.onMarketStatusUpdate(p);

            ArrayList<QuoteSymbol> needSubscribe = new ArrayList<QuoteSymbol>();
            for (QuoteSymbol s : getSymbols()) {
                s.onMarketStatus(session, status);

                if (status == AppSettings.MarketStatus.Open
                        && (s.getSessionName() == null || s.getSessionName().equals(session))
                        && s.stale != AppDefine.SymbolStale.OPEN) {
                    needSubscribe.add(s);
                }
            }

            QuoteDataManager quoteMgr = DataManager.getInstance().getQuoteManager();
            quoteMgr.requestQuotes(needSubscribe, this);
            final QuoteDataManager.SymbolRequest symReq = new QuoteDataManager.SymbolRequest(this, session, status);
            quoteMgr.getEventBus().post(symReq);
        }
    }

    public void onSymbolListUpdate(SymbolListUpdatePacket p) {
        // m_omit_err false means the packet carries an error, which is posted as a failed
        // favorite-symbols event instead of handling any symbol data.
        if (!p.m_omit_err) {
            // Err
            // dispatch error
            String err = LocalizedStrings.getErrorMessage(p.m_err, p.m_msg);
            FavoriteSymbolManager.FavoriteSymbolsEvent event = new FavoriteSymbolManager.FavoriteSymbolsEvent(false, false, err,
                    null);
            DataManager.getInstance().getQuoteManager().getEventBus().post(event);

        } else {

            // Sym
            for (SymbolListUpdatePacket.Symbols symbol : p.m_data) {
                // getSymbol creates a missing symbol, so every listed symbol ends up registered in
                // this market.
                QuoteSymbol listener = getSymbol(symbol.m_sym);

                if (listener != null) {
                    listener.onSymbolListUpdate(symbol);

                    // A holder event is posted only for packets answering a symbol lookup request.
                    if (p.m_type == QuoteSymbol.SymbolRequestType.LookupSymbol.getValue()) {
                        QuoteSymbol.SymbolHolderEvent event = new QuoteSymbol.SymbolHolderEvent(listener);
                        DataManager.getInstance().getQuoteManager().getEventBus().post(event);
                    }
                }
            }
        }
    }

    public boolean isSameMarket(MarketQuotes ma) {
        // A null argument gives false; otherwise only market codes are compared.
        return ma != null ? this.marketCode.equals(ma.getMarketCode()) : false;
    }

    public double getInitAccount() {
        return initAccount;
    }

    public AppSettings.MarketStatus getMarketStatus(String session) {
        return this.statusTracker.getStatus(session);
    }

    public double getIncInitAccount() {
        return incInitAccount;
    }

    /**
     * Looks up or creates without the lock; putIfAbsent makes racing callers all return the
     * instance that won.
     */
    public QuoteSymbol getSymbol(String symbol) {
        QuoteSymbol q = symbols.get(symbol);
        if (q == null) {
            if (q == null) {
                q = new QuoteSymbol(this, symbol);
                QuoteSymbol prev = symbols.putIfAbsent(symbol, q);
                if (prev != null) {
                    q = prev;
                }
            }
        }
        return q;
    }

    public void requestGlobalSetting() {
        ConnectManager cm = getConnection();

        // Only sent when the connection serving this market has this object as its quote info.
        if (cm != null && cm.getQuoteInfo() == this) {
            GetGlobalSettingPacket gg = new GetGlobalSettingPacket();
            gg.m_seq = ConnectManager.nextPacketSeq();
            gg.m_market = marketCode;
            cm.writePacket(gg);
        }
    }

    /**
     * Sends on this market's connection with a fresh sequence number; the market argument may
     * differ from marketCode.
     */
    protected void requestLastTradeDateQuote(String market) {
        ConnectManager cm = getConnection();
        GetLastTradeDateQuotePacket ld = new GetLastTradeDateQuotePacket();
        ld.m_seq = ConnectManager.nextPacketSeq();
        ld.m_market = market;
        cm.writePacket(ld);
    }

    /**
     * Order: cached last trade price, then quote field 140 of an already known symbol (none is
     * created here), else 0. A symbol absent from both maps returns 0.
     */
    public double getLastTradePrice(String symbol) {

        Double lastPrice;
        synchronized (this) {
            lastPrice = this.lastTradePrices.get(symbol);
        }
        if (lastPrice == null) {
            rwLock.readLock().lock();
            try {
                QuoteSymbol s = symbols.get(symbol);
                if (s != null) {
                    // fall back to the symbol's quote field 140
                    lastPrice = s.getDoubleValue(Integer.valueOf(140));
                }
            } finally {
                rwLock.readLock().unlock();
            }

        }
        return lastPrice == null ? 0 : lastPrice;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketInfo(AppSettings.SubMarket marketInfo) {
        this.marketInfo = marketInfo;
    }

    public AppSettings.Market getMarket() {
        return market;
    }

    /**
     * Returns a copy so callers such as onMarketStatusUpdate can loop without holding the lock
     * while symbols are added.
     */
    public ArrayList<QuoteSymbol> getSymbols() {
        rwLock.readLock().lock();
        try {
            return new ArrayList<QuoteSymbol>(symbols.values());
        } finally {
            rwLock.readLock().unlock();
        }
    }

    public void onReset() {
    }

    /**
     * Calls refresh on each known symbol under the read lock.
     */
    public void startSymbols() {
        rwLock.readLock().lock();
        try {
            for (QuoteSymbol s : symbols.values()) {
                s.refresh();
            }
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Puts each symbol into its idle state.
     */
    public void stopSymbols() {
        rwLock.readLock().lock();
        try {
            for (QuoteSymbol s : symbols.values()) {
                s.onIdle();
            }
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Resets each symbol's updater without otherwise stopping it.
     */
    public void pauseSymbols() {
        rwLock.readLock().lock();
        try {
            for (QuoteSymbol s : symbols.values()) {
                s.resetUpdater();
            }
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Callback for being told which market a component now uses.
     */
    public static interface QuoteListener {
        void onMarketChanged(MarketQuotes quote);
    }

}
