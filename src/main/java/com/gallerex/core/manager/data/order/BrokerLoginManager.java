/*
 * Manages broker trading-account login for the one market named by quoteKey. It builds request
 * packets for binding queries, login, logout, unbind, password change and account refresh, and
 * sends them on that market's connection; the protected on*Rsp handlers react to the matching
 * responses and mostly end by posting an event on the connect manager's event bus. Credentials
 * live in two places: in-memory fields for the current session, and PrefCache entries holding the
 * chosen broker and account plus a password encrypted with DesUtil under a broker/quoteKey/account
 * key. A successful login response stores that password, and later bind-query responses can
 * auto-login from it. Unbind, password change and logout clear stored data and then query the
 * bindings again.
 */
package com.gallerex.core.manager.data.order;

import android.text.TextUtils;

import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.CommonUtils.StringChecks;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.connect.PacketResponseTracker;
import com.gallerex.core.manager.connect.PacketTimeoutQueue;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.crypto.DesUtil;
import com.gallerex.util.OrderHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.data.BrokerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

import pkts.ReqQryBindBrokerPacket;
import pkts.ReqUnbindBrokerPacket;
import pkts.ReqUpdateAccAndPositionPacket;
import pkts.ReqUserChangePWDPacket;
import pkts.ReqUserLoginPacket;
import pkts.ReqUserLogoutPacket;
import pkts.RspQryBindBrokerPacket;
import pkts.RspUnbindBrokerPacket;
import pkts.RspUserChangePWDPacket;
import pkts.RspUserLoginPacket;
import pkts.RspUserLogoutPacket;

public class BrokerLoginManager {

    /**
     * Volatile so that a state written by one thread is seen by readers of isLoggedIn and
     * isLoggingIn on other threads; nothing else synchronizes these fields.
     */
    private volatile LoginState  loginState;

    /**
     * Picks the market whose connection and account this instance uses, and is also the middle
     * part of every bindKey.
     */
    private String               quoteKey;

    /**
     * login() stores the password before any response arrives, while accountId and broker are set
     * only by a successful login response or by autoLogin. clearBinding and resetState blank all
     * three.
     */
    private String               accountId;
    private String               password;
    private BrokerItem           broker;
    /**
     * Set whenever an automatic login request is built; tryAutoLogin compares it with the current
     * time.
     */
    private long                 lastAutoLoginTime;
    /**
     * Time of the last manual login per account id, written on manual success or on a repeated
     * manual login; needsRelogin reads it.
     */
    private Map<String, Long> lastLoginTimes = new HashMap<String, Long>();

    /**
     * Shared by all instances; a successful login response sets it back to 0.
     */
    public static long lastLoginTime = 0;

    /**
     * Keyed by brokerId + "_" + userId and set to true when a successful login response carries
     * m_trader == 1; entries are never set to false here.
     */
    public static Map<String, Boolean> traderFlags = new ConcurrentHashMap<String, Boolean>();

    public enum LoginState {
        LOGIN_OK, LOGIN_ING, LOGIN_FAIL, LOGIN_NOT,
    }

    /**
     * Posted after a login response. autoLogin is true only when the response's m_isAuto is 1.
     */
    public static class LoginEvent {

        public boolean success;
        public boolean autoLogin;
        public String  msg;
        public String  errCode;

        LoginEvent(boolean success, boolean autoLogin, String msg, String errCode) {
            this.success = success;
            this.autoLogin = autoLogin;
            this.msg = msg;
            this.errCode = errCode;
        }
    };

    public static class LogoutEvent {

        public boolean success;
        public String  msg;

        public LogoutEvent(boolean success, String msg) {
            this.success = success;
            this.msg = msg;
        }
    };

    /**
     * Posted after every bind-query response, with the bindings parsed from the packet; the list
     * is empty on failure.
     */
    public static class BindQueryEvent {

        public boolean                 success;
        public ArrayList<BrokerBinding> bindings;
        public String                  msg;

        BindQueryEvent(boolean success, String msg, ArrayList<BrokerBinding> list) {
            this.success = success;
            bindings = list;
            this.msg = msg;
        }
    };

    public static class UnbindEvent {

        public boolean              success;
        public BrokerBinding binding;
        public String               msg;

        public UnbindEvent(boolean success, BrokerBinding binding, String msg) {
            this.success = success;
            this.binding = binding;
            this.msg = msg;
        }
    };

    public static class ChangePwdEvent {

        public boolean              success;
        public BrokerBinding binding;
        public String               msg;

        public ChangePwdEvent(boolean success, BrokerBinding binding, String msg) {
            this.success = success;
            this.binding = binding;
            this.msg = msg;
        }
    };

    /**
     * A broker/account pair; type is "" when rebuilt from preferences or responses, and holds
     * quoteKey in the retry path of onLoginRsp.
     */
    public static class BrokerBinding {

        public String account;
        public String type;
        public String brokerId;

        public BrokerBinding(String account, String type, String brokerId) {

            this.account = account;
            this.type = type;
            this.brokerId = brokerId;
        }

        /**
         * Reads "brokerId" first and falls back to "brokerid" when that key is missing or empty,
         * so both spellings in JSON yield a brokerId.
         */
        public BrokerBinding(JSONObject js) {
            brokerId = js.optString("brokerId");
            if (StringChecks.isNullOrEmpty(brokerId)) {
                brokerId = js.optString("brokerid");
            }

            account = js.optString("account");
            type = js.optString("type");
        }
    };

    public static class MessageEvent {
        public String message;

        public MessageEvent(String msg) {
            message = msg;
        }
    };

    /**
     * A new manager always starts in LOGIN_NOT, so logout() sends nothing until a login response
     * succeeds.
     */
    public BrokerLoginManager(String quoteKey) {
        this.quoteKey = quoteKey;
        setLoginState(LoginState.LOGIN_NOT);
    }

    /**
     * Each market may have its own connection; every request here goes through the connection for
     * this manager's market.
     */
    private ConnectManager getConnection(MarketQuotes quotes) {
        return ForexApplication.getInstance2().getConnectManager().getConnectionFor(quotes);
    }

    /**
     * Note the mapping: notAutoLogin true sends m_autoLogin 0 and false sends 1.
     * onQueryBindBrokerRsp auto-logs in only when its packet's m_autoLogin is 0. Both callbacks
     * are empty, so the returned boolean only reflects the write; the answer comes as an
     * RspQryBindBroker packet, the type onQueryBindBrokerRsp takes.
     */
    public boolean queryBindBroker(boolean notAutoLogin) {
        boolean isTrader = ForexApplication.getInstance2().getDataManager().getStore().isTraderMode();
        ReqQryBindBrokerPacket pkg = new ReqQryBindBrokerPacket();
        pkg.m_seq = ConnectManager.nextPacketSeq();
        pkg.m_autoLogin = notAutoLogin ? 0 : 1;
        pkg.set_trader(isTrader ? 1 : 0);

        return getConnection(DataManager.getInstance().getQuoteManager().getMarket(quoteKey)).writeEncryptAndTypeWait(pkg,
                PacketDef.RspQryBindBroker.get_pt(), new PacketTimeoutQueue.TimeoutCallback() {

                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onStatusOK(BasePacket reqpkg) {
                    }

                }, false);
    }

    /**
     * Treats the response as good when m_omit_err is set or m_err is "ctp_0". It caches the raw
     * "d" array under the bind-info key, chooses a current binding, and may start an auto-login. A
     * BindQueryEvent is always posted at the end.
     */
    protected void onQueryBindBrokerRsp(RspQryBindBrokerPacket pkg) {
        boolean success = false;
        ArrayList<BrokerBinding> list = new ArrayList<BrokerBinding>();

        if (pkg.m_omit_err
                || "ctp_0".equals(pkg.m_err)) {
            try {
                JSONObject js = pkg.toJson();
                JSONArray arr = js.optJSONArray("d");
                boolean isTrader = ForexApplication.getInstance2().getDataManager().getStore().isTraderMode();
                // If the response has no "d" array, arr is null and this call throws, which sends
                // control to the catch block below.
                PrefCache.getInstance().putAccountPref(getBindInfoKey(), arr.toString());

                for (RspQryBindBrokerPacket.Broker item : pkg.m_data) {
                    list.add(new BrokerBinding(item.m_account, item.m_type, item.m_brokerId));
                }

                if (list.size() > 0) {
                    String accountId = PrefCache.getInstance().getAccountPref(getVendorAccount());
                    String vendorType = PrefCache.getInstance().getAccountPref(getVendorType());

                    // The first binding is adopted only when no account or broker is stored yet; a
                    // stored choice is kept even if it is not first. For example, with stored
                    // account "A2" and list [A1, A2], A2 stays selected.
                    if (StringChecks.isNullOrEmpty(accountId)
                            || StringChecks.isNullOrEmpty(vendorType)) {
                        accountId = list.get(0).account;
                        vendorType = list.get(0).brokerId;

                        PrefCache.getInstance().putAccountPref(getVendorAccount(), accountId);
                        PrefCache.getInstance().putAccountPref(getVendorType(), vendorType);
                    }

                    // findBinding matches on account only, so the stored broker id plays no part
                    // in the lookup.
                    BrokerBinding binding = findBinding(list, accountId);
                    if (binding != null) {
                        if (isBindingValid(binding)
                                && pkg.m_autoLogin == 0) {
                            tryAutoLogin(binding);
                        }
                    } else {
                        // The stored account is no longer bound, so the stored selection is
                        // dropped instead of being kept.
                        PrefCache.getInstance().removeAccountPref(getVendorAccount());
                        PrefCache.getInstance().removeAccountPref(getVendorType());
                    }
                } else {
                    // An empty binding list wipes every stored binding preference and the session
                    // credentials.
                    resetState();
                }

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                resetState();
                // A parse failure still reports success, but with whatever bindings were collected
                // before the exception.
                success = true;
            }
        }

        String msg = pkg.m_msg;
        ForexApplication.getInstance2().getConnectManager().getEventBus().post(new BindQueryEvent(success, msg, list));
    }

    /**
     * Returns the first entry whose account equals accountId, or null when nothing matches or
     * either argument is null.
     */
    private BrokerBinding findBinding(ArrayList<BrokerBinding> list, String accountId) {
        if (accountId == null || list == null) {
            return null;
        }

        for (BrokerBinding binding : list) {
            if (accountId.equals(binding.account)) {
                return binding;
            }
        }

        return null;
    }

    /**
     * Sends the unbind request; the result arrives as an RspUnbindBroker packet, which
     * onUnbindBrokerRsp handles.
     */
    public boolean unbindBroker(String brokerId, String accountId) {
        boolean isTrader = ForexApplication.getInstance2().getDataManager().getStore().isTraderMode();
        ReqUnbindBrokerPacket pkg = new ReqUnbindBrokerPacket();
        pkg.m_seq = ConnectManager.nextPacketSeq();
        pkg.m_brokerId = brokerId;
        pkg.m_account = accountId;
        pkg.set_trader(isTrader ? 1 : 0);

        return getConnection(DataManager.getInstance().getQuoteManager().getMarket(quoteKey)).writeEncryptAndTypeWait(pkg,
                PacketDef.RspUnbindBroker.get_pt(), new PacketTimeoutQueue.TimeoutCallback() {

                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onStatusOK(BasePacket reqpkg) {
                    }

                }, false);
    }

    /**
     * The local state is reset only when nothing is stored or the unbound pair is the stored one.
     * Unbinding some other account leaves the current login untouched. In either case the event
     * carries a binding with an empty type.
     */
    protected void onUnbindBrokerRsp(RspUnbindBrokerPacket pkg) {
        boolean success = true;
        BrokerBinding binding = null;
        if (pkg.m_omit_err
                || "ctp_0".equals(pkg.m_err)) {
            binding = new BrokerBinding(pkg.m_account, "", pkg.m_brokerId);

            String vendorAccount = PrefCache.getInstance().getAccountPref(getVendorAccount());
            String vendorType = PrefCache.getInstance().getAccountPref(getVendorType());

            if ((TextUtils.isEmpty(vendorAccount)) || TextUtils.isEmpty(vendorType) || (vendorAccount.equals(pkg.m_account) && vendorType.equals(pkg.m_brokerId))) {
                resetState();
                setLoginState(LoginState.LOGIN_NOT);
                // Re-queries with notAutoLogin true, meaning m_autoLogin 0, so a remaining valid
                // stored binding may auto-login.
                queryBindBroker(true);
            }
        } else {
            success = false;
        }

        String msg = pkg.m_msg;
        ForexApplication.getInstance2().getConnectManager().getEventBus().post(new UnbindEvent(success, binding, msg));
    }

    /**
     * The old and new passwords are placed into the packet exactly as they are passed in; the
     * outcome arrives in onChangePwdRsp.
     */
    public boolean changePassword(String brokerId, String accountId, String oldPassword, String newPassword) {
        boolean isTrader = ForexApplication.getInstance2().getDataManager().getStore().isTraderMode();
        ReqUserChangePWDPacket pkg = new ReqUserChangePWDPacket();
        pkg.m_seq = ConnectManager.nextPacketSeq();
        pkg.m_brokerId = brokerId;
        pkg.m_account = accountId;
        pkg.m_oldpwd = oldPassword;
        pkg.m_newpwd = newPassword;
        pkg.set_trader(isTrader ? 1 : 0);

        return getConnection(DataManager.getInstance().getQuoteManager().getMarket(quoteKey)).writeEncryptAndTypeWait(pkg,
                PacketDef.RspUserChangePWD.get_pt(), new PacketTimeoutQueue.TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onStatusOK(BasePacket reqpkg) {
                    }
                }, false);

    }

    /**
     * On success it works like the unbind handler. When the changed pair is the stored one, only
     * the stored password entry is removed, through clearBinding, and the account and broker
     * selection keys stay for the re-query.
     */
    protected void onChangePwdRsp(RspUserChangePWDPacket pkg) {
        boolean success = true;
        BrokerBinding binding = null;
        if (pkg.m_omit_err
                || "ctp_0".equals(pkg.m_err)) {
            binding = new BrokerBinding(pkg.m_account, "", pkg.m_brokerId);

            String vendorAccount = PrefCache.getInstance().getAccountPref(getVendorAccount());
            String vendorType = PrefCache.getInstance().getAccountPref(getVendorType());

            if ((TextUtils.isEmpty(vendorAccount)) || (TextUtils.isEmpty(vendorType)) || (vendorAccount.equals(pkg.m_account) && vendorType.equals(pkg.m_brokerId))) {
                clearBinding(vendorType, vendorAccount);
                setLoginState(LoginState.LOGIN_NOT);
                queryBindBroker(true);
            }
        } else {
            success = false;
        }

        String msg = pkg.m_msg;
        ForexApplication.getInstance2().getConnectManager().getEventBus().post(new ChangePwdEvent(success, binding, msg));
    }

    public boolean login(String accountId, String password, BrokerItem broker) {
        return login(accountId, password, broker, false);
    }
    
    /**
     * Returns false at once when broker is null. For a non-automatic call it returns true without
     * sending only if the state is LOGIN_OK, the same broker, account and non-empty password are
     * given, and the market's account reports isTradingPaused(). In that case it just refreshes
     * the account's manual-login time.
     */
    public boolean login(String accountId, String password, BrokerItem broker, boolean isAuto) {
        if (broker == null) {
            return false;
        }

        MarketQuotes quotes = DataManager.getInstance().getQuoteManager().getMarket(quoteKey);
        Account ac = DataManager.getInstance().getOrderManager().getAccountOf(quotes);

        if (BrokerLoginManager.LoginState.LOGIN_OK == loginState
                && !isAuto
                && this.broker != null
                && this.broker.getBrokerid().equals(broker.getBrokerid())
                && !TextUtils.isEmpty(accountId)
                && accountId.equals(this.accountId)
                && ac != null
                && ac.isTradingPaused()
                && !TextUtils.isEmpty(this.password)
                && this.password.equals(password)) {
            if (!StringChecks.isNullOrEmpty(this.accountId)) {
                lastLoginTimes.put(this.accountId, System.currentTimeMillis());
            }
            return true;
        } else {
            setLoginState(LoginState.LOGIN_ING);
            // Kept so that saveBindingInfo can encrypt and store it once the response succeeds;
            // the account id is not stored until then.
            this.password = password;

            boolean success = false;
            boolean isTrader = ForexApplication.getInstance2().getDataManager().getStore().isTraderMode();
            final ReqUserLoginPacket loginVendor = new ReqUserLoginPacket();
            loginVendor.m_seq = ConnectManager.nextPacketSeq();
            loginVendor.m_brokerID = broker.getBrokerid();
            loginVendor.m_userID = accountId;
            loginVendor.m_password = password;
            // Automatic logins are marked 1 and manual ones -1. The response handlers test
            // m_isAuto against these values to decide on toasts, account resets and re-queries.
            loginVendor.m_isAuto = isAuto ? 1 : -1;
            loginVendor.set_trader(isTrader ? 1 : 0);
            if (isAuto){
                lastAutoLoginTime = System.currentTimeMillis();
            } 

            success = getConnection(quotes).writeEncryptAndTypeWait(loginVendor, PacketDef.RspUserLogin.get_pt(), new PacketTimeoutQueue.TimeoutCallback() {

                @Override
                public void onTimeout() {
                }

                @Override
                public void onStatusOK(BasePacket reqpkg) {
                }
            }, false);

            if (success) {
                // A successful write leaves the state at LOGIN_ING; only onLoginRsp moves it to
                // LOGIN_OK or LOGIN_FAIL.
                setLoginState(LoginState.LOGIN_ING);
            } else {
                if (!isAuto) {
                    ForexApplication.getInstance2().getMainActivity().showToast("连接失败");
                }
                setLoginState(LoginState.LOGIN_FAIL);
            }

            LogUtils.error("devuser", "sendVendorLogin()isAuto = " + isAuto + " account : " + accountId);
            return success;
        }
    }
    
    /**
     * Does nothing and returns false unless the state is LOGIN_OK. When the write succeeds, it
     * clears the stored password, sets LOGIN_NOT and posts a successful LogoutEvent right away,
     * without waiting for onLogoutRsp.
     */
    public boolean logout() {
        boolean done = false;

        if (isLoggedIn()) {
            boolean isTrader = ForexApplication.getInstance2().getDataManager().getStore().isTraderMode();
            ReqUserLogoutPacket data = new ReqUserLogoutPacket();
            data.m_seq = ConnectManager.nextPacketSeq();
            data.set_trader(isTrader ? 1 : 0);

            done = getConnection(DataManager.getInstance().getQuoteManager().getMarket(quoteKey)).writeWithCallback(data, PacketDef.RspUserLogout.get_pt(),
                    new PacketResponseTracker.ResponseCallback() {

                        @Override
                        public void onTimeout() {
                        }

                        @Override
                        public void onStatusOK(BasePacket reqpkg) {
                        }
                    });

            if (done) {
                String vendorAccount = PrefCache.getInstance().getAccountPref(getVendorAccount());
                String vendorType = PrefCache.getInstance().getAccountPref(getVendorType());

                if ((!TextUtils.isEmpty(vendorAccount)) && (!TextUtils.isEmpty(vendorType))) {
                    // clearBinding removes only the password entry, so the account and broker keys
                    // are still present when onLogoutRsp runs, and it clears and re-queries again.
                    clearBinding(vendorType, vendorAccount);
                    setLoginState(LoginState.LOGIN_NOT);
                }

                ForexApplication.getInstance2().getConnectManager().getEventBus().post(new LogoutEvent(true, ""));
            }
        }

        return done;
    }

    /**
     * Errors are any response where m_omit_err is false and m_err is not "ctp_0".
     */
    protected void onLoginRsp(RspUserLoginPacket pkg) {
        boolean result = true;
        String msg = "";
        String errCode = "";

        if (!pkg.m_omit_err
                && !"ctp_0".equals(pkg.m_err)) {
            // A failure for a different user than the current session only drops that user's
            // stored password. It returns without changing the state and without posting a
            // LoginEvent.
            if (!StringChecks.isNullOrEmpty(pkg.m_userID) && !StringChecks.isNullOrEmpty(this.accountId) && !pkg.m_userID.equals(this.accountId)) {
                PrefCache.getInstance().removeAccountPref(bindKey(pkg.m_brokerID, pkg.m_userID));
                if (pkg.m_isAuto == -1) {
                    ForexApplication.getInstance2().getMainActivity().showToast(pkg.m_msg);
                }
                return;
            } else {
                setLoginState(LoginState.LOGIN_FAIL);
                msg = pkg.m_msg;
                errCode = pkg.m_err;
                // 重新尝试自动登录
                if ("ctp_-13".equals(pkg.m_err) || "trader_-13".equals(pkg.m_err)) {
                    if (broker != null) {
                        // The retry is built from the session fields, using quoteKey as the type.
                        // It returns early, so no LoginEvent is posted for this failure.
                        tryAutoLogin(new BrokerBinding(this.accountId, this.quoteKey, broker.getBrokerid()));
                    }
                    return;
                } else if ("ctp_-4".equals(pkg.m_err)) {
                    result = false;
                    ForexApplication.getInstance2().getMainActivity().showToast(msg);
                } else if ("ctp_-8".equals(pkg.m_err) || "ctp_-15".equals(pkg.m_err) || "trader_1107".equals(pkg.m_err)) {
                    // Removes the stored password for the pair in the response, falling back to
                    // the session's broker and account when fields are empty, so later auto-login
                    // checks fail for it.
                    clearBinding(pkg.m_brokerID, pkg.m_userID);
                  
                    if (TextUtils.isEmpty(msg)) {
                        msg = ForexApplication.getInstance2().getResources().getString(R.string.login_fail_kick_off);
                    }

                    result = false;
                    ForexApplication.getInstance2().getConnectManager().getEventBus().post(new MessageEvent(msg));
                } else if ("ctp_-14".equals(pkg.m_err)) {
                    result = false;
                } else if ("ctp_-11".equals(pkg.m_err) || "trader_1106".equals(pkg.m_err)) {
                    result = false;
                    ForexApplication.getInstance2().getMainActivity().showToast("");
                    // Asks this market's connection to reconnect after the failure toast.
                    ForexApplication.getInstance2().getConnectManager().getConnectionFor(MarketQuotes.getInstance(quoteKey)).reconnect();
                } else {
                    clearBinding(pkg.m_brokerID, pkg.m_userID);

                    if (pkg.m_isAuto == -1) {
                        ForexApplication.getInstance2().getMainActivity().showToast(msg);
                    }

                    result = false;
                }
            }
        } else {
            // The session now takes its account and broker from the response and not from the
            // login() arguments, so saveBindingInfo stores those values together with the password
            // kept by login().
            this.accountId = pkg.m_userID;
            broker = BrokerManager.findBroker(pkg.m_brokerID);
            if (pkg.m_trader == 1){
                traderFlags.put(pkg.m_brokerID + "_" + pkg.m_userID, true);
            }
            
            BrokerLoginManager.lastLoginTime = 0;
            
            setLoginState(LoginState.LOGIN_OK);
            // This must come after broker is set: saveBindingInfo stores nothing while broker is
            // null.
            saveBindingInfo();

            Account account = DataManager.getInstance().getOrderManager().getAccountOf(MarketQuotes.getInstance(quoteKey));
            if (account != null) {
                // Only manual logins (m_isAuto -1) pause the market's symbols and reset the
                // account; an auto-login keeps the current account data.
                if (pkg.m_isAuto == -1) {
                    MarketQuotes.getInstance(quoteKey).pauseSymbols();
                    account.reset();
                }
                account.setFreezeState(pkg.m_isFakeLogin == 1, pkg.m_msg);
            }

            if (pkg.m_isAuto == -1) {
                if (!StringChecks.isNullOrEmpty(this.accountId)) {
                    lastLoginTimes.put(this.accountId, System.currentTimeMillis());
                }
                // Passing false sends m_autoLogin 1, so the bind-query answer refreshes the stored
                // bindings without starting another auto-login.
                queryBindBroker(false);
            }
        }
        ForexApplication.getInstance2().getConnectManager().getEventBus().post(new LoginEvent(result, pkg.m_isAuto == 1 ? true : false, msg, errCode));
    }

    /**
     * Success here depends only on m_omit_err; m_err is not checked, unlike the other handlers.
     */
    protected void onLogoutRsp(RspUserLogoutPacket pkg) {
        if (pkg.m_omit_err) {
            String vendorAccount = PrefCache.getInstance().getAccountPref(getVendorAccount());
            String vendorType = PrefCache.getInstance().getAccountPref(getVendorType());

            if ((!TextUtils.isEmpty(vendorAccount)) && (!TextUtils.isEmpty(vendorType))) {
                clearBinding(vendorType, vendorAccount);
                setLoginState(LoginState.LOGIN_NOT);
                queryBindBroker(true);
            }
        }

        String msg = pkg.m_msg;

        ForexApplication.getInstance2().getConnectManager().getEventBus().post(new LogoutEvent(pkg.m_omit_err, msg));
    }

    /**
     * Returns broker items only for bindings loaded by OrderHelper that have a non-empty stored
     * password entry. The entries are not decrypted here, so validity is judged only by whether an
     * entry exists.
     */
    public List<BrokerItem> listBindBrokers() {
        ArrayList<BrokerBinding> list = OrderHelper.loadBrokerBindings();
        ArrayList<BrokerItem> rst = new ArrayList<BrokerItem>();

        for (int i = 0; i < list.size(); i++) {
            BrokerBinding binding = list.get(i);
            String key = bindKey(binding.brokerId, binding.account);
            String pwd = PrefCache.getInstance().getAccountPrefOr(key, "");
            if (!TextUtils.isEmpty(pwd)) {
                rst.add(BrokerManager.findBroker(binding.brokerId));
            }
        }

        return rst;
    }

    /**
     * Sets the broker field before calling login(), because the retry path in onLoginRsp reads it.
     * The password is decrypted from the entry stored under bindKey.
     */
    private void autoLogin(BrokerBinding binding) {
        if (binding != null) {
            broker = BrokerManager.findBroker(binding.brokerId);
            if (broker != null) {
                String accountPref = PrefCache.getInstance().getAccountPref(bindKey(binding.brokerId, binding.account));
                String password = DesUtil.decrypt(accountPref, getCryptKey());

                login(binding.account, password, broker, true);
            }
        }
    }

    /**
     * Example: a last auto-login 3000 ms ago with the state at LOGIN_ING is skipped; 6000 ms ago,
     * or any state other than LOGIN_ING, calls autoLogin.
     */
    public void tryAutoLogin(BrokerBinding binding) {
        // 距上次自动登录不足 5 秒且仍在登录中时不重复发起
        if (System.currentTimeMillis() - lastAutoLoginTime < 5000L) {
            if (!isLoggingIn()) {
                autoLogin(binding);
            }
        } else {
            autoLogin(binding);
        }
    }

    /**
     * Writes three entries: the selected account, the selected broker id, and the encrypted
     * password under bindKey.
     */
    private void saveBindingInfo() {
        if (this.broker != null) {
            PrefCache.getInstance().putAccountPref(getVendorAccount(), accountId);
            PrefCache.getInstance().putAccountPref(getVendorType(), broker.getBrokerid());
            PrefCache.getInstance().putAccountPref(bindKey(broker.getBrokerid(), accountId), encryptPassword());
        }
    }

    private String encryptPassword() {
        return DesUtil.encrypt(password, getCryptKey());
    }

    /**
     * Example: broker "B1", quoteKey "FX" and account "1001" give "B1_FX_1001". The password entry
     * is therefore separate for each market.
     */
    private String bindKey(String brokerId, String accountId) {
        return brokerId + '_' + this.quoteKey + '_' + accountId;
    }

    /**
     * Empty arguments fall back to the session broker and account. Nothing happens unless both end
     * up non-empty. This method never changes loginState, so callers set it themselves.
     */
    public void clearBinding(String brokerId, String accountId) {
        if (TextUtils.isEmpty(brokerId) && broker != null) {
            brokerId = broker.getBrokerid();
        }

        if (TextUtils.isEmpty(accountId)) {
            accountId = this.accountId;
        }

        if (!TextUtils.isEmpty(brokerId) && !TextUtils.isEmpty(accountId)) {
            PrefCache.getInstance().removeAccountPref(bindKey(brokerId, accountId));
            refreshAccount();

            this.accountId = "";
            this.password = "";
            this.broker = null;
        }
    }

    /**
     * An invalid or null binding is reported as a failed automatic LoginEvent and no request is
     * sent.
     */
    public void autoLoginIfPossible(BrokerBinding binding) {
        if (!isBindingValid(binding)) {
            ForexApplication.getInstance2().getConnectManager().getEventBus().post(new LoginEvent(false, true, "", ""));
        } else {
            tryAutoLogin(binding);
        }
    }

    /**
     * Reads the stored broker and account and passes them to changePassword; it returns false when
     * either is missing.
     */
    public boolean loginWithBoundBroker(String oldPassword, String newPassword) {
        String brokerType = PrefCache.getInstance().getAccountPref(getVendorType());
        String ac = PrefCache.getInstance().getAccountPref(getVendorAccount());

        if (TextUtils.isEmpty(brokerType) || TextUtils.isEmpty(ac)) {
            return false;
        }

        return changePassword(brokerType, ac, oldPassword, newPassword);
    }

    /**
     * Resets the market's account, if there is one, and pauses its symbols; nothing happens when
     * the market is not found.
     */
    public void refreshAccount() {
        MarketQuotes quotes = MarketQuotes.getInstance(quoteKey);
        if (quotes != null) {
            Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(quotes);
            if (account != null) {
                account.reset();
            }

            quotes.pauseSymbols();
        }
    }

    /**
     * Removes every stored binding preference, including the password of the current session pair
     * when a broker is set. loginState is left as it was.
     */
    public void resetState() {
        if (this.broker != null) {
            PrefCache.getInstance().removeAccountPref(bindKey(broker.getBrokerid(), accountId));
        }
        PrefCache.getInstance().removeAccountPref(getVendorAccount());
        PrefCache.getInstance().removeAccountPref(getVendorType());
        PrefCache.getInstance().removeAccountPref(getBindInfoKey());

        this.accountId = "";
        this.password = "";
        this.broker = null;

        refreshAccount();
    }

    /**
     * Rebuilds a binding from the stored selection and reports whether a decryptable, non-empty
     * password exists for it.
     */
    public boolean canAutoLogin() {
        String brokerType = PrefCache.getInstance().getAccountPref(getVendorType());
        String account = PrefCache.getInstance().getAccountPref(getVendorAccount());

        if (TextUtils.isEmpty(brokerType) || TextUtils.isEmpty(account)) {
            return false;
        }

        BrokerBinding binding = new BrokerBinding(account, "", brokerType);

        return isBindingValid(binding);
    }

    public boolean isLoggedIn() {
        return (loginState == LoginState.LOGIN_OK) ? true : false;
    }

    public boolean isLoggingIn() {
        return (loginState == LoginState.LOGIN_ING) ? true : false;
    }

    public void setLoginState(LoginState loginState) {
        this.loginState = loginState;
    }

    /**
     * Requires non-empty account and broker id, and a stored entry that decrypts to a non-empty
     * string under this instance's quoteKey.
     */
    public boolean isBindingValid(BrokerBinding binding) {
        return binding != null && !TextUtils.isEmpty(binding.account) && !TextUtils.isEmpty(binding.brokerId) && !StringChecks.isNullOrEmpty(DesUtil.decrypt(
                PrefCache.getInstance().getAccountPref(bindKey(binding.brokerId, binding.account)), this.getCryptKey()));
    }

    /**
     * Returns true when there is no session account or no recorded manual login. Otherwise it is
     * true only after 3*60*60*1000 = 10,800,000 ms, or three hours: a login 2 hours ago gives
     * false, and one 4 hours ago gives true.
     */
    public boolean needsRelogin() {
        if (StringChecks.isNullOrEmpty(accountId)) {
            return true;
        } else {
            if (lastLoginTimes.containsKey(accountId)) {
                return (System.currentTimeMillis() - lastLoginTimes.get(accountId)) > 3 * 60 * 60 * 1000;
            } else {
                return true;
            }
        }
    }

    /**
     * These keys come from the current trade mode through getTradeModeKey, so the stored selection
     * depends on which mode is active when the call is made.
     */
    public String getVendorType() {
        return ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_type");
    }

    public String getVendorAccount() {
        return ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_account");
    }

    public String getBindInfoKey() {
        return ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_BROKER_BIND_INFO");
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Fire-and-forget: both callbacks are empty and the write result is ignored.
     */
    public void updateAccountAndPosition() {

        ReqUpdateAccAndPositionPacket pkg = new ReqUpdateAccAndPositionPacket();
        pkg.m_seq = ConnectManager.nextPacketSeq();

        getConnection(DataManager.getInstance().getQuoteManager().getMarket(quoteKey)).writeAndWait(pkg, PacketDef.ReqUpdateAccAndPosition.get_pt(),
                new PacketResponseTracker.ResponseCallback() {

                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onStatusOK(BasePacket reqpkg) {
                    }
                });
    }

    /**
     * Seeding with a fixed value makes nextInt return the same number on every call, so encrypt
     * and decrypt build the same key. The key is that number followed by the package name.
     */
    private String getCryptKey() {
        Random rd = new Random();
        rd.setSeed(20L);

        return rd.nextInt() + ForexApplication.getInstance2().getPackageName();
    }

    public BrokerItem getBroker() {
        return broker;
    }
};
