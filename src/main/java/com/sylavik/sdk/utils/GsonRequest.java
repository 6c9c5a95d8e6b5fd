/*
 * Volley request that decodes the response body with Gson into the type captured by a TypeToken
 * and hands the object to a listener. The short constructors pick GET without parameters or POST
 * with a form map, and both route to the full constructor, which also installs the retry policy.
 * Volley calls parseNetworkResponse on a worker thread and then deliverResponse with the parsed
 * result; decoding failures become a ParseError and go to the error listener instead.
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    /**
     * Keeps the full generic type, such as List<Foo>, which a plain Class cannot express after
     * erasure.
     */
    private final TypeToken<T> mTypeToken;
    private final Response.Listener<T> mListener;
    private final Map<String, String> mPostParams;
    private final Map<String, String> mHeaders;
    private static final int SOCKET_TIMEOUT = 40000; // 40 seconds
    // 无请求参数
    public GsonRequest(String url, TypeToken<T> typeToken,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, typeToken, null, null, listener, errorListener);
    }

    // 有请求参数
    public GsonRequest(String url, TypeToken typeToken,
            Map<String, String> postParams, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(Method.POST, url, typeToken, null, postParams, listener, errorListener);
    }

    public GsonRequest(int method, String url, TypeToken typeToken,
            Map<String, String> headers, Map<String, String> postParams,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mTypeToken = typeToken;
        this.mHeaders = headers;
        this.mPostParams = postParams;
        this.mListener = listener;
        // Set in the full constructor so that every constructor path gets the same timeout and
        // retry count.
        setRetryPolicy(getMyRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // When no headers are given, this falls back to Volley's default headers.
        return (mHeaders != null) ? mHeaders : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map into the body of a POST; null means there are no body
        // parameters.
        return (mPostParams != null) ? mPostParams : super.getParams();
    }

    public Map<String,String> getParamsMap(){
    	return mPostParams;
    }
    
    private RetryPolicy getMyRetryPolicy() {
        // The first timeout is 40000 ms, with one retry and a multiplier of 1.0, so the retry's
        // timeout grows by 40000 × 1.0 to 80000 ms.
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
            // The charset comes from the Content-Type header, and Volley uses its default when the
            // header names none.
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            System.out.println("%^%^%^%"+json);
            // Cache headers are parsed so Volley can store and reuse the entry under HTTP caching
            // rules.
            result = Response.success(mGson.fromJson(json, mTypeToken.getType()),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
