/*
 * Hands every received push broadcast to Apptentive as a pending push notification and does
 * nothing else with it.
 */
package com.gallerex.thridparty.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.apptentive.android.sdk.Apptentive;

public class ParsePushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Apptentive.setPendingPushNotification(context, intent);
	}
}
