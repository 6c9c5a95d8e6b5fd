/*
 * Handles the login reply. On result 1 it loads the reply into UserInformation and saves user
 * type, account, password and the auto-login flag through SharedPreferencesHelper. It then
 * finishes the host activity, shows the welcome toast and passes account, id, token and timestamp
 * to the registered login callback. Any other result toasts the server message.
 */
package com.sylavik.sdk.business;

import android.content.Context;

import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.ui.WelcomeToast;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginCallBack extends BaseCallBack implements
		NetUtil.DataCallback<JSONObject> {
	private Context mContext;
	/**
	 * Password sent with the request; it is saved as the remembered password after a successful
	 * login.
	 */
	private String mPasswd;

	public LoginCallBack(Context context, String passwd) {
		super(context);
		mContext = context;
		mPasswd = passwd;
	}

	@Override
	public void callbackSuccess(JSONObject jsonObject) {
		int result = jsonObject.optInt(BaseCallBack.CALLBACK_RESULT);
		dialogDismiss();
		if (result == 1) {
			UserInformation.getInstance().updateData(jsonObject);
			UserInformation.getInstance().setLoginStatus(true);
			SharedPreferencesHelper.getInstance().setUserType(mContext,
					UserInformation.getInstance().getUserType().toString());
			String loginAccount = UserInformation.getInstance()
					.getLoginAccount();
			SharedPreferencesHelper.getInstance().setRememberUserData(
					mContext, loginAccount);
			SharedPreferencesHelper.getInstance().setRememberPwdData(mContext,
					mPasswd);
			SharedPreferencesHelper.getInstance().setAutoLoginFlag(mContext,
					true);
			// Accounts starting with GUEST or FCBK are kept out of the saved account list; for
			// example "GUEST123" is skipped, while "player1" is stored with its password.
			if (!loginAccount.startsWith("GUEST")
					&& !loginAccount.startsWith("FCBK")) {
				SharedPreferencesHelper.getInstance().addAccountInfo(mContext,
						UserInformation.getInstance().getLoginAccount(),
						mPasswd);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("LOGIN_ACCOUNT", UserInformation
					.getInstance().getLoginAccount());
			map.put("ID", UserInformation
					.getInstance().getUserId());
			map.put("sign", jsonObject
					.optJSONObject(BaseCallBack.CALLBACK_DATA).optString(
							"GAME_TOKEN"));
			map.put("TIMESTAMP", UserInformation
					.getInstance().getTimeStamp());
			// Both flags are reset to 0 after each successful login.
			UserInformation.getInstance().setDeeplinkFlag(0);
			UserInformation.getInstance().setFirstRunFlag(0);
			// The host is finished before the toast is shown and the login callback runs.
			goGame();
			WelcomeToast wt = new WelcomeToast(mContext);
			wt.show();
			UjoyCallbackInstance.getInstance().getLoginCallBack()
					.callback(map);

		} else {
			String msg = jsonObject.optString(BaseCallBack.CALLBACK_MSG);
			CommonUtil.showToast(mContext, msg);
		}

	}

	@Override
	public void callbackError(String error) {
		// Errors only close the dialog; no message is shown.
		dialogDismiss();
	}

	@Override
	void success(Map<String, String> params) {

	}

	@Override
	void failed() {

	}

}
