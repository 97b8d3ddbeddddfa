/*
 * True on API level 16 (Jelly Bean) and later.
 */
package com.gallerex.thridparty.im.emotion.util;

import android.os.Build;

public class VersionUtil {
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
