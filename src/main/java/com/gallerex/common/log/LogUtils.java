/*
 * Wraps android.util.Log behind one flag, which is on only in QA or test mode. Most methods log
 * under the shared app tag and put the caller's tag in brackets at the start of the message, then
 * join the objects passed to them. debugLazy instead uses the caller's tag directly and builds its
 * message only when logging is on.
 */
package com.gallerex.common.log;

import android.util.Log;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;

public class LogUtils {
    private static final int maxTagReserve = "".length();
    private static final String TAG = AppSettings.getAppName() + AppSettings.getLanguage2();
    public static final boolean enabled = CommonUtils.isQaMode() || CommonUtils.isTestMode();
    private static final boolean releaseEnabled = CommonUtils.isQaMode() || CommonUtils.isTestMode();

    public static String tagFor(Class cls) {
        return trimTag(cls.getSimpleName());
    }

    /**
     * Keeps tags within 23 minus the reserve, the tag length limit of older Android versions. A
     * tag longer than that limit is cut to one character less than the limit, while a tag of
     * exactly the limit is kept whole.
     */
    public static String trimTag(String tag) {
        String maxTag = "";

        if (tag.length() > 23 - maxTagReserve) {
            maxTag += tag.substring(0, 23 - maxTagReserve - 1);
        } else {
            maxTag += tag;
        }

        return maxTag;
    }

    /**
     * The provider runs only when logging is on, so building a costly message is skipped
     * otherwise; the tag is used as given and is not trimmed.
     */
    public static void debugLazy(String tag, MessageProvider messageProvider) {
        if (enabled) {
            Log.d(tag, messageProvider.message());
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(LogUtils.TAG, bracket(tag) + message);
        }
    }

    /**
     * A null varargs array logs only the bracketed tag, and null elements are appended as "null".
     */
    public static void info(String tag, Object... objects) {
        if (enabled) {
            StringBuilder builder = new StringBuilder(bracket(tag));

            if (objects != null) {
                for (Object object : objects) {
                    builder.append(object);
                }
            }

            Log.i(TAG, builder.toString());
        }
    }

    private static String bracket(String tag) {
        return "[" + tag + "]";
    }

    public static void error(String tag, Object... objects) {
        if (enabled) {
            StringBuilder builder = new StringBuilder(bracket(tag));

            if (objects != null) {
                for (Object object : objects) {
                    builder.append(object);
                }
            }

            Log.e(TAG, builder.toString());
        }
    }

    public static void debugObjects(String tag, Object... objects) {
        if (enabled) {
            StringBuilder builder = new StringBuilder(bracket(tag));

            if (objects != null) {
                for (Object object : objects) {
                    builder.append(object);
                }
            }

            Log.d(LogUtils.TAG, builder.toString());
        }
    }

    public static void warning(String tag, Object... objects) {
        if (enabled) {
            StringBuilder builder = new StringBuilder(bracket(tag));

            if (objects != null) {
                for (Object object : objects) {
                    builder.append(object);
                }
            }

            Log.w(TAG, builder.toString());
        }
    }

    public interface MessageProvider {
        public String message();
    }
}
