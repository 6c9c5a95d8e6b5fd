/*
 * Pairs a request address with its parameter table; getParams hands back the stored BaseData
 * object itself as a HashMap, so changes to the returned map change this model's parameters.
 */
package com.sylavik.sdk.data;

import android.content.Context;

import java.util.HashMap;

/**
 * 一次表单POST请求：地址和参数（BaseData本身就是参数表）
 */
public class RequestModel {

	private String requestUrl;
	private BaseData params;

	public RequestModel(String requestUrl, Context context, BaseData params) {
		this.requestUrl = requestUrl;
		this.params = params;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}
}
