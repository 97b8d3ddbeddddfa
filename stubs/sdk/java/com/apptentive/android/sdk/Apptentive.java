package com.apptentive.android.sdk;

import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for the Apptentive customer-feedback SDK (the served 5.x is AndroidX-based and lacks this
 * entry): only the called member; pushes are not handled here.
 */
public class Apptentive {
    public static boolean setPendingPushNotification(Context context, Intent intent) {
        return false;
    }
}
