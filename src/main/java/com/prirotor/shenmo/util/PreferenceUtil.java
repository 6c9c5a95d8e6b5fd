/*
 * Both methods reach the same default preferences of the app; getDefaultEditor returns a new
 * Editor on every call, so edits made through two calls are separate batches, each saved only by
 * its own commit.
 */
package com.prirotor.shenmo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认的SharedPreferences（版本号、更新时间、推送设置等），调用方自行commit
 */
public class PreferenceUtil {

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences.Editor getDefaultEditor(Context context) {
		return getDefaultSharedPreferences(context).edit();
	}
}
