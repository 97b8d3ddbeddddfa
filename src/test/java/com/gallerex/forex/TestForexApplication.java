package com.gallerex.forex;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;

/**
 * Robolectric creates this in place of ForexApplication (its "Test" + class name rule). Robolectric leaves
 * ApplicationInfo.nativeLibraryDir unset, which a device always sets and Fresco's SoLoader reads; this
 * sets it to an empty folder, gives the device an ANDROID_ID, switches the crash reporter off (no network in
 * tests), installs the packages of the WeChat and QQ apps the stand-ins stand for, then runs the app's own onCreate.
 */
public class TestForexApplication extends ForexApplication {
    @Override
    public void onCreate() {
        File dir = new File(getCacheDir(), "lib");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        // Tests reach no host but 127.0.0.1: the crash reporter (which uploads to its service) stays off,
        // by the SDK's own manifest switch BUGLY_DISABLE.
        ApplicationInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                .applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("BUGLY_DISABLE", "bugly");
        // Where the manifest names the stand-ins for the WeChat and QQ apps (stubs/sdk), the device has
        // their packages installed, as a phone with WeChat and QQ has.
        if (info.metaData.getString("WeChatApi") != null) {
            installPackage("com.tencent.mm");
        }
        if (info.metaData.getString("QQConnectUrl") != null) {
            installPackage("com.tencent.mobileqq");
        }
        // A device always has an ANDROID_ID (the app sends it as its device id); Robolectric has none.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }

    private void installPackage(String name) {
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        shadowOf(getPackageManager()).installPackage(p);
    }
}
