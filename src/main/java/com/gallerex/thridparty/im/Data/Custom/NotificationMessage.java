/*
 * Holds a notification-type custom IM message and turns its JSON body into typed fields. parseBody
 * reads the body and maps the numeric msg_type through ActionType.valueOf, so any code not in the
 * table becomes Unknown. copyFrom copies those parsed fields from another instance, and the
 * getters expose them. getMessageType and getCustomType both report Notification, which is how the
 * chat adapter picks the notification view for these messages. Until parseBody or copyFrom runs,
 * the fields stay null, zero, Unknown or false.
 */
package com.gallerex.thridparty.im.Data.Custom;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.gallerex.common.log.LogUtils;
import com.gallerex.thridparty.im.IMEvents;
import com.gallerex.thridparty.im.Data.MessageItem;

public class NotificationMessage extends CusMsg{
    /**
     * Each constant pairs the wire code read from msg_type (first argument) with a second integer
     * exposed through getType. Unknown uses Integer.MIN_VALUE for both, so it cannot clash with
     * any listed code.
     */
    public enum ActionType {
        BeginFollowed(4,5),
        PostLiked(5,1),
        Commented(6,1),
        MentionInPost(7,1),
        MentionInComment(8,1),
        CreateGroup(9,1),
        GroupInvite(10,7),
        AcceptedGroup(11,1),
        KickOutGroup(12,1),
        DeleteGroup(13,1),
        PostInGroup(14,1),
        RequestJoinGroup(16,7),
        ApprovedJoinGroup(17,1),
        EconCalendar(18,1),
        CommentLike(19,1),
        ContestPerformanceTopN(20,1),
        ContestFinalRanking(21,1),
        ContestBeenCancelled(22,1),
        ContestBeenActivated(23,1),
        ContestNeedMorePeopleToActivate(24,4),
        ContestStartSoon(25,1),
        ContestInvitation(26,1),
        ContestEndSoon(27,1),
        PremiumFollowGoingExpire(28,6),
        PremiumFollowMaster(29,1),
        ObtainNewFollowers(30,5),
        MasterTrade(31,1),
        MasterClosePosition(32,1),
        EconCalendarHtml(33,1),
        ReferralCodeConfirmed(34,1),
        ContestPerformanceDaily(35,1),
        FuelIsFull(36,3),
        WeeklyPL(37,1),
        Ranked7D(38,1),
        Ranked30D(39,1),
        RankedCurrency(40,1),
        RankedSchool(41,1),
        MarketNews(42,1),
        NewUserForex(43,1),
        NewUserFutures(44,1),
        NesUserStock(45,1),
        PostBeenReposted(48,1),
        AppUpdate(65,2),
        FuelAbleExchange(66,3),
        FuelIsLow(67,1),
        InviteFollow(73,10),
        Unknown(Integer.MIN_VALUE,Integer.MIN_VALUE)
        ;
        private int m_nValue;
        private int m_nType;
        /**
         * Lookup table from wire code to constant. It is empty at class load and filled on the
         * first valueOf(int) call.
         */
        private static Map<Integer,ActionType> m_tActionMap = new HashMap<Integer, ActionType>();
        private ActionType(int value,int type){
            m_nValue = value;
            m_nType = type;
        }

        private static void initMsgType(){
            // The table is filled only while it is empty, so the loop runs once. Unknown is
            // inserted too, under Integer.MIN_VALUE, so looking up that value returns Unknown
            // through the map rather than through the fallback.
            if(m_tActionMap.size()<=0)
            {
                for(ActionType value: ActionType.values()){
                    m_tActionMap.put(value.getValue(),value);
                }
            }
        }

        /**
         * Overloads the enum's built-in valueOf(String) to look up by numeric code. For example,
         * valueOf(10) gives GroupInvite, while valueOf(15) or valueOf(0) find no entry and give
         * Unknown, never null.
         */
        public static ActionType valueOf(int value){
            initMsgType();
            ActionType tBack = m_tActionMap.get(value);
            if(tBack!=null)
                return tBack;
            else
                return ActionType.Unknown;
        }

        /**
         * Package-private accessor for the second constructor argument; for example, GroupInvite
         * returns 7 and InviteFollow returns 10.
         */
        int getType(){
            return m_nType;
        }

        public int getValue() {
            return m_nValue;
        }

    }

    protected String userId;
    protected ActionType msgType = ActionType.Unknown;
    protected int workType;
    protected String icon;
    protected String message;
    protected String deepLink;
    protected String targetId;
    protected String servingUrl;
    protected String htmlMsg;
    protected boolean msgDelete = false;

    public NotificationMessage(){
        super();
    }

    public NotificationMessage(String sender, IMEvents.MsgKind kind, String target, long bcnMsgId, String id, String body, boolean read, Object tag) {
        super(sender, kind, target, bcnMsgId, id, body, read, tag);
    }

    @Override
    public MessageItem.MessageType getMessageType(){
        return MessageItem.MessageType.Notification;
    }

    /**
     * Copies only the fields declared in this class; state held by the CusMsg base is left
     * unchanged. Sharing the msgType reference is harmless because enum constants are singletons.
     */
    public void copyFrom(NotificationMessage other){
        this.userId = other.getUserId();
        this.msgType = other.getMsgType();
        this.workType = other.getWorkType();
        this.icon = other.getIcon();
        this.message = other.getMessage();
        this.htmlMsg = other.getHtmlMsg();
        this.deepLink = other.getDeepLink();
        this.targetId = other.getTargetId();
        this.msgDelete = other.isMsgDelete();
        this.servingUrl = other.getServingUrl();
    }

    @Override
    public void parseBody(String body) {
        LogUtils.error("jdoe", "CusMsg - Notification - " +  body);
        try {
            // If the body is not valid JSON, this throws before any assignment, so every field
            // keeps its previous value.
            JSONObject a_jsonData = new JSONObject(body);
            // getString throws when user_id is absent, which skips every assignment below, so
            // those fields keep their earlier values; the catch only prints the stack trace.
            this.userId = a_jsonData.getString("user_id");
            // optInt yields 0 when msg_type is missing or not numeric, and 0 maps to Unknown.
            this.msgType = ActionType.valueOf(a_jsonData.optInt("msg_type"));
            this.workType = a_jsonData.optInt("work_type");
            // optString returns an empty string for a missing key, so after a successful parse
            // these fields are empty strings rather than null.
            this.icon = a_jsonData.optString("icon");
            this.message = a_jsonData.optString("message");
            this.htmlMsg = a_jsonData.optString("html_msg");
            this.deepLink = a_jsonData.optString("deep_link");
            this.targetId = a_jsonData.optString("target_id");
            this.servingUrl = a_jsonData.optString("serving_url");
            // msg_delete is read only when present, so a missing key keeps the current flag: false
            // by default, or a value set by copyFrom or setMsgDelete.
            if (a_jsonData.has("msg_delete")) {
                this.msgDelete = a_jsonData.optBoolean("msg_delete");
            }

        } catch (JSONException a_exception) {
            a_exception.printStackTrace();
        }
    }

    public void setMsgDelete(boolean msgDelete) {
        this.msgDelete = msgDelete;
    }

    @Override
    public CusMsg.CustomType getCustomType() {
        return CusMsg.CustomType.Notification;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getUserId() {
        return this.userId;
    }

    public ActionType getMsgType() {
        return this.msgType;
    }

    public int getWorkType() {
        return this.workType;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Only htmlMsg is normalised here: null comes back as an empty string, while the other getters
     * can return null before any parse or copy.
     */
    public String getHtmlMsg() {
        return this.htmlMsg == null ? "" : this.htmlMsg;
    }

    public String getServingUrl() {
        return this.servingUrl;
    }

    public String getDeepLink() {
        return this.deepLink;
    }

    public String getTargetId() {
        return this.targetId;
    }

    public boolean isMsgDelete() {
        return this.msgDelete;
    }
}
