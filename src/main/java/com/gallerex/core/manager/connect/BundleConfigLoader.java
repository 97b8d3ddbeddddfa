/*
 * Loads bundle configuration into a BundleInfo, either from the version and key files that
 * BundleManager keeps (checkUpdate) or from a JSON body (applyJson). Both paths run the same three
 * steps in order: fill bundleInfo, pick its environment, then load the market mapping for that
 * environment. checkUpdate also re-extracts assets when the stored bundle version does not match
 * the local one. It then tells onVersionChecked whether the bundle is more than 0.1 ahead.
 */
package com.gallerex.core.manager.connect;

import com.google.gson.Gson;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.CommonUtils;

public class BundleConfigLoader {
    public String localVersion;
    protected BundleInfo bundleInfo = new BundleInfo();

    /**
     * Hook for subclasses, called once at the end of every checkUpdate; it gets false whenever
     * either version is not a number.
     */
    protected void onVersionChecked(boolean needMigration) {
    }

    public BundleConfigLoader(String version) {
        this.localVersion = version;
    }

    /**
     * Reads a key string of label:value pairs separated by semicolons, e.g.
     * "Language:en;Product:p1" sets languageKey to en and productKey to p1. An entry is skipped,
     * leaving its key unchanged, if it has no colon, more than one colon, an empty value
     * ("Device:" splits to one part) or an unknown label.
     */
    private void parseBundleKeys() {
        String version = BundleManager.getInstance().readVersion();
        String keys = BundleManager.getInstance().readKey();
        this.bundleInfo.version = version;
        for (String ele : keys.split(";")) {
            if (ele != null && ele.contains(":")) {
                String[] sub = ele.split(":");
                if (sub.length == 2) {
                    if (sub[0] != null && sub[0].equals("Language")) {
                        this.bundleInfo.languageKey = sub[1];
                    } else if (sub[0] != null && sub[0].equals("Product")) {
                        this.bundleInfo.productKey = sub[1];
                    } else if (sub[0] != null && sub[0].equals("Device")) {
                        this.bundleInfo.deviceKey = sub[1];
                    }
                }
            }
        }
    }

    public BundleInfo getBundleInfo() {
        return this.bundleInfo;
    }

    public void applyJson(String json) {
        parseBundle(json);
        resolveEnvironment();
        saveEnvironment();
    }

    public void checkUpdate() {
        boolean migrating;
        String bundleVersion = BundleManager.getInstance().readVersion();
        // Extraction runs when no version is stored or the local version does not start with it;
        // local 2.10 with stored 2.1 counts as a match.
        if (!CommonUtils.isNotEmpty(bundleVersion) || !this.localVersion.startsWith(bundleVersion)) {
            migrating = true;
        } else {
            migrating = false;
        }
        if (migrating) {
            BundleManager.getInstance().extractAssets();
        }
        // Failures while reading keys or loading the mapping are only logged, so the version check
        // below still runs.
        try {
            parseBundleKeys();
            resolveEnvironment();
            saveEnvironment();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            double localValue = Double.valueOf(this.localVersion);
            // E.g. local 1.2 and bundle 1.5 give 0.3, so migration is needed; a bundle older than
            // local gives a negative difference and false.
            if (Double.valueOf(this.bundleInfo.version) - localValue <= 0.1) {
                onVersionChecked(false);
            } else {
                onVersionChecked(true);
            }
        } catch (Exception ex2) {
            onVersionChecked(false);
            ex2.printStackTrace();
        }
    }

    protected void parseBundle(String nodeBody) {
        BundleInfo oldBundleInfo = null;
        if (this.bundleInfo != null) {
            oldBundleInfo = new BundleInfo(this.bundleInfo);
        }
        this.bundleInfo = new Gson().fromJson(nodeBody, BundleInfo.class);
        BundleManager.getInstance().writeVersion(this.bundleInfo.version);
        // Keys absent from the JSON come back null and fall back to the values held before this
        // call.
        if (this.bundleInfo.languageKey == null) {
            this.bundleInfo.languageKey = oldBundleInfo.languageKey;
        }
        if (this.bundleInfo.productKey == null) {
            this.bundleInfo.productKey = oldBundleInfo.productKey;
        }
        if (this.bundleInfo.deviceKey == null) {
            this.bundleInfo.deviceKey = oldBundleInfo.deviceKey;
        }
        BundleManager.getInstance().saveKeyFile(this.bundleInfo.languageKey, this.bundleInfo.productKey, this.bundleInfo.deviceKey);
        BundleManager.getInstance().unzipBundle(this.bundleInfo.productFile);
        this.bundleInfo.save();
    }

    protected void resolveEnvironment() {
        AppDefine.ConnectEnv configEnv = BaseApplication.getInstance().getConnectEnv();
        // Under AUTO the bundle's own environment is kept, defaulting to PROD; any other setting
        // overrides it with that setting's value.
        String env = configEnv == AppDefine.ConnectEnv.AUTO
                ? (this.bundleInfo.environment == null ? "PROD" : this.bundleInfo.environment)
                : configEnv.getEnv();
        this.bundleInfo.environment = env;
    }

    protected void saveEnvironment() {
        BundleManager.getInstance().loadMarketMapping(this.bundleInfo.environment);
    }
}
