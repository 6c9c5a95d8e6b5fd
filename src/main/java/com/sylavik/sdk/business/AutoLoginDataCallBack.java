/*
 * Handles the server reply to a login made from remembered credentials. A result of 1 loads the
 * reply into the shared UserInformation singleton and marks the user logged in. It then passes
 * account, id, token and timestamp to the registered login callback. Any other result, or a
 * transport error, opens LoginActivity instead.
 */
package com.sylavik.sdk.business;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.ui.EntranceActivity;
import com.sylavik.sdk.ui.LoginActivity;
import com.sylavik.sdk.ui.WelcomeToast;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AutoLoginDataCallBack extends BaseCallBack implements NetUtil.DataCallback<JSONObject> {
	private Activity mActivity;

	public AutoLoginDataCallBack(Activity context) {
		super(context);
		mActivity = context;
	}

	@Override
	void success(Map<String, String> params) {

	}

	@Override
	void failed() {

	}

	@Override
	public void callbackSuccess(JSONObject jsonObject) {
		// Closes the progress dialog that doAutoLoginAction attached; this happens on both
		// outcomes.
		dialogDismiss();
		int result = jsonObject.optInt(CALLBACK_RESULT);
		String msg = jsonObject.optString(CALLBACK_MSG);
		if (result == 1) {
			UserInformation.getInstance().updateData(jsonObject);
			UserInformation.getInstance().setLoginStatus(true);
			// Only an EntranceActivity host is finished; any other host activity stays open.
			if(mActivity instanceof EntranceActivity) {
				mActivity.finish();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGIN_ACCOUNT",
					UserInformation.getInstance().getLoginAccount());
			map.put("ID", UserInformation.getInstance().getUserId());
			// The token comes from data.GAME_TOKEN, so a result-1 reply must carry a data object,
			// since optJSONObject returns null when the key is absent.
			map.put("sign",
					jsonObject.optJSONObject(CALLBACK_DATA).optString(
							"GAME_TOKEN"));
			map.put("TIMESTAMP", UserInformation.getInstance().getTimeStamp());
			WelcomeToast wt = new WelcomeToast(mContext);
			wt.show();
			UjoyCallbackInstance.getInstance().getLoginCallBack()
					.callback(map);
		} else {
			CommonUtil.showToast(mActivity, msg);
			// Turns off the stored auto-login flag before sending the user to the manual login
			// screen.
			SharedPreferencesHelper.getInstance().setAutoLoginFlag(mContext, false);
			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
		}

	}

	@Override
	public void callbackError(String error) {
		dialogDismiss();
		Log.i("DevLog", "--error---" + error + "------------------");
		// Unlike a rejected login, a transport error leaves the stored auto-login flag set.
		mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
	}

}
