/*
 * Manages one client socket connection in one service role (app server, login, quote or trade) and
 * drives its handshake. Starting opens a socket to the address picked by the current trade mode.
 * Socket events and packets come back through the listener set in initConnection. A step machine
 * then sends the connect packet, answers the server challenge with an encrypted response, and
 * reaches Ready on the connect status. Writes go out directly when Ready; otherwise they are
 * queued for replay, but only in Link state. Incoming packets are routed by type to login,
 * account-setting, coin and error handlers, which post events on the shared event bus. Linked and
 * backup managers are chained, so start, suspend, resume, state changes and auto login reach them
 * too.
 */
package com.gallerex.core.manager.connect;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.UpdateCallback;
import com.gallerex.common.log.FileLogger;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.log.MonitorLogger;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.net.NetworkType;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.AccountInfo;
import com.gallerex.core.manager.data.alert.PriceAlertManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.core.socket.FdtSocketThread;
import com.gallerex.core.socket.SocketBase;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.forex.R;
import com.gallerex.util.ExpiredLoginAlert;
import com.gallerex.util.PromptToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pkt.cipher.ClientPktCipher;
import pkt.def.PacketDef;
import pkt.java.BasePacket;

import pkts.AccountLevelUpdatePacket;
import pkts.AccountSettingPacket;
import pkts.AccountSettingUpdatePacket;
import pkts.AccountStatusPacket;
import pkts.AlertStatusPacket;
import pkts.AliveStatusPacket;
import pkts.ChangeUserPasswordPacket;
import pkts.ConnectChallengePacket;
import pkts.ConnectPacket;
import pkts.ConnectResponsePacket;
import pkts.ConnectStatusPacket;
import pkts.DisconnectUpdatePacket;
import pkts.EncryptPacket;
import pkts.ErrorStatusPacket;
import pkts.GuestTokenUpdatePacket;
import pkts.ResumePacket;
import pkts.ResumeStatusPacket;
import pkts.SubscribeStatusPacket;
import pkts.SuspendPacket;
import pkts.TokenUpdatePacket;
import pkts.UnionTokenLoginPacket;
import pkts.UseCoinPacket;
import pkts.UseCoinUpdatePacket;
import pkts.UserLoginPacket;
import pkts.UserLogoutPacket;
import pkts.UserUpdatePacket;

/**
 * Each instance builds its own socket, handler, lock, token manager and packet trackers in
 * initConnection; the two constructors differ only in whether market data is supplied.
 */
public class ConnectManager {

    /**
     * The role selects the branches taken in onConnectReady, onConnectFail, closeConnection and
     * onPacketReceived; AppServer and Login both count as login services when state events are
     * posted.
     */
    public enum ServiceType {
        AppServer, // 登录连接
        Login, // 登录交易连接
        Quote, // 行情连接
        Trade // 交易连接
    }

    /**
     * Carries account-setting results: code 0 with an account and a field per changed setting from
     * onAccountSettingUpdate, or code 1 with a localized error message.
     */
    public static class AccountEvent {

        /**
         * enPassiveFields marks a server-pushed batch (trading type or limit changes) rather than
         * one user-edited field.
         */
        public enum AccountField {
            enStopLoss, enStopProfit, enDefQty, enTrailingStop, enDailyStopLoss,
            enPassiveFields,
            enTradingMode, enLossNoAppend
        }

        public int code;
        public String message;
        public AccountField field;
        public Account account;
        public String text;

        public AccountEvent(int code, String message, Account a, AccountField field) {
            this.code = code;
            this.message = message;
            this.field = field;
            this.account = a;
        }

        /**
         * Used for error replies: code is fixed at 1 and account and field stay null; text holds
         * the error code and the second argument is the server message passed to the localizer.
         */
        public AccountEvent(String text, String code) {
            this.code = 1;
            this.text = text;
            this.message = LocalizedStrings.getErrorMessage(this.text, code);
        }
    }

    /**
     * flag is false when posted from onConnectFail and true when posted from closeConnection, so
     * listeners can tell a failed attempt from a dropped connection.
     */
    public static class ConnectCloseEvent {

        public boolean flag;
        public ConnectManager connection;
        public MarketQuotes quoteInfo;

        ConnectCloseEvent(MarketQuotes quoteInfo, ConnectManager connection, boolean flag) {
            this.flag = flag;
            this.connection = connection;
            this.quoteInfo = quoteInfo;
        }
    }

    /**
     * Posted only by AppServer managers, at the moment their handshake reaches Ready.
     */
    public static class ConnectOpenEvent {

        public MarketQuotes quoteInfo;
        public ConnectManager connection;

        ConnectOpenEvent(MarketQuotes quoteInfo, ConnectManager connection) {
            this.quoteInfo = quoteInfo;
            this.connection = connection;
        }
    }

    /**
     * Posted from onErrorStatus with flag false when the server reports error F009 with message
     * MSG001.
     */
    public static class LoginBlockEvent {

        public boolean flag;
        public MarketQuotes quoteInfo;

        LoginBlockEvent(MarketQuotes quoteInfo, boolean flag) {
            this.flag = flag;
            this.quoteInfo = quoteInfo;
        }
    }

    /**
     * Posted by Login-type managers: with false from onConnectFail and with true from
     * closeConnection.
     */
    public static class LoginStateEvent {

        public boolean flag;
        public ConnectManager connection;

        LoginStateEvent(ConnectManager connection, boolean accept) {
            flag = accept;
            this.connection = connection;
        }
    }

    /**
     * Posted by login services once at construction and again on every real state change.
     */
    public static class ConnectStateEvent {

        public ConnectionState state;
        public MarketQuotes quoteInfo;

        ConnectStateEvent(MarketQuotes quoteInfo, ConnectionState state) {
            this.state = state;
            this.quoteInfo = quoteInfo;
        }
    }

    /**
     * Posted when a Login-type connection reaches Ready; that branch does not trigger auto login
     * itself.
     */
    public static class LoginEvent {

        public ConnectManager connection;

        LoginEvent(ConnectManager connection) {
            this.connection = connection;
        }
    }

    /** The login server connection closed (handled by MainActivity). */
    public static class LoginConnectCloseEvent {
    }

    public static class LoginDataEvent {
    }

    /**
     * Posted by onUserLogin; on success error and errorText come from empty strings, on failure
     * from the packet's error code and message.
     */
    public static class LoginResult {

        public boolean success;
        public String market;
        public AppSettings.SubMarket marketInfo;
        public String error;
        public String errorText;

        public LoginResult(boolean success, String market, AppSettings.SubMarket marketInfo, String error,
                String text) {
            this.success = success;
            this.market = market;
            this.marketInfo = marketInfo;
            this.error = error;
            this.errorText = LocalizedStrings.getErrorMessage(this.error, text);
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Posted instead of a bare LoginResult for the Trade connection of the SC market in trader
     * mode, so that login can be told apart from other logins.
     */
    public static class LoginEventWrapper {
        public LoginResult result;

        public LoginEventWrapper(LoginResult r) {
            result = r;
        }
    }

    /**
     * market is the connection's market code, or empty when the connection has no quote info.
     */
    public static class LogoutEvent {

        public String market;

        LogoutEvent(String market) {
            this.market = market;
        }
    }

    /**
     * Posted from onErrorStatus on error I001, after the connection has already been torn down by
     * reconnect.
     */
    public static class SessionKickEvent {

        public MarketQuotes quoteInfo;

        SessionKickEvent(MarketQuotes quoteInfo) {
            this.quoteInfo = quoteInfo;
        }
    }

    /**
     * flag is false for the F009/MSG002 block and true for the S002 release; serviceReady is set
     * to the same value.
     */
    public static class TradeBlockEvent {

        public boolean flag;
        public MarketQuotes quoteInfo;

        TradeBlockEvent(MarketQuotes quoteInfo, boolean flag) {
            this.flag = flag;
            this.quoteInfo = quoteInfo;
        }
    }

    /**
     * type 0 is a successful coin use carrying feature, expansion flag and date range, with dates
     * empty when the packet omits them; type 1 carries only the error code and its localized text.
     */
    public static class UseCoinEvent {

        public int type;

        public int feature;
        public int autoExpand;
        public String dateStart;
        public String dateEnd;

        public String error;
        public String errorText;

        public UseCoinEvent(int feature, int autoExpand, String st, String et) {
            this.type = 0;
            this.feature = feature;
            this.autoExpand = autoExpand;
            this.dateStart = st;
            this.dateEnd = et;
        }

        public UseCoinEvent(String err, String msg) {
            this.type = 1;
            this.error = err;

            this.errorText = LocalizedStrings.getErrorMessage(err, msg);
        }
    }

    /**
     * Posted only when an AccountStatusPacket carries an error; success replies produce no event.
     */
    public static class AccountStatusEvent {

        public String error;
        public String errorText;

        public AccountStatusEvent(String err, String msg) {
            this.error = err;

            this.errorText = LocalizedStrings.getErrorMessage(err, msg);
        }
    }

    /**
     * Each mode's string is what gets stored under KEY_TRADE_MODE_NEW and compared in
     * loadTradeMode.
     */
    public static enum TradeMode {
        LiveMode("live_mode"), SimMode("sim_mode"), TraderMode("trader_mode");

        private TradeMode(String mode) {
            m_mode = mode;
        }

        /**
         * Returns the mode the application currently runs in; connection selection, server-switch
         * checks and suspend all consult this, not the stored preference.
         */
        public static TradeMode getTradeMode() {
            return ForexApplication.getInstance2().initWebEngine();
        }

        /**
         * Outside QA mode, SimMode is used unless showLiveMarket is "1"; a stored "0" falls back
         * to IDENTTFY_SEED. A stored live mode also maps to SimMode, so LiveMode is never
         * returned; only TraderMode or SimMode are. Past that gate the live and trader modes are
         * enabled.
         */
        public static TradeMode loadTradeMode() {
            // In QA mode the preference gate is skipped entirely and the live and trader modes are
            // always enabled.
            if (!CommonUtils.isQaMode()) {
                String showLiveMarket = PrefCache.getInstance().getPref("showLiveMarket",
                        PrefConstants.cacheName, "0");
                if ("0".equals(showLiveMarket)) {
                    showLiveMarket = PrefCache.getInstance().getPref(
                            "IDENTTFY_SEED", PrefConstants.cacheName, showLiveMarket);
                }
                if (!"1".equals(showLiveMarket)) {
                    return SimMode;
                }
            }
            // the live market is shown: its modes load their brokers (BrokerManager.notifyMode)
            BrokerManager.modeEnabled.put(LiveMode, true);
            BrokerManager.modeEnabled.put(TraderMode, true);

            // The account preference defaults to "sim_mode" when unset, so a fresh account
            // resolves to SimMode.
            String mode = PrefCache.getInstance().getAccountPrefOr("KEY_TRADE_MODE_NEW",
                    SimMode.getMode());
            if (LiveMode.getMode().equals(mode)) {
                return SimMode;
            }
            if (SimMode.getMode().equals(mode)) {
                return SimMode;
            }
            if (TraderMode.getMode().equals(mode)) {
                return TraderMode;
            }

            // Any unrecognised stored string, for example an empty one, also falls through to
            // SimMode.
            return SimMode;
        }

        public String getMode() {
            return m_mode;
        }

        /**
         * Only TraderMode prefixes keys, so trader settings live apart while live and sim share
         * one key; for example "ACCOUNT" becomes "_TRADER_ACCOUNT" in TraderMode and stays
         * "ACCOUNT" otherwise.
         */
        public String getTradeModeKey(String originKey) {
            String key = originKey;
            if (this == TraderMode) {
                key = "_TRADER_" + originKey;
            }
            return key;
        }

        /**
         * TraderMode counts as live here, so checks for real trading cover both.
         */
        public boolean isLiveMode() {
            return this == LiveMode || this == TraderMode;
        }

        public boolean isSimMode() {
            return this == SimMode;
        }

        public boolean isTraderMode() {
            return this == TraderMode;
        }

        private String m_mode;
    };

    /**
     * Active and Link keep the connection up and allow auto login; Standby makes
     * setConnectionState tear the socket down and stops startConnectServer and scheduleReconnect
     * from reopening it.
     */
    public static enum ConnectionState {
        Active, Link, Standby
    };

    /**
     * The numeric values are ordered on purpose: reconnect compares against Connect (3), so only
     * steps Connect through Ready count as having a live socket to close.
     */
    public static enum ConnectStep {
        Init(0),
        Start(1),
        Fail(2),
        Connect(3),
        ConnectChallenge(4),
        ConnectResponse(5),
        ConnectStatus(6),
        Ready(7);

        private int m_value;

        private ConnectStep(int value) {
            m_value = value;
        }

        int getValue() {
            return m_value;
        }
    };

    /**
     * LOGIN_ING is only honoured for 10 seconds by isLoggingIn, after which a stalled attempt
     * stops blocking a new auto login.
     */
    public static enum LoginStatus {
        LOGIN_OK, LOGIN_ING, LOGIN_FAIL, LOGIN_NOT
    };

    /**
     * A null string or -1 int means "leave unchanged": sendAccountSetting sets the matching omit
     * flag for each such field instead of sending a value.
     */
    public static class AccountSettingParams {

        public String stopLoss = null;
        public String stopWin = null;

        public String trailingStop = null;
        public String dailyStopLoss = null;
        public int tradingType = -1;
        public AccountInfo defaultQuantities = null;

        public int noAvgDown = -1;
    };

    /**
     * feature -1 makes sendUseCoin send nothing; quantity and autoExpand are copied into the
     * packet as given.
     */
    public static class CoinUseParams {

        public int feature = -1;
        public int autoExpand = -1;
        public int quantity = 0;
    }

    /**
     * Message 1 is the delayed reconnect that suspend posts in trader mode and sendResume removes;
     * any other message is ignored.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    reconnect();
                    break;
            }
        }
    }

    /**
     * After a timeout the callback disables itself, so later messages from the same login attempt
     * stay silent.
     */
    public static class LoginCallback {
        private boolean enabled = true;

        public void disableCallbacks() {
            enabled = false;
        }

        /**
         * Shown on request timeout; the caller disables the callback right after.
         */
        public void showTimeoutError() {
            if (enabled) {
                PromptToast.showResultMessage(R.string.im_error_login_time_out,
                        false);
            }
        }

        /**
         * Shown when the login packet could not be written, for example before the connection is
         * Ready.
         */
        public void showStopUpdatingError() {
            if (enabled) {
                PromptToast.showResultMessage(R.string.lts_updating_stop_contest, false);
            }
        }
    }

    /**
     * connSequence numbers each socket send and packetSequence fills each packet's m_seq; both are
     * static, so the numbers run across every manager in the process.
     */
    protected static AtomicInteger connSequence = new AtomicInteger(0);
    protected static AtomicInteger packetSequence = new AtomicInteger(0);

    /**
     * Starts true, is set again when an AppServer or Trade connection becomes Ready or on S002,
     * and is cleared by the F009 blocks in onErrorStatus.
     */
    private boolean serviceReady = true;

    private final int connectTimeout = 30000;
    protected FdtSocketThread socket = null;
    /**
     * Its timeout is reset by each AliveStatus packet; its keep-alive and timeout reactions are
     * wired in initConnection.
     */
    protected KeepAliveScheduler heartbeat;
    protected ServiceType serviceType;
    protected TradeMode lastTradeMode;
    /**
     * Current handshake step; every writer checks it for Ready before sending, and reconnect
     * compares it against Connect.
     */
    protected ConnectStep connectStep;
    protected ConnectionState connectionState;

    protected MarketQuotes quoteInfo;
    protected AppSettings.SubMarket marketInfo;

    protected Handler handler;

    /**
     * Kept so cancelConnectTimeout can remove the pending connect-timeout runnable once the status
     * arrives.
     */
    protected Runnable timeoutTask;
    /**
     * Posted by scheduleKeepAlive; the reference is replaced on each call.
     */
    protected Runnable keepAliveTask;

    /**
     * Bytes taken from the server challenge and echoed back in the connect response.
     */
    protected byte[] challenge;
    /**
     * Created on the first ConnectStatus and re-keyed with every status, so each session uses the
     * key its own handshake delivered; it encrypts the writes made with autoDecrypt false.
     */
    protected ClientPktCipher cipher;

    /**
     * Matches responses to requests registered by writeAndWait and writeEncryptAndWait;
     * packetListener does the same for writeEncryptAndTypeWait with timeout callbacks.
     */
    protected PacketResponseTracker tradeSubscriber;
    protected PacketTimeoutQueue packetListener;

    /**
     * Address stored by setPendingRequest and applied, with override, by resendPending.
     */
    protected ServerAddress pendingRequest;
    /**
     * One address per trade mode; startConnectServer picks among liveConn, simConn and traderConn,
     * and stateLock guards them while they change.
     */
    protected ServerAddress liveConn;
    protected ServerAddress simConn;
    protected ServerAddress traderConn;
    /**
     * applyConnectRequest holds the write lock while it updates addresses; startConnectServer
     * holds the read lock while it picks one and opens it, so a socket never opens on a
     * half-updated address.
     */
    private ReentrantReadWriteLock stateLock;
    protected LoginTokenManager tokenManager;
    /**
     * While true, scheduleReconnect restarts even in Link state; any change to a non-Standby state
     * and onLinkRestored reset it.
     */
    private boolean pendingLinkClose;
    /**
     * Latest guest token pushed by the server in a GuestTokenUpdate packet.
     */
    protected String guestToken;

    protected LoginStatus loginStatus;
    /**
     * Stamped when the status enters LOGIN_ING and read by isLoggingIn for its 10-second window.
     */
    protected long loginStartTime;

    /**
     * One-shot hook: onUpdate runs and the field is cleared when the connection becomes Ready,
     * while a failure calls onSkip and leaves it set.
     */
    protected UpdateCallback loginCallback;
    /**
     * Holds packets queued while the link is down in Link state; it is flushed when the connection
     * becomes Ready and cleared by onLinkRestored.
     */
    protected PacketSender reconnector;

    private String userId;
    /**
     * linkedConnect and backupConnect receive start, init, state, suspend and resume calls in
     * turn; backupConnect also receives auto login and logout.
     */
    private ConnectManager linkedConnect;
    private ConnectManager backupConnect;
    private ConnectCenter app;
    /**
     * Credentials of the last sendUserLogin call; they are saved to ScTraderManager on a
     * successful SC trader login and cleared on most failures.
     */
    private String loginUser;
    private String loginPassword;
    /**
     * Makes the U011 token refresh and reconnect happen once; it is reset on the next successful
     * login.
     */
    private boolean tokenExpired = false;

    /**
     * Without market data quoteInfo stays null, so market-specific branches are skipped and socket
     * logs use "LOGIN" as the market.
     */
    public ConnectManager(ServiceType type, ConnectionState state) {
        initConnection(type, null, null, state);
    }

    public ConnectManager(ServiceType type, MarketQuotes mkt, AppSettings.SubMarket info,
            ConnectionState state) {
        initConnection(type, mkt, info, state);
    }

    /**
     * Copies the request into simConn, then mirrors simConn into the trader and live addresses
     * unless override is set and the market is FC or SC. It reconnects only when at least one
     * update reports a change. For example, an override request for an FC market updates simConn
     * alone, and it reconnects only if simConn changed.
     */
    protected void applyConnectRequest(ServerAddress lastRequest, boolean override) {

        boolean simConnected = false;
        boolean liveConnected = false;
        boolean traderConnected = false;

        try {
            stateLock.writeLock().lock();
            simConnected = simConn.updateFrom(lastRequest);

            // Without override the market check is skipped and the live and trader addresses
            // follow simConn for every market.
            if (override && quoteInfo != null) {
                if (quoteInfo.getMarket() == AppSettings.Market.FC) {
                    // futures 禁用实盘
                } else if (quoteInfo.getMarket() == AppSettings.Market.SC) {
                    // 股票禁用实盘
                } else {
                    traderConnected = traderConn.updateFrom(simConn);
                    liveConnected = liveConn.updateFrom(simConn);
                }
            } else {
                traderConnected = traderConn.updateFrom(simConn);
                liveConnected = liveConn.updateFrom(simConn);
            }
        } finally {
            stateLock.writeLock().unlock();
        }

        // reconnect is called after the write lock is released, so the restart it schedules can
        // take the read lock in startConnectServer.
        if (simConnected || liveConnected || traderConnected) {
            reconnect();
        }
    }

    /**
     * Turns a fraction into a two-decimal percent string. value*100 gives the integer part, and
     * the rest, scaled by mod and rounded, gives the decimals. For example, 0.1234 gives 12 and
     * about 0.34, rounded to 34, so "12.34". A remainder that rounds to 100 carries: 0.12999 gives
     * 12.999, whose remainder rounds to 100, so "13.00". A whole value such as 0.5 gives "50.00".
     */
    private String formatAmount(double value, int mod) {
        int integerPart = (int) (value * 100);
        double decimalPart = (value * 100) - integerPart;
        String amountTxt;
        if (decimalPart != 0) {
            long longPart = java.lang.Math.round(decimalPart * mod);
            if (longPart >= 100) {
                integerPart++;
                amountTxt = ".00";
            } else if (longPart >= 10) {
                amountTxt = "." + longPart;
            } else {
                amountTxt = ".0" + longPart;
            }
        } else {
            amountTxt = ".00";
        }

        return String.valueOf(integerPart) + amountTxt;

    }

    /**
     * For A-share, HK and US stocks in turn, keeps the server's code and quantity when present and
     * otherwise fills a default. A missing code becomes the secondary-code balance converted from
     * USD (to CNH or HKD, unconverted for US), or 5000 when there is no balance. A missing
     * quantity becomes 5000. If anything was filled, the completed config is sent back so the
     * server stores it.
     */
    private void applyDefaultQuantities(Account account, AccountInfo accountInfo) {
        boolean changed = false;

        final String aCode = accountInfo.getAStockCode();
        if (!TextUtils.isEmpty(aCode)) {
            account.accountConfig.setAStockCode(aCode);
        } else {
            final String balance = accountInfo.getSecondaryCode();
            // The converted rate is truncated to a whole number; a non-numeric balance makes
            // parseDouble throw NumberFormatException, which onAccountSettingUpdate catches around
            // this call.
            final double rate = TextUtils.isEmpty(balance) ? 5000.0 : DataManager.getInstance().getOrderManager()
                    .convertCurrency(Double.parseDouble(balance), "USD", "CNH");
            account.accountConfig.setAStockCode(String.valueOf((long) rate));
            changed = true;
        }
        final String aQty = accountInfo.getAStockQty();
        if (!TextUtils.isEmpty(aQty)) {
            account.accountConfig.setAStockQty(aQty);
        } else {
            account.accountConfig.setAStockQty(String.valueOf(5000));
            changed = true;
        }

        // Scales are copied as received, with no default, and never count as a change.
        final int aQtyDigits = accountInfo.getAStockScale();
        account.accountConfig.setAStockScale(aQtyDigits);

        final String hkCode = accountInfo.getHkStockCode();
        if (!TextUtils.isEmpty(hkCode)) {
            account.accountConfig.setHkStockCode(hkCode);
        } else {
            final String balance = accountInfo.getSecondaryCode();
            final double rate = TextUtils.isEmpty(balance) ? 5000.0 : DataManager.getInstance().getOrderManager()
                    .convertCurrency(Double.parseDouble(balance), "USD", "HKD");
            account.accountConfig.setHkStockCode(String.valueOf((long) rate));
            changed = true;
        }
        final String hkQty = accountInfo.getHkStockQty();
        if (!TextUtils.isEmpty(hkQty)) {
            account.accountConfig.setHkStockQty(hkQty);
        } else {
            account.accountConfig.setHkStockQty(String.valueOf(5000));
            changed = true;
        }

        final int hkQtyDigits = accountInfo.getHkStockScale();
        account.accountConfig.setHkStockScale(hkQtyDigits);

        final String usCode = accountInfo.getUsStockCode();
        if (!TextUtils.isEmpty(usCode)) {
            account.accountConfig.setUsStockCode(usCode);
        } else {
            final String balance = accountInfo.getSecondaryCode();
            // US codes take the balance unconverted; for example, a balance of "1000.7" yields
            // code "1000".
            final double rate = !TextUtils.isEmpty(balance) ? Double.parseDouble(balance) : 5000.0;
            account.accountConfig.setUsStockCode(String.valueOf((long) rate));
            changed = true;
        }
        final String usQty = accountInfo.getUsStockQty();
        if (!TextUtils.isEmpty(usQty)) {
            account.accountConfig.setUsStockQty(usQty);
        } else {
            account.accountConfig.setUsStockQty(String.valueOf(5000));
            changed = true;
        }

        final int usQtyDigits = accountInfo.getUsStockScale();
        account.accountConfig.setUsStockScale(usQtyDigits);

        // Only defaultQuantities is set, so every other setting in the reply packet goes out with
        // its omit flag.
        if (changed) {
            AccountSettingParams asp = new AccountSettingParams();
            asp.defaultQuantities = account.accountConfig;

            sendAccountSetting(account, asp);
        }

    }

    private boolean isLoginService() {

        // Login services are the ones that post ConnectStateEvent and save the active market code.
        return (serviceType == ServiceType.AppServer || serviceType == ServiceType.Login);
    }

    /**
     * Returns false only when the socket's "host:port" equals the address of the current trade
     * mode. For example, in TraderMode with traderConn host "h" and port 9000, only a socket host
     * of "h:9000" counts as a match. An empty socket host, or a mode changed since the socket
     * opened, means a switch is needed.
     */
    private boolean needsServerSwitch() {

        boolean need = true;

        if (!CommonUtils.StringChecks.isNullOrEmpty(socket.getHost())) {
            switch (TradeMode.getTradeMode()) {
                case TraderMode:
                    if (socket.getHost().equals(traderConn.host + ":" + traderConn.port)) {
                        need = false;
                    }
                    break;
                case LiveMode:
                    if (socket.getHost().equals(liveConn.host + ":" + liveConn.port)) {
                        need = false;
                    }
                    break;
                case SimMode:
                    if (socket.getHost().equals(simConn.host + ":" + simConn.port)) {
                        need = false;
                    }
                    break;

                default:
                    break;
            }
        }

        return need;
    }

    /**
     * Updates the in-memory id, then read-modify-writes the persisted market-to-user map, creating
     * it when none is stored; logout passes an empty id.
     */
    private void saveUserId(String market, String userId) {

        this.userId = userId;

        HashMap<String, String> userIds = PrefCache.getInstance().getStringMap(
                "KEY_MAP_USER_IDS", PrefConstants.cacheName);
        if (userIds == null) {
            userIds = new HashMap<String, String>();
        }
        userIds.put(market, userId);

        PrefCache.getInstance().putStringMap("KEY_MAP_USER_IDS", userIds,
                PrefConstants.cacheName);
    }

    /**
     * Empty user or password sends nothing and keeps the previously remembered credentials. The
     * packet goes through writeWithCallback, which encrypts it and registers a wait for a
     * UserStatus reply. The login outcome itself is handled in onUserLogin, so the OK callback
     * stays empty.
     */
    private void sendUserLogin(final String user, final String pass, boolean auto_login, final LoginCallback callback) {

        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
            return;
        }
        loginUser = user;
        loginPassword = pass;

        final UserLoginPacket packet = new UserLoginPacket();
        packet.m_seq = nextPacketSeq();
        packet.m_user = user;
        packet.m_pwd = pass;
        packet.m_parseid = "";
        packet.m_country = DataManager.getInstance().getStore().getCountry();
        // Also reports the saved user id through set_behalf and the auto-login flag as 1 or 0.
        packet.set_behalf(DataManager.getInstance().getStore().getSavedUserId());
        packet.set_auto_login(auto_login ? 1 : 0);

        boolean success = writeWithCallback(packet, PacketDef.UserStatus.get_pt(),
                new PacketResponseTracker.ResponseCallback() {

            @Override
            public void onStatusOK(BasePacket packet) {

            }

            @Override
            public void onTimeout() {
                if (callback != null) {
                    LogUtils.error("sendTradeAutoLogin", user);
                    callback.showTimeoutError();
                    callback.disableCallbacks();
                }
            }
        });

        // A false write covers both a missing socket and a connection not yet Ready, where the
        // packet is queued only in Link state.
        if (!success) {
            if (callback != null) {
                callback.showStopUpdatingError();
            }
        }
    }

    public static int nextConnectionSeq() {

        return connSequence.incrementAndGet();
    }

    public static int nextPacketSeq() {

        return packetSequence.incrementAndGet();
    }

    private int randomPositiveInt() {

        // Math.random is in [0, 1), so the result lies between 0 and Integer.MAX_VALUE - 1 and is
        // never negative.
        return (int) (Math.random() * Integer.MAX_VALUE);
    }

    public boolean isReady() {

        return (connectStep == ConnectStep.Ready);
    }

    /**
     * Acts only from step Connect onward. While the socket is still opening (Init or Start) or has
     * already failed, nothing happens. Otherwise the socket is dropped and closeConnection marks
     * Fail and schedules a restart.
     */
    public void reconnect() {

        if (connectStep.getValue() >= ConnectStep.Connect.getValue()) {
            socket.disconnect(true);
            closeConnection();
        }
    }

    public void setLinkedConnect(ConnectManager connection) {

        linkedConnect = connection;
    }

    /**
     * AppServer and Trade connections mark the service ready and auto-login when the state allows
     * it, the store permits auto login, and no login is done or in progress. AppServer also posts
     * ConnectOpenEvent, and Login connections post LoginEvent. Queued packets are flushed only now
     * that the step is Ready, so they are really sent.
     */
    protected void onConnectReady() {

        if (serviceType == ServiceType.AppServer) {
            serviceReady = true;

            app.getEventBus().post(new ConnectOpenEvent(quoteInfo, ConnectManager.this));

            if ((getConnectionState() == ConnectionState.Active ||
                    getConnectionState() == ConnectionState.Link)
                    && ForexApplication.getInstance2().getDataManager().getStore().canAutoLogin()
                    && !isLoggedIn()
                    && !isLoggingIn()) {
                sendAutoLogin();
            }
        } else if (serviceType == ServiceType.Trade) {
            serviceReady = true;

            if ((getConnectionState() == ConnectionState.Active ||
                    getConnectionState() == ConnectionState.Link)
                    && ForexApplication.getInstance2().getDataManager().getStore().canAutoLogin()
                    && !isLoggedIn()
                    && !isLoggingIn()) {
                sendAutoLogin(); // for auto login
            }
        } else if (serviceType == ServiceType.Login) {
            app.getEventBus().post(new LoginEvent(this));
        }
        reconnector.flush();

        if (loginCallback != null) {
            loginCallback.onUpdate();
            loginCallback = null;
        }
    }

    /**
     * Reached through setConnectStep(Fail), for example when the socket reports a disconnect. It
     * clears login state here and in the market's broker state, posts the failure to listeners,
     * schedules a retry and tells the pending callback to skip.
     */
    protected void onConnectFail() {

        connectStep = ConnectStep.Fail;

        setLoginStatus(LoginStatus.LOGIN_NOT);
        if (quoteInfo != null) {
            DataManager.getInstance().getOrderManager()
                    .getMarketState(quoteInfo.getMarketCode())
                    .setLoginState(BrokerLoginManager.LoginState.LOGIN_NOT);
        }

        if (serviceType == ServiceType.AppServer) {
            app.getEventBus().post(new ConnectCloseEvent(quoteInfo, ConnectManager.this, false));

        } else if (serviceType == ServiceType.Login) {
            DataManager.getInstance().getStore().cancelLogin();
            app.getEventBus().post(new LoginStateEvent(ConnectManager.this, false));
        }

        scheduleReconnect();
        if (loginCallback != null) {
            loginCallback.onSkip();
        }
    }

    /**
     * The Fail guard makes repeated closes post events, log and schedule a reconnect only once per
     * drop. Login status and broker login state are cleared on every call.
     */
    protected void closeConnection() {

        if (connectStep != ConnectStep.Fail) {
            connectStep = ConnectStep.Fail;
            if (serviceType == ServiceType.AppServer) {
                app.getEventBus().post(new ConnectCloseEvent(quoteInfo, ConnectManager.this, true));

            } else if (serviceType == ServiceType.Login) {
                DataManager.getInstance().getStore().cancelLogin();
                app.getEventBus().post(new LoginStateEvent(ConnectManager.this, true));
            }

            MonitorLogger.getInstance(BaseApplication.getInstance()).append("onConnectClose",
                    "Loc : " + socket.getHost());
            scheduleReconnect();
        }

        setLoginStatus(LoginStatus.LOGIN_NOT);

        if (quoteInfo != null) {
            DataManager.getInstance().getOrderManager()
                    .getMarketState(quoteInfo.getMarketCode())
                    .setLoginState(BrokerLoginManager.LoginState.LOGIN_NOT);

        }
    }

    /**
     * Picks the address for the current trade mode. It opens the socket only if that host is
     * non-empty, the state is not Standby and the connection is not already Ready. lastTradeMode
     * records the mode the socket was opened for, and onConnectStatus reads it.
     */
    protected void startConnectServer() {

        String log = "";
        try {
            stateLock.readLock().lock();
            TradeMode mode = TradeMode.getTradeMode();
            if (mode == TradeMode.TraderMode) {
                // A null or empty trader address leaves the socket closed; no fallback to the sim
                // address is tried.
                if (traderConn != null && !traderConn.host.equals("")
                        && connectionState != ConnectionState.Standby && !isReady()) {
                    lastTradeMode = mode;
                    log = "Loc : " + traderConn.host + ":" + traderConn.port;
                    socket.openSocket(traderConn.host, traderConn.port, randomPositiveInt());
                    MonitorLogger.getInstance(BaseApplication.getInstance()).append(
                            "TraderMode startConnectServer", log);
                }
            } else if (mode == TradeMode.LiveMode) {
                if (liveConn != null && !liveConn.host.equals("")
                        && connectionState != ConnectionState.Standby && !isReady()) {
                    lastTradeMode = mode;
                    log = "Loc : " + liveConn.host + ":" + liveConn.port;
                    socket.openSocket(liveConn.host, liveConn.port, randomPositiveInt());
                    MonitorLogger.getInstance(BaseApplication.getInstance()).append(
                            "LiveMode startConnectServer", log);
                }
            } else {
                if (simConn != null && !simConn.host.equals("")
                        && connectionState != ConnectionState.Standby && !isReady()) {
                    lastTradeMode = mode;
                    log = "Loc : " + simConn.host + ":" + simConn.port;
                    socket.openSocket(simConn.host, simConn.port, randomPositiveInt());
                    MonitorLogger.getInstance(BaseApplication.getInstance()).append(
                            "LiveMode startConnectServer", log);
                }
            }
        } finally {
            stateLock.readLock().unlock();
        }
    }

    public boolean isLoggedIn() {

        return loginStatus == LoginStatus.LOGIN_OK;
    }

    /**
     * The attempt counts as in progress for at most 10000 ms. A login started at time t is still
     * in progress at t+10000 and no longer at t+10001, so sendAutoLogin's timeout retry and
     * onConnectReady may then start a new one.
     */
    public boolean isLoggingIn() {

        return loginStatus == LoginStatus.LOGIN_ING
                && (System.currentTimeMillis() - loginStartTime) <= 10000;
    }

    public final String getUserId() {

        return userId;
    }

    public ConnectManager getLinkedConnect() {

        return linkedConnect;
    }

    /**
     * The market name is used only for logging; "LOGIN" marks a connection without quote info.
     */
    protected void onSocketEvent(int event, int connId, String info) {

        String market = "LOGIN";
        if (quoteInfo != null) {
            market = quoteInfo.getMarketCode();
        }

        switch (event) {
            // Connected: the Connect step sends the ConnectPacket and arms the 10-second timeout.
            case 1:
                LogUtils.debug("ccma", "Connect CONNECT_OK : " + market);
                setConnectStep(ConnectStep.Connect);
                break;
            // Disconnected: the Fail step runs onConnectFail, which schedules a retry.
            case 2:
                LogUtils.debug("ccma", "Connect CONNECT_DISCONNECT : " + market);
                setConnectStep(ConnectStep.Fail);
                break;
            // Closed: handled like any other reconnect, which closes only when the step is Connect
            // or later.
            case 3:
                LogUtils.debug("ccma", "Connect CONNECT_CLOSE: " + market);
                reconnect();
                LogUtils.debug("css", "[ConnectManager]" + quoteInfo + "processConnect");
                break;
        }
    }

    /**
     * Updates only the live address, without lock or reconnect, so a change takes effect at the
     * next start; a null server is ignored.
     */
    public void addLiveRequest(ServerAddress server) {

        if (server != null) {
            liveConn.updateFrom(server);
        }
    }

    /**
     * The step is stored before its action runs, so nested calls see the new step. Sequence: Start
     * opens the socket; the socket's connected event gives Connect, which sends the ConnectPacket.
     * The challenge packet gives ConnectChallenge, which sends the response and moves to
     * ConnectResponse. The status packet gives ConnectStatus, which cancels the timeout and moves
     * straight to Ready.
     */
    protected void setConnectStep(ConnectStep step) {

        connectStep = step;
        switch (step) {
            case Init:
                break;
            case Start:
                startConnectServer();
                break;
            case Fail:
                onConnectFail();
                MonitorLogger.getInstance(BaseApplication.getInstance()).append("connect Fail",
                        "Loc : " + socket.getHost());
                break;
            case Connect:
                sendConnectPacket();
                MonitorLogger.getInstance(BaseApplication.getInstance()).append(
                        "send ConnectPacket", "Loc : " + socket.getHost());
                break;
            case ConnectChallenge:
                sendConnectResponse();
                MonitorLogger.getInstance(BaseApplication.getInstance()).append(
                        "send ConnectResponsePacket", "Loc : " + socket.getHost());
                break;
            // ConnectStatus is transient: it recurses into Ready, so isReady becomes true within
            // this same call.
            case ConnectStatus:
                cancelConnectTimeout();

                setConnectStep(ConnectStep.Ready);
                break;
            case Ready:
                onConnectReady();
                MonitorLogger.getInstance(BaseApplication.getInstance()).append("ConnectReady",
                        "Loc : " + socket.getHost());
                break;
        }
    }

    /**
     * Does nothing when the state is unchanged. Otherwise backup and linked managers change first,
     * login services post the new state, and an Active market code is persisted. Only Active to
     * Link counts as a restore. Standby tears the socket down; any other state restarts the chain
     * unless already Ready.
     */
    public void setConnectionState(ConnectionState state) {

        if (connectionState != state) {
            if (backupConnect != null) {
                backupConnect.setConnectionState(state);
            }
            if (linkedConnect != null) {
                linkedConnect.setConnectionState(state);
            }

            boolean needRestore = (connectionState == ConnectionState.Active
                    && state == ConnectionState.Link);

            connectionState = state;

            if (isLoginService()) {
                app.getEventBus().post(new ConnectStateEvent(quoteInfo, state));

                // The market code is saved only when non-empty and only on entering Active.
                if (quoteInfo != null && quoteInfo.getMarketCode() != null && !quoteInfo.getMarketCode().isEmpty()) {
                    if (state == ConnectionState.Active) {
                        PrefCache.getInstance().putPref("KEY_ACTIVE_MARKET_5.0",
                                quoteInfo.getMarketCode(), PrefConstants.cacheName);
                    }
                }
            }

            if (needRestore) {
                onLinkRestored();
            }

            if (state == ConnectionState.Standby) {
                reconnect();
            } else {
                pendingLinkClose = false;

                if (!isReady()) {
                    startAll();
                }
            }
        }
    }

    /**
     * Only in Link state: queued packets are dropped and a 30-second keep-alive is armed that
     * suspends the chain if the link is still in Link state then.
     */
    public void onLinkRestored() {

        if (connectionState == ConnectionState.Link) {
            pendingLinkClose = false;
            reconnector.clear();

            scheduleKeepAlive();

        }
    }

    /**
     * The start time is stamped only on entering LOGIN_ING; other statuses leave the old stamp in
     * place.
     */
    public void setLoginStatus(LoginStatus st) {

        loginStatus = st;
        if (st == LoginStatus.LOGIN_ING) {
            loginStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends only when a feature is given; the transaction id comes from ConnectCenter, and the
     * market and user come from this connection.
     */
    public void sendUseCoin(CoinUseParams params) {

        if (params.feature != -1) {
            UseCoinPacket packet = new UseCoinPacket();
            packet.m_seq = nextPacketSeq();
            packet.m_txid = ConnectCenter.generateRequestId();
            packet.m_user = getUserId();
            packet.m_feature = params.feature;
            packet.m_market = quoteInfo.getMarketCode();
            packet.m_quantity = params.quantity;
            packet.m_auto_expand = params.autoExpand;

            writePacket(packet);
        }
    }

    /**
     * In trader mode no SuspendPacket is sent; message 1 is posted so the socket reconnects after
     * 20 seconds unless sendResume removes it first. Otherwise a SuspendPacket with m_timeout 60
     * is written. reset is only passed on to backup and linked managers.
     */
    public void suspend(boolean reset) {
        // if is trade mode, reconnect the socket when no response
        // for more than 20 seconds.
        if (TradeMode.getTradeMode().isTraderMode()) {
            handler.sendEmptyMessageDelayed(1, 20000);
        } else {
            SuspendPacket packet = new SuspendPacket();
            packet.m_seq = nextPacketSeq();
            packet.m_timeout = 60;

            writePacket(packet);
        }

        if (backupConnect != null) {
            backupConnect.suspend(reset);
        }

        if (linkedConnect != null) {
            linkedConnect.suspend(reset);
        }
    }

    /**
     * Sends only when Ready and returns the socket's result. Otherwise the packet is queued (kept
     * only in Link state) and false is returned, so false does not mean the packet was discarded.
     * A null socket also gives false.
     */
    public boolean writePacket(BasePacket packet) {

        FileLogger.log("ConnectManager writePacket ", packet.getClass().getSimpleName());
        if (socket != null) {
            boolean ready = (connectStep == ConnectStep.Ready);

            if (ready) {
                return socket.sendPacket(BaseApplication.getInstance().getSchemaVersion(),
                        nextConnectionSeq(), packet);

            } else {
                enqueueRequest(new PacketSender.PendingPacket(PacketSender.SendMode.Write, 0, packet, null));
            }
        }

        LogUtils.debug("ccma", "write false : " + packet.get_pt() + ", m_enConnCode : "
                + connectStep);
        return false;
    }

    public boolean writeEncrypted(BasePacket packet) {

        return writeEncrypt(packet, true);
    }

    /**
     * Builds one settings packet in which every unset parameter gets its omit flag. The
     * single-value default quantity is always omitted in favour of the JSON form, and account and
     * company stop-loss are always omitted. A null account sends nothing, and a non-numeric string
     * makes Double.valueOf throw NumberFormatException.
     */
    public void sendAccountSetting(Account acct, AccountSettingParams params) {

        if (acct != null) {
            AccountSettingPacket req = new AccountSettingPacket();

            req.m_seq = nextPacketSeq();
            req.m_user = getUserId();
            req.m_account = acct.getAccountId();

            req.m_omit_defq = true;

            if (params.stopLoss != null) {
                req.m_stoploss = Double.valueOf(params.stopLoss);
            } else {
                req.m_omit_stoploss = true;
            }
            if (params.stopWin != null) {
                req.m_stop_win = Double.valueOf(params.stopWin);
            } else {
                req.m_omit_stop_win = true;
            }

            if (params.defaultQuantities != null) {
                // Only fields marked with Gson's @Expose annotation are serialized into m_defq2.
                final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                req.m_defq2 = gson.toJson(params.defaultQuantities);

            } else {
                req.m_omit_defq2 = true;
            }

            if (params.trailingStop != null) {
                // The UI value is a percent and the packet carries a fraction: "12.34" is sent as
                // 0.1234, which formatAmount turns back into "12.34" on update.
                req.m_trailing_stop = Double.valueOf(params.trailingStop) / 100.0;
            } else {
                req.m_omit_trailing_stop = true;
            }
            if (params.dailyStopLoss != null) {
                req.m_daily_sl = Double.valueOf(params.dailyStopLoss);
            } else {
                req.m_omit_daily_sl = true;
            }
            if (params.tradingType != -1) {
                LogUtils.debug("css", "[ConnectManager][AccountSetting] m_nTradingType="
                        + params.tradingType);
                req.m_trading_type = params.tradingType;
            } else {
                req.m_omit_trading_type = true;
            }
            if (params.noAvgDown != -1) {
                req.m_no_avg_down = params.noAvgDown;
            } else {
                req.m_omit_no_avg_down = true;
            }

            req.m_omit_account_sl = true;
            req.m_omit_company_sl = true;
            writePacket(req);
        }
    }

    /**
     * Manual login: auto_login is 0 and a fresh LoginCallback shows timeout and write-failure
     * toasts.
     */
    public void sendLogin(String user, String pass) {

        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
            return;
        }

        sendUserLogin(user, pass, false, new LoginCallback());
    }

    /**
     * Identifies the user by the stored trader id rather than userId, encrypts the packet and
     * registers no response wait.
     */
    public void sendChangePassword(String orgPassword, String newPassword, boolean verified) {

        if (TextUtils.isEmpty(orgPassword) || TextUtils.isEmpty(newPassword)) {
            return;
        }

        ChangeUserPasswordPacket packet = new ChangeUserPasswordPacket();
        packet.m_seq = nextPacketSeq();
        packet.m_user = ScTraderManager.getTraderId();
        packet.m_orgpwd = orgPassword;
        packet.m_pwd = newPassword;
        packet.m_is_verified = verified ? 1 : 0;
        writeEncrypted(packet);
    }

    /**
     * A socket opened for another mode is first torn down. The step is then Fail, so the writes
     * below return false instead of sending now, and auto login runs again from onConnectReady
     * once the new connection is Ready. A Trade connection in trader mode logs in with the stored
     * trader credentials; other connections with quote info use their market's token from the
     * login connection.
     */
    public void sendAutoLogin() {

        if (needsServerSwitch()) {
            reconnect();
        }
        if (serviceType == ServiceType.Trade
                && DataManager.getInstance().getStore().isTraderMode()) {

            String trader = ScTraderManager.getTraderId();
            sendUserLogin(trader, ScTraderManager.getCurrentPassword(), true, null);
            LogUtils.error("sendTradeAutoLogin", trader + "autologin");

        } else if (quoteInfo != null) {

            // The token comes from the login connection's token manager for this market; an empty
            // token sends nothing and leaves the login status untouched.
            final UnionTokenLoginPacket plt = new UnionTokenLoginPacket();
            plt.m_seq = nextPacketSeq();
            plt.m_token = ForexApplication.getInstance2().getConnectManager().getLoginConnection()
                    .getTokenManager().getParam(quoteInfo.getMarketCode());
            plt.m_product = AppSettings.isStockPro() ? "StockPro"
                    : "ForexMaster";

            if (!CommonUtils.StringChecks.isNullOrEmpty(plt.m_token)) {
                LogUtils.error("sam", "send AppServer Login = [ConnectManager]doUnionTokenLogin >> ",
                        quoteInfo.getMarketCode());
                // Encrypted with the session cipher (autoDecrypt false). If no reply arrives
                // before the timeout and no login has succeeded or is running, auto login is tried
                // again.
                if (writeEncryptAndWait(plt, PacketDef.UserUpdate.get_pt(),
                        new PacketResponseTracker.ResponseCallback() {

                            @Override
                            public void onStatusOK(BasePacket packet) {

                            }

                            @Override
                            public void onTimeout() {

                                if (!isLoggedIn() && !isLoggingIn()) {
                                    sendAutoLogin();
                                }
                            }
                        }, false)) {
                    setLoginStatus(LoginStatus.LOGIN_ING);
                } else {
                    setLoginStatus(LoginStatus.LOGIN_FAIL);
                }
                if (backupConnect != null) {
                    backupConnect.sendAutoLogin();
                }
                // SC AppServer connections also send a price-alert request right after the token
                // login is issued.
                if (serviceType == ServiceType.AppServer && quoteInfo != null
                        && quoteInfo.getMarket() == AppSettings.Market.SC) {
                    DataManager.getInstance().getAlertManager()
                            .sendAlertRequest(PriceAlertManager.AlertAction.NO_SEND, quoteInfo);
                }
            }
        }
    }

    /**
     * Removing message 1 cancels the trader-mode reconnect timer armed by suspend, before the
     * resume packet is written and passed down the chain.
     */
    public void sendResume() {

        // Remove the timeout check posted by suspend
        handler.removeMessages(1);

        ResumePacket packet = new ResumePacket();
        packet.m_seq = nextPacketSeq();
        writePacket(packet);

        if (backupConnect != null) {
            backupConnect.sendResume();
        }

        if (linkedConnect != null) {
            linkedConnect.sendResume();
        }
    }

    /**
     * The saved user id for this market is cleared before the packet is sent, so it is gone even
     * if the logout reply never arrives. The reply is handled in onUserLogout, so both callbacks
     * are empty. Only the backup manager is logged out too.
     */
    public void sendLogout() {

        String market = "";
        if (quoteInfo != null) {
            market = quoteInfo.getMarketCode();
        }
        saveUserId(market, "");

        final UserLogoutPacket packet = new UserLogoutPacket();
        packet.m_seq = nextPacketSeq();

        writeAndWait(packet, PacketDef.UserUpdate.get_pt(), new PacketResponseTracker.ResponseCallback() {

            @Override
            public void onStatusOK(BasePacket packet) {

            }

            @Override
            public void onTimeout() {

            }

        });

        if (backupConnect != null) {
            backupConnect.sendLogout();
        }
    }

    /**
     * Wifi always gets REALTIME. Off Wifi the default is NORMAL, or REALTIME on a non-GENERAL
     * platform, and a stored Quote_SnapShot name overrides it. An empty or unknown name makes
     * Enum.valueOf throw IllegalArgumentException, which is swallowed, so the default stands.
     */
    protected int getSnapshotMode() {

        final boolean wifi = NetworkStateHelper.getNetworkType(BaseApplication.getInstance()) == NetworkType.Wifi;
        if (wifi) {
            return AppDefine.Quote_SnapShot.REALTIME.getValue();
        } else {
            AppDefine.Quote_SnapShot snapShot = AppDefine.Quote_SnapShot.NORMAL;
            if (AppSettings.Platform.getPlatform() != AppSettings.Platform.GENERAL) {
                snapShot = AppDefine.Quote_SnapShot.REALTIME;
            }
            try {
                String mode = PrefCache.getInstance().getPref("Quote_SnapShot",
                        PrefConstants.cacheName, "");
                snapShot = AppDefine.Quote_SnapShot.valueOf(mode);
            } catch (Exception e) {
            }
            return snapShot.getValue();
        }
    }

    /**
     * Written with sendPacket because the step is Connect, not Ready, so the normal writers would
     * queue it. The timeout is armed only after the send.
     */
    protected void sendConnectPacket() {

        ConnectPacket packet = new ConnectPacket();
        packet.m_seq = nextPacketSeq();
        packet.m_appid = AppSettings.getAppId();
        packet.m_clientid = DataManager.getInstance().getStore().getDeviceId();
        packet.m_ver = DataManager.getInstance().getStore().getChannelId();
        sendPacket(packet);

        scheduleConnectTimeout();
    }

    /**
     * The response is encrypted through DataManager, and the step moves to ConnectResponse, which
     * has no action and just waits for the status packet.
     */
    protected void sendConnectResponse() {

        ConnectResponsePacket packet = new ConnectResponsePacket();
        packet.m_seq = nextPacketSeq();
        packet.m_r = challenge;
        packet.m_snapshot = getSnapshotMode();
        packet.m_omit_log = true;
        packet.m_lang_code = AppSettings.getLanguage2().getCode();
        sendEncrypted(packet);

        setConnectStep(ConnectStep.ConnectResponse);
    }

    /**
     * Each call cancels the pending timeoutTask before replacing it, so only one task is posted.
     */
    protected void scheduleConnectTimeout() {
        cancelConnectTimeout();
        timeoutTask = new Runnable() {

            @Override
            public void run() {

                reconnect();
            }
        };

        // If no status arrives within 10 seconds the socket is dropped and the retry path takes
        // over.
        handler.postDelayed(timeoutTask, 10000);
    }

    /**
     * Each call posts a new runnable without removing earlier ones.
     */
    protected void scheduleKeepAlive() {

        keepAliveTask = new Runnable() {

            @Override
            public void run() {

                if (getConnectionState() == ConnectionState.Link) {
                    suspend(true);
                }
            }
        };

        handler.postDelayed(keepAliveTask, 30000);
    }

    /**
     * Restarts only while an activity is visible and the state is not Standby, and in Link state
     * only when pendingLinkClose is set. For example, an Active connection restarts 2 seconds
     * after a drop, while a Link connection with pendingLinkClose false stays down. The delay runs
     * on a new thread, so startAll runs off the handler's thread.
     */
    public void scheduleReconnect() {

        if (ForexApplication.getInstance().isCurrentActivityVisible()) {
            if (connectionState != ConnectionState.Link || pendingLinkClose) {
                if (connectionState != ConnectionState.Standby) {
                    new Thread() {

                        @Override
                        public void run() {

                            try {
                                sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            startAll();
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Safe to call before any timeout has been armed, since a null task is skipped.
     */
    protected void cancelConnectTimeout() {

        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * A stored address is applied with override, so FC and SC markets keep their live and trader
     * addresses.
     */
    protected void resendPending() {

        if (pendingRequest != null) {
            applyPendingRequest(pendingRequest);
        }
    }

    /**
     * Only Link state keeps packets for replay; in Active or Standby a packet written before Ready
     * is dropped.
     */
    protected void enqueueRequest(PacketSender.PendingPacket packet) {

        if (connectionState == ConnectionState.Link) {
            reconnector.enqueue(packet);
        }
    }

    protected void applyPendingRequest(ServerAddress lastRequest) {

        applyConnectRequest(lastRequest, true);
    }

    protected void setPendingRequest(ServerAddress server) {

        pendingRequest = server;
    }

    /**
     * Bypasses the Ready check, which is why the handshake uses it; a null socket gives false.
     */
    protected boolean sendPacket(BasePacket packet) {

        if (socket != null) {
            boolean ret = socket.sendPacket(BaseApplication.getInstance()
                    .getSchemaVersion(), nextConnectionSeq(), packet);
            return ret;
        }

        return false;
    }

    /**
     * Encrypts through DataManager, not the session cipher, because the session key only arrives
     * with the connect status.
     */
    protected boolean sendEncrypted(BasePacket packet) {

        if (socket != null) {
            boolean ret = socket.sendPacket(BaseApplication.getInstance()
                    .getSchemaVersion(), nextConnectionSeq(),
                    DataManager.encrypt(packet));
            return ret;
        }

        return false;
    }

    /**
     * Encrypts through DataManager (autoDecrypt true) and registers the response wait.
     */
    public boolean writeWithCallback(BasePacket packet, int packetType,
            PacketResponseTracker.ResponseCallback callback) {

        return writeEncryptAndWait(packet, packetType, callback, true);
    }

    /**
     * The request is registered before sending so a fast reply finds its entry; the packet travels
     * unencrypted.
     */
    public boolean writeAndWait(BasePacket packet, int packetType,
            PacketResponseTracker.ResponseCallback callback) {

        if (socket != null) {
            if (connectStep == ConnectStep.Ready) {
                tradeSubscriber.addRequest(packet, packetType, callback);
                return socket.sendPacket(BaseApplication.getInstance()
                        .getSchemaVersion(), nextConnectionSeq(), packet);

            } else {
                enqueueRequest(new PacketSender.PendingPacket(PacketSender.SendMode.Write, 0, packet, null));
            }
        }

        LogUtils.debug("ccma", "writeAndWait false : " + packet.get_pt());
        return false;
    }

    /**
     * autoDecrypt true encrypts through DataManager and false through the session AES cipher. When
     * not Ready, the queued entry carries no callback and the packet is not registered for a
     * reply.
     */
    public boolean writeEncryptAndWait(BasePacket packet, int packetType,
            PacketResponseTracker.ResponseCallback callback, boolean autoDecrypt) {

        if (socket != null) {
            if (connectStep == ConnectStep.Ready) {
                tradeSubscriber.addRequest(packet, packetType, callback);
                return socket.sendPacket(BaseApplication.getInstance()
                        .getSchemaVersion(), nextConnectionSeq(), autoDecrypt ?
                        DataManager.encrypt(packet) : cipher.encryptAES(packet, true));

            } else {
                enqueueRequest(new PacketSender.PendingPacket(PacketSender.SendMode.Write, 0, packet, null));
            }
        }

        LogUtils.debug("ccma", "writeEncryptAndWait false : " + packet.get_pt());
        return false;
    }

    /**
     * Same as writeEncryptAndWait, but the wait is registered with packetListener, and the queued
     * send mode follows the encryption choice.
     */
    public boolean writeEncryptAndTypeWait(BasePacket packet, int packetType,
            PacketTimeoutQueue.TimeoutCallback callback, boolean autoDecrypt) {

        if (socket != null) {
            if (connectStep == ConnectStep.Ready) {
                packetListener.addRequest(packet, packetType, callback);
                return socket.sendPacket(BaseApplication.getInstance()
                        .getSchemaVersion(), nextConnectionSeq(), autoDecrypt ?
                        DataManager.encrypt(packet) : cipher.encryptAES(packet, true));

            } else {
                enqueueRequest(autoDecrypt ? new PacketSender.PendingPacket(PacketSender.SendMode.writeEncrypt, 0,
                        packet, null) : new PacketSender.PendingPacket(PacketSender.SendMode.Write, 0, packet, null));
            }
        }
        LogUtils.debug("ccma", "writeEncryptAndTypeWait false : " + packet.get_pt());
        return false;
    }

    /**
     * Sends encrypted without waiting for any reply; queued entries are marked writeEncrypt.
     */
    public boolean writeEncrypt(BasePacket packet, boolean autoDecrypt) {

        if (socket != null) {
            if (connectStep == ConnectStep.Ready) {
                return socket.sendPacket(BaseApplication.getInstance()
                        .getSchemaVersion(), nextConnectionSeq(), autoDecrypt ?
                        DataManager.encrypt(packet) : cipher.encryptAES(packet, true));

            } else {
                enqueueRequest(new PacketSender.PendingPacket(PacketSender.SendMode.writeEncrypt, 0, packet,
                        null));
            }
        }
        LogUtils.debug("ccma", "writeEncrypt false : " + packet.get_pt());
        return false;
    }

    /**
     * A null packet (for example from a failed decode) only raises a "check server version" toast
     * outside production. Handshake and control types are handled here and return. Some types are
     * ignored on Trade connections. Everything that breaks out reaches the response trackers and
     * then DataManager.
     */
    protected void onPacketReceived(final BasePacket packet) {

        if (packet == null) {
            if (!BaseApplication.getInstance().getConnectEnv().isProd()) {
                new ToastTask().execute("check server version");
            }
        } else {

            String market = "";

            FileLogger.log("ConnectManager processPacket ", packet.getClass().getSimpleName());
            int type = packet.get_pt();
            // packet type codes as sent by the server
            switch (type) {
                case 2:
                    onConnectChallenge((ConnectChallengePacket) packet);
                    return;

                case 4:
                    ForexApplication.getInstance2().getConnectManager()
                            .setServerTime(((ConnectStatusPacket) packet).m_time);

                    onConnectStatus((ConnectStatusPacket) packet);
                    return;

                case 6:
                    ForexApplication.getInstance2()
                            .getConnectManager()
                            .setServerTime(((AliveStatusPacket) packet).m_time);
                    heartbeat.resetTimeout();
                    return;

                case 8:
                    onDisconnectUpdate((DisconnectUpdatePacket) packet);
                    return;

                case 9:
                    onErrorStatus((ErrorStatusPacket) packet);
                    return;

                case 12:
                    ForexApplication.getInstance2().getConnectManager()
                            .setServerTime(((ResumeStatusPacket) packet).m_time);

                    onResumeStatus((ResumeStatusPacket) packet);
                    return;

                case 14:
                    onGuestTokenUpdate((GuestTokenUpdatePacket) packet);
                    return;

                case 101:
                    // Subscribe replies complete the matching tracked request before the status
                    // handler runs.
                    tradeSubscriber.onPacketReceived(packet);
                    onSubscribeStatus((SubscribeStatusPacket) packet);
                    return;

                case 213:
                    onAccountStatus((AccountStatusPacket) packet);
                    return;

                case 223:
                    onAlertStatus((AlertStatusPacket) packet);
                    return;

                case 301:
                case 302:
                case 303:
                case 316:
                case 317:
                case 318:
                case 328:
                case 329:
                case 335:
                case 336:
                case 520:
                case 606:
                    // Trade connections drop these types; on other connections they fall through
                    // to the trackers and DataManager.
                    if (serviceType == ServiceType.Trade) {
                        return;
                    }
                    break;

                case 306:
                    // Login results are handled here only for market-bound connections; the plain
                    // login connection hands them to DataManager.
                    if (quoteInfo != null) {
                        onUserUpdate((UserUpdatePacket) packet);
                        return;
                    } else {
                        DataManager.getInstance().dispatchPacket(packet, this);
                        return;
                    }

                case 308:
                    // In trader mode only the SC Trade connection applies account-setting updates,
                    // so the same update is not applied twice for one market.
                    if (DataManager.getInstance().getStore().isTraderMode()
                            && AppSettings.Market.SC == getMarketType()
                            && getServiceType() != ServiceType.Trade) {
                        return;
                    }
                    onAccountSettingUpdate((AccountSettingUpdatePacket) packet);
                    return;

                case 309:
                    tokenManager.handleTokenUpdate((TokenUpdatePacket) packet);
                    return;

                case 315: {
                    // SC data of this type is dispatched only from the Quote connection; other SC
                    // connections drop it.
                    String qc = quoteInfo != null ? quoteInfo.getMarketCode() : market;
                    if (AppSettings.Market.SC.name().equals(qc) &&
                            serviceType != ServiceType.Quote) {
                        return;
                    }
                    DataManager.getInstance().dispatchPacket(packet, this);
                    return;
                }

                case 327:
                    onUseCoinUpdate((UseCoinUpdatePacket) packet);
                    return;

                case 334:
                    onAccountLevelUpdate((AccountLevelUpdatePacket) packet);
                    return;

                case 901:
                    // The decrypted inner packet goes back through this method, so it is routed by
                    // the same switch.
                    onEncryptPacket((EncryptPacket) packet);
                    return;

                default:
                    break;
            }
            // Trackers see the packet before DataManager, so request callbacks complete before
            // general handlers run.
            tradeSubscriber.onPacketReceived(packet);
            packetListener.onPacketReceived(packet);
            if (quoteInfo != null) {
                market = quoteInfo.getMarketCode();
            }
            DataManager.getInstance().dispatchPacket(packet, this);
        }
    }

    protected void onConnectChallenge(ConnectChallengePacket packet) {
        // The challenge is the byte array stored under key code 3; it must be set before the
        // ConnectChallenge step sends it back.
        challenge = (byte[]) packet.GetValueByKeyCode(3);
        setConnectStep(ConnectStep.ConnectChallenge);
    }

    /**
     * The cipher is keyed before the step reaches Ready, so packets flushed at Ready already use
     * this session's key. Server time offset, time zone and exchange zones go to ConnectCenter.
     * Trade accounts are fetched only for connections opened in TraderMode.
     */
    protected void onConnectStatus(ConnectStatusPacket packet) {
        if (cipher == null) {
            cipher = new ClientPktCipher();
        }
        cipher.initAESKey(packet.m_key);

        ForexApplication.getInstance2().getConnectManager().setTimeDiff(packet.m_tdiff);
        ForexApplication.getInstance2().getConnectManager().setTimeZoneId(packet.m_tzid);
        ForexApplication.getInstance2().getConnectManager().loadTimeZones(packet.m_exchange_tzs);
        setConnectStep(ConnectStep.ConnectStatus);

        TradeMode mode = getLastTradeMode();
        if (mode != null && mode == TradeMode.TraderMode) {
            DataManager.getInstance().getOrderManager().getTradeAccounts();
        }
    }

    protected void onEncryptPacket(EncryptPacket packet) {
        BasePacket p = DataManager.decrypt(packet);
        onPacketReceived(p);

    }

    /**
     * Shows the server's localized reason as a toast; the connection itself is left open here.
     */
    protected void onDisconnectUpdate(DisconnectUpdatePacket packet) {

        new ToastTask().execute(LocalizedStrings.getErrorMessage(packet.m_err, packet.m_msg));

    }

    /**
     * Only error U011 is acted on. The first one forces a token refresh on the login connection
     * and drops this socket; later ones are ignored until a successful login resets tokenExpired.
     */
    protected void onAlertStatus(AlertStatusPacket packet) {

        if (!packet.m_omit_err) {
            if ("U011".equals(packet.m_err)) {
                if (!tokenExpired) {
                    LogUtils.error("sam", "非法token已过期");
                    tokenExpired = true;
                    LoginTokenManager loginManager = ForexApplication.getInstance2()
                            .getConnectManager().getLoginConnection().getTokenManager();
                    if (loginManager != null) {
                        loginManager.requestRefresh(true);
                    }
                    reconnect();
                }
            }
        }
    }

    /**
     * A level change refreshes every connection through ConnectCenter and then reconnects the
     * login connection.
     */
    protected void onAccountLevelUpdate(AccountLevelUpdatePacket packet) {

        ConnectCenter center = ForexApplication.getInstance2()
                .getConnectManager();
        center.refreshAll();
        center.getLoginConnection().reconnect();

    }

    /**
     * Only stored; nothing else is notified.
     */
    protected void onGuestTokenUpdate(GuestTokenUpdatePacket packet) {

        // ConnectCenter.resolveServerHost reads guestToken; the app has no guest manager to notify.
        this.guestToken = packet.m_token;

    }

    protected void onSubscribeStatus(SubscribeStatusPacket packet) {

    }

    /**
     * A resume restarts the chain if this connection is not Ready, then asks TradeCenter to
     * refresh this market's accounts with the current login state.
     */
    protected void onResumeStatus(final ResumeStatusPacket packet) {

        if (!isReady()) {
            startAll();
        }
        if (DataManager.getInstance().getOrderManager() != null) {
            DataManager.getInstance().getOrderManager().refreshAccountsFor(quoteInfo, isLoggedIn());
        }
    }

    /**
     * F009 blocks login (MSG001) or trading (MSG002), S002 lifts the trade block, and I001 drops
     * the socket before posting the kick. Other error codes are ignored.
     */
    protected void onErrorStatus(final ErrorStatusPacket packet) {

        if (packet.m_err.equals("F009")) {
            if (packet.m_msg.equals("MSG001")) {
                serviceReady = false;
                app.getEventBus().post(new LoginBlockEvent(quoteInfo, serviceReady));
            } else if (packet.m_msg.equals("MSG002")) {
                serviceReady = false;
                app.getEventBus().post(new TradeBlockEvent(quoteInfo, serviceReady));
            }

        } else if (packet.m_err.equals("S002")) {
            serviceReady = true;
            app.getEventBus().post(new TradeBlockEvent(quoteInfo, serviceReady));

        } else if (packet.m_err.equals("I001")) {
            reconnect();

            app.getEventBus().post(new SessionKickEvent(quoteInfo));
        }
    }

    /**
     * m_type 2 is login, 3 is logout and 4 is sync (no action); any other type is ignored.
     */
    protected void onUserUpdate(UserUpdatePacket packet) {

        switch (packet.m_type) {
            case 2:
                onUserLogin(packet);
                break;

            case 3:
                onUserLogout(packet);
                break;

            case 4:
                onUserSync(packet);
                break;

        }
    }

    protected void onUserSync(final UserUpdatePacket packet) {

    }

    /**
     * m_omit_err set means success. The user id is saved, TradeCenter and the quote manager are
     * updated, and login status becomes LOGIN_OK. On failure the error is shown; LGW504 gets the
     * expired-login dialog. One result event is posted either way.
     */
    protected void onUserLogin(final UserUpdatePacket packet) {

        String marketName = "";
        if (quoteInfo != null) {
            marketName = quoteInfo.getMarketCode();
        }
        LoginResult result;

        if (packet.m_omit_err) {

            final boolean isSCtraderMode = DataManager.getInstance().getStore().isTraderMode();
            // SC trader credentials are saved only when both were remembered from sendUserLogin;
            // token logins leave them null and skip this.
            if (quoteInfo != null && quoteInfo.getMarket() == AppSettings.Market.SC && isSCtraderMode &&
                    !TextUtils.isEmpty(loginUser) && !TextUtils.isEmpty(loginPassword)) {

                ScTraderManager.saveTraderId(loginUser);
                ScTraderManager.savePasswordForCurrent(loginPassword);
                ScTraderManager.setLoggedIn(true);
            }

            LogUtils.error("sam",
                    "receive AppSever login [ConnectManager/processLogin] m_utype=" + packet.m_utype +
                            "; packet.m_user=" + packet.m_user + "; packet.m_name="
                            +
                            packet.m_name +
                            "; packet.m_def=" + packet.m_def + " ;isLiveMode = " +
                            TradeMode.getTradeMode().name());

            tokenExpired = false;

            // The id is lowercased before saving; for example "Trader01" is stored as "trader01".
            saveUserId(marketName, packet.m_user.toLowerCase());

            TradeCenter orderCenter = DataManager.getInstance().getOrderManager();
            // In SC trader mode only the Trade connection passes the login to TradeCenter and
            // fetches accounts; SC connections of other roles skip both.
            if (isSCtraderMode && quoteInfo != null && quoteInfo.getMarket() == AppSettings.Market.SC) {
                if (serviceType == ServiceType.Trade) {
                    orderCenter.onUserUpdate(simConn.market, marketName, packet);
                    orderCenter.getTradeAccounts();
                }
            } else {
                orderCenter.onUserUpdate(simConn.market, marketName, packet);
            }
            setLoginStatus(LoginStatus.LOGIN_OK);
            DataManager.getInstance().getQuoteManager().onUserLogin(getQuoteInfo());

            if (packet.m_utype == 10086) {
                DataManager.getInstance().getOrderManager().refreshBindBrokerIfLive(quoteInfo);
            }
            BrokerManager.notifyAllModes((BrokerManager.BrokerCallback) null);

            result = new LoginResult(true, marketName, marketInfo, "", "");

        } else {

            if ("LGW504".equals(packet.m_err)) {
                ExpiredLoginAlert.showExpiredDialog(BaseApplication.getInstance().getCurrentActivity());

            } else {
                PromptToast.showResultMessage(BaseApplication.getInstance().getCurrentActivity(),
                        LocalizedStrings.getErrorMessage(packet.m_err, packet.m_msg), false);
            }

            result = new LoginResult(false, marketName, marketInfo, packet.m_err, packet.m_msg);

            // Credentials are kept and the status left as it was only for an SC Trade connection
            // in trader mode whose trader is already logged in, and only when the error is not
            // LGW504. Every other failure clears the remembered credentials and sets LOGIN_FAIL,
            // and SC trader mode also logs the trader out and blanks the saved password.
            if (!DataManager.getInstance().getStore().isTraderMode() ||
                    serviceType != ServiceType.Trade || quoteInfo.getMarket() != AppSettings.Market.SC ||
                    ScTraderManager.getLoginStatus() != BrokerLoginManager.LoginState.LOGIN_OK ||
                    "LGW504".equals(packet.m_err)) {

                loginUser = null;
                loginPassword = null;

                if (quoteInfo != null &&
                        quoteInfo.getMarket() == AppSettings.Market.SC &&
                        DataManager.getInstance().getStore().isTraderMode()) {
                    ScTraderManager.setLoggedIn(false);
                    ScTraderManager.savePasswordForCurrent("");

                    LogUtils.debug("SCVendorManager", "clear password in connect manager processLogin");
                }

                setLoginStatus(LoginStatus.LOGIN_FAIL);
            }
        }

        // Only the SC Trade connection in trader mode wraps the result, matching the wrapper's
        // purpose.
        if (DataManager.getInstance().getStore().isTraderMode() &&
                serviceType == ServiceType.Trade &&
                quoteInfo.getMarket() == AppSettings.Market.SC) {
            app.getEventBus().post(new LoginEventWrapper(result));
        } else {
            app.getEventBus().post(result);
        }
    }

    /**
     * The logout event is posted before local state changes. Login status and the market's broker
     * state become not logged in. In trader mode the named trader is removed when the packet
     * carries a user.
     */
    protected void onUserLogout(final UserUpdatePacket packet) {

        String market = "";
        if (quoteInfo != null) {
            market = quoteInfo.getMarketCode();
        }

        app.getEventBus().post(new LogoutEvent(market));

        setLoginStatus(LoginStatus.LOGIN_NOT);
        if (quoteInfo != null) {
            DataManager.getInstance().getOrderManager().getMarketState(quoteInfo.getMarketCode())
                    .setLoginState(BrokerLoginManager.LoginState.LOGIN_NOT); // need to set it to logout status
        }

        String user = packet.m_user;
        if (DataManager.getInstance().getStore().isTraderMode() && !TextUtils.isEmpty(user)) {
            ScTraderManager.removeTrader(user);
        }
    }

    /**
     * An error posts one code-1 AccountEvent. Otherwise the account is looked up by id and market,
     * and each field present in the packet updates it and posts its own event; an unknown account
     * is ignored. Stop values are truncated: 12.9 becomes "12".
     */
    protected void onAccountSettingUpdate(final AccountSettingUpdatePacket packet) {

        if (!packet.m_omit_err) {
            AccountEvent res = new AccountEvent(packet.m_err, packet.m_msg);
            app.getEventBus().post(res);

        } else {
            TradeCenter orderCenter = DataManager.getInstance().getOrderManager();
            Account account = orderCenter.getAccount(packet.m_account, getQuoteInfo().getMarketCode());
            if (account != null) {
                if (!packet.m_omit_stoploss) {
                    account.stopLoss = String.valueOf((int) packet.m_stoploss);
                    AccountEvent res = new AccountEvent(0, "", account,
                            AccountEvent.AccountField.enStopLoss);
                    app.getEventBus().post(res);
                }
                if (!packet.m_omit_stop_win) {
                    account.stopProfit = String.valueOf((int) packet.m_stop_win);
                    AccountEvent res = new AccountEvent(0, "", account,
                            AccountEvent.AccountField.enStopProfit);
                    app.getEventBus().post(res);
                }

                // The legacy single quantity, as a whole number, is used only when no JSON
                // quantities arrive.
                String defq = "";
                if (!packet.m_omit_defq) {
                    defq = String.valueOf((long) packet.m_defq);
                }

                // The JSON form wins. Non-empty primary, secondary and currency values overwrite
                // the config and empty ones keep the old values. In trader mode defaults are
                // filled in and may be sent back to the server. A parse or number error is caught,
                // and then no enDefQty event is posted.
                if (!packet.m_omit_defq2 && packet.m_defq2 != null && !packet.m_defq2.equals("")) {
                    try {
                        Type type = new TypeToken<AccountInfo>() {

                        }.getType();
                        AccountInfo fresh = new Gson().fromJson(packet.m_defq2, type);
                        fresh.setAccountId(getQuoteInfo().getMarketCode());
                        if (fresh != null) {
                            String order = fresh.getSecondaryCode();
                            if (order != null && !order.equals("")) {
                                account.accountConfig.setSecondaryCode(order);
                            }

                            String hk = fresh.getPrimaryCode();
                            if (hk != null && !hk.equals("")) {
                                account.accountConfig.setPrimaryCode(hk);
                            }

                            String cn = fresh.getCurrency();
                            if (cn != null && !cn.equals("")) {
                                account.accountConfig.setCurrency(cn);
                            }

                            final boolean isSCtraderMode = DataManager.getInstance().getStore()
                                    .isTraderMode();
                            if (isSCtraderMode) {
                                applyDefaultQuantities(account, fresh);
                            }
                        }

                        AccountEvent res = new AccountEvent(0, "", account,
                                AccountEvent.AccountField.enDefQty);
                        app.getEventBus().post(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The legacy value is placed by app market: FX and FC use the primary code. SC
                    // uses the secondary code, or fixed 5000 quantities and codes with scale 0 in
                    // trader mode. The enDefQty event is posted even when the packet omits defq.
                    if (!packet.m_omit_defq) {
                        AppSettings.Market type = AppSettings.Market.getAppMarket();
                        switch (type) {
                            case FX:
                                account.accountConfig.setPrimaryCode(defq);
                                break;

                            case SC:
                                final boolean isSCtraderMode = DataManager.getInstance()
                                        .getStore().isTraderMode();
                                if (isSCtraderMode) {
                                    account.accountConfig.setAStockCode(String.valueOf(5000));
                                    account.accountConfig.setAStockQty(String.valueOf(5000));
                                    account.accountConfig.setAStockScale(0);
                                    account.accountConfig.setHkStockCode(String.valueOf(5000));
                                    account.accountConfig.setHkStockQty(String.valueOf(5000));
                                    account.accountConfig.setHkStockScale(0);
                                    account.accountConfig.setUsStockCode(String.valueOf(5000));
                                    account.accountConfig.setUsStockQty(String.valueOf(5000));
                                    account.accountConfig.setUsStockScale(0);
                                } else {
                                    account.accountConfig.setSecondaryCode(defq);
                                }
                                break;

                            case FC:
                                account.accountConfig.setPrimaryCode(defq);
                                break;

                            default:
                                break;
                        }
                    }

                    AccountEvent res = new AccountEvent(0, "", account, AccountEvent.AccountField.enDefQty);
                    app.getEventBus().post(res);
                }

                if (!packet.m_omit_trailing_stop) {
                    // The fraction becomes a two-decimal percent: 0.1234 becomes "12.34".
                    account.trailingStop = formatAmount(packet.m_trailing_stop, 100);
                    AccountEvent res = new AccountEvent(0, "", account,
                            AccountEvent.AccountField.enTrailingStop);
                    app.getEventBus().post(res);
                }

                if (!packet.m_omit_daily_sl) {
                    account.dailyStopLoss = String.valueOf((int) packet.m_daily_sl);
                    AccountEvent res = new AccountEvent(0, "", account,
                            AccountEvent.AccountField.enDailyStopLoss);
                    app.getEventBus().post(res);
                }
                LogUtils.debug("css", "[ConnectManager][AccountSettingUpdate] m_nTradingType="
                        + account.tradingType);

                // 被动更新
                boolean isPassive = false;
                if (!packet.m_omit_trading_type) {
                    // A trading-type change is applied by the account itself and also counts
                    // toward the passive batch event below.
                    account.onAccountSetting(packet);
                    AccountEvent res = new AccountEvent(0, "", account,
                            AccountEvent.AccountField.enTradingMode);
                    app.getEventBus().post(res);

                    isPassive = true;
                }
                if (!packet.m_omit_leverage) {
                    // Stored leverage is net of the reserved amount: a leverage of 100 with 20
                    // reserved is stored as 80.
                    account.leverage = packet.m_leverage - packet.m_reserved_bpp;
                }
                if (!packet.m_omit_commission) {
                    account.commission = packet.m_commission;
                }
                if (!packet.m_omit_margin_rate) {
                    account.marginRate = packet.m_margin_rate;
                }
                // If any limit or rate is present, all six are rewritten and the omitted ones
                // become 0, so a packet carrying only m_account_sl resets the others to 0 before
                // applyOrderLimits runs.
                if (!packet.m_omit_account_sl || !packet.m_omit_account_slp
                        || !packet.m_omit_company_sl || !packet.m_omit_company_slp
                        || !packet.m_omit_max_daily_sl || !packet.m_omit_max_daily_slp) {
                    isPassive = true;

                    account.amountLimitA = packet.m_omit_account_sl ? 0 : packet.m_account_sl;
                    account.rateA = packet.m_omit_account_slp ? 0 : packet.m_account_slp;
                    account.amountLimitB = packet.m_omit_company_sl ? 0 : packet.m_company_sl;
                    account.rateB = packet.m_omit_company_slp ? 0 : packet.m_company_slp;
                    account.amountLimitC = packet.m_omit_max_daily_sl ? 0 : packet.m_max_daily_sl;
                    account.rateC = packet.m_omit_max_daily_slp ? 0 : packet.m_max_daily_slp;

                    account.applyOrderLimits();
                }

                // One enPassiveFields event follows the per-field events whenever trading type or
                // limits changed.
                if (isPassive) { // 被动更新
                    AccountEvent res = new AccountEvent(0, "", account,
                            AccountEvent.AccountField.enPassiveFields);
                    app.getEventBus().post(res);
                }
            }
        }
    }

    protected void onUseCoinUpdate(final UseCoinUpdatePacket packet) {

        if (!packet.m_omit_err) {
            UseCoinEvent res = new UseCoinEvent(packet.m_err, packet.m_msg);
            app.getEventBus().post(res);

        } else {
            // Omitted dates become empty strings in the success event.
            String st = packet.m_omit_date_start ? "" : packet.m_date_start;
            String et = packet.m_omit_date_end ? "" : packet.m_date_end;

            UseCoinEvent res = new UseCoinEvent(packet.m_feature, packet.m_auto_expand, st, et);
            app.getEventBus().post(res);

        }
    }

    protected void onAccountStatus(AccountStatusPacket packet) {

        if (!packet.m_omit_err) {
            app.getEventBus().post(new AccountStatusEvent(packet.m_err, packet.m_msg));
        }

    }

    public String getMarketName() {

        String name = "";
        if (quoteInfo != null) {
            name = quoteInfo.getMarketCode();
        }

        return name;
    }

    // 获取当前Quote中的市场类型
    public AppSettings.Market getMarketType() {

        // Null when the connection has no quote info, as for the plain login connection.
        AppSettings.Market type = null;

        if (quoteInfo != null) {
            type = quoteInfo.getMarket();
        }

        return type;
    }

    public ConnectManager getBackupConnect() {
        return backupConnect;
    }

    public boolean isServiceReady() {
        return serviceReady;
    }

    public MarketQuotes getQuoteInfo() {
        return quoteInfo;
    }

    public void setBackupConnect(ConnectManager backupConnect) {
        this.backupConnect = backupConnect;
    }

    public ServiceType getServiceType() {
        return this.serviceType;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public LoginTokenManager getTokenManager() {
        return tokenManager;
    }

    /**
     * Only moves from Init to Start, so calling it again does not reopen a connection; it still
     * recurses into linked and backup managers.
     */
    public void initAll() {

        if (connectStep == ConnectStep.Init) {
            setConnectStep(ConnectStep.Start);
        }

        if (linkedConnect != null) {
            linkedConnect.initAll();
        }
        if (backupConnect != null) {
            backupConnect.initAll();
        }
    }

    /**
     * Sets Start on every call; startConnectServer then opens a socket only if the connection is
     * not Ready and not in Standby. Linked and backup managers are started after this one.
     */
    public void startAll() {

        setConnectStep(ConnectStep.Start);

        if (linkedConnect != null) {
            linkedConnect.startAll();
        }

        if (backupConnect != null) {
            backupConnect.startAll();
        }
    }

    /**
     * Updates only the trader address, without lock or reconnect; a null server is ignored.
     */
    public void addTradeRequest(ServerAddress server) {

        if (server != null) {
            traderConn.updateFrom(server);
        }
    }

    public TradeMode getLastTradeMode() {
        return lastTradeMode;
    }

    /**
     * Fields are set before any helper is built, because the token manager, packet sender,
     * trackers and heartbeat receive this instance. MessageHandler uses Android's no-argument
     * Handler, which binds to the calling thread's Looper, so this must run on a thread that has
     * one.
     */
    protected void initConnection(ServiceType type, MarketQuotes mkt, AppSettings.SubMarket info,
            ConnectionState state) {

        serviceType = type;
        connectionState = state;

        quoteInfo = mkt;
        marketInfo = info;

        connectStep = ConnectStep.Init;
        setLoginStatus(LoginStatus.LOGIN_NOT);
        app = ForexApplication.getInstance2().getConnectManager();
        stateLock = new ReentrantReadWriteLock();
        handler = new MessageHandler();
        socket = new FdtSocketThread();
        tokenManager = new LoginTokenManager(this);
        reconnector = new PacketSender(this);

        simConn = new ServerAddress();
        liveConn = new ServerAddress();
        traderConn = new ServerAddress();

        // Listener type 1 carries a decoded packet and type 2 a socket event with its info string;
        // other types are ignored.
        socket.setListener(new SocketBase.PacketListener() {

            @Override
            public void onPacket(int type, int connectId, Object data, int event) {

                switch (type) {
                    case 1:
                        onPacketReceived((BasePacket) data);
                        break;

                    case 2:
                        onSocketEvent(event, connectId, (String) data);
                        break;
                }
            }
        });

        tradeSubscriber = new PacketResponseTracker(this);
        packetListener = new PacketTimeoutQueue(this);
        heartbeat = new KeepAliveScheduler(this);
        // A keep-alive in Link state moves to Standby, which drops the socket; in other states the
        // socket is reconnected. A heartbeat timeout only makes a Login connection refresh its
        // token if expired.
        heartbeat.setListener(new KeepAliveScheduler.KeepAliveListener() {

            @Override
            public void onKeepAlive() {

                if (getConnectionState() == ConnectionState.Link) {
                    setConnectionState(ConnectionState.Standby);
                } else {
                    reconnect();
                }
            }

            @Override
            public void onTimeout() {
                if (getServiceType() == ServiceType.Login) {
                    tokenManager.refreshIfExpired();
                }
            }
        });

        // Login services announce their initial state once the instance is fully built.
        if (isLoginService()) {
            app.getEventBus().post(new ConnectStateEvent(mkt, state));
        }
    }
}
