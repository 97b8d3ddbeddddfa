/*
 * Reports whether IM status-bar notifications are on: true only when the DisplayNotification
 * preference is "1", which is also its default.
 */
package com.gallerex.thridparty.im;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;

public class NotificationSettings {

    public static boolean isNotificationEnabled() {
        String status = PrefCache.getInstance().getPref("DisplayNotification", PrefConstants.cacheName, "1");
        return "1".equals(status);
    }

}
