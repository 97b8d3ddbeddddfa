/*
 * Holds six strings that describe a download and persists them as PrefCache preferences under
 * PrefConstants.cacheName, one DOWNLOAD_* key per field. load fills the fields from storage and
 * reports whether the record is complete. save writes the fields back under the same keys.
 */
package com.gallerex.core.manager.connect;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;

public class DownloadInfo {
    public String country;
    public String environment;
    public String file;
    public String service;
    public String status;
    public String version;

    /**
     * Each value is read with "" as its fallback. The result is true only when all six are
     * non-empty. For example, a record stored without DOWNLOAD_STATUS returns false, though the
     * other five fields are still filled.
     */
    public boolean load() {
        this.country = PrefCache.getInstance().getPref("DOWNLOAD_COUNTRY", PrefConstants.cacheName, "");
        this.file = PrefCache.getInstance().getPref("DOWNLOAD_FILE", PrefConstants.cacheName, "");
        this.environment = PrefCache.getInstance().getPref("DOWNLOAD_ENV", PrefConstants.cacheName, "");
        this.version = PrefCache.getInstance().getPref("DOWNLOAD_VERSION", PrefConstants.cacheName, "");
        this.status = PrefCache.getInstance().getPref("DOWNLOAD_STATUS", PrefConstants.cacheName, "");
        this.service = PrefCache.getInstance().getPref("DOWNLOAD_SERVICE", PrefConstants.cacheName, "");
        return (this.country.equals("") || this.file.equals("") || this.environment.equals("") || this.version.equals("") || this.status.equals("") || this.service.equals("")) ? false : true;
    }

    /**
     * Fields are written as they stand, with no check that they are complete.
     */
    public void save() {
        PrefCache.getInstance().putPref("DOWNLOAD_COUNTRY", this.country, PrefConstants.cacheName);
        PrefCache.getInstance().putPref("DOWNLOAD_FILE", this.file, PrefConstants.cacheName);
        PrefCache.getInstance().putPref("DOWNLOAD_ENV", this.environment, PrefConstants.cacheName);
        PrefCache.getInstance().putPref("DOWNLOAD_VERSION", this.version, PrefConstants.cacheName);
        PrefCache.getInstance().putPref("DOWNLOAD_STATUS", this.status, PrefConstants.cacheName);
        PrefCache.getInstance().putPref("DOWNLOAD_SERVICE", this.service, PrefConstants.cacheName);
    }
}
