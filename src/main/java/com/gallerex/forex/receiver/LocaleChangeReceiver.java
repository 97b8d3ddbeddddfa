/*
 * Listens for the system locale-change broadcast and compares the current default locale with the
 * one last saved in the preference cache. When they differ, it saves the new value and finishes
 * the main activity if the application currently holds one.
 */
package com.gallerex.forex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;

import java.util.Locale;

/**
 * Simple class customized for Locale Change
 * 
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    private static final String TAG = LocaleChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            String locale = Locale.getDefault().toString();
            String lastLocale = PrefCache.getInstance().getPref("KEY_LAST_LOCALE",
                    PrefConstants.cacheName, "");
            // Case is ignored, so "en_us" and "en_US" count as the same locale and trigger
            // nothing.
            if (!lastLocale.equalsIgnoreCase(locale)) {
                LogUtils.debugObjects(TAG, "locale is changed: ", lastLocale, " to ", locale);

                PrefCache.getInstance().putPref("KEY_LAST_LOCALE", locale,
                        PrefConstants.cacheName);
                // The activity is fetched only once a change is confirmed; when the application
                // holds none, only the stored preference is updated.
                MainActivity activity = ForexApplication.getInstance2().getMainActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
