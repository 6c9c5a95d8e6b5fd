/*
 * Handles the change-password reply. On result 1 it stores the new password as the remembered one
 * and shows a success dialog carrying account, sign and timestamp. Confirming that dialog passes
 * the map to the registered change-password callback and finishes the host activity. Any other
 * result shows the server message in an error dialog.
 */
package com.sylavik.sdk.business;

import android.content.Context;

import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswdDataCallBack extends BaseCallBack implements
		NetUtil.DataCallback<JSONObject> {
	private Context mContext;
	private String mPasswd;

	public ChangePasswdDataCallBack(Context context, String passwd) {
		super(context);
		mContext = context;
		mPasswd = passwd;
	}

	@Override
	public void callbackSuccess(JSONObject jsonObject) {
		dialogDismiss();
		String msg = jsonObject.optString(CALLBACK_MSG);
		Map<String, String> map = new HashMap<String, String>();
		map.put("LOGIN_ACCOUNT", UserInformation.getInstance()
				.getLoginAccount());
		// Unlike login, the sign here is read from a top-level sign key, not from data.GAME_TOKEN.
		map.put("sign", jsonObject.optString("sign"));
		map.put("TIMESTAMP", UserInformation.getInstance().getTimeStamp());
		if (jsonObject.optInt(CALLBACK_RESULT) == 1) {
			// Saved before the dialog appears, so the remembered password is updated even if the
			// user never confirms.
			SharedPreferencesHelper.getInstance().setRememberPwdData(mContext, mPasswd);
			showDilalogWithCallBackAndMsg(true, map, msg);
		} else {
			showDialogMsgOnly(false, msg);
		}
	}

	@Override
	public void callbackError(String error) {
		dialogDismiss();
	}

	@Override
	void success(Map<String, String> params) {
		UjoyCallbackInstance.getInstance().getChangePsdCallback()
				.callback(params);
		goGame();
	}

	@Override
	void failed() {

	}

}
