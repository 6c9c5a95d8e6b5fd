/*
 * Logs a request's URL and parameters, then gives the RequestModel to a new NetAsyncTask, which
 * posts it off the main thread and reports the result through the callback.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.sylavik.sdk.data.RequestModel;

import org.json.JSONObject;

public class DoRequestUtils {

    private static final String TAG = "DoRequestUtils";

    public static void doRequest(Context context, NetUtil.DataCallback<JSONObject> callback, RequestModel rm) {
        NetAsyncTask task = new NetAsyncTask(context, callback);
        Log.i(TAG, rm.getRequestUrl()+"    参数...    "+rm.getParams());
        task.execute(rm);
    }
}
