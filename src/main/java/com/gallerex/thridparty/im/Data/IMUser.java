/*
 * Holds the profile and chat state of one conversation partner, which may be a single user, a
 * group or a chatroom. Each constructor fills a different subset of fields from a social profile,
 * a cached database row, a bare id or server JSON, and leaves the rest null or zero. Block and
 * mute are kept as the strings "1" and "0" and are read through boolean accessors. The nested
 * enums map string codes to relations and to reserved system account types.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.thridparty.im.database.model.CachedUser;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class IMUser implements Serializable {
    public String userid;
    public String username;
    public String servingUrl;
    public String draft;
    public int groupMemberNum;
    public String master;
    public boolean isGroup;
    public boolean isChatroom;
    /**
     * Starts as an empty string rather than null; no constructor here assigns it.
     */
    public String groupId = "";
    public String isMute;
    public String isBlocked;
    public String isfollowing;
    public String isFollowed;
    public String clientVersion;
    public String identify;
    public String identifyName;
    public String isNeedPush;
    public int userIdentity;
    public String relation;

    public IMUser(SocialUser user) {
        this.userid = user.userid;
        this.username = user.username;
        this.servingUrl = user.servingUrl;
        this.isfollowing = user.isfollowing;
        this.identifyName = user.identifyName;
        this.identify = user.identify;

        this.testdata();
    }

    public IMUser(CachedUser cachedUser) {
        this.userid = cachedUser.getUserId();
        this.username = cachedUser.getUsername();
        this.servingUrl = cachedUser.getServingUrl();
        this.draft = cachedUser.getDraft();
        this.groupMemberNum = cachedUser.getMemberCount();
        // type codes above 255 denote groups
        this.isGroup = cachedUser.getType() > 255;
        // The cached booleans are stored in the same "1"/"0" form that isBlocked and isMute
        // compare against.
        this.isBlocked = cachedUser.isBlocked() ? "1" : "0";
        this.isMute = cachedUser.isMuted() ? "1" : "0";
        this.identify = cachedUser.getIdentify();

        this.testdata();
    }

    public IMUser(String uid) {
        this.userid = uid;
        this.isGroup = false;
        // Id-only constructors start as strangers; relation holds the string code from
        // UserRelation.
        this.relation = UserRelation.Stranger.getValue();

        this.testdata();
    }

    public IMUser(String uid, String sid, boolean isChatroom) {
        this.userid = uid;
        this.isChatroom = isChatroom;
        this.relation = UserRelation.Stranger.getValue();

        this.testdata();
    }

    public IMUser(String uid, boolean isGroup) {
        this.userid = uid;
        this.isGroup = isGroup;
        this.relation = UserRelation.Stranger.getValue();

        this.testdata();
    }

    /**
     * Profile JSON from the server. Missing keys become empty strings through optString, while
     * relation and the group flags keep their defaults.
     */
    public IMUser(JSONObject data, int identity) {
        this.servingUrl = data.optString("serving_url");
        this.userid = data.optString("id");
        this.username = data.optString("name");
        this.clientVersion = data.optString("clientVersion");
        this.identify = data.optString("identify");
        this.identifyName = data.optString("identifyName");
        this.isNeedPush = data.optString("isNeedPush");
        this.userIdentity = identity;
    }

    /**
     * Only group JSON is read; with isGroup false every field keeps its default. The id comes from
     * gid and falls back to id when gid is null or empty.
     */
    public IMUser(JSONObject data, boolean isGroup) {
        if (isGroup) {
            this.userid = data.optString("gid");
            if (CommonUtils.StringChecks.isNullOrEmpty(this.userid)) {
                this.userid = data.optString("id");
            }
            this.username = data.optString("title");
            this.groupMemberNum = data.optInt("membercount");
            this.master = data.optString("master");
            this.servingUrl = data.optString("groupPic");
            this.isGroup = isGroup;
            this.isMute = data.optString("isMute");
            this.identify = data.optString("identify");
            this.identifyName = data.optString("identifyName");
            this.isNeedPush = data.optString("isNeedPush");
        }
    }

    private void testdata() {
    }

    public UserRelation getUserRelation() {
        return UserRelation.Friend;
    }

    /**
     * Matches the user id against the reserved system account codes; an id that matches none of
     * them, or a null id, yields Normal.
     */
    public UserType getUserType() {
        return UserType.getUserType(this.userid);
    }


    public boolean isBlocked() {
        // Only the exact string "1" counts as blocked; null, "0" and anything else give false.
        return "1".equals(this.isBlocked);
    }

    public boolean isIdentify() {
        return CommonUtils.isValidCode(this.identify);
    }

    public boolean isMute() {
        return "1".equals(this.isMute);
    }

    public void setMute(boolean b) {
        this.isMute = b ? "1" : "0";
    }

    /**
     * Relation codes in string form; getUserType parses them without regard to case.
     */
    public enum UserRelation {
        Stranger("stranger"), Friend("friend"), ReceivedFriendRequest("receivedfriendrequest"), SentFriendRequest("sentfriendrequest");
        String m_strValue;
        public static List<UserRelation> m_listType;

        UserRelation(String value) {
            this.m_strValue = value;
        }

        /**
         * Built on the first call and reused afterwards.
         */
        public static List<UserRelation> getList() {
            if (null == m_listType) {
                m_listType = Arrays.asList(UserRelation.values());
            }
            return m_listType;
        }

        /**
         * Unknown or null codes fall back to Stranger; for example "FRIEND" gives Friend, but
         * "blocked" gives Stranger.
         */
        public static UserRelation getUserType(String nType) {
            List<UserRelation> list = getList();
            for (UserRelation option : list) {
                if (option.getValue().equalsIgnoreCase(nType)) {
                    return option;
                }
            }

            return Stranger;
        }

        public String getValue() {
            return this.m_strValue;
        }
    }

    /**
     * System account ids, one per UserType. Normal has the empty code, so an empty user id also
     * maps to Normal.
     */
    public enum UserType {
        Social("im_social"), Price("im_price"), Trade("im_trade"), LiveTrade("im_livetrade"), TraderMode("im_trader_alert"), Contest("im_contest"), Normal("");
        String m_strValue;
        public static List<UserType> m_listType;
        private static HashSet<String> m_listAccount = null;

        UserType(String value) {
            this.m_strValue = value;
        }

        /**
         * A set of every code, including Normal's empty code, built on the first call.
         */
        public static HashSet<String> getAccountList() {
            if (null == m_listAccount) {
                m_listAccount = new HashSet<String>();
                UserType[] arry = UserType.values();
                for (UserType option : arry) {
                    m_listAccount.add(option.getValue());
                }
            }
            return m_listAccount;
        }

        public static List<UserType> getList() {
            if (null == m_listType) {
                m_listType = Arrays.asList(UserType.values());
            }
            return m_listType;
        }

        /**
         * Exact, case-sensitive match, unlike UserRelation; "im_price" gives Price and anything
         * unmatched gives Normal.
         */
        public static UserType getUserType(String nType) {
            List<UserType> list = getList();
            for (UserType option : list) {
                if (option.getValue().equals(nType)) {
                    return option;
                }
            }

            return Normal;
        }

        public String getValue() {
            return this.m_strValue;
        }
    }
}
