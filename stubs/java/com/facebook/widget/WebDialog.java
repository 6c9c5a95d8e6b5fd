/*
 * Stand-in for the Facebook SDK 3.x com.facebook.widget.WebDialog (the feed and requests dialogs
 * of the sign-in service). show() completes at once with what the real dialog returns, built from
 * the params it was given: for requests "request" (a made-up request id) and "to[0]", "to[1]", ...
 * from the comma-separated "to" param; for the feed "post_id" (made up).
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	private static final String TAG = "WebDialog";
	private static final String FEED = "feed";
	private static final String REQUESTS = "apprequests";

	private static int counter = 0;

	private final String action;
	private final Bundle params;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(String action, Bundle params, OnCompleteListener listener) {
		this.action = action;
		this.params = params;
		this.listener = listener;
	}

	public void show() {
		Log.i(TAG, "show " + action + " " + params);
		Bundle values = new Bundle();
		int id = ++counter;
		if (REQUESTS.equals(action)) {
			values.putString("request", "standin_request_" + id);
			String to = params == null ? null : params.getString("to");
			if (to != null && to.length() > 0) {
				String[] ids = to.split(",");
				for (int i = 0; i < ids.length; i++) {
					values.putString("to[" + i + "]", ids[i].trim());
				}
			}
		} else {
			values.putString("post_id", "standin_post_" + id);
		}
		Log.i(TAG, "complete " + values);
		listener.onComplete(values, null);
	}

	/** What the feed and requests builders share: the dialog's action, its params and listener. */
	public static class Builder {
		private final String action;
		private final Bundle params;
		private OnCompleteListener listener;

		Builder(String action, Bundle params) {
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(action, params, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(FEED, params);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(REQUESTS, params);
		}
	}
}
