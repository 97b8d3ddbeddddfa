package com.netease.nimlib.sdk.msg.model;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
