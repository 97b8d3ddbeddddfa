/*
 * Sends error messages from this package to Android's error log under one fixed tag.
 */
package com.gallerex.control.Crop;

class Log {
    private static final String TAG = "android-crop";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, msg, t);
    }
}
