/*
 * Holds the game Activity and hands onActivityResult to the active Facebook Session, so a login
 * started on that Activity can finish. The other lifecycle hooks do nothing, and onBackPressed
 * always returns false, leaving the key to the game.
 */
package com.sylavik.sdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

/**
 * 游戏Activity生命周期的统计入口（UjoyGameApi转发）；目前只有Facebook登录需要onActivityResult
 */
public class UjoyTrackerManager {

	private Activity mActivity;

	public UjoyTrackerManager(Activity activity) {
		mActivity = activity;
	}

	public void onCreate() {
	}

	public void onStart() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * @return 是否处理了返回键（不处理）
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * TmacFB在游戏Activity上打开Facebook会话，结果交给当前会话
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		// Without an active session, the result is dropped.
		if (session != null) {
			session.onActivityResult(mActivity, requestCode, resultCode, data);
		}
	}
}
