/*
 * Volley request that returns the response body as an undecoded string, using the charset from the
 * response headers. The constructors choose GET without parameters, POST with a form map, or POST
 * with the map that a BaseData object builds, and all of them share one retry policy. Because the
 * body string is cast to T without a check, T must be String, or the listener fails when the
 * response is delivered.
 */
package com.sylavik.sdk.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.sylavik.sdk.data.BaseData;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class NormalRequest<T> extends Request<T> {
    private final Response.Listener<T> mListener;
    private final Map<String, String> mPostParams;
    private static final int SOCKET_TIMEOUT = 40000; // 40 seconds
    // 无请求参数
    public NormalRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, listener, errorListener);
    }

    // 有请求参数
    public NormalRequest(String url, Map<String, String> postParams, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(Method.POST, url, postParams, listener, errorListener);
    }

    public NormalRequest(String url, BaseData postParams, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        // postParams must be non-null, because its map is read here before the request is built.
        this(Method.POST, url, postParams.getVolleyRequestMap(), listener, errorListener);
    }

    public NormalRequest(int method, String url, Map<String, String> postParams,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mPostParams = postParams;
        this.mListener = listener;
        setRetryPolicy(getMyRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	
        // Adds no headers of its own, so Volley's defaults are sent.
        return super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null params fall back to Volley's default, so a GET request carries no body.
        return (mPostParams != null) ? mPostParams : super.getParams();
    }

    public Map<String,String> getParamsMap(){
    	return mPostParams;
    }
    
    private RetryPolicy getMyRetryPolicy() {
        // Same policy as GsonRequest: 40000 ms, one retry, and the retry's timeout doubles to
        // 80000 ms.
        return new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f);
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        Response<T> result;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Unchecked cast: the String is passed on as T, so a listener declared for another
            // type gets a ClassCastException on delivery rather than a ParseError.
            result = (Response<T>) Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
