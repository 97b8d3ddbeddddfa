/*
 * Holds bundle download metadata in public fields and persists part of it to the "BundleFile"
 * preferences. The copy constructor carries over only version, country and the language, product,
 * device and version file fields. It leaves status, service, the messages and the rest null, so a
 * copy saved later writes just version and country.
 */
package com.gallerex.core.manager.connect;

import com.gallerex.common.preference.PrefCache;

public class BundleInfo {
    public String country;
    public String environment;
    public String version;
    public String status;
    public String service;
    public String msgTitle;
    public String msgText;
    public String languageKey;
    public String languageFile;
    public String productKey;
    public String productFile;
    public String deviceKey;
    public String deviceFile;
    public String versionFile;

    public String product;
    public String platform;
    public String userIP;
    public String appid;

    public BundleInfo() { }

    public BundleInfo(BundleInfo prevObj) {
        version = prevObj.version;
        country = prevObj.country;

        languageKey = prevObj.languageKey;
        languageFile = prevObj.languageFile;

        productKey = prevObj.productKey;
        productFile = prevObj.productFile;

        deviceKey = prevObj.deviceKey;
        deviceFile = prevObj.deviceFile;

        versionFile = prevObj.versionFile;
    }

    /**
     * Writes only the fields that are non-null, so a null field leaves the value stored by an
     * earlier save in place. The message text goes under the key DOWNLOAD_MSGTITEXT.
     */
    public void save() {
        if (country != null) {
            PrefCache.getInstance().putPref("DOWNLOAD_COUNTRY", country, "BundleFile");
        }

        if (environment != null) {
            PrefCache.getInstance().putPref("DOWNLOAD_ENV", environment, "BundleFile");
        }

        if (version != null) {
            PrefCache.getInstance().putPref("DOWNLOAD_VERSION", version, "BundleFile");
        }

        if (status != null) {
            PrefCache.getInstance().putPref("DOWNLOAD_STATUS", status, "BundleFile");
        }

        if (service != null) {
            PrefCache.getInstance().putPref("DOWNLOAD_SERVICE", service, "BundleFile");
        }

        if (msgTitle != null) {
            PrefCache.getInstance().putPref("DOWNLOAD_MSGTITLE", msgTitle, "BundleFile");
        }

        if (msgText != null) {
            PrefCache.getInstance().putPref("DOWNLOAD_MSGTITEXT", msgText, "BundleFile");
        }
    }
}
