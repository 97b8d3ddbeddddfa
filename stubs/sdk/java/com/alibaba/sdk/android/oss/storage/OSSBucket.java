package com.alibaba.sdk.android.oss.storage;

/*
 * Stand-in for the Aliyun OSS Android SDK v1 (com.alibaba.sdk.android.oss): only the members the app
 * calls. Uploads go over HTTP to a local web server: PUT/DELETE <base>/<bucket>/<objectKey>, base =
 * system property "stubs.oss.url", else http://127.0.0.1:<stubs.port.web, 17080>/oss .
 */
public class OSSBucket {
    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
