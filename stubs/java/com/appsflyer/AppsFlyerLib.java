/*
 * Stand-in for AppsFlyer's attribution library (com.appsflyer.AppsFlyerLib), which can't be had
 * here: getAppsFlyerUID gives a made-up id, kept per install.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";
	private static final String PREFS = "appsflyer_standin";
	private static final String KEY_UID = "uid";

	public static String getAppsFlyerUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString(KEY_UID, null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
			prefs.edit().putString(KEY_UID, uid).commit();
		}
		Log.i(TAG, "getAppsFlyerUID " + uid);
		return uid;
	}
}
