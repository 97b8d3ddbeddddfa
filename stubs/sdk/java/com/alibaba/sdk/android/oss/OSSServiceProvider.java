package com.alibaba.sdk.android.oss;

/*
 * Stand-in for the Aliyun OSS Android SDK v1 (com.alibaba.sdk.android.oss): only the members the app
 * calls. Uploads go over HTTP to a local web server: PUT/DELETE <base>/<bucket>/<objectKey>, base =
 * system property "stubs.oss.url", else http://127.0.0.1:<stubs.port.web, 17080>/oss .
 */
public class OSSServiceProvider {
    private static final OSSService SERVICE = new OSSService();

    public static OSSService getService() {
        return SERVICE;
    }
}
