/*
 * Runs account login, registration and logout over the login connection and keeps the current
 * user's identity both in fields and in PrefCache. Each login path (doUserLogin, loginThirdParty,
 * sendUserCreateLogin, registerByPhone) first stores the credentials in fields and then writes a
 * packet. Except for registerByPhone, each also moves loginState to LOGIN_ING. The reply comes
 * back through processPacket, which dispatches by packet type; handleUnionTokenUpdate then saves
 * the credentials, applies per-market tokens and account levels, and sets LOGIN_OK or LOGIN_FAIL.
 * Results and state changes are posted as event objects on the module's event bus.
 * performAutoLogin replays a login from the saved preference keys, and clearLoginData blanks those
 * keys and resets the state.
 */
package com.gallerex.core.manager.data.login;

import android.os.Handler;
import android.text.TextUtils;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.AccountTypes;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.connect.PacketResponseTracker;
import com.gallerex.core.manager.connect.ServerAddress;
import com.gallerex.core.manager.connect.ServerYAML;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.DataModule;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.forex.MainActivity;
import com.gallerex.thridparty.ThirdPartyTracker;
import com.gallerex.util.ExpiredLoginAlert;
import com.gallerex.util.PromptToast;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

import pkts.ChangeUserPasswordPacket;
import pkts.ChangeUserPasswordUpdatePacket;
import pkts.EmailUsageUpdatePacket;
import pkts.FavoriteSymbolUpdatePacket;
import pkts.GetPhoneUsagePacket;
import pkts.PhoneUsageUpdatePacket;
import pkts.UnionCreatPacket;
import pkts.UnionCreateLoginPacket;
import pkts.UnionLoginPacket;
import pkts.UnionTokenUpdatePacket;
import pkts.UserCreateLoginPacket;
import pkts.UserLogoutPacket;

/**
 * A DataModule that owns the login state machine and the packet handlers for account replies. Its
 * fields describe the login in flight or the one last completed, and they are read again when the
 * server's answer arrives.
 */
public class LoginCenter extends DataModule {
    /**
     * Time of the last web profile login that was started. scheduleWebLogin reads it to space
     * those logins at least 3 seconds apart.
     */
    private long lastWebLoginTime;

    /**
     * Transaction id that handleEmailUsageUpdate checks replies against. While it is null, equals
     * returns false, so every email-usage reply is posted as an EmailUsageEvent.
     */
    private String pendingTxId;

    /**
     * Account origin codes, sent as m_utype and saved under LOGIN_USERTYPE. Normal is 1 and the
     * third-party kinds use 50 to 55.
     */
    public static enum UserType {
        Normal    (1),
        FaceBook  (50),
        QQ        (51),
        WeChat    (52),
        Twitter   (53),
        WeChatUnion (54),
        FaceBookUnion (55);

        /**
         * Maps a stored or received code back to a constant. Any code that is not 50 to 55 gives
         * Normal, so 52 gives WeChat while both 1 and 7 give Normal.
         */
        public static UserType getUType(int value) {
            switch (value) {
                case 50:
                    return FaceBook;
                case 51:
                    return QQ;
                case 52:
                    return WeChat;
                case 53:
                    return Twitter;
                case 54:
                    return WeChatUnion;
                case 55:
                    return FaceBookUnion;
            }
            return Normal;
        }

        int m_value;

        UserType(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }

        /**
         * Prefix that toPrefixedId puts in front of third-party ids. Normal and any unmatched code
         * get an empty prefix, so their ids are only lowercased.
         */
        public String getIDString() {
            switch (m_value) {
                case 50:
                    return "fb-";
                case 51:
                    return "qq-";
                case 52:
                    return "wc-";
                case 53:
                    return "tt-";
                case 54:
                    return "un-";
                case 55:
                    return "fn-";
                case 1:
                default:
                    return "";
            }
        }

        /**
         * Two-letter tag for each third-party kind, and an empty string for Normal.
         */
        public String getString() {
            switch (m_value) {
                case 50:
                    return "FB";
                case 51:
                    return "QQ";
                case 52:
                    return "WC";
                case 53:
                    return "TT";
                case 54:
                    return "UN";
                case 55:
                    return "FN";
                case 1:
                default:
                    return "";
            }
        }
    }

    /**
     * Result of a login, registration or password change, posted on the event bus for screens to
     * react to.
     */
    public static class LoginResultEvent {
        public AccountEventType type;
        public boolean success;
        public String error;
        public String message;
        public boolean autoLogin;

        public LoginResultEvent(AccountEventType type, boolean success, String error, String message) {
            this(false, type, success, error, message);
        }

        public LoginResultEvent(boolean autoLogin, AccountEventType type, boolean success, String error,
                String message) {
            this.autoLogin = autoLogin;
            this.type = type;
            this.success = success;
            this.error = error;
            // The message field holds the text from LocalizedStrings for this error code and
            // server message, not the raw server text.
            this.message = LocalizedStrings.getErrorMessage(error, message);
        }

        /**
         * Only LOGIN, CREATELOGIN and REGISTER results count here, so a successful CHANGE_PASSEORD
         * result still returns false.
         */
        public boolean isLoginSuccess() {
            return ((type == AccountEventType.LOGIN || type == AccountEventType.CREATELOGIN || type == AccountEventType.REGISTER) && success);
        }
    }
    
    /**
     * Posted by saveMarketAccountTypes when a market's account level differs from the level saved
     * after the previous login.
     */
    public static class AccountTypeChangeEvent {
        public AppSettings.Market market;
        public AccountTypes.AccountType newType;
        public AccountTypes.AccountType oldType;
        
        public AccountTypeChangeEvent(AppSettings.Market marketId, AccountTypes.AccountType newAT, AccountTypes.AccountType oldAT) {
            this.market = marketId;
            this.newType = newAT;
            this.oldType = oldAT;
        }
    }
    
    /**
     * Posted by handleEmailUsageUpdate for replies that do not continue a pending third-party
     * create-login.
     */
    public static class EmailUsageEvent {
        public String email;
        private int isUsed;
        public String user;
        
        public EmailUsageEvent(String email, int isUsed, String user) {
            this.email = email;
            this.isUsed = isUsed;
            this.user = user;
        }
    }
    
    /**
     * Posted for each PhoneUsageUpdatePacket, carrying the phone number, its usage flag and the
     * user the server returned.
     */
    public static class PhoneUsageEvent {
        public String phone;
        private int isUsed;
        public String user;

        public PhoneUsageEvent(String phone, int isUsed, String user) {
            this.phone = phone;
            this.isUsed = isUsed;
            this.user = user;
        }
        
        /**
         * True only when the flag is exactly 1; 0, 2 or any other value reads as unused.
         */
        public boolean isUsed() {
            return isUsed == 1;
        }
    }
    

    /**
     * Wraps the change-password result when the reply did not come through the Login service
     * connection. It carries successes as well as failures.
     */
    public static class ChangePasswordFailEvent {
        public LoginResultEvent result;

        public ChangePasswordFailEvent(LoginResultEvent result) {
            this.result = result;
        }
    }

    /**
     * Posted by setLoginState on every state assignment.
     */
    public static class LoginStateEvent {
        public LoginState state;

        LoginStateEvent(LoginState state) {
            this.state = state;
        }
    }

    /** The user profile changed (handled by MainActivity). */
    public static class ProfileUpdateEvent {
    }

    /**
     * Posted by clearLoginData after the stored login is blanked and the tokens are cleared.
     */
    public static class LogoutEvent {
        LogoutEvent() {
        }
    }
    
    public static class SessionResetEvent {
    }
    
    /**
     * Outcome of the web profile login started by scheduleWebLogin: true when a response arrived,
     * false on error.
     */
    public static class WebLoginResultEvent {
        public boolean loggedIn;
        
        public WebLoginResultEvent(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    /**
     * How a Normal account signs in. The enum value (-1 or 2) is what gets saved under
     * LOGIN_LOGINTYPE, while getTypeValue gives the value sent on the wire.
     */
    public static enum LoginType {
        ID_EMAIL(-1),
        PHONE(2);

        int m_nValue = 0;

        LoginType(int nValue) {
            m_nValue = nValue;
        }

        /**
         * Returns null for any stored value other than -1 or 2. This includes 0 and 1, which are
         * wire values and not enum values.
         */
        public static LoginType getLoginType(int nType) {
            for (LoginType type : LoginType.values()) {
                if (type.m_nValue == nType) {
                    return type;
                }
            }
            return null;
        }

        public int getTypeValue(String loginId) {
            if (this == PHONE) {
                return 2;
            } else if (loginId == null) {
                return -1;
            } else {
                return loginId.contains("@") ? 1 : 0;
            }
        }
    }

    /**
     * Which account operation a LoginResultEvent reports.
     */
    public static enum AccountEventType {
        LOGIN, LOGINOUT, REGISTER, FORGOT_PASSWORD, RESET_PASSWORD, CHANGE_PASSEORD, CREATELOGIN
    }

    /**
     * Login lifecycle states, each with a character code from '0' to '4' that getValue exposes.
     */
    public static enum LoginState {
        LOGIN_OK('0'), 
        LOGIN_FAIL('1'), 
        LOGIN_ING('2'), 
        LOGIN_NOT('3'), 
        LOGIN_TIMEOUT('4');

        protected char m_value;

        LoginState(char ch) {
            m_value = ch;
        }

        public char getValue() {
            return m_value;
        }
    }

    /**
     * The identity fields are filled before a request is written so that handleUnionTokenUpdate
     * can save them to PrefCache once the server confirms.
     */
    protected UserType userType;
    protected String imUserId;
    protected String imToken;
    /**
     * For an id or email login this is the lowercased login id; a successful reply replaces it
     * with the server's non-empty m_user.
     */
    protected volatile String userId;
    private LoginType loginType;
    protected String loginId;
    protected String password;
    protected volatile String phone;
    protected volatile String email;
    /**
     * Prefixed, lowercased third-party id set by sendUserCreateLogin and saved as
     * LOGIN_3RD_USER_ID.
     */
    protected volatile String thirdPartyId;
    protected volatile String unionId;
    protected String deviceId;
    /**
     * Third-party id without any prefix, saved as LOGIN_3RD_ORIGINAL. A non-empty value lets an
     * email-usage reply continue a create-login.
     */
    private String openId;
    protected String country;
    /**
     * True while a stored login is being replayed. It decides how timeouts and failures are shown
     * and whether LAST_LOGIN_TIME is stamped.
     */
    protected boolean autoLogin = false;
    /**
     * Set when the state becomes LOGIN_ING; isLoginInProgress measures its 100-second cutoff from
     * this time.
     */
    protected long loginStartTime;

    /**
     * Starts as LOGIN_NOT. Changes made through setLoginState also post a LoginStateEvent and may
     * start an auto login.
     */
    protected volatile LoginState loginState = LoginState.LOGIN_NOT;

    public LoginCenter() {
        // The device id is read once per instance and returned by getDeviceId.
        this.deviceId = CommonUtils.getDeviceId2();
    }

    /**
     * Adds the type's prefix unless the id already starts with it, then lowercases the result. For
     * a FaceBook type, "ABC" becomes "fb-abc" and "fb-ABC" also becomes "fb-abc". A null id
     * throws.
     */
    private static String toPrefixedId(UserType userType, String id) {
        String prefix = userType.getIDString();
        if (id.startsWith(prefix)) {
            return id.toLowerCase();
        }
        return (prefix + id).toLowerCase();
    }

    /**
     * Reorders the markets from the server to follow the connect manager's available-market order,
     * comparing without case. Unmatched entries keep their order at the end. With available [US,
     * HK] and list [hk, CN, us], the result is [us, hk, CN]. The input list is emptied of the
     * matched entries.
     */
    private ArrayList<String> sortMarkets(ArrayList<String> list) {
        ArrayList<String> sorted = new ArrayList<String>();
        final ArrayList<String> availableMarkets = ForexApplication.getInstance2().getConnectManager().getAvailableMarkets();
        LogUtils.debugObjects("css", "[LoginCenter] Available markets : ", list);
        for (String m : availableMarkets) {
            for (String s : list) {
                if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase(m)) {
                    sorted.add(s);
                    // Removing the match and breaking out right away keeps the inner loop from
                    // iterating a list it has just changed. It also stops a duplicate entry from
                    // being taken twice for one available market.
                    list.remove(s);
                    break;
                }
            }
        }
        sorted.addAll(list);
        LogUtils.debugObjects("css", "[LoginCenter] Sorted markets : ", sorted);
        return sorted;
    }

    /**
     * The type is the reply's m_new_user: 0 records a login and 1 records a registration. Any
     * other value tracks nothing.
     */
    private void trackAuthEvent(int type, String userid) {
        if (type == 0) {
            final ThirdPartyTracker tracker = ForexApplication.getInstance2().getThirdPartyTracker();
            if (tracker != null) {
                final Map<String, Object> adParams = new HashMap<String, Object>();
                adParams.put(ThirdPartyTracker.ParamKey.TD_USERID.getName(), userid);
                tracker.trackADEvent(ThirdPartyTracker.TrackerEvent.TD_LOGIN.getName(), adParams);
            }
            Map<String, String> iaParams = new HashMap<String, String>();
            iaParams.put("userid", userid);
            com.i.a.b_2.a(ForexApplication.getInstance(), "__login", iaParams);

        } else if (type == 1) {
            trackRegisterEvent();

            final ThirdPartyTracker tracker = ForexApplication.getInstance2().getThirdPartyTracker();
            if (tracker != null) {
                final Map<String, Object> adParams = new HashMap<String, Object>();
                adParams.put(ThirdPartyTracker.ParamKey.TD_USERID.getName(), userid);
                tracker.trackADEvent(ThirdPartyTracker.TrackerEvent.TD_REGISTER.getName(), adParams);
            }
            Map<String, String> iaParams = new HashMap<String, String>();
            iaParams.put("userid", this.userId);
            com.i.a.b_2.a(ForexApplication.getInstance(), "__register", iaParams);
        }
    }

    /**
     * The field is assigned before anything else, so performAutoLogin sees LOGIN_TIMEOUT and not
     * LOGIN_ING and is not blocked by isLoginInProgress. When a replay starts, its own LOGIN_ING
     * event is posted first, and this call then posts the current field, which is by then
     * LOGIN_ING and no longer LOGIN_TIMEOUT.
     */
    private void setLoginState(LoginState state) {
        loginState = state;
        if (state == LoginState.LOGIN_TIMEOUT && canAutoLogin()) {
            performAutoLogin();
        } else if (state == LoginState.LOGIN_ING) {
            // Starting the 100-second window here makes a request that never gets an answer stop
            // counting as in progress.
            loginStartTime = System.currentTimeMillis();
        }
        getEventBus().post(new LoginStateEvent(loginState));
    }
    
    /**
     * Sends a create-login for a third-party identity, with an empty password, email and phone.
     * The reply is awaited as a UserUpdate packet. orgid must be non-null, because toPrefixedId
     * calls startsWith on it.
     */
    private void sendUserCreateLogin(UserType utype, String userid, String orgid, boolean withID) {
        LogUtils.error("create_login", "createlogin: " + utype + " fdtId: " + userid + " thirdId: " + orgid + " isGenid: " + withID);
        ConnectManager connMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
        password = "";
        userType = utype;
        openId = orgid;
        thirdPartyId = toPrefixedId(userType, orgid);

        UserCreateLoginPacket pkt = new UserCreateLoginPacket();

        pkt.m_gen_id = 1;
        pkt.m_org3rdid = orgid;
        pkt.m_uq3rdid = orgid == null ? null : toPrefixedId(userType, orgid);
        pkt.m_seq = ConnectManager.nextPacketSeq();
        pkt.m_email = "";
        pkt.m_utype = utype.getValue();

        pkt.m_country = this.getCountry();
        pkt.m_parseid = "";

        pkt.m_lang_code = AppSettings.getLanguage2().getCode();
        pkt.m_phone = "";
        pkt.m_pwd = "";
        // This assignment decides the m_gen_id that is sent: 1 when withID is true and 0
        // otherwise.
        pkt.m_gen_id = withID ? 1 : 0;

        // A non-empty userid is sent as an existing user with m_is_exist_user set to 1. A null or
        // empty userid sends "" and 0.
        if (userid != null && userid.length() > 0) {
            pkt.m_user = userid;
            pkt.m_is_exist_user = 1;
        } else {
            pkt.m_user = "";
            pkt.m_is_exist_user = 0;
        }

        // The callback shows the network message on timeout only for manual logins, and it always
        // moves to LOGIN_TIMEOUT. A failed write shows the network-unavailable message at once.
        if (!connMgr.writeWithCallback(pkt, PacketDef.UserUpdate.get_pt(), new LoginCallback(!this.autoLogin, true))) {
            BaseApplication.getInstance().showNetworkUnavailable();
        }
    }
    
    /**
     * Reports a registration to the tracker returned by getAppsFlyerTracker, when that tracker
     * exists.
     */
    private void trackRegisterEvent() {
        final ThirdPartyTracker tracker = ForexApplication.getInstance2().getAppsFlyerTracker();
        if (tracker != null) {
            tracker.trackADEvent(ThirdPartyTracker.TrackerEvent.REGISTER.getName(), null);
        }
    }

    public void onSessionStart() {
    }

    public void onSessionStop() {
    }

    /**
     * Manual login by id or email. The id is trimmed, so a null id throws, and the phone is passed
     * as empty.
     */
    public void loginWithAccount(LoginType type, String id, String password) {
        this.autoLogin = false;
        doUserLogin(type, id.trim(), password, "");
    }

    /**
     * Manual login by phone. The login id is empty, and the phone is joined with the country code
     * by buildPhoneNumber before it is stored and sent.
     */
    public void loginWithPhone(LoginType type, String countryCode, String pwd, String phone) {
        this.autoLogin = false;
        doUserLogin(type, "", pwd, CommonUtils.StringChecks.buildPhoneNumber(phone, countryCode));
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Writes a phone-usage query with a fresh sequence number and request id and returns without
     * waiting. The request id is not kept in pendingTxId.
     */
    public void checkPhoneUsage(String countryCode, String phone) {
        final ConnectManager connMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
        final GetPhoneUsagePacket pkt = new GetPhoneUsagePacket();
        pkt.m_seq = ConnectManager.nextPacketSeq();
        pkt.m_txid = ConnectCenter.generateRequestId();
        pkt.m_phone = CommonUtils.StringChecks.buildPhoneNumber(phone, countryCode);
        connMgr.writePacket(pkt);
    }

    /**
     * @category Registration
     */
    public void registerByPhone(String phone, String password, String email, String countryCode) {
        // Fixes the account as a Normal PHONE login and keeps the password and phone before
        // sending. A successful UnionTokenUpdate reply then saves them, so the account can auto
        // login later.
        final ConnectManager connMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();

        final UnionCreatPacket pkt = new UnionCreatPacket();

        this.userType = UserType.Normal;
        this.loginType = LoginType.PHONE;

        pkt.m_seq = ConnectManager.nextPacketSeq();
        pkt.m_utype = this.userType.getValue();
        pkt.m_pwd = password;
        pkt.m_email = email;

        pkt.m_phone = phone;
        pkt.m_country = this.getCountry();
        pkt.m_lang_code = AppSettings.getLanguage2().getCode();
        pkt.m_gen_id = 1;
        pkt.set_phone_country(countryCode);

        this.password = password;
        this.phone = phone;

        // This path never sets LOGIN_ING. Its callback shows the network message on timeout but
        // does not move the state to LOGIN_TIMEOUT.
        connMgr.writeWithCallback(pkt, PacketDef.UnionTokenUpdate.get_pt(), new LoginCallback(true, false));
    }

    /**
     * Sets a new password for the given user with an empty original password, so it relies on the
     * verified flag and not on the old password. The packet goes out encrypted, and a failed write
     * shows the network message.
     */
    public void changePassword(String user, String password, boolean verified) {
        final ConnectManager connMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();

        final ChangeUserPasswordPacket pkt = new ChangeUserPasswordPacket();

        pkt.m_seq = ConnectManager.nextPacketSeq();
        pkt.m_user = user;
        pkt.m_orgpwd = "";
        pkt.m_pwd = password;
        pkt.m_is_verified = verified ? 1 : 0;

        if (!connMgr.writeEncrypted(pkt)) {
            BaseApplication.getInstance().showNetworkUnavailable();
        }
    }

    /**
     * Dispatches on the numeric packet type. Each cast assumes the number matches that packet
     * class, and types not listed here are ignored.
     */
    public void processPacket(BasePacket basePacket, ConnectManager cm) {
        switch (basePacket.get_pt()) {

            // Legacy packet types, only logged.
            case 235:
            case 237:
            case 239:
            case 306:
            case 322:
            case 323:
            case 324:
                LogUtils.debugObjects("css", "old packet, should go to here.(", basePacket.getPacketType().name(), ")");
                break;
            // Whether the reply came through the Login service decides which event the handler
            // posts.
            case 311: {
                handleChangePasswordUpdate((ChangeUserPasswordUpdatePacket) basePacket,
                        cm.getServiceType() == ConnectManager.ServiceType.Login);
                break;
            }
            case 2004: {
                handleUnionTokenUpdate((UnionTokenUpdatePacket) basePacket);
                break;
            }

            case 326: {
                handlePhoneUsageUpdate((PhoneUsageUpdatePacket) basePacket);
                break;
            }

            case 332: {
                handleEmailUsageUpdate((EmailUsageUpdatePacket) basePacket);
                break;
            }
            case 2017: {
                handleFavoriteSymbolUpdate((FavoriteSymbolUpdatePacket) basePacket);
                break;
            }
        }
    }

    /**
     * m_omit_err set means success, reported with an empty error and message; otherwise the
     * server's error and message are passed on. The result goes out as a plain LoginResultEvent
     * for the login server and inside a ChangePasswordFailEvent for any other service.
     */
    protected void handleChangePasswordUpdate(ChangeUserPasswordUpdatePacket packet, boolean isLoginServer) {
        if (isLoginServer) {
            final LoginResultEvent result;
            if (packet.m_omit_err) {
                result = new LoginResultEvent(AccountEventType.CHANGE_PASSEORD, true, "", "");
            } else {
                result = new LoginResultEvent(AccountEventType.CHANGE_PASSEORD, false, packet.m_err, packet.m_msg);
            }
            getEventBus().post(result);
        } else {
            final ChangePasswordFailEvent failEvent;
            if (packet.m_omit_err) {
                failEvent = new ChangePasswordFailEvent(new LoginResultEvent(
                        AccountEventType.CHANGE_PASSEORD, true, "", ""));
            } else {
                failEvent = new ChangePasswordFailEvent(new LoginResultEvent(
                        AccountEventType.CHANGE_PASSEORD, false, packet.m_err, packet.m_msg));
            }
            getEventBus().post(failEvent);
        }
    }

    /**
     * A reply whose txid equals pendingTxId, while a third-party open id is held, does not become
     * an event. It continues that third-party create-login with a generated id instead. m_txid
     * must be non-null.
     */
    protected void handleEmailUsageUpdate(EmailUsageUpdatePacket packet) {
        final String _oid = openId;
        if (packet.m_txid.equals(pendingTxId) && !TextUtils.isEmpty(_oid)) {
            sendUserCreateLogin(userType, null, openId, true);
        } else {
            getEventBus().post(new EmailUsageEvent(packet.m_email, packet.m_is_used, packet.m_user));
        }
    }

    /**
     * Favorite-symbol updates are logged only; nothing is stored or posted.
     */
    protected void handleFavoriteSymbolUpdate(FavoriteSymbolUpdatePacket packet) {
        LogUtils.debug("css", "[processPacket(FavoriteSymbolUpdatePacket)]");
    }

    protected void handlePhoneUsageUpdate(PhoneUsageUpdatePacket packet) {
        LogUtils.debug("css", "[processPacket(PhoneUsageUpdatePacket)]");
        getEventBus().post(new PhoneUsageEvent(packet.m_phone, packet.m_is_used, packet.m_user));
    }

    /**
     * Finishes any login or registration. On success it saves the credentials, applies per-market
     * tokens, levels and the market list, sets LOGIN_OK, starts the web and IM logins and records
     * the user. On failure it sets LOGIN_FAIL and shows or posts the error.
     */
    protected void handleUnionTokenUpdate(UnionTokenUpdatePacket packet) {
        LogUtils.error("login_trace", "receive UnionTokenUpdatePacket = : omit_error : ", packet.m_omit_err + " m_err : ", packet.m_err, " m_msg : " + packet.m_msg, " ; new_user is " + packet.m_new_user, " ; fdt-id is ", packet.m_user);
        ConnectManager connMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();

        // The user type is read once into a local so the saved type and the FaceBook marker below
        // use the same value.
        final UserType _uType = userType;

        if (packet.m_omit_err) {
            if(!TextUtils.isEmpty(packet.m_user)){
                userId = packet.m_user;
            }
            // This marker records a successful FaceBook login; the FaceBook auto-login and binding
            // checks require it.
            if(_uType == UserType.FaceBook){
                PrefCache.getInstance().putPref("LOGIN_USER_BEFORE_50", "50", PrefConstants.cacheName);
            }
            
            PrefCache.getInstance().putPref("LOGIN_USERTYPE",
                    "" + (_uType != null ? _uType.getValue() : userType.getValue()), PrefConstants.cacheName);
            // The LoginType value (-1 or 2) is saved, and getLoginType reads it back.
            PrefCache.getInstance().putPref("LOGIN_LOGINTYPE",
                    "" + (loginType != null ? loginType.m_nValue : LoginType.ID_EMAIL), PrefConstants.cacheName);

            // These keys are what performAutoLogin and canAutoLogin read later. The password is
            // stored through PrefCache.encode and read back with decode.
            PrefCache.getInstance().putPref("LOGIN_USER_ID", userId, PrefConstants.cacheName);
            PrefCache.getInstance().putPref("LOGIN_PASSWD", PrefCache.encode(password), PrefConstants.cacheName);
            PrefCache.getInstance().putPref("LOGIN_3RD_USER_ID", thirdPartyId, PrefConstants.cacheName);
            PrefCache.getInstance().putPref("LOGIN_3RD_ORIGINAL", openId, PrefConstants.cacheName);
            PrefCache.getInstance().putPref("LOGIN_UNION_ID", unionId, PrefConstants.cacheName);
            PrefCache.getInstance().putPref("LOGIN_PHONE", phone, PrefConstants.cacheName);

            String lastLogin = PrefCache.getInstance().getPref("LAST_LOGIN_TIME", PrefConstants.cacheName, null);
            // Manual logins always stamp LAST_LOGIN_TIME. Auto logins stamp it only when no stamp
            // exists, so replays keep the time of the last manual login.
            if (!autoLogin || TextUtils.isEmpty(lastLogin)) {
                PrefCache.getInstance().putPref("LAST_LOGIN_TIME", String.valueOf(System.currentTimeMillis()), PrefConstants.cacheName);
            }
            
            final Map<String, ServerAddress> serverAddressList = new HashMap<String, ServerAddress>();

            final UnionTokenUpdatePacket.Tokens tokens = packet.m_tokens;
            final HashMap<String, String> type2Token = new HashMap<String, String>();
            final HashMap<String, String> type2Attributes = new HashMap<String, String>();
            final ArrayList<String> markets = new ArrayList<String>();
            // Each token gives a market's level, token and name. If a market appears twice, the
            // maps keep the last entry while the list holds both.
            for (UnionTokenUpdatePacket.UnionToken ut : tokens) {
                type2Attributes.put(ut.m_market, ut.m_level);
                type2Token.put(ut.m_market, ut.m_token);
                markets.add(ut.m_market);

                // An existing Account for the market gets the new level at once; markets without
                // an account are skipped.
                final MarketQuotes marketQuotes = DataManager.getInstance().getQuoteManager().getMarket(ut.m_market);
                final Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(marketQuotes);
                if (account != null) {
                    account.setAccountType(ut.m_level);
                }
                
                String _type = ut.m_level;
                String asip = ut.m_asip;
                String aspt = ut.m_asport;

                // An address entry needs both a host and a port. A port that does not parse, such
                // as "80a", makes the catch skip only that market.
                if (!TextUtils.isEmpty(asip) && !TextUtils.isEmpty(aspt)) {
                    try {
                        final ServerAddress sa = new ServerAddress();
                        sa.market = _type;
                        sa.host = asip;
                        sa.port = Integer.parseInt(aspt);
                        sa.init();
                        serverAddressList.put(ut.m_market, sa);
                    } catch (Exception e) {
                    }
                }
            }
            
            // The trade mode is reloaded first. Next the levels are compared with the previous
            // login and saved, and then the per-market tokens are handed to the token manager.
            ForexApplication.getInstance2().reloadTradeMode();
 
            // Save background market account type.
            saveMarketAccountTypes(type2Attributes);
            
            connMgr.getTokenManager().saveLogin(type2Token);
            // The sorted list is passed to ServerYAML.fiterMarket, then set as the enabled markets
            // and saved under KEY_AVAILABLE_MARKET_LIST.
            ArrayList<String> sorted = sortMarkets(markets);

            ServerYAML.fiterMarket(sorted);
            ForexApplication.getInstance2().getConnectManager().setEnabledMarkets(sorted);
            PrefCache.getInstance().putStringList("KEY_AVAILABLE_MARKET_LIST",
                    sorted, PrefConstants.cacheName);
            // The state becomes LOGIN_OK before the result event is posted, so listeners of that
            // event already see isLoggedIn return true.
            setLoginState(LoginState.LOGIN_OK);
            scheduleWebLogin();
            // m_new_user 0 reports LOGIN and 1 reports REGISTER. Any other value posts no result
            // event, even though the state is already LOGIN_OK.
            int newUser = packet.m_new_user;
            if (newUser == 0) {
                getEventBus().post(new LoginResultEvent(this.autoLogin, AccountEventType.LOGIN, true, "", ""));
            } else if (newUser == 1) {
                getEventBus().post(new LoginResultEvent(this.autoLogin, AccountEventType.REGISTER, true, "", ""));
            }

            trackAuthEvent(newUser, userId);

            // An active connection that is not yet logged in is asked to send its auto login. The
            // exception is a reply whose sequence equals the token manager's pending sequence,
            // where -1 means none is pending.
            if (!ForexApplication.getInstance2().getConnectManager().getActiveConnection().isLoggedIn()) {
                int seq = connMgr.getTokenManager().getPendingSeq();
                if (seq != -1 && seq == packet.m_seq) {
                    LogUtils.debug("LoginCenter",
                            "This packet is returned by RefreshUnionTokenPacket, DO NOT DO UnionTokenLoginPacket process");
                } else {
                    ForexApplication.getInstance2().getConnectManager().getActiveConnection().sendAutoLogin();
                }
            }

            // The user is added to the user store only if it is missing, and then becomes the
            // app's current user.
            if(DataManager.getInstance().getUserStore().find(userId) == null){
                DataManager.getInstance().getUserStore().add(userId);
            }
            ForexApplication.getInstance2().setCurrentUserId(userId);

        } else {
            // A failure sets LOGIN_FAIL, not LOGIN_TIMEOUT, so setLoginState starts no automatic
            // retry.
            setLoginState(LoginState.LOGIN_FAIL);
            int newUser = packet.m_new_user;
            if (newUser == 0) {
                // For a failed login, a manual attempt shows the localized error. An auto login
                // with error LGW504 or LGW505 blanks the stored login and shows the expiry dialog
                // instead, and other auto-login errors show the message as well.
                if (!autoLogin) {
                    PromptToast.showResultMessage(BaseApplication.getInstance().getCurrentActivity(),
                            LocalizedStrings.getErrorMessage(packet.m_err, packet.m_msg), false);
                } else if ("LGW504".equals(packet.m_err) || "LGW505".equals(packet.m_err)) {
                    // Expired auto login: clear all stored login data.
                    clearLoginData();
                    ExpiredLoginAlert.showExpiredDialog(BaseApplication.getInstance().getCurrentActivity());
                } else {
                    PromptToast.showResultMessage(BaseApplication.getInstance().getCurrentActivity(),
                            LocalizedStrings.getErrorMessage(packet.m_err, packet.m_msg), false);
                }
                getEventBus().post(new LoginResultEvent(
                        this.autoLogin, AccountEventType.LOGIN, false, packet.m_err, packet.m_msg));
            } else if (newUser == 1) {
                getEventBus().post(new LoginResultEvent(
                        this.autoLogin, AccountEventType.REGISTER, false, packet.m_err, packet.m_msg));
            }
        }
    }
    
    /**
     * Compares each market's new level with the JSON saved after the previous login, but only for
     * markets present in both. It posts at most one AccountTypeChangeEvent, for the first
     * difference, and HashMap order decides which market that is when several change. Unreadable
     * saved JSON skips the comparison without error.
     */
    private void saveMarketAccountTypes(Map<String, String> attributes) {
        String _types = PrefCache.getInstance().getPref("KEY_MARKET_ACCOUNT_TYPE", PrefConstants.cacheName, "");
        if (!TextUtils.isEmpty(_types)) {
            try {
                JSONObject typesJSON = new JSONObject(_types);
                for (Map.Entry<String, String> entry : attributes.entrySet()) {
                    String newATString = entry.getValue();
                    String oldATString = typesJSON.optString(entry.getKey());
                    if (!TextUtils.isEmpty(oldATString)) {
                        AccountTypes.AccountType newAT = AccountTypes.AccountType.getAccountType(newATString);
                        AccountTypes.AccountType oldAT = AccountTypes.AccountType.getAccountType(oldATString);
                        if (newAT != oldAT) {
                            AppSettings.Market _market = AppSettings.Market.getAppMarket(entry.getKey());
                            getEventBus().post(new AccountTypeChangeEvent(_market, newAT, oldAT));
                            break;
                        }
                    }
                }
            } catch(Exception e) {
            }
        }
        
        // The saved JSON is rebuilt from this reply alone, so markets missing from the reply drop
        // out; an empty map stores "{}".
        final JSONObject jsonObj = new JSONObject();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            try {
                jsonObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }
        PrefCache.getInstance().putPref("KEY_MARKET_ACCOUNT_TYPE", jsonObj.toString(), PrefConstants.cacheName);
    }

    /**
     * Sends an id, email or phone login as a Normal user. Every credential field is set first so
     * that the reply handler can save them. The type must be non-null, because getTypeValue is
     * called on it.
     */
    private void doUserLogin(LoginType type, String id, String pwd, String phoneNum) {
        final ConnectManager connMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();

        userType = UserType.Normal;

        loginType = type;
        loginId = id;
        this.userId = id.toLowerCase();
        this.password = pwd;
        this.phone = phoneNum;
        LogUtils.error("login_trace", "send LoginServer login doUserLogin = type: " + type + " id: " + id + " mobile: " + phoneNum);
        final UnionLoginPacket pkt = new UnionLoginPacket();

        pkt.m_seq = ConnectManager.nextPacketSeq();
        // Phone logins send the full phone number as the user; other logins send the lowercased
        // id.
        pkt.m_user = (type == LoginType.PHONE ? this.phone : this.userId);
        pkt.m_pwd = this.password;
        pkt.m_country = this.getCountry();
        pkt.m_lang_code = AppSettings.getLanguage2().getCode();
        LogUtils.error("login_type", "LoginType - Value = " + loginType.getTypeValue(loginId));
        pkt.m_login_type = loginType.getTypeValue(loginId);
        // A written request moves the state to LOGIN_ING and starts its timer. If the write fails,
        // the state goes back to LOGIN_NOT and the network message is shown.
        if (connMgr.writeWithCallback(pkt, PacketDef.UnionTokenUpdate.get_pt(),
                new PacketResponseTracker.ResponseCallback() { // To enable auto login when packet in timeout.
                    
                    @Override
                    public void onStatusOK(BasePacket arg0) {
                    }
                    
                    // The timeout is set first, and through setLoginState it can start a replay
                    // when a stored login exists. An auto login then sleeps one second on this
                    // thread; a manual login shows the "login_timeout" string instead.
                    @Override
                    public void onTimeout() {
                        LoginCenter.this.setLoginState(LoginState.LOGIN_TIMEOUT);
                        if (LoginCenter.this.autoLogin) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else{
                            String message = BaseApplication.getInstance().getResources().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "login_timeout"));
                            new ToastTask().execute(message);
                        }
                    }
                })) {
            setLoginState(LoginState.LOGIN_ING);
        } else {
            setLoginState(LoginState.LOGIN_NOT);
            BaseApplication.getInstance().showNetworkUnavailable();

        }
    }

    /**
     * Starts a union create-login for the QQ, FaceBookUnion, WeChatUnion and FaceBook types only.
     * Any other type sends nothing and returns false. openId must be non-null because it is
     * trimmed.
     */
    public boolean loginThirdParty(UserType type, String id, String openId) {
        boolean bAvailable = false;
        if (type == UserType.QQ
                || type == UserType.FaceBookUnion 
                || type == UserType.WeChatUnion
                || type == UserType.FaceBook) {
            bAvailable = true;

            // QQ and FaceBook send no union id.
            final String unionId = (type == UserType.FaceBook || type == UserType.QQ) 
                    ? "" : toPrefixedId(type, id);
            
            userType = type;
            this.openId = openId;
            this.unionId = unionId;
            password = "";
            final ConnectManager connMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
            final UnionCreateLoginPacket pkt = new UnionCreateLoginPacket();
            LogUtils.error("css", "[LoginCenter] createLoginThirdParty--", "type: " + type + " id(unionId): " + unionId + " openid: " + openId);
            pkt.m_seq = ConnectManager.nextPacketSeq();
            if (type != UserType.QQ && type != UserType.FaceBook) {
                pkt.m_union_id = unionId.trim();
            }
            
            // The open id is sent with the same type prefix, so for WeChatUnion an open id of "X1"
            // goes out as "un-x1".
            pkt.m_open_id = toPrefixedId(type, openId.trim());
            
            pkt.m_email = "";
            pkt.m_phone = "";
            pkt.m_utype = type.getValue();
            pkt.m_country = this.getCountry();
            pkt.m_lang_code = AppSettings.getLanguage2().getCode();
            LogUtils.error("css", "[LoginCenter] createLoginThirdParty--", "UnionCreateLoginPacket :", pkt.toJsonString());
            // The reply is awaited as a UnionTokenUpdate. The callback shows the network message
            // on timeout only for manual logins, and it always moves to LOGIN_TIMEOUT.
            if (connMgr.writeWithCallback(pkt, PacketDef.UnionTokenUpdate.get_pt(), new LoginCallback(!this.autoLogin, true))) {
                setLoginState(LoginState.LOGIN_ING);
            } else {
                setLoginState(LoginState.LOGIN_NOT);
                BaseApplication.getInstance().showNetworkUnavailable();
            }
        }

        return bAvailable;
    }

    public void onCodeSent(String txId) {
    }

    /**
     * Changes the current user's password, using the old password and the in-memory userId. The
     * result of the write is not checked.
     */
    public void changeOwnPassword(String oldPwd, String newPwd, boolean verified) {
        ConnectManager connMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();

        final ChangeUserPasswordPacket pkt = new ChangeUserPasswordPacket();

        pkt.m_seq = ConnectManager.nextPacketSeq();
        pkt.m_user = userId;
        pkt.m_orgpwd = oldPwd;
        pkt.m_pwd = newPwd;
        pkt.m_is_verified = verified ? 1 : 0;

        connMgr.writeEncrypted(pkt);
    }

    /**
     * Ignored unless the account is a Normal user signed in by PHONE; otherwise the new phone is
     * kept and saved for auto login.
     */
    public void setPhone(String phone) {
        if (this.getLoginType() != LoginType.PHONE || this.getUserType() != UserType.Normal) {
            return;
        }

        this.phone = phone;
        PrefCache.getInstance().putPref("LOGIN_PHONE", this.phone, PrefConstants.cacheName);
    }

    /**
     * The email is kept in memory only and is not saved to preferences.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Kept in memory and saved encoded under LOGIN_PASSWD, so the next auto login uses the new
     * password.
     */
    public void setPassword(String password) {
        this.password = password;
        PrefCache.getInstance().putPref("LOGIN_PASSWD", PrefCache.encode(this.password), PrefConstants.cacheName);
    }

    /**
     * Market-session checks (CommonUtils.isPreOpenOrBreak/isHaltedOrClosed) stay on: no setting in
     * the app turns them off.
     */
    public boolean isSessionCheckDisabled() {
        return false;
    }

    /** The Me page keeps its performance block: no setting in the app hides it (StockPro hides it there). */
    public boolean shouldHidePerformance() {
        return false;
    }

    /**
     * These three read the app-wide trade mode; isDemoMode is always the negation of isLiveTrade.
     */
    public boolean isTraderMode() {
        return ConnectManager.TradeMode.getTradeMode().isTraderMode();
    }

    public boolean isDemoMode() {
        return !ConnectManager.TradeMode.getTradeMode().isLiveMode();
    }

    public boolean isLiveTrade() {
        return ConnectManager.TradeMode.getTradeMode().isLiveMode();
    }

    /**
     * The saved id of the last successful login, or "" when none is saved.
     */
    public String getSavedUserId() {
        return PrefCache.getInstance().getPref("LOGIN_USER_ID", PrefConstants.cacheName, "");
    }

    public String getPassword() {
        return this.password;
    }

    public String getLoginId() {
        return this.loginId == null ? "" : this.loginId;
    }

    /**
     * The channel id returned here is the app version string.
     */
    public String getChannelId() {
        return CommonUtils.getAppVersion(ForexApplication.getInstance2());
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Filled on first use from DOWNLOAD_COUNTRY in the "BundleFile" preferences, which defaults to
     * the language's country code. An empty result is read again on the next call.
     */
    public String getCountry() {
        if (TextUtils.isEmpty(country)) {
            country = PrefCache.getInstance().getPref(
                    "DOWNLOAD_COUNTRY", "BundleFile", AppSettings.getLanguage2().getCountryCode());
        }
        return country;
    }

    public UserType getUserType() {
        return userType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /**
     * The negation of canAutoLogin, with the same checks of the saved preferences.
     */
    public boolean cannotAutoLogin() {
        return !canAutoLogin();
    }

    public boolean isLoggedIn() {
        return loginState == LoginState.LOGIN_OK;
    }
    
    public boolean isLoginInProgress() {
        // The state itself does not change. A LOGIN_ING started 30 seconds ago returns true, one
        // started 120 seconds ago returns false, and exactly 100000 ms still counts as in
        // progress.
        boolean loginIng = loginState == LoginState.LOGIN_ING;
        // A login pending for more than 100 seconds no longer counts as in progress.
        return loginIng && (System.currentTimeMillis() - loginStartTime) > 100000 ? false : loginIng;
    }

    /**
     * Only the local state is reset. A reply that arrives later is still handled by
     * handleUnionTokenUpdate, which does not check the state.
     */
    public void cancelLogin() {
        setLoginState(LoginState.LOGIN_NOT);
    }
    
    /**
     * Logs in to IM.
     */
    public void loginIm() {
        // Signs in to the IM client with the current in-memory userId and password.
        LogUtils.error("logincenter", "imlogin: " + userId);
        ForexApplication.getInstance2().getImManager().getClient().login(userId, password);
    }

    /**
     * Blanks the in-memory credentials first, then writes a logout packet whose callback ignores
     * timeouts. It then restarts every connection, clears the social caches and finally calls
     * clearLoginData, which resets the saved login and posts LogoutEvent.
     */
    public void logout() {
        userId = "";
        phone = "";
        password = "";
        thirdPartyId = "";
        openId = "";
        ScTraderManager.clearLogin(true);

        ForexApplication.getInstance2().getDataManager().getQuoteManager().refreshAll();
        
        final ConnectManager connMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
        
        final UserLogoutPacket pkt = new UserLogoutPacket();
        pkt.m_seq = ConnectManager.nextPacketSeq();
        connMgr.writeWithCallback(pkt, PacketDef.UserUpdate.get_pt(), new LoginCallback(false, false));

        ForexApplication.getInstance2().getConnectManager().startAll();
        ForexApplication.getInstance2().getSocialManager().clearAllCaches();
        clearLoginData();
    }

    /**
     * Replays the saved login unless one is still in progress. LOGIN_USERTYPE chooses the branch,
     * and an empty or non-numeric value returns at once, as after clearLoginData. autoLogin stays
     * true even on the early returns.
     */
    public void performAutoLogin() {
        LogUtils.debug("css", "[autoUnionLogin]");
        if (!isLoginInProgress()) {
            this.autoLogin = true;

            int _utype = -1;
            try {
                _utype = Integer.valueOf(PrefCache.getInstance().getPref("LOGIN_USERTYPE", PrefConstants.cacheName, ""));
            } catch (NumberFormatException nfe) {
                LogUtils.debug("css", "[autoUnionLogin] NumberFormatException");
                return;
            }

            UserType utype = UserType.getUType(_utype);
            LogUtils.debug("css", "[autoUnionLogin] utype=" + utype.name());

            String id = PrefCache.getInstance().getPref("LOGIN_USER_ID", PrefConstants.cacheName, "");
            // The saved id is handed to the IM client as its user once the replay has been
            // started.
            String imUserId = id;
            if (utype == UserType.Normal) {
                int _nType = -1;
                try {
                    _nType = Integer.valueOf(PrefCache.getInstance().getPref("LOGIN_LOGINTYPE", PrefConstants.cacheName, "-1"));
                } catch (NumberFormatException nfe) {
                    LogUtils.debug("css", "[autoUnionLogin] NumberFormatException");
                    return;
                }

                final LoginType ltype = LoginType.getLoginType(_nType);
                final String pws = PrefCache.getInstance().getPref("LOGIN_PASSWD", PrefConstants.cacheName, "");
                final String phone = PrefCache.getInstance().getPref("LOGIN_PHONE", PrefConstants.cacheName, "");

                // A Normal replay needs a saved password plus a saved id or phone; otherwise
                // nothing is sent.
                if ((id.equals("") && phone.equals("")) || pws.equals("")) {
                    return;
                }

                // The saved password is decoded before sending. The saved login type may be -1
                // (ID_EMAIL) or 2 (PHONE).
                doUserLogin(ltype, id, PrefCache.decode(pws), phone);

            } else if (utype == UserType.FaceBookUnion || utype == UserType.WeChatUnion) {
                // When a key is absent, the current fields are used as the defaults.
                final String unionId = PrefCache.getInstance().getPref("LOGIN_UNION_ID", PrefConstants.cacheName, this.unionId);
                final String openId = PrefCache.getInstance().getPref("LOGIN_3RD_ORIGINAL", PrefConstants.cacheName, this.openId);

                LogUtils.debugObjects("css", "[autoUnionLogin] unionId is ", unionId, " ; openId is ", openId);

                // Without a stored union id, fall back to the open id or fetch the profile again.
                if (TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(openId)) {
                    // With no union id, the open id is passed as both ids, so the union id that is
                    // sent becomes the prefixed open id.
                    loginThirdParty(utype, openId, openId);
                } else if (TextUtils.isEmpty(unionId)) {
                    // With neither id saved, the profile is fetched again through the matching
                    // plain third-party sign-in.
                    UserType thirdParty = utype == UserType.FaceBookUnion 
                            ? UserType.FaceBook 
                            : UserType.WeChat;
                    
                    // The fetch is asynchronous, and the login is sent from its success callback.
                    ForexApplication.getInstance2().getMainActivity().startLogin(thirdParty, new MainActivity.LoginProfileCallback() {
                        @Override
                        public void onSuccess(Map<String, String> profile) {
                            String _unionID = "";
                            String _openID = "";
                            UserType _thirdParty = utype;
                            
                            // WeChatUnion takes the profile's "unionid" and "id" entries as its
                            // union and open ids.
                            if (utype == UserType.WeChatUnion) {
                                _unionID = profile.get("unionid");
                                _openID = profile.get("id");
                            } else if (utype == UserType.FaceBookUnion) {
                                // FaceBookUnion uses the profile email as its union id. Without an
                                // email it falls back to the plain FaceBook type, which sends no
                                // union id.
                                _unionID = profile.get("email");
                                _openID = profile.get("id");
                                if (TextUtils.isEmpty(_unionID)) {
                                    _thirdParty = UserType.FaceBook;
                                }
                            }
                            
                            LogUtils.debugObjects("css", "[autoUnionLogin]"
                                            + "[onSuccess] utype = ", _thirdParty, " ; unionId = ", _unionID, " ; openId = ", _openID);
                            loginThirdParty(_thirdParty, _unionID, _openID);
                            // The IM user is set inside the callback, which is why the outer path
                            // returns right after starting the fetch.
                            ForexApplication.getInstance2().getImManager().getClient().setUser(imUserId, null);
                        }
                    });
                    return;
                } else {
                    loginThirdParty(utype, unionId, openId);
                }
                
            } else if (utype == UserType.QQ) {
                
                // A QQ replay needs the saved open id; it is sent with an empty union id.
                final String openId = PrefCache.getInstance().getPref("LOGIN_3RD_ORIGINAL", PrefConstants.cacheName, this.openId);
                
                if (TextUtils.isEmpty(openId)) {
                    return;
                }
                loginThirdParty(utype, "", openId);
            } else if (utype == UserType.FaceBook) {
                // Only accounts carrying the FaceBook marker from handleUnionTokenUpdate, and
                // holding a saved open id, are replayed.
                final String oldFaceBook = PrefCache.getInstance().getPref("LOGIN_USER_BEFORE_50", PrefConstants.cacheName, "");
                if(TextUtils.isEmpty(oldFaceBook)){
                    return;
                }
                final String fbID = PrefCache.getInstance().getPref("LOGIN_3RD_ORIGINAL", PrefConstants.cacheName, openId);
                
                if (TextUtils.isEmpty(fbID)) {
                    return;
                }
                
                loginThirdParty(utype, "", fbID);
            } else if (utype == UserType.WeChat) {
                return;
            }

            // Types without a branch of their own, such as Twitter (53), reach this line without
            // sending any login and only set the IM user.
            ForexApplication.getInstance2().getImManager().getClient().setUser(imUserId, null);
        }
    }
    
    /**
     * An unreadable saved type returns false. WeChat returns true. FaceBook with the marker
     * returns true only when no open id is saved, and FaceBook without the marker returns true.
     * Every other type returns false.
     */
    public boolean needsThirdPartyBinding() {
        int _utype;
        try {
            _utype = Integer.valueOf(PrefCache.getInstance().getPref("LOGIN_USERTYPE", PrefConstants.cacheName, ""));
        } catch (NumberFormatException nfe) {
            return false;
        }
        UserType utype = UserType.getUType(_utype);

        boolean lb = true;
        if (utype == UserType.WeChat ) {
            lb = true;
        } else if (utype == UserType.FaceBook) {
            String oldFB = PrefCache.getInstance().getPref("LOGIN_USER_BEFORE_50", PrefConstants.cacheName, "");
            if(!TextUtils.isEmpty(oldFB)){
                String fbID = PrefCache.getInstance().getPref("LOGIN_3RD_ORIGINAL", PrefConstants.cacheName, openId);
                return TextUtils.isEmpty(fbID);
            }
        } else {
            lb = false;
        }
        return lb;
    }
    
    
    /**
     * Uses the same saved keys as performAutoLogin. Normal needs a password plus an id or phone.
     * The union types and QQ need a saved open id, and FaceBook needs both its marker and an open
     * id. WeChat gives false, types without a check such as Twitter give true, and an unreadable
     * type gives false.
     */
    public boolean canAutoLogin() {
        int _utype;
        try {
            _utype = Integer.valueOf(PrefCache.getInstance().getPref("LOGIN_USERTYPE", PrefConstants.cacheName, ""));
        } catch (NumberFormatException nfe) {
            return false;
        }
        UserType utype = UserType.getUType(_utype);

        LogUtils.error("login_type", "[canAutoLogin] - [UType] = " + utype);

        boolean lb = true;
        if (utype == UserType.Normal) {
            String id = PrefCache.getInstance().getPref("LOGIN_USER_ID", PrefConstants.cacheName, "");
            String pws = PrefCache.getInstance().getPref("LOGIN_PASSWD", PrefConstants.cacheName, "");
            String phone = PrefCache.getInstance().getPref("LOGIN_PHONE", PrefConstants.cacheName, "");
            if ((id.equals("") && phone.equals("")) || pws.equals("")) {
                lb = false;
            }

        } else if (utype == UserType.FaceBookUnion || utype == UserType.WeChatUnion || utype == UserType.QQ) {
            String openId = PrefCache.getInstance().getPref("LOGIN_3RD_ORIGINAL", PrefConstants.cacheName, this.openId);
            
            if (TextUtils.isEmpty(openId)) {
                lb = false;
            }

        } else if(utype == UserType.FaceBook) {
            String oldFB = PrefCache.getInstance().getPref("LOGIN_USER_BEFORE_50", PrefConstants.cacheName, "");
            if(TextUtils.isEmpty(oldFB)){
                lb = false;
            } else{
                String fbID = PrefCache.getInstance().getPref("LOGIN_3RD_ORIGINAL", PrefConstants.cacheName, openId);
                if (TextUtils.isEmpty(fbID)) {
                    lb = false;
                }
            }
        } else if (utype == UserType.WeChat) {
            lb = false;
        }

        return lb;
    }

    public LoginState getLoginState() {
        return loginState;
    }

    /**
     * Timeout handling shared by the create-login, registration and logout requests. Its two flags
     * choose whether a timeout shows the network message and whether it moves the state to
     * LOGIN_TIMEOUT.
     */
    private class LoginCallback implements PacketResponseTracker.ResponseCallback {

        private boolean exitOnTimeout;
        private boolean notifyTimeout;

        public LoginCallback(boolean exitOnTimeout, boolean notifyTimeout) {
            this.exitOnTimeout = exitOnTimeout;
            this.notifyTimeout = notifyTimeout;
        }

        @Override
        public void onStatusOK(BasePacket arg0) {

        }

        @Override
        public void onTimeout() {
            if (notifyTimeout) {
                // Moving to LOGIN_TIMEOUT goes through setLoginState, which may start
                // performAutoLogin when a saved login qualifies.
                LoginCenter.this.setLoginState(LoginState.LOGIN_TIMEOUT);
            }
            if (exitOnTimeout) {
                BaseApplication.getInstance().showNetworkUnavailable();
            }
        }

    }
    
    /**
     * Runs the web profile login on the current activity's handler, so an activity must be
     * current. Each run resets lastWebLoginTime, and both the success and the error path then sign
     * in to the IM client with the userId and password present at that moment.
     */
    public void scheduleWebLogin() {
        final Handler handler = BaseApplication.getInstance().getCurrentActivity().getHandler();
        final long now = System.currentTimeMillis();
        
        Runnable r = new Runnable() {
            @Override
            public void run() {
                lastWebLoginTime = System.currentTimeMillis();
                String lang = AppSettings.getLanguage2().getCode();
                String storeId = DataManager.getInstance().getStore().getCountry();
                WebManager.createRetrofit().create(ProfileApi.class)
                    .login(lang, storeId)
                    .enqueue(new MetaJsonCallback("login") {

                        // A helper called from onSuccess, not an override; it reports success and
                        // then signs in to IM.
                        public void onLoginResponse(String data) {
                            LoginCenter.this.getEventBus().post(new WebLoginResultEvent(true));
                            ForexApplication.getInstance2().getImManager().getClient().login(LoginCenter.this.userId, LoginCenter.this.password);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoginCenter.this.getEventBus().post(new WebLoginResultEvent(false));
                            ForexApplication.getInstance2().getImManager().getClient().login(LoginCenter.this.userId, LoginCenter.this.password);
                        }

                        @Override
                        public void onSuccess(String result) {
                            onLoginResponse((String) result);
                        }

                    });
            }
        };
        
        // At most one immediate web login every 3 seconds; later calls are delayed.
        if ((now - lastWebLoginTime) > 3000) {
            // After a web login at t=0, a call at t=1000 is delayed by 3 seconds, while a call at
            // t=5000 is posted at once. A delayed call updates the timestamp only when it runs.
            lastWebLoginTime = now;
            handler.post(r);
        } else {
            handler.postDelayed(r, 3000);
        }
    }

    /**
     * Order matters here. The IM session and trader logins end first, and then the saved login
     * keys are blanked, which leaves LAST_LOGIN_TIME and the FaceBook marker in place. Only after
     * that are the state, token and market list reset, and LogoutEvent is posted. In-memory ids
     * and password are not touched here; logout clears those itself.
     */
    protected void clearLoginData() {
        ForexApplication.getInstance2().getImManager().logout();
        ScTraderManager.clearLogin(true);
        // A blank LOGIN_USERTYPE cannot be parsed, so canAutoLogin returns false and
        // performAutoLogin returns at once until the next login.
        PrefCache.getInstance().putPref("LOGIN_USERTYPE", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("LOGIN_LOGINTYPE", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("LOGIN_USER_ID", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("LOGIN_PASSWD", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("LOGIN_3RD_USER_ID", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("LOGIN_UNION_ID", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("LOGIN_3RD_ORIGINAL", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("LOGIN_PHONE", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("LOGIN_IM_USERID", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("LOGIN_IM_TOKEN", "", PrefConstants.cacheName);
        PrefCache.getInstance().putPref("KEY_MARKET_ACCOUNT_TYPE", "", PrefConstants.cacheName);

        imUserId = "";
        imToken = "";

        // LOGIN_NOT is set before the token is cleared and the markets are refreshed, so state
        // listeners see the logout before market changes arrive.
        setLoginState(LoginState.LOGIN_NOT);

        ForexApplication.getInstance2().getConnectManager().getLoginConnection().getTokenManager().clearToken();
        ForexApplication.getInstance2().getConnectManager().refreshAvailableMarkets();
        
        getEventBus().post(new LogoutEvent());
        
        ForexApplication.getInstance2().reloadTradeMode();
        BrokerLoginManager.traderFlags.clear();
        
        // Only the FC market's order state is reset, and the app's current user id is cleared
        // last.
        ForexApplication.getInstance2().getDataManager().getOrderManager().getMarketState(AppSettings.Market.FC.name()).resetState();
        ForexApplication.getInstance2().setCurrentUserId("");
    }
}
