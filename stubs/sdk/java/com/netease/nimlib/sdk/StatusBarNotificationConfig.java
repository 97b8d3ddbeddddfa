package com.netease.nimlib.sdk;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import android.app.Activity;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
    public int notificationSmallIconId;
    public boolean ring;
    public String notificationSound;
    public boolean vibrate;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    public Class<? extends Activity> notificationEntrance;
    public boolean titleOnlyShowAppName;
}
