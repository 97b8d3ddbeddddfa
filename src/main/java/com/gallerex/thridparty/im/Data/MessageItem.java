/*
 * Base of every chat list row. It stores a timestamp, precomputes year, month, day and clock text,
 * and tags the row with a MessageType. Subclasses call this constructor first and then overwrite
 * messageType, and for dividers also timeText.
 */
package com.gallerex.thridparty.im.Data;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MessageItem extends ImDataPlaceholder {
    protected MessageType messageType = MessageType.Message;
    protected long timestamp;
    protected String yearText;
    protected String monthText;
    protected String dayText;
    protected String timeText;
    protected Object extra;

    public MessageItem(long timestamp, Object extra) {
        this.timestamp = timestamp;
        // The date parts use SimpleDateFormat with the device's default time zone and locale.
        Date date = new Date(this.timestamp);
        yearText = new SimpleDateFormat("yyyy").format(date);
        monthText = new SimpleDateFormat("MM").format(date);
        dayText = new SimpleDateFormat("dd").format(date);
        // hh is a 12-hour clock field, so a time of 14:05 gives the digits 02:05; the rest of the
        // formatting is left to ImTimeUtils.
        timeText = ImTimeUtils.formatTimeWithPeriod(this.timestamp, "hh:mm");
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    /**
     * Plain items such as date dividers are never sent; ChatMessage overrides this.
     */
    public boolean isSent() {
        return false;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTimeText() {
        return timeText;
    }

    public enum MessageType {
        Message(0), Date(1), AddFriend(2), Notification(3), AddFriend_SYS(4), BlockUser(5), AlertAndTrade(6), SysMessage(7), ImageMessage(8), EmotionMessage(9), GraphicText(10), MultiGraphicText(11), UnifyNoficationText(12), AudioMessage(13), NewMsgSeparate(14);
        public int m_nValue;
        public static List<MessageType> m_listType;

        MessageType(int nValue) {
            this.m_nValue = nValue;
        }

        public static List<MessageType> getList() {
            if (null == m_listType) {
                m_listType = Arrays.asList(MessageType.values());
            }
            return m_listType;
        }

        /**
         * Linear search by numeric code; unknown codes fall back to Message. For example, 8 gives
         * ImageMessage and 99 gives Message.
         */
        public static MessageType getType(int nType) {
            List<MessageType> list = getList();
            for (MessageType option : list) {
                if (option.getValue() == nType) {
                    return option;
                }
            }

            return Message;
        }

        public int getValue() {
            return this.m_nValue;
        }
    }
}
