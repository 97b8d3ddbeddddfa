/*
 * Defines the message objects the cluster exchanges through RemoteMsg: requests for favorite
 * symbols, user and union-account creation and login, email and phone usage checks, password
 * changes and third-party user mappings, along with gateway server, bulletin, locale-map and area
 * metadata, each next to a reply class whose name starts with "on". Each class extending RemoteMsg
 * hands an LGWClusterMsgType constant to the superclass constructor; onWmUnionUpdate reaches it
 * through onUnionUpdate. Replies carry err and errMsg, and many define isOK as Omits.isOmit(err),
 * so success means the error field holds the omit marker. Several LGW request constructors
 * normalize optional arguments: a value Omits reports as omitted (for strings often also an empty
 * string) is replaced by Omits.OmitString or Omits.OmitInt and a matching boolean flag is set, so
 * handlers can test the flag. Constructors store the references they receive, with no copying.
 */
package pkt.lgwcluster;

import fdt.cluster.RemoteMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import pkt.field.values.Omits;

import pkts.EditFavoriteSymbolPacket;
import pkts.UserMappingListUpdatePacket;

/**
 * Serves only as a container: it declares no fields or methods of its own, and each message is a
 * public static nested class, so it can be built without any outer instance.
 */
public class LGWClusterMsg {
    /**
     * Carries a market with two raw lists, symbols and tags. It is one of the few messages here
     * with setters, so any holder of the object can swap the market or either list after
     * construction, and the receiver sees whatever was set last.
     */
    public static class FavoriteSymbolUpdate extends RemoteMsg {

        private String market;
        /**
         * Raw List, so element types are not checked when compiling; the constructor and setter
         * keep the caller's list itself, so later edits to that list show up in this message.
         */
        private List symbols;
        private List tags;

        public FavoriteSymbolUpdate(String market, List symbols, List tags) {
            super(LGWClusterMsgType.FavoriteSymbolUpdate);
            this.market = market;
            this.symbols = symbols;
            this.tags = tags;
        }

        public String getMarket() {
            return market;
        }

        public List getSymbols() {
            return symbols;
        }

        public List getTags() {
            return tags;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public void setSymbols(List symbols) {
            this.symbols = symbols;
        }

        public void setTags(List tags) {
            this.tags = tags;
        }

        @Override
        public String toString() {
            // Relies on List.toString for both lists; a null list prints as the text null rather
            // than throwing.
            return "FavoriteSymbolUpdate{" +
                    "market='" + market + '\'' +
                    ", symbols=" + symbols +
                    ", tags=" + tags +
                    '}';
        }
    }

    /**
     * Asks for the favorite symbols of one user in one market. The constructor takes user first
     * and mkt second, while the toString output lists seq first; only argument position, not field
     * order, matters to callers.
     */
    public static class GetFavoriteSymbol extends RemoteMsg {

        private String mkt;
        private int seq;
        private String user;
        /**
         * Typed as Object so any client handle can travel with the request; this class only stores
         * it, returns it and prints it, and string concatenation calls its toString or prints
         * null.
         */
        private Object appClientId;

        /**
         * The first two parameters are both String; passing mkt and user in the wrong order
         * compiles without complaint and silently swaps them.
         */
        public GetFavoriteSymbol(String user, String mkt, int seq, Object appClientId) {
            super(LGWClusterMsgType.GetFavoriteSymbol);
            this.mkt = mkt;
            this.seq = seq;
            this.user = user;
            this.appClientId = appClientId;
        }

        public Object getAppClientId() {
            return appClientId;
        }

        public String getMkt() {
            return mkt;
        }

        public int getSeq() {
            return seq;
        }

        public String getUser() {
            return user;
        }

        @Override
        public String toString() {
            return "GetFavoriteSymbol{" +
                    "seq=" + seq +
                    ", mkt='" + mkt + '\'' +
                    ", user='" + user + '\'' +
                    ", appClientId=" + appClientId +
                    '}';
        }
    }

    /**
     * Removes one symbol from a user's favorites in a market. Its constructor order is seq, user,
     * mkt, symbol, appClientId, which differs from GetFavoriteSymbol (user before seq), so code
     * building the two side by side must follow each signature separately.
     */
    public static class RemoveFavoriteSymbol extends RemoteMsg {

        private String mkt;
        private String symbol;
        private String user;
        private int seq;
        private Object appClientId;

        /**
         * Three adjacent String parameters (user, mkt, symbol) mean a swapped pair still compiles;
         * the values reach getUser, getMkt and getSymbol exactly by position.
         */
        public RemoveFavoriteSymbol(int seq, String user, String mkt, String symbol, Object appClientId) {
            super(LGWClusterMsgType.RemoveFavoriteSymbol);
            this.mkt = mkt;
            this.symbol = symbol;
            this.user = user;
            this.seq = seq;
            this.appClientId = appClientId;
        }

        public Object getAppClientId() {
            return appClientId;
        }

        public String getMkt() {
            return mkt;
        }

        public int getSeq() {
            return seq;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getUser() {
            return user;
        }

        @Override
        public String toString() {
            return "RemoveFavoriteSymbol{" +
                    "seq=" + seq +
                    ", user='" + user + '\'' +
                    ", mkt='" + mkt + '\'' +
                    ", symbol='" + symbol + '\'' +
                    ", appClientId=" + appClientId +
                    '}';
        }
    }

    /**
     * Carries edits as the nested Symbols and Tags types of EditFavoriteSymbolPacket, keeping the
     * packet's own objects rather than converting them to lists as FavoriteSymbolUpdate does; the
     * log text depends on those types' toString.
     */
    public static class EditFavoriteSymbol extends RemoteMsg {

        private String user;
        private String mkt;
        private EditFavoriteSymbolPacket.Symbols syms;
        private EditFavoriteSymbolPacket.Tags tags;
        private int seq;
        private Object appClientId;

        /**
         * Every value is stored by reference; the Symbols and Tags objects are shared with whoever
         * built them.
         */
        public EditFavoriteSymbol(String user, String mkt, EditFavoriteSymbolPacket.Symbols syms, EditFavoriteSymbolPacket.Tags tags, int seq, Object appClientId) {
            super(LGWClusterMsgType.EditFavoriteSymbol);
            this.user = user;
            this.mkt = mkt;
            this.syms = syms;
            this.tags = tags;
            this.seq = seq;
            this.appClientId = appClientId;
        }

        public Object getAppClientId() {
            return appClientId;
        }

        public String getMkt() {
            return mkt;
        }

        public int getSeq() {
            return seq;
        }

        public EditFavoriteSymbolPacket.Symbols getSyms() {
            return syms;
        }

        public EditFavoriteSymbolPacket.Tags getTags() {
            return tags;
        }

        public String getUser() {
            return user;
        }

        @Override
        public String toString() {
            return "EditFavoriteSymbol{" +
                    "user='" + user + '\'' +
                    ", mkt='" + mkt + '\'' +
                    ", syms=" + syms +
                    ", tags=" + tags +
                    ", seq=" + seq +
                    ", appClientId=" + appClientId +
                    '}';
        }
    }

    /**
     * Adds favorites where syms and tag are single strings, not lists; any splitting of several
     * symbols out of syms is left to the receiver.
     */
    public static class AddFavoriteSymbol extends RemoteMsg {

        private int seq;
        private String user;
        private String syms;
        private String mkt;
        /**
         * Spelled appclientId with a lower-case c, and exposed as getAppclientId, unlike the
         * getAppClientId of the other favorite-symbol messages; callers must use this exact name.
         */
        private Object appclientId;
        private String tag;

        /**
         * Parameter order here is seq, user, syms, mkt, appclientId, tag; the four String
         * parameters can be swapped by mistake without a compile error.
         */
        public AddFavoriteSymbol(int seq, String user, String syms, String mkt, Object appclientId, String tag) {
            super(LGWClusterMsgType.AddFavoriteSymbol);
            this.seq = seq;
            this.user = user;
            this.syms = syms;
            this.mkt = mkt;
            this.appclientId = appclientId;
            this.tag = tag;
        }

        public Object getAppclientId() {
            return appclientId;
        }

        public String getMkt() {
            return mkt;
        }

        public int getSeq() {
            return seq;
        }

        public String getSyms() {
            return syms;
        }

        public String getTag() {
            return tag;
        }

        public String getUser() {
            return user;
        }

        @Override
        public String toString() {
            return "AddFavoriteSymbol{" +
                    "user='" + user + '\'' +
                    ", seq=" + seq +
                    ", mkt='" + mkt + '\'' +
                    ", syms='" + syms + '\'' +
                    ", appclientId=" + appclientId +
                    ", tag='" + tag + '\'' +
                    '}';
        }
    }

    /**
     * Carries a user's phone lookup result with txid, user and phone plus err and errmsg. Unlike
     * GetUserPhone it has no seq field, and it defines no isOK, so callers read getErr directly.
     */
    public static class GetUserPhoneUpdate extends RemoteMsg {
        private String txid;
        private String user;

        private String phone;
        /**
         * Both error strings are declared on one line; the getter for errmsg is named getErrMsg,
         * with a capital M.
         */
        private String err,errmsg;

        public GetUserPhoneUpdate(String txid,String user,String phone,String err,String errmsg) {
            super(LGWClusterMsgType.GetUserPhoneUpdate);
            this.txid = txid;
            this.user = user;
            this.phone = phone;
            this.err = err;
            this.errmsg = errmsg;
        }

        public String getErr() {
            return err;
        }

        public String getErrMsg() {
            return errmsg;
        }

        public String getPhone() {
            return phone;
        }

        public String getTxId() {
            return txid;
        }

        public String getUser() { return user; }

        @Override
        public String toString() {
            // Builds the text through the getters rather than the fields, so a subclass overriding
            // a getter would change what is logged.
            return "UnionLogin{" +
                    ", id='" + getTxId() + '\'' +
                    ", user='" + getUser() + '\'' +
                    ", phone='" + getPhone() + '\'' +
                    ", err='" + getErr() + '\'' +
                    ", msg='" + getErrMsg() + '\'' +
                    '}';
        }
    }

    /**
     * Requests a user's phone by seq, txid and user; txid and user are the fields
     * GetUserPhoneUpdate also carries.
     */
    public static class GetUserPhone extends RemoteMsg {
        private int seq;
        private String txid;
        private String user;

        public GetUserPhone(int seq, String txid,String user) {
            super(LGWClusterMsgType.GetUserPhone);
            this.seq = seq;
            this.txid = txid;
            this.user = user;
        }

        public int getSeq() {
            return seq;
        }

        public String getTxId() {
            return txid;
        }

        public String getUser() { return user; }

        @Override
        public String toString() {
            return "UnionLogin{" +
                    "seq=" + getSeq() +
                    ", id='" + getTxId() + '\'' +
                    ", user='" + getUser() + '\'' +
                    '}';
        }
    }

    /**
     * Announces a level change for a user and account; both levels are plain strings and nothing
     * here checks or orders them, so fromLevel and toLevel may even be equal.
     */
    public static class UserLevelUpdate extends RemoteMsg {

        private String userId;
        private String accountId;
        private String fromLevel;
        private String toLevel;

        public UserLevelUpdate(String userId, String accountId, String fromLevel, String toLevel) {
            super(LGWClusterMsgType.UserLevelUpdate);
            this.userId = userId;
            this.accountId = accountId;
            this.fromLevel = fromLevel;
            this.toLevel = toLevel;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getFromLevel() {
            return fromLevel;
        }

        public String getToLevel() {
            return toLevel;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public String toString() {
            return "UserLevelUpdate{" +
                    "userId='" + userId + '\'' +
                    ", accountId='" + accountId + '\'' +
                    ", fromLevel='" + fromLevel + '\'' +
                    ", toLevel='" + toLevel + '\'' +
                    '}';
        }
    }

    /**
     * Carries a union-account result: the user's market relations, contact and locale data, a
     * newUser flag and err/errMsg. It defines no isOK; instead setError lets a handler replace
     * both error fields after construction, which is the only mutation the class allows.
     * onWmUnionUpdate extends it.
     */
    public static class onUnionUpdate extends RemoteMsg {

        private int seq;
        /**
         * Duplicate detection in this set depends on UserAndMarketRelation.equals and hashCode,
         * which compare all five fields; two relations differing only in port are kept as separate
         * entries.
         */
        private Set<UserAndMarketRelation> userAndMarketRelationSet;
        private String email;
        private String phone;
        private int userType;
        private String country;
        private String language;
        private boolean newUser;
        private String err;
        private String errMsg;

        /**
         * Ten positional parameters, several of them adjacent Strings (email, phone, and later
         * country, language, err, errMsg); the set reference is stored as given.
         */
        public onUnionUpdate(int seq, Set<UserAndMarketRelation> userAndMarketRelationSet, String email, String phone, int userType, String country, String language, boolean newUser, String err, String errMsg) {
            super(LGWClusterMsgType.onUnionUpdate);
            this.seq = seq;
            this.userAndMarketRelationSet = userAndMarketRelationSet;
            this.email = email;
            this.phone = phone;
            this.userType = userType;
            this.country = country;
            this.language = language;
            this.newUser = newUser;
            this.err = err;
            this.errMsg = errMsg;
        }

        public String getCountry() {
            return country;
        }

        public String getEmail() {
            return email;
        }

        public String getErr() {
            return err;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getLanguage() {
            return language;
        }

        public String getPhone() {
            return phone;
        }

        public int getSeq() {
            return seq;
        }

        public Set<UserAndMarketRelation> getUserAndMarketRelationSet() {
            return userAndMarketRelationSet;
        }

        public int getUserType() {
            return userType;
        }

        public boolean isNewUser() {
            return newUser;
        }

        /**
         * Replaces err and errMsg together, so a caller cannot update one without the other;
         * passing null for either simply stores null.
         */
        public void setError(String err, String errMsg) {
            this.err = err;
            this.errMsg = errMsg;
        }

        @Override
        public String toString() {
            return "onUnionUpdate{" +
                    "seq=" + seq +
                    ", userAndMarketRelationSet=" + userAndMarketRelationSet +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", userType=" + userType +
                    ", country='" + country + '\'' +
                    ", language='" + language + '\'' +
                    ", newUser=" + newUser +
                    ", err='" + err + '\'' +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }

        /**
         * Links a user to a market with a market level and an application server address; it is a
         * plain value object, not a RemoteMsg. Fields are private with no setters, so equality and
         * hash stay stable while it sits in a Set.
         */
        public static class UserAndMarketRelation {
            private String userId;
            private String market;
            private String marketLevel;
            private String appServerIp;
            private String appServerPort;

            public UserAndMarketRelation(String userId, String market, String marketLevel, String appServerIp, String appServerPort) {
                this.userId = userId;
                this.market = market;
                this.marketLevel = marketLevel;
                this.appServerIp = appServerIp;
                this.appServerPort = appServerPort;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                UserAndMarketRelation that = (UserAndMarketRelation) o;

                // Each of these lines uses the same pattern: if this side is non-null use equals,
                // otherwise require the other side to be null too; the first mismatch returns
                // false.
                if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
                if (market != null ? !market.equals(that.market) : that.market != null) return false;
                if (marketLevel != null ? !marketLevel.equals(that.marketLevel) : that.marketLevel != null)
                    return false;
                if (appServerIp != null ? !appServerIp.equals(that.appServerIp) : that.appServerIp != null)
                    return false;
                // The last field's comparison is returned directly, so reaching this line means
                // the first four fields already matched.
                return appServerPort != null ? appServerPort.equals(that.appServerPort) : that.appServerPort == null;

            }

            public String getAppServerIp() {
                return appServerIp;
            }

            public String getAppServerPort() {
                return appServerPort;
            }

            public String getMarket() {
                return market;
            }

            public String getMarketLevel() {
                return marketLevel;
            }

            public String getUserId() {
                return userId;
            }

            @Override
            public int hashCode() {
                int result = userId != null ? userId.hashCode() : 0;
                result = 31 * result + (market != null ? market.hashCode() : 0);
                result = 31 * result + (marketLevel != null ? marketLevel.hashCode() : 0);
                result = 31 * result + (appServerIp != null ? appServerIp.hashCode() : 0);
                result = 31 * result + (appServerPort != null ? appServerPort.hashCode() : 0);
                return result;
            }

            @Override
            public String toString() {
                return "UserAndMarketRelation { " +
                        "userId = '" + userId + '\'' +
                        ", market = '" + market + '\'' +
                        ", marketLevel = '" + marketLevel + '\'' +
                        ", appServerIp = '" + appServerIp + '\'' +
                        ", appServerPort = " + appServerPort +
                        " } ";
            }
        }
    }

    /**
     * Extends onUnionUpdate with an ebrokerId. Because it goes through the parent constructor, its
     * message type is LGWClusterMsgType.onUnionUpdate, the same as the parent's, so a receiver
     * switching on type alone cannot tell them apart and must test the class to reach
     * getEbrokerId.
     */
    public static class onWmUnionUpdate extends onUnionUpdate {
        private String ebrokerId;

        /**
         * ebrokerId is the third parameter, between the relation set and email, which shifts every
         * later argument by one relative to the parent constructor.
         */
        public onWmUnionUpdate(int seq, Set<onUnionUpdate.UserAndMarketRelation> userAndMarketRelationSet, String ebrokerId, String email, String phone, int userType, String country, String language, boolean newUser, String err, String errMsg) {
            super(seq, userAndMarketRelationSet, email, phone, userType, country, language, newUser, err, errMsg);
            this.ebrokerId = ebrokerId;
        }


        public String getEbrokerId() {
            return ebrokerId;
        }

        @Override
        public String toString() {
            return "onUnionUpdate{" +
                    "seq=" + super.getSeq() +
                    ", userAndMarketRelationSet=" + super.getUserAndMarketRelationSet() +
                    ", ebrokerId='" + ebrokerId + '\'' +
                    ", email='" + getEmail() + '\'' +
                    ", phone='" + getPhone() + '\'' +
                    ", userType=" + getUserType() +
                    ", country='" + getCountry() + '\'' +
                    ", language='" + getLanguage() + '\'' +
                    ", newUser=" + isNewUser() +
                    ", err='" + getErr() + '\'' +
                    ", errMsg='" + getErrMsg() + '\'' +
                    '}';
        }
    }

    /**
     * Asks the cluster to create a union account and log it in, identified by unionId and openId;
     * it carries no password, and seq, userType and the contact fields are stored as given.
     */
    public static class UnionCreateAndLogin extends RemoteMsg {

        private int seq;
        private String unionId;
        private String openId;
        private String email;
        private String phone;
        private int userType;
        private String country;
        private String language;
        private String phoneCountry;

        public UnionCreateAndLogin(int seq, String unionId, String openId, String email, String phone, int userType, String country, String language, String phoneCountry) {
            super(LGWClusterMsgType.UnionCreateAndLogin);

            this.seq = seq;
            this.unionId = unionId;
            this.openId = openId;
            this.email = email;
            this.phone = phone;
            this.userType = userType;
            this.country = country;
            this.language = language;
            this.phoneCountry = phoneCountry;
        }


        public String getCountry() {
            return country;
        }

        public String getEmail() {
            return email;
        }

        public String getLanguage() {
            return language;
        }

        public String getOpenId() {
            return openId;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhoneCountry() {
            return phoneCountry;
        }

        public int getSeq() {
            return seq;
        }

        public String getUnionId() {
            return unionId;
        }

        public int getUserType() {
            return userType;
        }

        @Override
        public String toString() {
            return "UnionCreateAndLogin{" +
                    "seq=" + seq +
                    ", unionId='" + unionId + '\'' +
                    ", openId='" + openId + '\'' +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", userType=" + userType +
                    ", country='" + country + '\'' +
                    ", language='" + language + '\'' +
                    ", phoneCountry='" + phoneCountry + '\'' +
                    '}';
        }
    }

    /**
     * Holds the same login data as UnionLogin plus device, deviceVerified, client and appVersion,
     * but it is a separate class, not a subclass, so code handling UnionLogin does not receive it.
     */
    public static class WmUnionLogin extends RemoteMsg {

        private int seq;
        private String id;
        /**
         * Stored and returned by getPassword but left out of toString, so logging the message does
         * not print it.
         */
        private String password;
        private String country;
        private String language;
        private int loginType;
        private String device;
        private boolean deviceVerified;
        private int client;
        private String appVersion;

        public WmUnionLogin(int seq, String id, String password, String country, String language, int loginType, String device, boolean deviceVerified, int client, String appVersion) {
            super(LGWClusterMsgType.WmUnionLogin);

            this.seq = seq;
            this.id = id;
            this.password = password;
            this.country = country;
            this.language = language;
            this.loginType = loginType;
            this.device = device;
            this.deviceVerified = deviceVerified;
            this.client = client;
            this.appVersion = appVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public int getClient() {
            return client;
        }

        public String getCountry() {
            return country;
        }

        public String getDevice() {
            return device;
        }

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public int getLoginType() {
            return loginType;
        }

        public String getPassword() {
            return password;
        }

        public int getSeq() {
            return seq;
        }

        public boolean isDeviceVerified() {
            return deviceVerified;
        }

        @Override
        public String toString() {
            return "WmUnionLogin{" +
                    "seq=" + seq +
                    ", id='" + id + '\'' +
                    ", country='" + country + '\'' +
                    ", language='" + language + '\'' +
                    ", loginType=" + loginType +
                    ", device='" + device + '\'' +
                    ", deviceVerified=" + deviceVerified +
                    ", client=" + client +
                    ", appVersion='" + appVersion + '\'' +
                    "} " + super.toString();
        }
    }

    /**
     * Logs in by id and password with country, language and a numeric loginType; like the other
     * login messages, toString leaves the password out.
     */
    public static class UnionLogin extends RemoteMsg {

        private int seq;
        private String id;
        private String password;
        private String country;
        private String language;
        private int loginType;

        public UnionLogin(int seq, String id, String password, String country, String language, int loginType) {
            super(LGWClusterMsgType.UnionLogin);

            this.seq = seq;
            this.id = id;
            this.password = password;
            this.country = country;
            this.language = language;
            this.loginType = loginType;
        }

        public String getCountry() {
            return country;
        }

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public int getLoginType() {
            return loginType;
        }

        public String getPassword() {
            return password;
        }

        public int getSeq() {
            return seq;
        }

        @Override
        public String toString() {
            return "UnionLogin{" +
                    "seq=" + seq +
                    ", id='" + id + '\'' +
                    ", country='" + country + '\'' +
                    ", language='" + language + '\'' +
                    ", loginType=" + loginType +
                    '}';
        }
    }

    /**
     * Requests a union account with credentials, contact data and a generateId flag. setId is its
     * only setter, so id is the one field that can change after construction.
     */
    public static class UnionCreate extends RemoteMsg {

        private int seq;
        private String id;
        private String password;
        private String email;
        private String phone;
        private int userType;
        private String country;
        private String language;
        private boolean generateId;
        private String phoneCountry;

        public UnionCreate(int seq, String id, String password, String email, String phone, int userType, String country, String language, boolean generateId, String phoneCountry) {
            super(LGWClusterMsgType.UnionCreate);

            this.seq = seq;
            this.id = id;
            this.password = password;
            this.email = email;
            this.phone = phone;
            this.userType = userType;
            this.country = country;
            this.language = language;
            this.generateId = generateId;
            this.phoneCountry = phoneCountry;
        }

        public String getCountry() {
            return country;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhoneCountry() {
            return phoneCountry;
        }

        public int getSeq() {
            return seq;
        }

        public int getUserType() {
            return userType;
        }

        public boolean isGenerateId() {
            return generateId;
        }

        /**
         * Overwrites id in place; every other field stays as the constructor set it.
         */
        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Omits the password from the logged text.
            return "UnionCreate{" +
                    "seq=" + seq +
                    ", id='" + id + '\'' +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", userType=" + userType +
                    ", country='" + country + '\'' +
                    ", language='" + language + '\'' +
                    ", generateId=" + generateId +
                    ", phoneCountry='" + phoneCountry + '\'' +
                    '}';
        }
    }

    /**
     * Carries the outcome of attaching a union id: the same seven fields AttachUnionId holds, plus
     * err and errMsg. It defines no isOK, so callers read getErr themselves.
     */
    public static class onAttachUnionIdUpdate extends RemoteMsg {
        private String txId;
        private String openId;
        private String unionId;
        private String market;
        private String language;
        private String clientId;
        private int userType;
        private String err;
        private String errMsg;

        public onAttachUnionIdUpdate(String txId, String openId, String unionId, String market, String language, String clientId, int userType, String err, String errMsg) {
            super(LGWClusterMsgType.onAttachUnionIdUpdate);
            this.txId = txId;
            this.openId = openId;
            this.unionId = unionId;
            this.market = market;
            this.language = language;
            this.clientId = clientId;
            this.userType = userType;
            this.err = err;
            this.errMsg = errMsg;
        }

        public String getClientId() {
            return clientId;
        }

        public String getErr() {
            return err;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public String getOpenId() {
            return openId;
        }

        public String getTxId() {
            return txId;
        }

        public String getUnionId() {
            return unionId;
        }

        public int getUserType() {
            return userType;
        }

        @Override
        public String toString() {
            return "onAttachUnionIdUpdate{" +
                    "txId='" + txId + '\'' +
                    ", openId='" + openId + '\'' +
                    ", unionId='" + unionId + '\'' +
                    ", market='" + market + '\'' +
                    ", language='" + language + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", userType=" + userType +
                    ", err='" + err + '\'' +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }
    }

    /**
     * Requests that a unionId be attached for an openId, with market, language, clientId and
     * userType; txId is the identifier the reply type onAttachUnionIdUpdate also carries.
     */
    public static class AttachUnionId extends RemoteMsg {

        private String txId;
        private String openId;
        private String unionId;
        private String market;
        private String language;
        private String clientId;
        private int userType;

        /**
         * Seven positional parameters, the first six Strings; argument order alone decides which
         * getter returns which value.
         */
        public AttachUnionId(String txId, String openId, String unionId, String market, String language, String clientId, int userType) {
            super(LGWClusterMsgType.AttachUnionId);
            this.txId = txId;
            this.openId = openId;
            this.unionId = unionId;
            this.market = market;
            this.language = language;
            this.clientId = clientId;
            this.userType = userType;
        }

        public String getClientId() {
            return clientId;
        }

        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public String getOpenId() {
            return openId;
        }

        public String getTxId() {
            return txId;
        }

        public String getUnionId() {
            return unionId;
        }

        public int getUserType() {
            return userType;
        }

        @Override
        public String toString() {
            return "AttachUnionId{" +
                    "txId='" + txId + '\'' +
                    ", openId='" + openId + '\'' +
                    ", unionId='" + unionId + '\'' +
                    ", market='" + market + '\'' +
                    ", language='" + language + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", userType=" + userType +
                    '}';
        }
    }

    /**
     * Reports whether an email is in use, with an optional userId. There are two constructors; the
     * shorter one delegates to the longer, so the type tag is set in one place.
     */
    public static class onEmailUsageUpdate extends RemoteMsg {
        private String txId;
        private String email;
        private boolean used;
        private String clientId;
        private String userId;

        public onEmailUsageUpdate(String txId, String email, boolean used, String clientId) {

            // Delegates with userId null, so getUserId returns null and toString prints
            // userId='null' for messages built this way.
            this(txId, email, used, clientId, null);

        }

        public onEmailUsageUpdate(String txId, String email, boolean used, String clientId, String userId) {

            super(LGWClusterMsgType.onEmailUsageUpdate);
            this.txId = txId;
            this.email = email;
            this.used = used;
            this.clientId = clientId;
            this.userId = userId;
        }

        public String getClientId() {
            return clientId;
        }

        public String getEmail() {
            return email;
        }

        public String getTxId() {
            return txId;
        }

        public String getUserId() { return userId; }

        public boolean isUsed() {
            return used;
        }

        @Override
        public String toString() {
            return "onEmailUsageUpdate{" + "txId='" + txId + '\'' + ", email='" + email + '\'' + ", used=" + used + ", clientId='" + clientId + '\'' + ", userId='" + userId + '\'' + '}';
        }

    }

    /**
     * Asks whether an email is in use; txId and clientId travel with it and also appear on
     * onEmailUsageUpdate.
     */
    public static class GetEmailUsage extends RemoteMsg {
        private String txId;
        private String email;
        private String clientId;

        public GetEmailUsage(String txId, String email, String clientId) {
            super(LGWClusterMsgType.GetEmailUsage);
            this.txId = txId;
            this.email = email;
            this.clientId = clientId;
        }

        public String getClientId() {
            return clientId;
        }

        public String getEmail() {
            return email;
        }

        public String getTxId() {
            return txId;
        }

        @Override
        public String toString() {
            return "GetEmailUsage{" +
                    "txId='" + txId + '\'' +
                    ", email='" + email + '\'' +
                    ", clientId='" + clientId + '\'' +
                    '}';
        }
    }

    /**
     * Same shape as onEmailUsageUpdate but for a phone number; the four-argument constructor also
     * fills userId with null.
     */
    public static class onPhoneUsageUpdate extends RemoteMsg {
        private String txId;
        private String phone;
        private boolean used;
        private String clientId;
        private String userId;

        public onPhoneUsageUpdate(String txId, String phone, boolean used, String clientId) {

            // Delegating here keeps the super call and all field assignments in the five-argument
            // constructor only.
            this(txId, phone, used, clientId, null);

        }

        public onPhoneUsageUpdate(String txId, String phone, boolean used, String clientId, String userId) {

            super(LGWClusterMsgType.onPhoneUsageUpdate);
            this.txId = txId;
            this.phone = phone;
            this.used = used;
            this.clientId = clientId;
            this.userId = userId;
        }

        public String getClientId() {
            return clientId;
        }

        public String getPhone() {
            return phone;
        }

        public String getTxId() {
            return txId;
        }

        public String getUserId() { return userId; }

        public boolean isUsed() {
            return used;
        }

        @Override
        public String toString() {
            return "onPhoneUsageUpdate{" +
                    "txId='" + txId + '\'' +
                    ", phone='" + phone + '\'' +
                    ", used=" + used +
                    ", clientId='" + clientId + '\'' +
                    ", userId='" + userId + '\'' +
                    '}';
        }
    }

    /**
     * Asks whether a phone number is in use, mirroring GetEmailUsage with phone in place of email.
     */
    public static class GetPhoneUsage extends RemoteMsg {
        private String txId;
        private String phone;
        private String clientId;

        public GetPhoneUsage(String txId, String phone, String clientId) {
            super(LGWClusterMsgType.GetPhoneUsage);
            this.txId = txId;
            this.phone = phone;
            this.clientId = clientId;
        }

        public String getClientId() {
            return clientId;
        }

        public String getPhone() {
            return phone;
        }

        public String getTxId() {
            return txId;
        }

        @Override
        public String toString() {
            return "GetPhoneUsage{" +
                    "txId='" + txId + '\'' +
                    ", phone='" + phone + '\'' +
                    ", clientId='" + clientId + '\'' +
                    '}';
        }
    }

    /**
     * Carries the result of a combined create-and-login: the submitted user data echoed back with
     * existUser, parseId, err and errMsg, plus isTransfer and updatedEmail flags. isOK is
     * Omits.isOmit(err).
     */
    public static class onUserCreateAndLogin extends RemoteMsg {

        /**
         * These false initializers are always replaced, because both constructors end in the long
         * one, which assigns both flags from its arguments.
         */
        private boolean isTransfer = false;
        private boolean updatedEmail = false;

        private String txId;
        private int seq;
        private String id;
        private String name;
        private String password;
        private String email;
        private String phone;
        private int userType;
        private String country;
        private String language;
        private String thirdPartyId;
        private String market;
        private boolean existUser;
        private String parseId;
        private String err;
        private String errMsg;

        public onUserCreateAndLogin(String txId, int seq, String id, String name, String password, String email, String phone, int userType, String country, String language, String thirdPartyId, String market, boolean existUser, String parseId, String err, String errMsg) {
            // Delegates with isTransfer and updatedEmail both false, so callers who do not care
            // about those flags can use the sixteen-argument form.
            this(txId, seq, id, name, password, email, phone, userType, country, language, thirdPartyId, market, existUser, parseId, err, errMsg, false, false);
        }

        public onUserCreateAndLogin(String txId, int seq, String id, String name, String password, String email, String phone, int userType, String country, String language, String thirdPartyId, String market, boolean existUser, String parseId, String err, String errMsg, boolean isTransfer, boolean updatedEmail) {
            super(LGWClusterMsgType.onUserCreateAndLogin);
            this.txId = txId;
            this.seq = seq;
            this.id = id;
            this.name = name;
            this.password = password;
            this.email = email;
            this.phone = phone;
            this.userType = userType;
            this.country = country;
            this.language = language;
            this.thirdPartyId = thirdPartyId;
            this.market = market;
            this.existUser = existUser;
            this.parseId = parseId;
            this.err = err;
            this.errMsg = errMsg;
            this.isTransfer = isTransfer;
            this.updatedEmail = updatedEmail;
        }

        public String getCountry() {
            return country;
        }

        public String getEmail() {
            return email;
        }

        public String getErr() {
            return err;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public String getName() {
            return name;
        }

        public String getParseId() {
            return parseId;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public int getSeq() {
            return seq;
        }

        public String getThirdPartyId() {
            return thirdPartyId;
        }

        public String getTxId() {
            return txId;
        }

        public int getUserType() {
            return userType;
        }

        public boolean isExistUser() {
            return existUser;
        }

        public boolean isOK() {
            // Success means the error field holds what Omits treats as omitted; errMsg is not
            // consulted.
            return Omits.isOmit(err);
        }

        public boolean isTransfer() {
            return isTransfer;
        }

        public boolean isUpdatedEmail() {
            return updatedEmail;
        }

        @Override
        public String toString() {
            return "onUserCreateAndLogin{" +
                    "txId='" + txId + '\'' +
                    ", seq=" + seq +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", userType=" + userType +
                    ", country='" + country + '\'' +
                    ", language='" + language + '\'' +
                    ", thirdPartyId='" + thirdPartyId + '\'' +
                    ", market='" + market + '\'' +
                    ", existUser=" + existUser +
                    ", parseId='" + parseId + '\'' +
                    ", err='" + err + '\'' +
                    ", errMsg='" + errMsg + '\'' +
                    ", isTransfer=" + isTransfer +
                    ", updatedEmail=" + updatedEmail +
                    '}';
        }

    }

    /**
     * Requests a combined create-and-login. The short constructor supplies generateId false and
     * phoneCountry as an empty string, not Omits.OmitString, so code testing phoneCountry with
     * Omits.isOmit may treat the two forms differently.
     */
    public static class UserCreateAndLogin extends RemoteMsg {

        private String txId;
        private int seq;
        private String id;
        private String name;
        private String password;
        private String email;
        private String phone;
        private int userType;
        private String country;
        private String language;
        private String thirdPartyId;
        private String market;
        private boolean existUser;
        private String parseId;
        private boolean generateId;
        private String phoneCountry;

        public UserCreateAndLogin(String txId, int seq, String id, String name, String password, String email, String phone, int userType, String country, String language, String thirdPartyId, String market, boolean existUser, String parseId) {
            // Delegates so the type tag and all assignments live in the sixteen-argument
            // constructor.
            this(txId, seq, id, name, password, email, phone, userType, country, language, thirdPartyId, market, existUser, parseId,false,"");
        }

        public UserCreateAndLogin(String txId, int seq, String id, String name, String password, String email, String phone, int userType, String country, String language, String thirdPartyId, String market, boolean existUser, String parseId, boolean generateId, String phoneCountry) {
            super(LGWClusterMsgType.UserCreateAndLogin);
            this.txId = txId;
            this.seq = seq;
            this.id = id;
            this.name = name;
            this.password = password;
            this.email = email;
            this.phone = phone;
            this.userType = userType;
            this.country = country;
            this.language = language;
            this.thirdPartyId = thirdPartyId;
            this.market = market;
            this.existUser = existUser;
            this.parseId = parseId;
            this.generateId = generateId;
            this.phoneCountry = phoneCountry;
        }

        public String getCountry() {
            return country;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public String getName() {
            return name;
        }

        public String getParseId() {
            return parseId;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhoneCountry() {
            return phoneCountry;
        }

        public int getSeq() {
            return seq;
        }

        public String getThirdPartyId() {
            return thirdPartyId;
        }

        public String getTxId() {
            return txId;
        }

        public int getUserType() {
            return userType;
        }

        public boolean isExistUser() {
            return existUser;
        }

        public boolean isGenerateId() {
            return generateId;
        }

        /**
         * id is the only mutable field, so a handler can place a new id on the message before
         * passing it on.
         */
        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "UserCreateAndLogin{" +
                    "txId='" + txId + '\'' +
                    ", seq=" + seq +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", userType=" + userType +
                    ", country='" + country + '\'' +
                    ", language='" + language + '\'' +
                    ", thirdPartyId='" + thirdPartyId + '\'' +
                    ", market='" + market + '\'' +
                    ", existUser=" + existUser +
                    ", parseId='" + parseId + '\'' +
                    ", generateId=" + generateId +
                    ", phoneCountry='" + phoneCountry + '\'' +
                    '}';
        }

    }

    /**
     * Carries a login result with the user's email, phone, type and err/errMsg; isOK tests only
     * err.
     */
    public static class onUserLoginUpdate extends RemoteMsg {

        private String txId;
        private int seq;
        private String userId;
        private String password;
        private int loginType;
        private String email;
        private String phone;
        private int userType;
        private String err;
        private String errMsg;

        public onUserLoginUpdate(String txId, int seq, String userId, String password, int loginType, String email, String phone, int userType, String err, String errMsg) {
            super(LGWClusterMsgType.onUserLoginUpdate);
            this.txId = txId;
            this.seq = seq;
            this.userId = userId;
            this.password = password;
            this.loginType = loginType;
            this.email = email;
            this.phone = phone;
            this.userType = userType;
            this.err = err;
            this.errMsg = errMsg;
        }

        public String getEmail() {
            return email;
        }

        public String getErr() {
            return err;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public int getLoginType() {
            return loginType;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public int getSeq() {
            return seq;
        }

        public String getTxId() {
            return txId;
        }

        public String getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }

        /**
         * True when err is the omit marker; a non-omitted err makes the reply a failure regardless
         * of errMsg.
         */
        public boolean isOK() {
            return Omits.isOmit(err);
        }

        @Override
        public String toString() {
            return "onUserLoginUpdate{" +
                    "txId='" + txId + '\'' +
                    ", seq=" + seq +
                    ", userId='" + userId + '\'' +
                    ", loginType=" + loginType +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", userType=" + userType +
                    ", err='" + err + '\'' +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }

    }

    /**
     * Requests a login by userId and password with a numeric loginType; toString prints the other
     * fields but not the password.
     */
    public static class UserLogin extends RemoteMsg {

        private String txId;
        private int seq;
        private String userId;
        private String password;
        private int loginType;

        public UserLogin(String txId, int seq, String userId, String password, int loginType) {
            super(LGWClusterMsgType.UserLogin);
            this.txId = txId;
            this.seq = seq;
            this.userId = userId;
            this.password = password;
            this.loginType = loginType;
        }

        public int getLoginType() {
            return loginType;
        }

        public String getPassword() {
            return password;
        }

        public int getSeq() {
            return seq;
        }

        public String getTxId() {
            return txId;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public String toString() {
            return "UserLogin{" +
                    "txId='" + txId + '\'' +
                    ", seq=" + seq +
                    ", userId='" + userId + '\'' +
                    ", loginType=" + loginType +
                    '}';
        }

    }

    /**
     * Carries the result of a user creation, echoing the request's fields with err and errMsg;
     * isOK tests err only.
     */
    public static class onUserCreateUpdate extends RemoteMsg {

        private String txId;
        private int seq;
        private String id;
        private String name;
        private String password;
        private String email;
        private String phone;
        private int userType;
        private String country;
        private String language;
        private String err;
        private String errMsg;

        public onUserCreateUpdate(String txId, int seq, String id, String name, String password, String email, String phone, int userType, String country, String language, String err, String errMsg) {
            super(LGWClusterMsgType.onUserCreateUpdate);
            this.txId = txId;
            this.seq = seq;
            this.id = id;
            this.name = name;
            this.password = password;
            this.email = email;
            this.phone = phone;
            this.userType = userType;
            this.country = country;
            this.language = language;
            this.err = err;
            this.errMsg = errMsg;
        }

        public String getCountry() {
            return country;
        }

        public String getEmail() {
            return email;
        }

        public String getErr() {
            return err;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public int getSeq() {
            return seq;
        }

        public String getTxId() {
            return txId;
        }

        public int getUserType() {
            return userType;
        }

        public boolean isOK() {
            return Omits.isOmit(err);
        }

        @Override
        public String toString() {
            // seq is printed inside quotes here, unlike the other messages, which print it bare.
            return "onUserCreateUpdate{" +
                    "txId='" + txId + '\'' +
                    ", seq='" + seq + '\'' +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", userType=" + userType +
                    ", country='" + country + '\'' +
                    ", language='" + language + '\'' +
                    ", err='" + err + '\'' +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }

    }

    /**
     * Requests a user creation. The ten-argument constructor fills generateId with false and
     * phoneCountry with an empty string, the same defaults UserCreateAndLogin uses.
     */
    public static class CreateUser extends RemoteMsg {

        private String txId;
        private int seq;
        private String id;
        private String name;
        private String password;
        private String email;
        private String phone;
        private int userType;
        private String country;
        private String language;
        private boolean generateId;
        private String phoneCountry;

        public CreateUser(String txId, int seq, String id, String name, String password, String email, String phone, int userType, String country, String language) {
            // Forwards to the twelve-argument constructor, which is the only place the type tag is
            // set.
            this(txId, seq, id, name, password, email, phone, userType, country, language, false, "");
        }

        public CreateUser(String txId, int seq, String id, String name, String password, String email, String phone, int userType, String country, String language, boolean generateId, String phoneCountry) {
            super(LGWClusterMsgType.CreateUser);
            this.txId = txId;
            this.seq = seq;
            this.id = id;
            this.name = name;
            this.password = password;
            this.email = email;
            this.phone = phone;
            this.userType = userType;
            this.country = country;
            this.language = language;
            this.generateId = generateId;
            this.phoneCountry = phoneCountry;
        }

        public String getCountry() {
            return country;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhoneCountry() {
            return phoneCountry;
        }

        public int getSeq() {
            return seq;
        }

        public String getTxId() {
            return txId;
        }

        public int getUserType() {
            return userType;
        }

        public boolean isGenerateId() {
            return generateId;
        }

        /**
         * Lets a handler replace id after construction; nothing else on the message can change.
         */
        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "CreateUser{" +
                    "txId='" + txId + '\'' +
                    ", seq=" + seq +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", userType=" + userType +
                    ", country='" + country + '\'' +
                    ", language='" + language + '\'' +
                    ", generateId=" + generateId +
                    ", phoneCountry='" + phoneCountry + '\'' +
                    '}';
        }

    }

    /**
     * Carries the result of a password change keyed by phone, with isOK testing err.
     */
    public static class onWmUserPasswordChangeUpdate extends RemoteMsg {

        private String txId;
        private String phone;
        private String err;
        private String errMsg;

        public onWmUserPasswordChangeUpdate(String txId, String phone, String err, String errMsg) {
            super(LGWClusterMsgType.onWmUserPasswordChangeUpdate);
            this.txId = txId;
            this.phone = phone;
            this.err = err;
            this.errMsg = errMsg;
        }

        public String getErr() {
            return err;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getPhone() {
            return phone;
        }

        public String getTxId() {
            return txId;
        }

        public boolean isOK() {
            return Omits.isOmit(err);
        }

        @Override
        public String toString() {
            // The label printed is onUserPasswordChangeUpdate, the same as the class that follows,
            // so log lines alone do not distinguish the two.
            return "onUserPasswordChangeUpdate{" +
                    "txId='" + txId + '\'' +
                    ", phone='" + phone + '\'' +
                    ", err='" + err + '\'' +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }

    }

    /**
     * Requests a password change keyed by phone, carrying the old and new passwords and a verified
     * flag.
     */
    public static class WmChangeUserPassword extends RemoteMsg {

        private String txId;
        private String phone;
        private String originalPass;
        private String newPass;
        private boolean verified;

        public WmChangeUserPassword(String txId, String phone, String originalPass, String newPass, boolean verified) {
            super(LGWClusterMsgType.WmChangeUserPassword);
            this.txId = txId;
            this.phone = phone;
            this.originalPass = originalPass;
            this.newPass = newPass;
            this.verified = verified;
        }

        public String getNewPass() {
            return newPass;
        }

        public String getOriginalPass() {
            return originalPass;
        }

        public String getPhone() {
            return phone;
        }

        public String getTxId() {
            return txId;
        }

        public boolean isVerified() {
            return verified;
        }

        @Override
        public String toString() {
            // Prints only txId, phone and verified; neither password is included.
            return "ChangeUserPassword{" +
                    "txId='" + txId + '\'' +
                    ", phone='" + phone + '\'' +
                    ", verified=" + verified +
                    '}';
        }

    }

    /**
     * Carries the result of a password change keyed by user, with err/errMsg and isOK.
     */
    public static class onUserPasswordChangeUpdate extends RemoteMsg {

        private String txId;
        private String user;
        private String err;
        private String errMsg;

        /**
         * The second argument is named phone but is stored in user, so getUser returns whatever
         * the caller passed second.
         */
        public onUserPasswordChangeUpdate(String txId, String phone, String err, String errMsg) {
            super(LGWClusterMsgType.onUserPasswordChangeUpdate);
            this.txId = txId;
            this.user = phone;
            this.err = err;
            this.errMsg = errMsg;
        }

        public String getErr() {
            return err;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getTxId() {
            return txId;
        }

        public String getUser() {
            return user;
        }

        public boolean isOK() {
            return Omits.isOmit(err);
        }

        @Override
        public String toString() {
            return "onUserPasswordChangeUpdate{" +
                    "txId='" + txId + '\'' +
                    ", user='" + user + '\'' +
                    ", err='" + err + '\'' +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }

    }

    /**
     * Requests a password change keyed by user; the four-argument constructor treats the request
     * as unverified.
     */
    public static class ChangeUserPassword extends RemoteMsg {

        private String txId;
        private String user;
        private String originalPass;
        private String newPass;
        private boolean verified;

        public ChangeUserPassword(String txId, String user, String originalPass, String newPass) {
            // Delegates with verified false; only the five-argument form can mark the change
            // verified.
            this(txId, user, originalPass, newPass, false);
        }

        public ChangeUserPassword(String txId, String user, String originalPass, String newPass, boolean verified) {
            super(LGWClusterMsgType.ChangeUserPassword);
            this.txId = txId;
            this.user = user;
            this.originalPass = originalPass;
            this.newPass = newPass;
            this.verified = verified;
        }

        public String getNewPass() {
            return newPass;
        }

        public String getOriginalPass() {
            return originalPass;
        }

        public String getTxId() {
            return txId;
        }

        public String getUser() {
            return user;
        }

        public boolean isVerified() {
            return verified;
        }

        @Override
        public String toString() {
            // Leaves both passwords out of the logged text.
            return "ChangeUserPassword{" +
                    "txId='" + txId + '\'' +
                    ", user='" + user + '\'' +
                    ", verified=" + verified +
                    '}';
        }

    }

    /**
     * Carries the result of a mapping change between a user and a third-party user, with market,
     * language, an isAttach flag, userType and err/errMsg; isOK tests err.
     */
    public static class onUserMappingDetachUpdate extends RemoteMsg {

        private String txId;
        private String user;
        private String userThirdParty;
        private String market;
        private String language;
        private boolean isAttach;
        private int userType;
        private String err;
        private String errMsg;

        public onUserMappingDetachUpdate(String txId, String user, String userThirdParty, String market, String language, boolean isAttach, int userType, String err, String errMsg) {
            super(LGWClusterMsgType.onUserMappingDetachUpdate);
            this.txId = txId;
            this.user = user;
            this.userThirdParty = userThirdParty;
            this.market = market;
            this.language = language;
            this.isAttach = isAttach;
            this.userType = userType;
            this.err = err;
            this.errMsg = errMsg;
        }

        public String getErr() {
            return err;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public String getTxId() {
            return txId;
        }

        public String getUser() {
            return user;
        }

        public String getUserThirdParty() {
            return userThirdParty;
        }

        public int getUserType() {
            return userType;
        }

        public boolean isAttach() {
            return isAttach;
        }

        public boolean isOK() {
            return Omits.isOmit(err);
        }

        @Override
        public String toString() {
            return "onUserMappingDetachUpdate{" +
                    "txId='" + txId + '\'' +
                    ", user='" + user + '\'' +
                    ", userThirdParty='" + userThirdParty + '\'' +
                    ", market='" + market + '\'' +
                    ", language='" + language + '\'' +
                    ", isAttach=" + isAttach +
                    ", userType=" + userType +
                    ", err='" + err + '\'' +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }
    }

    /**
     * Requests a mapping change for a user and third-party user, carrying the user's password; the
     * isAttach flag and userType are stored as given.
     */
    public static class DetachUserMapping extends RemoteMsg {

        private String txId;
        private String user;
        private String password;
        private String userThirdParty;
        private String market;
        private String language;
        private boolean isAttach;
        private int userType;

        public DetachUserMapping(String txId, String user, String password, String userThirdParty, String market, String language, boolean isAttach, int userType) {
            super(LGWClusterMsgType.DetachUserMapping);
            this.txId = txId;
            this.user = user;
            this.password = password;
            this.userThirdParty = userThirdParty;
            this.market = market;
            this.language = language;
            this.isAttach = isAttach;
            this.userType = userType;
        }


        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public String getPassword() {
            return password;
        }

        public String getTxId() {
            return txId;
        }

        public String getUser() {
            return user;
        }

        public String getUserThirdParty() {
            return userThirdParty;
        }

        public int getUserType() {
            return userType;
        }

        public boolean isAttach() {
            return isAttach;
        }

        @Override
        public String toString() {
            return "DetachUserMapping{" +
                    "txId='" + txId + '\'' +
                    ", user='" + user + '\'' +
                    ", userThirdParty='" + userThirdParty + '\'' +
                    ", market='" + market + '\'' +
                    ", language='" + language + '\'' +
                    ", isAttach=" + isAttach +
                    ", userType=" + userType +
                    '}';
        }

    }

    /**
     * Returns the list of third-party users linked to a user in a market; the list is the packet
     * type's ThirdPartyUser list, stored by reference, and may be printed through its toString.
     */
    public static class onUserMappingListUpdate extends RemoteMsg {

        private String txId;
        private String user;
        private String market;
        private String language;

        /**
         * Whoever built the message still holds this list; changes made through either reference
         * are seen by both.
         */
        private List<UserMappingListUpdatePacket.ThirdPartyUser> thirdPartyUsers;

        public onUserMappingListUpdate(String txId, String user, String market, String language, List<UserMappingListUpdatePacket.ThirdPartyUser> thirdPartyUsers) {
            super(LGWClusterMsgType.onUserMappingListUpdate);
            this.txId = txId;
            this.user = user;
            this.market = market;
            this.language = language;
            this.thirdPartyUsers = thirdPartyUsers;
        }


        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public List<UserMappingListUpdatePacket.ThirdPartyUser> getThirdPartyUsers() {
            return thirdPartyUsers;
        }

        public String getTxId() {
            return txId;
        }

        public String getUser() {
            return user;
        }

        @Override
        public String toString() {
            return "onUserMappingListUpdate{" +
                    "txId='" + txId + '\'' +
                    ", user='" + user + '\'' +
                    ", market='" + market + '\'' +
                    ", language='" + language + '\'' +
                    ", thirdPartyUsers=" + thirdPartyUsers +
                    '}';
        }

    }

    /**
     * Requests the third-party mapping list for a user in a market and language; its four fields
     * are the first four of onUserMappingListUpdate.
     */
    public static class GetUserMappingList extends RemoteMsg {

        private String txId;
        private String user;
        private String market;
        private String language;


        public GetUserMappingList(String txId, String user, String market, String language) {
            super(LGWClusterMsgType.GetUserMappingList);
            this.txId = txId;
            this.user = user;
            this.market = market;
            this.language = language;
        }


        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public String getTxId() {
            return txId;
        }

        public String getUser() {
            return user;
        }

        @Override
        public String toString() {
            return "GetUserMappingList{" +
                    "txId='" + txId + '\'' +
                    ", user='" + user + '\'' +
                    ", market='" + market + '\'' +
                    ", language='" + language + '\'' +
                    '}';
        }

    }

    /**
     * Carries a mapping lookup result: whether the user and the third-party user exist, plus
     * transferring, oldThirdPartyUser and email. It has no error fields, so failure cannot be
     * signalled on this type.
     */
    public static class onUserMappingUpdate extends RemoteMsg {
        private String txId;
        private String user;
        private String userThirdParty;
        private boolean userExist;
        private boolean userThirdPartyExist;
        private String market;
        private String language;
        private String clientId;
        private boolean transferring;
        private boolean oldThirdPartyUser;
        private String email;

        public onUserMappingUpdate(String txId, String user, String userThirdParty, boolean userExist, boolean userThirdPartyExist, String market, String language, String clientId, boolean transferring, boolean oldThirdPartyUser, String email) {
            super(LGWClusterMsgType.onUserMappingUpdate);
            this.txId = txId;
            this.user = user;
            this.userThirdParty = userThirdParty;
            this.userExist = userExist;
            this.userThirdPartyExist = userThirdPartyExist;
            this.market = market;
            this.language = language;
            this.clientId = clientId;
            this.transferring = transferring;
            this.oldThirdPartyUser = oldThirdPartyUser;
            this.email = email;
        }


        public String getClientId() {
            return clientId;
        }

        public String getEmail() {
            return email;
        }

        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public String getTxId() {
            return txId;
        }

        public String getUser() {
            return user;
        }

        public String getUserThirdParty() {
            return userThirdParty;
        }

        public boolean isOldThirdPartyUser() {
            return oldThirdPartyUser;
        }

        public boolean isTransferring() {
            return transferring;
        }

        public boolean isUserExist() {
            return userExist;
        }

        public boolean isUserThirdPartyExist() {
            return userThirdPartyExist;
        }

        @Override
        public String toString() {
            return "onUserMappingUpdate{" +
                    "txId='" + txId + '\'' +
                    ", user='" + user + '\'' +
                    ", userThirdParty='" + userThirdParty + '\'' +
                    ", userExist=" + userExist +
                    ", userThirdPartyExist=" + userThirdPartyExist +
                    ", market='" + market + '\'' +
                    ", language='" + language + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", transferring=" + transferring +
                    ", oldThirdPartyUser=" + oldThirdPartyUser +
                    ", email='" + email + '\'' +
                    '}';
        }
    }

    /**
     * Looks up the mapping between a user and a third-party user. Its type tag is the constant
     * spelled GetUesrMapping, and code dispatching on the type must use that exact name.
     */
    public static class GetUserMapping extends RemoteMsg {
        private String txId;
        private String user;
        private String userThirdParty;
        private String market;
        private String language;
        private String clientId;

        /**
         * Six String parameters in a row; any swap compiles and reaches the wrong getter.
         */
        public GetUserMapping(String txId, String user, String userThirdParty, String market, String language, String clientId) {
            super(LGWClusterMsgType.GetUesrMapping);
            this.txId = txId;
            this.user = user;
            this.userThirdParty = userThirdParty;
            this.market = market;
            this.language = language;
            this.clientId = clientId;
        }


        public String getClientId() {
            return clientId;
        }

        public String getLanguage() {
            return language;
        }

        public String getMarket() {
            return market;
        }

        public String getTxId() {
            return txId;
        }

        public String getUser() {
            return user;
        }

        public String getUserThirdParty() {
            return userThirdParty;
        }

        @Override
        public String toString() {
            return "GetUserMapping{" +
                    "txId='" + txId + '\'' +
                    ", user='" + user + '\'' +
                    ", userThirdParty='" + userThirdParty + '\'' +
                    ", market='" + market + '\'' +
                    ", language='" + language + '\'' +
                    ", clientId='" + clientId + '\'' +
                    '}';
        }
    }

    /**
     * Carries the result of a server-for-connect query as seq, an action and a list of
     * LGWServerForConnect. The shorter constructor leaves err and errMsg at Omits.OmitString, the
     * marker isOK checks with Omits.isOmit; the longer one sets both. It has no toString override.
     */
    public static class onLGWServerForConnectUpdate extends RemoteMsg {
        /**
         * Not final, unlike seq, action and the list, because only the second constructor assigns
         * the error fields.
         */
        protected String m_err = Omits.OmitString;
        protected String m_errMsg = Omits.OmitString;

        protected final int m_seq;
        protected final LGWClusterMsgActionType m_action;
        /**
         * The reference is final but the ArrayList itself is shared with the caller and stays
         * mutable.
         */
        protected final ArrayList<LGWServerForConnect> m_aryServerForConnects;

        public onLGWServerForConnectUpdate(int seq_, LGWClusterMsgActionType action, ArrayList<LGWServerForConnect> aryServerForConnects) {
            super(LGWClusterMsgType.onLGWServerForConnectUpdate);
            m_seq = seq_;
            m_action = action;
            m_aryServerForConnects = aryServerForConnects;
        }

        /**
         * Used when reporting a failure; the supplied error strings replace the omit defaults.
         */
        public onLGWServerForConnectUpdate(int seq_, LGWClusterMsgActionType action, ArrayList<LGWServerForConnect> aryServerForConnects, String sError, String sErrorMsg) {
            super(LGWClusterMsgType.onLGWServerForConnectUpdate);
            m_seq = seq_;
            m_action = action;
            m_aryServerForConnects = aryServerForConnects;
            m_err = sError;
            m_errMsg = sErrorMsg;
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getErr() {
            return m_err;
        }

        public String getErrMsg() {
            return m_errMsg;
        }

        public int getSeq() {
            return m_seq;
        }

        public ArrayList<LGWServerForConnect> getServerForConnects() {
            return m_aryServerForConnects;
        }

        public boolean isOK() {
            return Omits.isOmit(m_err);
        }
    }

    /**
     * Same layout as onLGWServerForConnectUpdate, but the list holds LGWUserToServer entries; the
     * short constructor leaves the error fields at the omit marker.
     */
    public static class onLGWUserToServerUpdate extends RemoteMsg {
        protected String m_err = Omits.OmitString;
        protected String m_errMsg = Omits.OmitString;

        protected final int m_seq;
        protected final LGWClusterMsgActionType m_action;
        protected final ArrayList<LGWUserToServer> m_aryUserToServers;

        public onLGWUserToServerUpdate(int seq_, LGWClusterMsgActionType action, ArrayList<LGWUserToServer> aryUserToServers) {
            super(LGWClusterMsgType.onLGWUserToServerUpdate);
            m_seq = seq_;
            m_action = action;
            m_aryUserToServers = aryUserToServers;
        }

        public onLGWUserToServerUpdate(int seq_, LGWClusterMsgActionType action, ArrayList<LGWUserToServer> aryUserToServers, String sError, String sErrMsg) {
            super(LGWClusterMsgType.onLGWUserToServerUpdate);
            m_seq = seq_;
            m_action = action;
            m_aryUserToServers = aryUserToServers;
            m_err = sError;
            m_errMsg = sErrMsg;
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getErr() {
            return m_err;
        }

        public String getErrMsg() {
            return m_errMsg;
        }

        public int getSeq() {
            return m_seq;
        }

        public ArrayList<LGWUserToServer> getUserToServers() {
            return m_aryUserToServers;
        }

        public boolean isOK() {
            return Omits.isOmit(m_err);
        }
    }

    /**
     * Carries bulletins for an action together with a bulletin ID; the ID comes before the list in
     * both constructors, and the error constructor adds err and errMsg after them.
     */
    public static class onLGWBulletinUpdate extends RemoteMsg {
        protected String m_err = Omits.OmitString;
        protected String m_errMsg = Omits.OmitString;

        protected final int m_seq;
        protected final LGWClusterMsgActionType m_action;
        protected final ArrayList<LGWBulletin> m_aryLGWBulletins;
        protected final String m_BulletinID;

        public onLGWBulletinUpdate(int seq_, LGWClusterMsgActionType action, String sBulletinID, ArrayList<LGWBulletin> aryLGWBulletins) {
            super(LGWClusterMsgType.onLGWBulletinUpdate);
            m_seq = seq_;
            m_action = action;
            m_aryLGWBulletins = aryLGWBulletins;
            m_BulletinID = sBulletinID;
        }

        /**
         * Assigns the error fields before m_BulletinID; since all assignments happen in the
         * constructor, the order has no visible effect.
         */
        public onLGWBulletinUpdate(int seq_, LGWClusterMsgActionType action, String sBulletinID, ArrayList<LGWBulletin> aryLGWBulletins, String sError, String sErrMsg) {
            super(LGWClusterMsgType.onLGWBulletinUpdate);
            m_seq = seq_;
            m_action = action;
            m_aryLGWBulletins = aryLGWBulletins;
            m_err = sError;
            m_errMsg = sErrMsg;
            m_BulletinID = sBulletinID;
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getBulletinID() {
            return m_BulletinID;
        }

        public ArrayList<LGWBulletin> getBulletins() {
            return m_aryLGWBulletins;
        }

        public String getErr() {
            return m_err;
        }

        public String getErrMsg() {
            return m_errMsg;
        }

        public int getSeq() {
            return m_seq;
        }

        public boolean isOK() {
            return Omits.isOmit(m_err);
        }
    }

    /**
     * Same pattern for server metadata: seq, action and a list of LGWServerMeta, with isOK on err;
     * the list is exposed through getServerList.
     */
    public static class onLGWServerMetaUpdate extends RemoteMsg {
        protected String m_err = Omits.OmitString;
        protected String m_errMsg = Omits.OmitString;

        protected final int m_seq;
        protected final LGWClusterMsgActionType m_action;
        protected final ArrayList<LGWServerMeta> m_aryServer;

        public onLGWServerMetaUpdate(int seq_, LGWClusterMsgActionType action, ArrayList<LGWServerMeta> aryServer) {
            super(LGWClusterMsgType.onLGWServerMetaUpdate);
            m_seq = seq_;
            m_action = action;
            m_aryServer = aryServer;
        }

        public onLGWServerMetaUpdate(int seq_, LGWClusterMsgActionType action, ArrayList<LGWServerMeta> aryServer, String sError, String sErrorMsg) {
            super(LGWClusterMsgType.onLGWServerMetaUpdate);
            m_seq = seq_;
            m_action = action;
            m_aryServer = aryServer;
            m_err = sError;
            m_errMsg = sErrorMsg;
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getErr() {
            return m_err;
        }

        public String getErrMsg() {
            return m_errMsg;
        }

        public int getSeq() {
            return m_seq;
        }

        public ArrayList<LGWServerMeta> getServerList() {
            return m_aryServer;
        }

        public boolean isOK() {
            return Omits.isOmit(m_err);
        }
    }

    /**
     * Carries a single area-code and locale pair instead of a list; note the constructor takes
     * area code first, while LGWSetLocaleMapMsg takes locale first.
     */
    public static class onLGWLocaleMapUpdate extends RemoteMsg {
        protected String m_err = Omits.OmitString;
        protected String m_errMsg = Omits.OmitString;

        protected final int m_seq;
        protected final LGWClusterMsgActionType m_action;
        protected final String m_AreaCode;
        protected final String m_Locale;

        public onLGWLocaleMapUpdate(int seq_, LGWClusterMsgActionType action, String sAreaCode, String sLocale) {
            super(LGWClusterMsgType.onLGWLocaleMapUpdate);
            m_seq = seq_;
            m_action = action;
            m_AreaCode = sAreaCode;
            m_Locale = sLocale;
        }

        public onLGWLocaleMapUpdate(int seq_, LGWClusterMsgActionType action, String sAreaCode, String sLocale, String sError, String sErrMsg) {
            super(LGWClusterMsgType.onLGWLocaleMapUpdate);
            m_seq = seq_;
            m_action = action;
            m_AreaCode = sAreaCode;
            m_Locale = sLocale;
            m_err = sError;
            m_errMsg = sErrMsg;
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getAreaCode() {
            return m_AreaCode;
        }

        public String getErr() {
            return m_err;
        }

        public String getErrMsg() {
            return m_errMsg;
        }

        public String getLocale() {
            return m_Locale;
        }

        public int getSeq() {
            return m_seq;
        }

        public boolean isOK() {
            return Omits.isOmit(m_err);
        }
    }

    /**
     * Carries one area code and area name for an action; the short constructor leaves both error
     * fields at the omit marker.
     */
    public static class onLGWAreaUpdate extends RemoteMsg {
        protected String m_err = Omits.OmitString;
        protected String m_errMsg = Omits.OmitString;

        protected final int m_seq;
        protected final LGWClusterMsgActionType m_action;
        protected final String m_AreaCode;
        protected final String m_AreaName;

        public onLGWAreaUpdate(int seq_, LGWClusterMsgActionType action, String sAreaCode, String sAreaName) {
            super(LGWClusterMsgType.onLGWAreaUpdate);
            m_seq = seq_;
            m_action = action;
            m_AreaCode = sAreaCode;
            m_AreaName = sAreaName;
        }

        public onLGWAreaUpdate(int seq_, LGWClusterMsgActionType action, String sAreaCode, String sAreaName, String sError, String sErrMsg) {
            super(LGWClusterMsgType.onLGWAreaUpdate);
            m_seq = seq_;
            m_action = action;
            m_AreaCode = sAreaCode;
            m_AreaName = sAreaName;
            m_err = sError;
            m_errMsg = sErrMsg;
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getAreaCode() {
            return m_AreaCode;
        }

        public String getAreaName() {
            return m_AreaName;
        }

        public String getErr() {
            return m_err;
        }

        public String getErrMsg() {
            return m_errMsg;
        }

        public int getSeq() {
            return m_seq;
        }

        public boolean isOK() {
            return Omits.isOmit(m_err);
        }
    }

    /**
     * Carries only seq and the error fields; the one-argument constructor reports success under
     * isOK.
     */
    public static class onLGWReActivateUpdate extends RemoteMsg {
        protected String m_err = Omits.OmitString;
        protected String m_errMsg = Omits.OmitString;

        protected final int m_seq;

        public onLGWReActivateUpdate(int seq_) {
            super(LGWClusterMsgType.onLGWReActivateUpdate);
            m_seq = seq_;
        }

        public onLGWReActivateUpdate(int seq_, String sError, String sErrMsg) {
            super(LGWClusterMsgType.onLGWReActivateUpdate);
            m_seq = seq_;
            m_err = sError;
            m_errMsg = sErrMsg;
        }

        public String getErr() {
            return m_err;
        }

        public String getErrMsg() {
            return m_errMsg;
        }

        public int getSeq() {
            return m_seq;
        }

        public boolean isOK() {
            return Omits.isOmit(m_err);
        }
    }

    /**
     * Asks which server to connect to for a market, with an optional user ID. The constructor
     * turns an omitted or empty user ID into Omits.OmitString and records that in m_Omits_UserID.
     * Example: (7, "", "HK") stores seq 7, user ID Omits.OmitString, flag true and market "HK".
     */
    public static class LGWGetServerForConnectMsg extends RemoteMsg {
        protected final int m_nSeq;
        protected String m_UserID;
        protected boolean m_Omits_UserID;
        protected final String m_Market;

        public LGWGetServerForConnectMsg(int nSeq, String sUserID, String sMarket) {
            super(LGWClusterMsgType.LGWGetServerForConnectMsg);
            m_nSeq = nSeq;
            // equals("") runs only when isOmit is false; a null that Omits.isOmit does not count
            // as omitted would throw NullPointerException here.
            if (Omits.isOmit(sUserID) || sUserID.equals("")) {
                m_UserID = Omits.OmitString;
                m_Omits_UserID = true;
            } else {
                m_UserID = sUserID;
                m_Omits_UserID = false;
            }
            m_Market = sMarket;
        }

        public String getMarket() {
            return m_Market;
        }

        public int getSeq() {
            return m_nSeq;
        }

        public String getUserID() {
            return m_UserID;
        }

        /**
         * Handlers should test this flag rather than compare the user ID, because an empty input
         * and an omitted input both end up as the same marker.
         */
        public boolean isUserIDOmit() {
            return m_Omits_UserID;
        }
    }

    /**
     * Asks where a user is assigned, with an optional market; the user ID is stored as given,
     * while the market gets the omit normalization.
     */
    public static class LGWGetUserToServerMsg extends RemoteMsg {
        protected final int m_nSeq;
        protected final String m_UserID;
        protected String m_Market;
        protected boolean m_Omits_Market;

        public LGWGetUserToServerMsg(int nSeq, String sUserID, String sMarket) {
            super(LGWClusterMsgType.LGWGetUserToServerMsg);
            m_nSeq = nSeq;
            m_UserID = sUserID;
            // An empty market and an omitted one both become Omits.OmitString with m_Omits_Market
            // true, so handlers cannot tell them apart.
            if (Omits.isOmit(sMarket) || sMarket.equals("")) {
                m_Market = Omits.OmitString;
                m_Omits_Market = true;
            } else {
                m_Market = sMarket;
                m_Omits_Market = false;
            }
        }

        public String getMarket() {
            return m_Market;
        }

        public int getSeq() {
            return m_nSeq;
        }

        public String getUserID() {
            return m_UserID;
        }

        public boolean isMarketOmit() {
            return m_Omits_Market;
        }
    }

    /**
     * Sets or changes a user's server assignment. The numeric action is turned into an
     * LGWClusterMsgActionType, then area code, user level, server name and queried locale are each
     * normalized to an omit marker plus a flag. User ID and market are kept as given.
     */
    public static class LGWSetUserToServerMsg extends RemoteMsg {
        protected boolean m_Omits_LocaleQueried;
        protected String m_localeQueried;//client locale
        protected final LGWClusterMsgActionType m_action;
        protected final int m_nSeq;
        protected final String m_UserID;
        protected final String m_Market;
        /**
         * getIP returns this field, which the constructor fills from the sOriginalLocale argument.
         */
        protected String m_sIP;//original
        protected boolean m_Omits_AreaCode;
        protected String m_AreaCode;
        protected boolean m_Omits_Ulevel;
        protected int m_ulevel;
        protected boolean m_Omits_ServerName;
        protected String m_ServerName;

        public LGWSetUserToServerMsg(int nSeq, int cAction, String sUserID, String sMarket, String sAreaCode, int ulevel, String sOriginalLocale, String localeQueried, String sServer) {
            super(LGWClusterMsgType.LGWSetUserToServerMsg);
            // The mapping from int to action type is done by
            // LGWClusterMsgActionType.getActionType; what it returns for an unknown code is
            // decided there.
            m_action = LGWClusterMsgActionType.getActionType(cAction);
            m_nSeq = nSeq;
            m_UserID = sUserID;
            m_Market = sMarket;
            m_sIP = sOriginalLocale;
            // Reuses the public setter so the constructor and later callers normalize the locale
            // the same way.
            setLocaleQueried(localeQueried);
            if (Omits.isOmit(sAreaCode) || sAreaCode.equals("")) {
                m_Omits_AreaCode = true;
                m_AreaCode = Omits.OmitString;
            } else {
                m_Omits_AreaCode = false;
                m_AreaCode = sAreaCode;
            }
            // Integer levels have no empty form, so only Omits.isOmit decides; an omitted level is
            // stored as Omits.OmitInt with the flag set.
            if (Omits.isOmit(ulevel)) {
                m_Omits_Ulevel = true;
                m_ulevel = Omits.OmitInt;
            } else {
                m_Omits_Ulevel = false;
                m_ulevel = ulevel;
            }
            // Only Omits.isOmit is checked here, so an empty server name is kept as an empty
            // string with m_Omits_ServerName false, unlike the area code and locale.
            if (Omits.isOmit(sServer)) {
                m_Omits_ServerName = true;
                m_ServerName = Omits.OmitString;
            } else {
                m_Omits_ServerName = false;
                m_ServerName = sServer;
            }
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getAreaCode() {
            return m_AreaCode;
        }

        public String getIP() {
            return m_sIP;
        }

        public String getLocaleQueried() {
            return m_localeQueried;
        }

        public String getMarket() {
            return m_Market;
        }

        public int getSeq() {
            return m_nSeq;
        }

        public String getServerName() {
            return m_ServerName;
        }

        public String getUserID() {
            return m_UserID;
        }

        public int getUserLevel() {
            return m_ulevel;
        }

        public boolean isAreaCodeOmit() {
            return m_Omits_AreaCode;
        }

        public boolean isServerNameOmits() {
            return m_Omits_ServerName;
        }

        public boolean isUserLevelOmit() {
            return m_Omits_Ulevel;
        }

        /**
         * Sets the queried locale and its omit flag together; an omitted or empty value becomes
         * Omits.OmitString with the flag true. No getter exposes m_Omits_LocaleQueried, so callers
         * compare getLocaleQueried against the marker.
         */
        public void setLocaleQueried(String localeQueried) {
            if (Omits.isOmit(localeQueried) || localeQueried.equals("")) {
                m_Omits_LocaleQueried = true;
                m_localeQueried = Omits.OmitString;
            } else {
                m_Omits_LocaleQueried = false;
                m_localeQueried = localeQueried;
            }
        }
    }

    /**
     * Requests bulletins, optionally by ID, with a count nm kept as given; an omitted or empty ID
     * becomes Omits.OmitString with the flag set.
     */
    public static class LGWGetBulletinMsg extends RemoteMsg {
        protected final int m_nSeq;
        protected boolean m_Omits_BullID;
        protected String m_BullID;
        protected final int m_num;

        public LGWGetBulletinMsg(int nSeq, String sBullID, int nm) {
            super(LGWClusterMsgType.LGWGetBulletinMsg);
            m_nSeq = nSeq;
            if (Omits.isOmit(sBullID) || sBullID.equals("")) {
                m_Omits_BullID = true;
                m_BullID = Omits.OmitString;
            } else {
                m_Omits_BullID = false;
                m_BullID = sBullID;
            }
            m_num = nm;
        }

        public String getBulletinID() {
            return m_BullID;
        }

        public int getNm() {
            return m_num;
        }

        public int getSeq() {
            return m_nSeq;
        }

        public boolean isBulletinIDOmit() {
            return m_Omits_BullID;
        }

    }

    /**
     * Sets bulletin text for an action; none of its arguments is normalized, so empty strings
     * reach the handler unchanged. getBulletinText returns the content argument.
     */
    public static class LGWSetBulletinMsg extends RemoteMsg {
        protected final LGWClusterMsgActionType m_action;
        protected final int m_nSeq;
        protected final String m_BullID;
        protected final String m_Content;

        public LGWSetBulletinMsg(int nSeq, int cAction, String sBullID, String sContent) {
            super(LGWClusterMsgType.LGWSetBulletinMsg);
            m_action = LGWClusterMsgActionType.getActionType(cAction);
            m_nSeq = nSeq;
            m_BullID = sBullID;
            m_Content = sContent;
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getBulletinID() {
            return m_BullID;
        }

        public String getBulletinText() {
            return m_Content;
        }

        public int getSeq() {
            return m_nSeq;
        }
    }

    /**
     * Holds server-metadata query filters in a map keyed by field type, so absent filters have no
     * entry at all rather than a marker value. Typed getters return the Omits marker for a missing
     * key and cast the stored value otherwise.
     */
    public static class LGWGetServerMetaMsg extends RemoteMsg {
        /**
         * Created empty for every message and filled only in the constructor; nothing here removes
         * or adds entries later.
         */
        protected final HashMap<LGWClusterGetFieldType, Object> m_getFieldMap = new HashMap<>();
        protected final int m_nSeq;

        /**
         * Parameter order is server name, market, area code, IP, port, which differs from
         * LGWSetServerMetaMsg, where area code comes before market.
         */
        public LGWGetServerMetaMsg(int nSeq, String sServerName, String sMarket, String sAreaCode, String sIP, String sPort, int ulevel, int nStatus, String sBullID, int bDefaultFlag) {
            super(LGWClusterMsgType.LGWGetServerMetaMsg);
            m_nSeq = nSeq;
            // Only Omits.isOmit is consulted, so an empty string counts as a real filter and gets
            // a map entry. Example: with only sMarket "US" not omitted, the map holds one entry,
            // Field_Market to "US".
            if (!Omits.isOmit(sServerName))
                m_getFieldMap.put(LGWClusterGetFieldType.Field_ServerName, sServerName);
            if (!Omits.isOmit(sMarket))
                m_getFieldMap.put(LGWClusterGetFieldType.Field_Market, sMarket);
            if (!Omits.isOmit(sAreaCode))
                m_getFieldMap.put(LGWClusterGetFieldType.Field_AreaCode, sAreaCode);
            if (!Omits.isOmit(sIP))
                m_getFieldMap.put(LGWClusterGetFieldType.Field_ServerIP, sIP);
            if (!Omits.isOmit(sPort))
                m_getFieldMap.put(LGWClusterGetFieldType.Field_ServerPort, sPort);
            // The int is autoboxed to Integer, which is what getFieldDataInteger expects for user
            // level, status and default flag.
            if (!Omits.isOmit(ulevel))
                m_getFieldMap.put(LGWClusterGetFieldType.Field_UserLevel, ulevel);
            if (!Omits.isOmit(nStatus))
                m_getFieldMap.put(LGWClusterGetFieldType.Field_ServerStatus, nStatus);
            if (!Omits.isOmit(sBullID))
                m_getFieldMap.put(LGWClusterGetFieldType.Field_BulletID, sBullID);
            if (!Omits.isOmit(bDefaultFlag))
                m_getFieldMap.put(LGWClusterGetFieldType.Field_DefaultFlag, bDefaultFlag);
        }

        /**
         * Returns null for a field with no filter; the typed getters below turn that into an omit
         * marker instead.
         */
        public Object getFieldData(LGWClusterGetFieldType field) {
            return m_getFieldMap.get(field);
        }

        /**
         * No shown constructor path stores a Double, so a present value here fails the cast with
         * ClassCastException; for example, the Integer stored for user level cannot be read this
         * way.
         */
        public Double getFieldDataDouble(LGWClusterGetFieldType field) {
            Object o = m_getFieldMap.get(field);
            if (o == null) {
                return Omits.OmitDouble;
            }
            return ((Double) o).doubleValue();
        }

        /**
         * Unboxes the stored Integer; a String stored under the requested key would throw
         * ClassCastException.
         */
        public Integer getFieldDataInteger(LGWClusterGetFieldType field) {
            Object o = m_getFieldMap.get(field);
            if (o == null) {
                return Omits.OmitInt;
            }
            return ((Integer) o).intValue();
        }

        /**
         * In the example above, asking for Field_ServerName returns Omits.OmitString because no
         * entry exists.
         */
        public String getFieldDataString(LGWClusterGetFieldType field) {
            Object o = m_getFieldMap.get(field);
            if (o == null) {
                return Omits.OmitString;
            }
            return (String) o;
        }

        public int getSeq() {
            return m_nSeq;
        }
    }

    /**
     * Sets server metadata for an action. Server name and market are stored as given; area code,
     * IP, port, user level, status, bulletin ID and default flag each get a value plus an omit
     * flag, with omitted values replaced by Omits.OmitString or Omits.OmitInt.
     */
    public static class LGWSetServerMetaMsg extends RemoteMsg {
        protected final LGWClusterMsgActionType m_action;
        protected final int m_nSeq;
        protected final String m_ServerName;
        protected String m_AreaCode;
        protected boolean m_Omits_AreaCode;
        protected final String m_Market;
        protected String m_ip;
        protected boolean m_Omits_IP;
        protected String m_port;
        protected boolean m_Omits_Port;
        protected int m_ulevel;
        protected boolean m_Omits_UserLevel;
        protected int m_Status;
        protected boolean m_Omits_Status;
        protected String m_BulletID;
        protected boolean m_Omits_BulletID;
        protected int m_DefaultFlag;
        protected boolean m_Omits_DefaultFlag;

        /**
         * The action arrives as an int and is converted by LGWClusterMsgActionType.getActionType.
         */
        public LGWSetServerMetaMsg(int nSeq, int cActionVal, String sServerName, String sAreaCode, String sMarket, String sIP, String sPort, int ulevel, int nStatus, String sBulletinID, int bDefaultFlag) {
            super(LGWClusterMsgType.LGWSetServerMetaMsg);
            m_action = LGWClusterMsgActionType.getActionType(cActionVal);
            m_nSeq = nSeq;
            m_ServerName = sServerName;
            // Area code, IP and port treat an empty string as omitted; the bulletin ID further
            // down checks only Omits.isOmit, so an empty bulletin ID is kept.
            if (Omits.isOmit(sAreaCode) || sAreaCode.equals("")) {
                m_AreaCode = Omits.OmitString;
                m_Omits_AreaCode = true;
            } else {
                m_Omits_AreaCode = false;
                m_AreaCode = sAreaCode;
            }
            m_Market = sMarket;
            if (Omits.isOmit(sIP) || sIP.equals("")) {
                m_ip = Omits.OmitString;
                m_Omits_IP = true;
            } else {
                m_Omits_IP = false;
                m_ip = sIP;
            }
            if (Omits.isOmit(sPort) || sPort.equals("")) {
                m_port = Omits.OmitString;
                m_Omits_Port = true;
            } else {
                m_Omits_Port = false;
                m_port = sPort;
            }
            // Int fields rely only on Omits.isOmit, so zero or negative values are kept unless
            // Omits treats them as omitted.
            if (Omits.isOmit(ulevel)) {
                m_ulevel = Omits.OmitInt;
                m_Omits_UserLevel = true;
            } else {
                m_Omits_UserLevel = false;
                m_ulevel = ulevel;
            }
            if (Omits.isOmit(nStatus)) {
                m_Status = Omits.OmitInt;
                m_Omits_Status = true;
            } else {
                m_Omits_Status = false;
                m_Status = nStatus;
            }
            if (Omits.isOmit(sBulletinID)) {
                m_BulletID = Omits.OmitString;
                m_Omits_BulletID = true;
            } else {
                m_Omits_BulletID = false;
                m_BulletID = sBulletinID;
            }
            if (Omits.isOmit(bDefaultFlag)) {
                m_DefaultFlag = Omits.OmitInt;
                m_Omits_DefaultFlag = true;
            } else {
                m_Omits_DefaultFlag = false;
                m_DefaultFlag = bDefaultFlag;
            }
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getAreaCode() {
            return m_AreaCode;
        }

        public String getBulletID() {
            return m_BulletID;
        }

        public int getDefaultFlag() {
            return m_DefaultFlag;
        }

        public String getIP() {
            return m_ip;
        }

        public String getMarket() {
            return m_Market;
        }

        public String getPort() {
            return m_port;
        }

        public int getSeq() {
            return m_nSeq;
        }

        public String getServerName() {
            return m_ServerName;
        }

        public int getStatus() {
            return m_Status;
        }

        public int getUserLevel() {
            return m_ulevel;
        }

        public boolean isAreaCodeOmits() {
            return m_Omits_AreaCode;
        }

        public boolean isBulletIDOmits() {
            return m_Omits_BulletID;
        }

        /**
         * Returns the omit flag, not the flag value: true means the default flag was omitted. Read
         * getDefaultFlag for the value itself.
         */
        public boolean isDefaultFlag() {
            return m_Omits_DefaultFlag;
        }

        public boolean isIPOmits() {
            return m_Omits_IP;
        }

        public boolean isPortOmits() {
            return m_Omits_Port;
        }

        public boolean isStatusOmits() {
            return m_Omits_Status;
        }

        public boolean isUserLevelOmits() {
            return m_Omits_UserLevel;
        }
    }

    /**
     * Asks for the locale mapping of one locale; the locale is stored as given, with no omit
     * handling.
     */
    public static class LGWGetLocaleMapMsg extends RemoteMsg {
        protected final int m_nSeq;
        protected final String m_Locale;

        public LGWGetLocaleMapMsg(int nSeq, String sLocale) {
            super(LGWClusterMsgType.LGWGetLocaleMapMsg);
            m_nSeq = nSeq;
            m_Locale = sLocale;
        }

        public String getLocale() {
            return m_Locale;
        }

        public int getSeq() {
            return m_nSeq;
        }
    }

    /**
     * Sets a locale-to-area mapping for an action; the constructor takes locale before area code,
     * the reverse of onLGWLocaleMapUpdate.
     */
    public static class LGWSetLocaleMapMsg extends RemoteMsg {
        protected final LGWClusterMsgActionType m_action;
        protected final int m_nSeq;
        protected final String m_Locale;
        protected final String m_AreaCode;

        public LGWSetLocaleMapMsg(int nSeq, int cAction, String sLocale, String sAreaCode) {
            super(LGWClusterMsgType.LGWSetLocaleMapMsg);
            m_action = LGWClusterMsgActionType.getActionType(cAction);
            m_nSeq = nSeq;
            m_Locale = sLocale;
            m_AreaCode = sAreaCode;
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getAreaCode() {
            return m_AreaCode;
        }

        public String getLocale() {
            return m_Locale;
        }

        public int getSeq() {
            return m_nSeq;
        }
    }

    /**
     * Asks for the metadata of one area code, stored without normalization.
     */
    public static class LGWGetAreaMetaMsg extends RemoteMsg {
        protected final int m_nSeq;
        protected final String m_AreaCode;

        public LGWGetAreaMetaMsg(int nSeq, String sAreaCode) {
            super(LGWClusterMsgType.LGWGetAreaMetaMsg);
            m_nSeq = nSeq;
            m_AreaCode = sAreaCode;
        }

        public String getAreaCode() {
            return m_AreaCode;
        }

        public int getSeq() {
            return m_nSeq;
        }
    }

    /**
     * Sets an area's name for an action; the area code is kept as given, while an omitted or empty
     * name becomes Omits.OmitString with m_b_Omits_AreaName true.
     */
    public static class LGWSetAreaMetaMsg extends RemoteMsg {
        protected final int m_nSeq;
        protected final LGWClusterMsgActionType m_action;
        protected final String m_AreaCode;
        protected boolean m_b_Omits_AreaName;
        protected String m_AreaName;

        public LGWSetAreaMetaMsg(int nSeq, int cAction, String sAreaCode, String sAreaName) {
            super(LGWClusterMsgType.LGWSetAreaMetaMsg);
            m_nSeq = nSeq;
            m_action = LGWClusterMsgActionType.getActionType(cAction);
            m_AreaCode = sAreaCode;
            if (Omits.isOmit(sAreaName) || sAreaName.equals("")) {
                m_b_Omits_AreaName = true;
                m_AreaName = Omits.OmitString;
            } else {
                m_b_Omits_AreaName = false;
                m_AreaName = sAreaName;
            }
        }

        public LGWClusterMsgActionType getAction() {
            return m_action;
        }

        public String getAreaCode() {
            return m_AreaCode;
        }

        public String getAreaName() {
            return m_AreaName;
        }

        public int getSeq() {
            return m_nSeq;
        }

        public boolean isAreaNameOmit() {
            return m_b_Omits_AreaName;
        }
    }

    /**
     * Carries only a sequence number; onLGWReActivateUpdate likewise carries just seq plus its
     * error fields.
     */
    public static class LGWReActivateMsg extends RemoteMsg {
        protected final int m_nSeq;

        public LGWReActivateMsg(int nSeq) {
            super(LGWClusterMsgType.LGWReActivateMsg);
            m_nSeq = nSeq;
        }

        public int getSeq() {
            return m_nSeq;
        }
    }
}
