/*
 * Models a chat message whose JSON body carries an integer "flag" and a "value" text, and exposes
 * them through getFlag and getText once parseBody has run. The flag code is mapped to a FriendFlag
 * constant, and any code with no match falls back to Unknown. A separate AddStatus starts as
 * Waitting and changes only through setStatus, independent of parsing.
 */
package com.gallerex.thridparty.im.Data.Custom;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.gallerex.common.log.LogUtils;
import com.gallerex.thridparty.im.Data.MessageItem.MessageType;
import com.gallerex.thridparty.im.IMEvents.MsgKind;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendMsg extends CusMsg
{
    protected FriendFlag flag;
    protected String text;

    public enum FriendFlag
    {
        Unknown(0),
        Add(1),
        Approve(2);

        public int getValue() {
            return m_nValue;
        }

        public int m_nValue;

        private FriendFlag(int nValue) {
            m_nValue = nValue;
        }

        public static List<FriendFlag> m_listType;

        /**
         * Builds the constant list on the first call and reuses it after that; Arrays.asList gives
         * a fixed-size view over the values array.
         */
        public static List<FriendFlag> getList() {

            if (m_listType == null) {
                m_listType = Arrays.asList(FriendFlag.values());
            }

            return m_listType;
        }

        /**
         * Linear search by numeric code: 2 returns Approve, while 7 or a negative code returns
         * Unknown.
         */
        public static FriendFlag getType(int nValue) {

            Iterator<FriendFlag> itType = getList().iterator();

            while (itType.hasNext()) {
                FriendFlag iType = itType.next();
                if (iType.getValue() == nValue)
                    return iType;
            }

            return Unknown;
        }

    }

    public enum AddStatus{
        Waitting,
        Approve,
        Block
    }

    private AddStatus status = AddStatus.Waitting;

    public AddFriendMsg() { }

    public AddFriendMsg(
            String uuid,
            MsgKind msgKind,
            String sessionID,
            long timestamp,
            String idFrom,
            String idTo,
            boolean isSelf,
            Object tag) {
        super(uuid, msgKind, sessionID, timestamp, idFrom, idTo, isSelf, tag);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.AddFriend;
    }

    public void setStatus(AddStatus status) {
        LogUtils.debug("devtag", "CusMsg - AddMsgStatus - " + status);
        this.status = status;
    }

    @Override
    public void parseBody(String content) {

        LogUtils.debug("devtag", "CusMsg - AddFriend - " + content);

        JSONObject result = null;
        try {
            // getInt and getString throw when a key is missing or has the wrong type. Because flag
            // is assigned first, a body without "value" leaves flag set and text unchanged, and
            // the exception is only printed.
            result = new JSONObject(content);
            this.flag = FriendFlag.getType(result.getInt("flag"));
            this.text = result.getString("value");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CustomType getCustomType() {
        return CustomType.AddFriendRequest;
    }

    public FriendFlag getFlag() {
        return flag;
    }

    public String getText() {
        return text;
    }
}
