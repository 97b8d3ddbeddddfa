/*
 * Abstract base for custom chat messages. Subclasses are built with ChatMessage metadata, then
 * given a raw body through parseBody, and identify themselves through getCustomType. CustomType
 * gives each kind a numeric code, and lookup is a linear search.
 */
package com.gallerex.thridparty.im.Data.Custom;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.IMEvents.MsgKind;

public abstract class CusMsg extends ChatMessage
{
    public enum CustomType{
        Unknown(0),
        AddFriendRequest(1),
        Notification(2),
        AlertAndTrade(3),
        BlockUser(4),
        EmotionMessage(6),
        GraphicText(7),
        MultiGraphicText(8),
        UnifyNotification(9);

        public int getValue() {
            return m_nValue;
        }

        public int m_nValue;

        private CustomType(int nValue) {
            m_nValue = nValue;
        }

        public static List<CustomType> m_listType;

        public static List<CustomType> getList() {

            if (m_listType == null) {
                m_listType = Arrays.asList(CustomType.values());
            }

            return m_listType;
        }

        /**
         * Codes with no constant fall back to Unknown; for example 5, the gap between BlockUser(4)
         * and EmotionMessage(6), returns Unknown.
         */
        public static CustomType getType(int nValue) {

            Iterator<CustomType> itType = getList().iterator();

            while (itType.hasNext()) {
                CustomType iType = itType.next();
                if (iType.getValue() == nValue)
                    return iType;
            }

            return Unknown;
        }
    }


    /**
     * Passes nulls, zero and false for all metadata, for instances whose contents come only from
     * parseBody or from a subclass copyFrom.
     */
    public CusMsg() {
        super(null, null, null, 0, null, null, false, null);
    }

    public CusMsg(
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
    public abstract void parseBody(String content);
    public abstract CustomType getCustomType();
}
