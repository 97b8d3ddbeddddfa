package com.gallerex.core.manager.connect;

import com.gallerex.common.f.a_2;
import com.gallerex.common.f.b_2;

/**
 * Six string entries that load and save must read and write under the same keys.
 */
public class DownloadInfo {
    public String country;
    public String environment;
    public String file;
    public String service;
    public String status;
    public String version;

    public boolean load() {
        this.country = a_2.a().b("DOWNLOAD_COUNTRY", b_2.a, "");
        this.file = a_2.a().b("DOWNLOAD_FILE", b_2.a, "");
        this.environment = a_2.a().b("DOWNLOAD_ENV", b_2.a, "");
        this.version = a_2.a().b("DOWNLOAD_VERSION", b_2.a, "");
        this.status = a_2.a().b("DOWNLOAD_STATUS", b_2.a, "");
        this.service = a_2.a().b("DOWNLOAD_SERVICE", b_2.a, "");
        // Valid only when all six fields are non-empty. The fields are assigned even when the
        // record is invalid, so a single missing entry makes the whole record invalid.
        return (this.country.equals("") || this.file.equals("") || this.environment.equals("") || this.version.equals("") || this.status.equals("") || this.service.equals("")) ? false : true;
    }

    public void save() {
        a_2.a().a("DOWNLOAD_COUNTRY", this.country, b_2.a);
        a_2.a().a("DOWNLOAD_FILE", this.file, b_2.a);
        a_2.a().a("DOWNLOAD_ENV", this.environment, b_2.a);
        a_2.a().a("DOWNLOAD_VERSION", this.version, b_2.a);
        a_2.a().a("DOWNLOAD_STATUS", this.status, b_2.a);
        a_2.a().a("DOWNLOAD_SERVICE", this.service, b_2.a);
    }
}
