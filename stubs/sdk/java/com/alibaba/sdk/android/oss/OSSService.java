package com.alibaba.sdk.android.oss;

/*
 * Stand-in for the Aliyun OSS Android SDK v1 (com.alibaba.sdk.android.oss): only the members the app
 * calls. Uploads go over HTTP to a local web server: PUT/DELETE <base>/<bucket>/<objectKey>, base =
 * system property "stubs.oss.url", else http://127.0.0.1:<stubs.port.web, 17080>/oss .
 */
import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {
    private Context context;
    private String hostId;
    private AccessControlList acl;
    private AuthenticationType authenticationType;
    private TokenGenerator tokenGenerator;
    private ClientConfiguration configuration = new ClientConfiguration();
    private long timeOffsetMs;

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
        this.acl = acl;
    }

    public void setAuthenticationType(AuthenticationType type) {
        this.authenticationType = type;
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
        this.tokenGenerator = generator;
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The server's time, used for the Date header of signed requests. */
    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        timeOffsetMs = epochSec * 1000 - System.currentTimeMillis();
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(this, bucket, objectKey);
    }

    public TokenGenerator getTokenGenerator() {
        return tokenGenerator;
    }

    public ClientConfiguration getClientConfiguration() {
        return configuration;
    }

    public long now() {
        return System.currentTimeMillis() + timeOffsetMs;
    }

    /** The local server's base URL for objects. */
    public static String baseUrl() {
        String url = System.getProperty("stubs.oss.url");
        if (url == null || url.length() == 0) {
            url = "http://127.0.0.1:" + System.getProperty("stubs.port.web", "17080") + "/oss";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
