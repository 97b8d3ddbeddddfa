package com.netease.nimlib.sdk;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
public class SDKOptions {
    public String appKey;
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public String sdkStorageRootPath;
    public String databaseEncryptKey;
    public boolean preloadAttach;
    public int thumbnailSize;
}
