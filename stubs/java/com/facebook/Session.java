/*
 * Stand-in for the Facebook SDK 3.x com.facebook.Session (sign-in service), which can't be had here.
 * A session opens at once: openActiveSession makes it the active session and calls back OPENED;
 * a permissions request calls back OPENED_TOKEN_UPDATED; the access token is made up.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Session {
	private static final String TAG = "FacebookSession";
	private static final String ACCESS_TOKEN = "standin-fb-access-token";

	private static Session activeSession;

	private boolean closed = false;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final String[] permissions;
		private StatusCallback callback;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return openActiveSession(activity, allowLoginUI, null, callback);
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		Log.i(TAG, "openActiveSession allowLoginUI=" + allowLoginUI + " permissions=" + permissions);
		Session session = new Session();
		activeSession = session;
		callback.call(session, SessionState.OPENED, null);
		return session;
	}

	public boolean isClosed() {
		return closed;
	}

	public void closeAndClearTokenInformation() {
		Log.i(TAG, "closeAndClearTokenInformation");
		closed = true;
		if (activeSession == this) {
			activeSession = null;
		}
	}

	public String getAccessToken() {
		return closed ? null : ACCESS_TOKEN;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		Log.i(TAG, "requestNewPublishPermissions " + Arrays.toString(request.permissions));
		request.callback.call(this, SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		Log.i(TAG, "requestNewReadPermissions " + Arrays.toString(request.permissions));
		request.callback.call(this, SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + "," + resultCode + "," + data);
		return false;
	}
}
