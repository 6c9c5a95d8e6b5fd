/*
 * Stand-in for AppsFlyer's install referrer receiver (com.appsflyer.MultipleInstallBroadcastReceiver):
 * logs the referrer it gets.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "AppsFlyerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive " + intent + " referrer=" + (intent == null ? null : intent.getStringExtra("referrer")));
	}
}
