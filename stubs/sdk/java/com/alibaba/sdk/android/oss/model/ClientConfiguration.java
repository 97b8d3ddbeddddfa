package com.alibaba.sdk.android.oss.model;

/*
 * Stand-in for the Aliyun OSS Android SDK v1 (com.alibaba.sdk.android.oss): only the members the app
 * calls. Uploads go over HTTP to a local web server: PUT/DELETE <base>/<bucket>/<objectKey>, base =
 * system property "stubs.oss.url", else http://127.0.0.1:<stubs.port.web, 17080>/oss .
 */
public class ClientConfiguration {
    private int connectTimeout = 15000;
    private int socketTimeout = 15000;
    private int maxConcurrentTaskNum = 5;

    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    public void setSocketTimeout(int ms) {
        socketTimeout = ms;
    }

    public void setMaxConcurrentTaskNum(int n) {
        maxConcurrentTaskNum = n;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getMaxConcurrentTaskNum() {
        return maxConcurrentTaskNum;
    }
}
