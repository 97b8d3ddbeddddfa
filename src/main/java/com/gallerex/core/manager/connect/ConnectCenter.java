/*
 * Central registry for the app's network links: one login connection plus one app-server
 * ConnectManager per market, keyed by MarketQuotes, each of which may carry a trade backup and a
 * quote linked connection. connectMarket builds or reuses these and resolves their addresses from
 * its arguments, fixed defaults, per-market overrides in preferences and a cached IP table. One
 * market is active at a time, others are moved to Link state, and bulk methods fan calls out to
 * every registered connection. A read-write lock guards the market lists and compound updates to
 * the connection map, and account and market-list changes are announced on the inherited event
 * bus.
 */
package com.gallerex.core.manager.connect;

import android.app.Activity;
import android.text.TextUtils;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.AppSettings.SubMarket;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.core.EventBusOwner;
import com.gallerex.core.manager.connect.ConnectManager.ConnectionState;
import com.gallerex.core.manager.connect.ConnectManager.ServiceType;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.ForexApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

import pkts.ConnectStatusPacket;

public class ConnectCenter extends EventBusOwner {
    /**
     * Event posted when the 13-character account prefix first appears or changes.
     */
    public static class AccountChanged {
        public String accountPrefix;
        public AccountChanged(String prefix) {
            accountPrefix = prefix;
        }
    }

    /**
     * Event posted by setEnabledMarkets when the new list differs from the old one by size or
     * members; it holds the caller's list itself.
     */
    public static class MarketListChanged {
        public ArrayList<String> markets;
        public MarketListChanged(ArrayList<String> list) {
            markets = list;
        }
    }

    private String accountKey = "";
    /**
     * First 13 characters of the account key; set only from keys of at least 15 characters, and
     * left as is when the key is cleared.
     */
    private String accountPrefix = "";
    protected String tradeAccount;
    protected MarketQuotes activeQuoteKey;
    protected ConnectManager loginConnection;
    /**
     * Concurrent map, but connectMarket's get-then-put runs under the write lock and the bulk
     * iterations under the read lock, so the two do not interleave.
     */
    protected Map<MarketQuotes, ConnectManager> connections = new ConcurrentHashMap<MarketQuotes, ConnectManager>();
    private Map<String, String> timeZoneByExchange = new ConcurrentHashMap<String, String>();
    /**
     * availableMarkets is the full list passed in; enabledMarkets is the list in use. Both are
     * plain lists read and written only under rwLock.
     */
    private ArrayList<String> availableMarkets = new ArrayList();
    private ArrayList<String> enabledMarkets = new ArrayList();
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Servers from the cached IP table, keyed by upper-cased market code and holding an empty
     * market field.
     */
    private Map<String, ServerAddress> customServerByMarket = new ConcurrentHashMap<String, ServerAddress>();
    protected int retryCount;
    /**
     * Volatile so a value written by one thread is seen by readers on another without locking.
     */
    protected volatile String serverTime = "";
    protected int timeDiff;
    protected String timeZoneId;

    /**
     * Restores the IP table cached in preferences; if it is missing or not a JSON array, the
     * custom server map stays empty.
     */
    public ConnectCenter() {
        String ipTablesStr = PrefCache.getInstance().getPref("KEY_APP_IP_TABLES", PrefConstants.cacheName, "");
        if (!TextUtils.isEmpty(ipTablesStr)) {
            try {
                JSONArray ipTablesArray = new JSONArray(ipTablesStr);
                this.loadCustomServers(ipTablesArray);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The shared instance is the one held by the application object rather than a static field.
     */
    public static ConnectCenter getInstance() {
        return ForexApplication.getInstance2().getConnectManager();
    }

    public String getTimeZoneId() {
        return this.timeZoneId;
    }

    public String getTimeZoneId(String exchange) {
        return this.timeZoneByExchange.get(exchange);
    }

    /**
     * Returns the server unchanged unless market is non-empty, server is non-null and a custom
     * host is stored. A missing or non-numeric port makes parseInt throw, which also keeps the
     * original server. Both keys lowercase the market name, as the settings page stores them. The
     * original server's market field is kept.
     */
    private ServerAddress applyCustomServer(ServerAddress server, String market) {
        if (!TextUtils.isEmpty(market)) {
            String host;
            if (server != null && !TextUtils.isEmpty(host = PrefCache.getInstance().getPref("KEY_CUSTOM_IP_" + market.toLowerCase(), PrefConstants.cacheName, null))) {
                String portStr = PrefCache.getInstance().getPref("KEY_CUSTOM_PORT_" + market.toLowerCase(), PrefConstants.cacheName, null);
                try {
                    server = new ServerAddress(server.market, host, Integer.parseInt(portStr));
                } catch (Exception ex) {
                }
            }
        }
        return server;
    }

    /**
     * Sends an auto-login only when the link is ready, the user is logged in app-wide, and this
     * connection is neither logged in nor in the middle of logging in.
     */
    private void reconnectIfNeeded(ConnectManager connection) {
        if (connection != null && connection.isReady() && ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn() && !connection.isLoggedIn() && !connection.isLoggingIn()) {
            connection.sendAutoLogin();
        }
    }

    /**
     * Compares against a snapshot copied under the read lock, by size and then membership,
     * ignoring order: old [HK, US] and new [US, HK] give false, while [HK] and [HK, US] give true.
     */
    private boolean isMarketListChanged(ArrayList<String> markets) {
        ArrayList<String> oldMarkets = new ArrayList();
        try {
            this.rwLock.readLock().lock();
            oldMarkets.addAll(this.enabledMarkets);
        } finally {
            this.rwLock.readLock().unlock();
        }
        if (markets.size() == oldMarkets.size()) {
            Iterator<String> iterator = oldMarkets.iterator();
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
            } while (markets.contains(iterator.next()));
            return true;
        }
        return true;
    }

    /**
     * Joins the UUID's five hex groups without dashes (32 characters) and appends the minutes,
     * seconds and milliseconds of the current time (7 digits), giving 39 characters.
     */
    public static String generateRequestId() {
        String requestId = "";
        String[] uuidArray = UUID.randomUUID().toString().split("-");
        String timestamp = new SimpleDateFormat("mmssSSS", Locale.ENGLISH).format(new Date());
        int i = 0;
        int length = uuidArray.length;
        while (i < length) {
            requestId = requestId + uuidArray[i];
            i++;
        }
        requestId = requestId + timestamp;
        return requestId;
    }

    /**
     * Same 32-character UUID without dashes, suffixed with "portfol" instead of a time stamp, and
     * logged.
     */
    public static String generatePortfolioTxid() {
        String txid = "";
        for (String uuidPart : UUID.randomUUID().toString().split("-")) {
            txid += uuidPart;
        }
        txid = txid + "portfol";
        LogUtils.debug("dev", "txid:" + txid);
        return txid;
    }

    /**
     * Server time string (yyyyMMdd-HHmmss) of the last ConnectStatus, AliveStatus or ResumeStatus.
     */
    public void setServerTime(String time) {
        this.serverTime = time;
    }

    public String getServerTime() {
        return this.serverTime;
    }

    public void setTimeDiff(int diff) {
        this.timeDiff = diff;
    }

    public void setTimeZoneId(String tzid) {
        this.timeZoneId = tzid;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * Creates the login connection on first use, in Active state; later calls only apply the new
     * server to the existing one.
     */
    public void setLoginServer(ServerAddress server) {
        if (this.loginConnection == null) {
            this.loginConnection = new ConnectManager(ServiceType.Login, ConnectionState.Active);
        }
        this.loginConnection.applyPendingRequest(server);
    }

    /**
     * Builds or updates the connections for one market under the write lock. The app-server
     * connection receives appServer as its live, trade and pending address. A trade backup is set
     * up when there is a trade address (pendingServer), and a quote linked connection when spare4
     * is present. The state from isActive applies only to connections created here; an existing
     * connection keeps its state, though isActive still makes this market the active one.
     */
    public void connectMarket(String marketCode, ServerAddress serverAddr, ServerAddress spare1, ServerAddress spare2, ServerAddress spare3, ServerAddress spare4, boolean isActive) {
        ServerAddress appServer;
        ServerAddress pendingServer;
        try {
            this.rwLock.writeLock().lock();
            MarketQuotes marketQuotes = DataManager.getInstance().getQuoteManager().getMarket(marketCode);
            ConnectManager ctx = this.connections.get(marketQuotes);
            ConnectionState connectionState = ConnectionState.Standby;
            if (isActive) {
                connectionState = ConnectionState.Active;
                this.activeQuoteKey = marketQuotes;
            }
            if (ctx == null) {
                ctx = new ConnectManager(ServiceType.AppServer, marketQuotes, "SC".equals(marketCode) ? SubMarket.SG : SubMarket.None, connectionState);
                this.connections.put(marketQuotes, ctx);
            }
            // SC always gets a quote server, falling back to a fixed one, and looks up its
            // app-server override under hkus rather than under its own code.
            if ("SC".equals(marketCode)) {
                if (spare4 == null) {
                    spare4 = new ServerAddress("SIM", "203.0.113.10", 80);
                }
                // Without a trade server, the given address serves trading and the app server uses a fixed host
                if (spare3 == null) {
                    ServerAddress simServer = new ServerAddress("SIM", "203.0.113.11", 18882);
                    pendingServer = serverAddr;
                    serverAddr = simServer;
                } else {
                    pendingServer = spare3;
                }
                appServer = applyCustomServer(serverAddr, "hkus");
            } else {
                // Other markets use their own code for the override and take spare3, if any, as
                // the trade address.
                appServer = applyCustomServer(serverAddr, marketCode);
                pendingServer = spare3;
            }
            ctx.addLiveRequest(appServer);
            ctx.addTradeRequest(appServer);
            ctx.setPendingRequest(appServer);
            if (pendingServer != null) {
                // The trade address gets the market's override. The backup's live and pending
                // requests use the trade address, while its trade request uses spare2 or a fixed
                // default, with the hkus_trader override applied.
                pendingServer = applyCustomServer(pendingServer, marketCode);
                ConnectManager linked = ctx.getBackupConnect();
                if (linked == null) {
                    linked = new ConnectManager(ServiceType.Trade, marketQuotes, null, connectionState);
                    ctx.setBackupConnect(linked);
                }
                if (spare2 == null) {
                    spare2 = new ServerAddress("SIM", "203.0.113.12", 80);
                }
                ServerAddress traderServer = applyCustomServer(spare2, "hkus_trader");
                linked.addLiveRequest(pendingServer);
                linked.addTradeRequest(traderServer);
                linked.setPendingRequest(pendingServer);
                linked.applyPendingRequest(pendingServer);
            }
            if (spare4 != null) {
                ServerAddress quoteServer = applyCustomServer(spare4, "quote");
                ConnectManager quoteLinked = ctx.getLinkedConnect();
                if (quoteLinked == null) {
                    quoteLinked = new ConnectManager(ServiceType.Quote, marketQuotes, null, connectionState);
                    ctx.setLinkedConnect(quoteLinked);
                }
                quoteLinked.addLiveRequest(quoteServer);
                quoteLinked.addTradeRequest(quoteServer);
                quoteLinked.setPendingRequest(quoteServer);
                quoteLinked.applyPendingRequest(quoteServer);
            }
            // The IP table entry is used only when there is no trade address and the entry has a
            // host. It goes through applyConnectRequest with false instead of applyPendingRequest,
            // and a preference override for the market still takes priority over it.
            ServerAddress customServer = this.customServerByMarket.get(marketQuotes.getMarketCode());
            if (pendingServer != null) {
                ctx.applyPendingRequest(appServer);
            } else if (customServer == null || TextUtils.isEmpty(customServer.host)) {
                ctx.applyPendingRequest(appServer);
            } else {
                ctx.applyConnectRequest(applyCustomServer(customServer, marketCode), false);
            }
        } finally {
            this.rwLock.writeLock().unlock();
        }
    }

    /**
     * The enabled list follows the new list only while logged in; otherwise it keeps its old
     * contents until refreshAvailableMarkets or setEnabledMarkets runs.
     */
    public void setAvailableMarkets(ArrayList<String> marketList) {
        try {
            this.rwLock.writeLock().lock();
            this.availableMarkets.clear();
            this.availableMarkets.addAll(marketList);
            if (ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
                this.enabledMarkets.clear();
                this.enabledMarkets.addAll(marketList);
            }
        } finally {
            this.rwLock.writeLock().unlock();
        }
    }

    /**
     * Replaces the whole map, which ends empty for a null array. A port that is missing or not a
     * number aborts the loop, so entries before it are kept and later ones dropped: a bad third
     * entry leaves two servers.
     */
    public void loadCustomServers(JSONArray ipTableArr) {
        this.customServerByMarket.clear();
        if (ipTableArr != null) {
            LogUtils.warning("LockAppIPs", "====array====: " + ipTableArr.toString());
            try {
                int count = ipTableArr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject tableNode = ipTableArr.optJSONObject(i);
                    String key = tableNode.optString("market");
                    String address = tableNode.optString("server");
                    int port = Integer.parseInt(tableNode.optString("port"));
                    this.customServerByMarket.put(key.toUpperCase(), new ServerAddress("", address, port));
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Adds or overwrites one time zone id per exchange; exchanges missing from the packet keep
     * their earlier value.
     */
    public void loadTimeZones(ConnectStatusPacket.ExchangeTimeZones timeZoneSet) {
        if (timeZoneSet != null) {
            for (ConnectStatusPacket.ExchangeTimeZone timeZone : timeZoneSet) {
                this.timeZoneByExchange.put(timeZone.m_exchange, timeZone.m_tzid);
            }
        }
    }

    /**
     * Does nothing unless the app has a channel update URL; with one, it opens the URL externally
     * and, if asked, finishes the current activity.
     */
    public void clearSession(boolean finishExisting) {
        String updateUrl = ForexApplication.getInstance2().getChannelUpdateUrl();
        if (!TextUtils.isEmpty(updateUrl)) {
            ViewManager.openExternalUrl(updateUrl);
            Activity activity = BaseApplication.getInstance().getCurrentActivity();
            if (activity != null && finishExisting) {
                activity.finish();
            }
        }
    }

    public boolean isMarketReady(MarketQuotes marketKey) {
        ConnectManager ctx = getConnectionFor(marketKey);
        return ctx != null ? ctx.isReady() : false;
    }

    public String getAccountKey() {
        return this.accountKey;
    }

    /**
     * Keys shorter than 15 characters never set or change the prefix. The first key posts an event
     * when it is long enough; later keys post only when both old and new keys are long enough and
     * their first 13 characters differ. E.g. going from ABCDEFGHIJKLM01 to ABCDEFGHIJKLM99 keeps
     * the prefix and posts nothing. The key itself is always stored.
     */
    public void setAccountKey(String key) {
        String oldKey = this.accountKey;
        if (TextUtils.isEmpty(oldKey)) {
            if (!(TextUtils.isEmpty(key) || key.length() < 15)) {
                this.accountPrefix = key.substring(0, 13);
                getEventBus().post(new AccountChanged(this.accountPrefix));
            }
        } else if (!(TextUtils.isEmpty(key) || oldKey.length() < 15 || key.length() < 15)) {
            String newAcctPrefix = key.substring(0, 13);
            String oldAcctPrefix = oldKey.substring(0, 13);
            if (!oldAcctPrefix.equals(newAcctPrefix)) {
                this.accountPrefix = newAcctPrefix;
                getEventBus().post(new AccountChanged(this.accountPrefix));
            }
        }
        this.accountKey = key;
    }

    /**
     * The comparison runs before the write lock is taken because it needs the read lock, and a
     * ReentrantReadWriteLock cannot upgrade a held read lock to a write lock. The event is posted
     * while the write lock is still held.
     */
    public void setEnabledMarkets(ArrayList<String> marketList) {
        boolean isChanged = isMarketListChanged(marketList);
        try {
            this.rwLock.writeLock().lock();
            this.enabledMarkets.clear();
            this.enabledMarkets.addAll(marketList);
            if (isChanged) {
                getEventBus().post(new MarketListChanged(marketList));
            }
        } finally {
            this.rwLock.writeLock().unlock();
        }
    }

    public boolean isMarketLoggedIn(MarketQuotes marketKey) {
        ConnectManager ctx = getConnectionFor(marketKey);
        return ctx != null ? ctx.isLoggedIn() : false;
    }

    public String getAccountPrefix() {
        return this.accountPrefix;
    }

    public void setTradeAccount(String acct) {
        this.tradeAccount = acct;
    }

    /**
     * Unknown markets count as still logging in, unlike isMarketReady and isMarketLoggedIn, which
     * give false.
     */
    public boolean isMarketLoggingIn(MarketQuotes marketKey) {
        ConnectManager ctx = getConnectionFor(marketKey);
        return ctx != null ? ctx.isLoggingIn() : true;
    }

    public ConnectManager getConnectionFor(MarketQuotes key) {
        try {
            this.rwLock.readLock().lock();
            return this.connections.get(key);
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    public String getTradeAccount() {
        return this.tradeAccount;
    }

    /**
     * An empty market means the active one, so activeQuoteKey must be set in that case. When
     * logged out, the login connection's token parameter is returned as is, even if null; when
     * logged in, it is returned only when non-null. In every other case the result is the active
     * connection's guest token, or an empty string when there is no active connection.
     */
    public String resolveServerHost(String market) {
        if (TextUtils.isEmpty(market)) {
            market = this.activeQuoteKey.getMarketCode();
        }
        if (!DataManager.getInstance().getStore().isLoggedIn()) {
            if (this.loginConnection != null) {
                return this.loginConnection.getTokenManager().getParam(market);
            }
        } else if (DataManager.getInstance().getStore().isLoggedIn()) {
            LoginTokenManager tokenMgr = null;
            if (this.loginConnection != null) {
                tokenMgr = this.loginConnection.getTokenManager();
            }
            if (!(tokenMgr == null || tokenMgr.getParam(market) == null)) {
                return tokenMgr.getParam(market);
            }
        }
        return getActiveConnection() == null ? "" : getActiveConnection().guestToken;
    }

    /**
     * Moves a non-active market into Link state and may auto-login it; the active market is
     * returned unchanged and an unknown market gives null. activeQuoteKey must be set.
     */
    public ConnectManager linkMarket(MarketQuotes marketKey) {
        ConnectManager ctx = getConnectionFor(marketKey);
        if (!(ctx == null || this.activeQuoteKey.equals(marketKey))) {
            ctx.setConnectionState(ConnectionState.Link);
            reconnectIfNeeded(ctx);
        }
        return ctx;
    }

    public MarketQuotes getActiveQuoteKey() {
        return this.activeQuoteKey;
    }

    public ConnectManager getLoginConnection() {
        return this.loginConnection;
    }

    /**
     * Both the current and the new market must have connections here. The old one drops to Link,
     * and the new one becomes Active and may auto-login. Passing the active market just returns
     * its connection.
     */
    public ConnectManager switchActiveQuote(MarketQuotes marketKey) {
        ConnectManager activeCtx = null;
        if (!this.activeQuoteKey.equals(marketKey)) {
            ConnectManager oldCtx = getConnectionFor(this.activeQuoteKey);
            ConnectManager newCtx = getConnectionFor(marketKey);
            oldCtx.setConnectionState(ConnectionState.Link);
            newCtx.setConnectionState(ConnectionState.Active);
            activeCtx = newCtx;
            this.activeQuoteKey = marketKey;
            reconnectIfNeeded(newCtx);
        } else {
            activeCtx = getActiveConnection();
        }
        return activeCtx;
    }

    public ConnectManager getActiveConnection() {
        return this.activeQuoteKey != null ? getConnectionFor(this.activeQuoteKey) : null;
    }

    /**
     * Rebuilds the enabled list from the available one, dropping FT unless the download country
     * stored in the bundle preferences is TW (in any case); the available list itself keeps FT.
     * The result is persisted after the lock is released.
     */
    public void refreshAvailableMarkets() {
        String deviceNation = PrefCache.getInstance().getPref("DOWNLOAD_COUNTRY", "BundleFile", null);
        ArrayList<String> marketsTemp = new ArrayList();
        try {
            this.rwLock.writeLock().lock();
            this.enabledMarkets.clear();
            marketsTemp.addAll(this.availableMarkets);
            if (TextUtils.isEmpty(deviceNation) || !deviceNation.equalsIgnoreCase("TW")) {
                marketsTemp.remove(Market.FT.name());
            }
            this.enabledMarkets.addAll(marketsTemp);
        } finally {
            this.rwLock.writeLock().unlock();
        }
        PrefCache.getInstance().putStringList("KEY_AVAILABLE_MARKET_LIST", marketsTemp, PrefConstants.cacheName);
    }

    public ArrayList<String> getEnabledMarkets() {
        try {
            this.rwLock.readLock().lock();
            ArrayList<String> arrayList = new ArrayList(this.enabledMarkets);
            return arrayList;
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Returns a copy of the available list, taken under the read lock.
     */
    public ArrayList<String> getAvailableMarkets() {
        try {
            this.rwLock.readLock().lock();
            return new ArrayList<String>(this.availableMarkets);
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * A ready active connection gets an auto-login, a resume and a cleared quote cache for its
     * market; one that is not ready is started instead. The login connection is resumed or started
     * the same way.
     */
    public void reconnectActive() {
        ConnectManager activeCtx = getActiveConnection();
        if (activeCtx != null) {
            if (activeCtx.isReady()) {
                activeCtx.sendAutoLogin();
                activeCtx.sendResume();
                if (DataManager.getInstance().getQuoteManager() != null) {
                    DataManager.getInstance().getQuoteManager().clearMarketQuotes(activeCtx.getQuoteInfo());
                }
            } else {
                activeCtx.startAll();
            }
        }
        if (this.loginConnection != null) {
            if (this.loginConnection.isReady()) {
                this.loginConnection.sendResume();
            } else {
                this.loginConnection.startAll();
            }
        }
    }

    /**
     * Iterates only the per-market connections in the map, plus the login connection.
     */
    public void disconnectAll() {
        try {
            this.rwLock.readLock().lock();
            for (Map.Entry<MarketQuotes, ConnectManager> connEntry : this.connections.entrySet()) {
                connEntry.getValue().suspend(false);
            }
            if (this.loginConnection != null) {
                this.loginConnection.suspend(false);
            }
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    public String getDefaultServerHost() {
        return resolveServerHost("");
    }

    public void onPause() {
    }

    /**
     * Stops the connections before telling the main activity, then destroys the data manager.
     */
    public void logout() {
        stopConnections();
        ForexApplication.getInstance2().getMainActivity().onLogout();
        DataManager.getInstance().destroy();
    }

    /**
     * Expects both the login connection and an active market to exist.
     */
    protected void stopConnections() {
        this.loginConnection.initAll();
        getActiveConnection().initAll();
    }

    protected void pauseAll() {
        try {
            this.rwLock.readLock().lock();
            for (Map.Entry<MarketQuotes, ConnectManager> connEntry : this.connections.entrySet()) {
                connEntry.getValue().resendPending();
            }
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Sends logout on every market connection, then, after releasing the read lock, runs pauseAll,
     * which resends each connection's pending data.
     */
    public void startAll() {
        try {
            this.rwLock.readLock().lock();
            for (Map.Entry<MarketQuotes, ConnectManager> connEntry : this.connections.entrySet()) {
                connEntry.getValue().sendLogout();
            }
        } finally {
            this.rwLock.readLock().unlock();
        }
        pauseAll();
    }

    public void reconnectAll() {
        try {
            this.rwLock.readLock().lock();
            for (Map.Entry<MarketQuotes, ConnectManager> connEntry : this.connections.entrySet()) {
                connEntry.getValue().onLinkRestored();
            }
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Reconnects each market connection and its trade backup; quote linked connections are not
     * touched here.
     */
    public void refreshAll() {
        try {
            this.rwLock.readLock().lock();
            for (Map.Entry<MarketQuotes, ConnectManager> connEntry : this.connections.entrySet()) {
                ConnectManager ctx = connEntry.getValue();
                ctx.reconnect();
                ConnectManager backup = ctx.getBackupConnect();
                if (backup != null) {
                    backup.reconnect();
                }
            }
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Looks up the user id stored for the active market; the result is null when the map has no
     * entry, and empty when there is no active market.
     */
    public String getUserId() {
        String userId = "";
        if (this.activeQuoteKey != null) {
            userId = PrefCache.getInstance().getStringMap("KEY_MAP_USER_IDS", PrefConstants.cacheName).get(this.activeQuoteKey.getMarketCode());
        } else {
            LogUtils.error("ConnectCenter", "[getUserId] active market is null");
        }
        return userId;
    }
}
