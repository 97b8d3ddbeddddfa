package com.gallerex.forex;

import java.io.File;

/**
 * Robolectric creates this in place of ForexApplication (its "Test" + class name rule). Robolectric leaves
 * ApplicationInfo.nativeLibraryDir unset, which a device always sets and Fresco's SoLoader reads; this
 * sets it to an empty folder, then runs the app's own onCreate.
 */
public class TestForexApplication extends ForexApplication {
    @Override
    public void onCreate() {
        File dir = new File(getCacheDir(), "lib");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
