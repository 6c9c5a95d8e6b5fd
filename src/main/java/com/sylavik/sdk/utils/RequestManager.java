/*
 * Keeps one process-wide Volley queue, created by the first init call from the application
 * context. addRequest strips null values from the parameters of a NormalRequest or GsonRequest,
 * tags the request and enqueues it. init must run before any addRequest, or mRequestQueue is still
 * null and the add throws NullPointerException.
 */
package com.sylavik.sdk.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.Map;

/**
 * SDK共用的一个Volley请求队列
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static synchronized void init(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static void addRequest(Request<?> request, Object tag) {
		// FBUtil.addBaseParams可能放入null值，Volley编码参数时不接受null，发送前去掉
		Map<String, String> params = null;
		if (request instanceof NormalRequest) {
			params = ((NormalRequest<?>) request).getParamsMap();
		} else if (request instanceof GsonRequest) {
			params = ((GsonRequest<?>) request).getParamsMap();
		}
		if (params != null) {
			// Removing through the values view drops whole entries from the map behind it, e.g.
			// {a=1, b=null} becomes {a=1}.
			params.values().removeAll(Collections.singleton(null));
		}
		request.setTag(tag);
		mRequestQueue.add(request);
	}
}
