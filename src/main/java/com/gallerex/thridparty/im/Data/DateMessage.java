/*
 * Date-divider list item whose timeText is replaced by a relative date, with year-first full dates
 * for Chinese languages and month-first dates otherwise.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.common.AppSettings;

public class DateMessage  extends MessageItem {
    public DateMessage(long timeStamp, Object extra) {
        super(timeStamp, extra);
        messageType = MessageType.Date;
        boolean isSzJjNoSun = AppSettings.getLanguage2().isSimpleChinese() || AppSettings.getLanguage2().isTraditionChinese();
        timeText = ImTimeUtils.formatRelativeDate(timeStamp, null, null, "MM-dd", isSzJjNoSun ? "yyyy-MM-dd" : "MM-dd-yyyy", isSzJjNoSun);
    }
}
