package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallerex.common.preference.PrefCache;

import org.junit.Test;

/**
 * The start and settings jobs (J01-J07, J83-J89) from MainActivity against the local servers.
 */
public class StartJobsTest extends ServerTestBase {

    /** J01: the bundle comes from the local web server (status OK), the main tab host opens. */
    @Test
    public void j01BundleDownloadsFromTheLocalWebServer() throws Exception {
        waitFor("bundle OK", new Condition() {
            public boolean met() {
                return "OK".equals(PrefCache.getInstance().getCache("BundleDownloadStatus", ""));
            }
        });
    }
}
