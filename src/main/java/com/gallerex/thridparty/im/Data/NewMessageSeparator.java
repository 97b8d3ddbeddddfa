/*
 * Marker row for where new messages begin, labelled with the same relative date text as
 * DateMessage: year-first for Chinese languages and month-first otherwise.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.common.AppSettings;

public class NewMessageSeparator extends MessageItem {
    public NewMessageSeparator(long timestamp,Object extra) {
        super(timestamp,extra);
        messageType = MessageType.NewMsgSeparate;
        boolean isSzJjNoSun = AppSettings.getLanguage2().isSimpleChinese() || AppSettings.getLanguage2().isTraditionChinese();
        timeText = ImTimeUtils.formatRelativeDate(timestamp, null, null, "MM-dd", isSzJjNoSun ? "yyyy-MM-dd" : "MM-dd-yyyy", isSzJjNoSun);
    }
}
