/*
 * Turns the server's third-party payment status reply into a boolean cached in the
 * "UpgradeAppBillingCache" preferences. Result 1 stores true, anything else stores false, and
 * errors write nothing. callbackSuccess calls success itself with a one-entry map rather than
 * going through a dialog.
 */
package com.sylavik.sdk.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylavik.sdk.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPaymentCallBack extends BaseCallBack implements NetUtil.DataCallback<JSONObject> {
	
	/**
	 * Preference key under which the boolean status is saved.
	 */
	public static String THIRDPARTPAYMENTKEY = "thirdPartPaymentStatus";
	/**
	 * Map key that carries "true" or "false" from callbackSuccess to success.
	 */
	public static String thirdpaymentkey = "currentStatus";
	Context mContext;
	
	public ThirdPaymentCallBack(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void callbackSuccess(JSONObject jsonObject) {
		int result = jsonObject.optInt("result");
		
		if(result == 1) {
			Map<String, String> returnData = new HashMap<String, String>();
			returnData.put(thirdpaymentkey, "true");
			success(returnData);
		}else{
			Map<String, String> returnData = new HashMap<String, String>();
			returnData.put(thirdpaymentkey, "false");
			success(returnData);
		}
	}

	@Override
	public void callbackError(String msg) {
		System.out.println("devlog-------error-----error----error---");
	}

	@Override
	void success(Map<String, String> returnData) {
		SharedPreferences pref = mContext.getSharedPreferences("UpgradeAppBillingCache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		if(returnData.get(thirdpaymentkey).equals("true")){
			editor.putBoolean(THIRDPARTPAYMENTKEY, true);
		}else{
			editor.putBoolean(THIRDPARTPAYMENTKEY, false);
		}
		// commit writes synchronously, so the value is already stored when success returns.
		editor.commit();
	}

	@Override
	void failed() {
	}
}
