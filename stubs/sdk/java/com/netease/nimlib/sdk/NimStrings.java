package com.netease.nimlib.sdk;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import java.io.Serializable;

public class NimStrings implements Serializable {
    public static final NimStrings DEFAULT = new NimStrings();
    public String status_bar_multi_messages_incoming;
    public String status_bar_ticker_text;
    public String status_bar_image_message;
    public String status_bar_custom_message;
}
