/*
 * Stand-in for the 37games controller's com.game37.controller.IntentRequest, which can't be had
 * here: logs the inbound intent it is handed.
 */
package com.game37.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class IntentRequest {
	private static final String TAG = "IntentRequest";

	public IntentRequest(Activity activity) {
	}

	public void handleInboundIntent(Intent intent) {
		Log.i(TAG, "handleInboundIntent " + intent + " extras=" + (intent == null ? null : intent.getExtras()));
	}
}
