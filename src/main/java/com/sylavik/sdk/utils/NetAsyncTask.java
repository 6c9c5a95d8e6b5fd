/*
 * Posts one RequestModel as a UTF-8 form body on a background thread and returns the reply, parsed
 * as JSON, to a DataCallback on the main thread. doInBackground checks connectivity first and
 * wraps the outcome in a UjoyResponse whose flag tells onPostExecute what happened: 1 means no
 * network, 2 means a post was attempted. Each failure (no network, a non-200 status, an I/O or
 * parse error, or an empty request) reaches the callback as the same network-error string.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sylavik.sdk.R;
import com.sylavik.sdk.business.UjoyResponse;
import com.sylavik.sdk.data.RequestModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetAsyncTask extends AsyncTask<RequestModel, Void, UjoyResponse> {

    private static final String TAG = "NetAsynTask";

    private Context mContext;
    /**
     * This may be null, and every callback site checks it before calling.
     */
    private NetUtil.DataCallback<JSONObject> mCallback;

    public NetAsyncTask(Context context, NetUtil.DataCallback<JSONObject> callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected UjoyResponse doInBackground(RequestModel... params) {
        UjoyResponse ur = null;
        // Only the first model is sent and any extra arguments are ignored; with no arguments at
        // all, ur stays null.
        if (params.length > 0) {
            ur = new UjoyResponse();
            if (NetUtil.hasNetwork(mContext)) {
                ur.setFlag(2);
                ur.setResponse(doPost(params[0]));
            } else {
                ur.setFlag(1);
                ur.setResponse(null);
            }
        }
        return ur;
    }

    private JSONObject doPost(RequestModel rm) {
        JSONObject result = null;
        try {
            // Nothing is sent when the parameter map is null or empty or the URL is blank; result
            // then stays null, which onPostExecute reports as a network error.
            if (rm.getParams() != null && rm.getParams().size() > 0
                    && !TextUtils.isEmpty(rm.getRequestUrl())) {
                BasicHttpParams httpParams = new BasicHttpParams();
                // Allows 5 seconds to connect and 10 seconds for each socket read.
                HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000); 
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(rm.getRequestUrl());
                post.setEntity(new UrlEncodedFormEntity(buildNameValuePair(rm.getParams()), "UTF-8"));
                HttpResponse response = client.execute(post);
                // Any status other than 200, including other 2xx codes, is treated as a failure
                // and yields null.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String value = EntityUtils.toString(response.getEntity(), "UTF-8");
                    // The body must be a JSON object; an array or plain text throws JSONException,
                    // which is logged and leaves result null.
                    result = new JSONObject(value);
                } else {
                    result = null;
                }
            }
        } catch (ClientProtocolException e) {
            Log.i(TAG, "ClientProtocolException:" + e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, "IOException:" + e.getMessage());
        } catch (JSONException e) {
            Log.i(TAG, "JSONException:" + e.getMessage());
        }
        return result;
    }

    /**
     * Entries with null values are dropped and other values are sent through toString, so {uid=42,
     * name=null} gives the single pair uid=42. Pair order follows the HashMap's iteration order,
     * not insertion order.
     */
    private synchronized List<NameValuePair> buildNameValuePair(HashMap<String, Object> params) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            Object o = params.get(key);
            if (o != null) {
                NameValuePair nvp = new BasicNameValuePair(key, o.toString());
                nvps.add(nvp);
            }
        }
        return nvps;
    }

    @Override
    protected void onPostExecute(UjoyResponse result) {
        super.onPostExecute(result);
        Log.i(TAG, "callback:" + result.getResponse());
        // For flag 2, a null response stands for any failed post and a non-null one is the parsed
        // reply.
        if (2 == result.getFlag()) {
            if (result.getResponse() == null) {
                if (mCallback != null) {
                    mCallback.callbackError(mContext.getString(R.string.network_error_notice));
                }
            } else {
                if (mCallback != null) {
                    mCallback.callbackSuccess(result.getResponse());
                }
            }
        }
        // Flag 1 means no network was found, so no request was made.
        if (1 == result.getFlag()) {
            if (mCallback != null) {
                mCallback.callbackError(mContext.getString(R.string.network_error_notice));
            }
        }
    }
}
