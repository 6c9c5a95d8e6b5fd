/*
 * Handles the reply to the server-selection notice: result 1 is silent, and any other result shows
 * the server message as a toast. Transport errors are ignored.
 */
package com.sylavik.sdk.business;

import android.app.Activity;

import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.NetUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 进区服数据请求
 */
public class EnterServerCallback extends BaseCallBack implements
		NetUtil.DataCallback<JSONObject> {

	public EnterServerCallback(Activity context) {
		super(context);
	}

	@Override
	void success(Map<String, String> params) {

	}

	@Override
	void failed() {

	}

	@Override
	public void callbackSuccess(JSONObject jsonObject) {
		int result = jsonObject.optInt(CALLBACK_RESULT);
		if (result != 1) {
			CommonUtil.showToast(mContext,
					jsonObject.optString(CALLBACK_MSG));
		}
	}

	/**
	 * Left empty, so a failed request shows the user nothing.
	 */
	@Override
	public void callbackError(String error) {

	}

}
