/*
 * Handles the reply to an email binding request. On result 1 it records the bound state and the
 * returned email in UserInformation and shows the server message in a success dialog; otherwise it
 * shows the same message in an error dialog.
 */
package com.sylavik.sdk.business;

import android.content.Context;

import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.ui.EntranceActivity;
import com.sylavik.sdk.utils.NetUtil;

import java.util.Map;

import org.json.JSONObject;

public class BindEmailCallBack extends BaseCallBack implements
		NetUtil.DataCallback<JSONObject> {
	/**
	 * Holds the same context that was given to the base constructor.
	 */
	private Context mContext;

	public BindEmailCallBack(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	void success(Map<String, String> params) {

	}

	@Override
	void failed() {

	}

	@Override
	public void callbackSuccess(JSONObject jsonObject) {
		dialogDismiss();
		int result = jsonObject.optInt(CALLBACK_RESULT);
		String msg = jsonObject.optString(CALLBACK_MSG);
		if (result == 1) {
			UserInformation.getInstance().setBind(true);
			UserInformation.getInstance().setUserEmail(
					jsonObject.optJSONObject(BindEmailCallBack.CALLBACK_DATA)
							.optString("EMAIL"));

			// The dialog is shown before the EntranceActivity window step, and since no params are
			// passed, confirming only closes it.
			showDialogMsgOnly(true, msg);
			if (mContext instanceof EntranceActivity) {
				((EntranceActivity) mContext).windowStackOpration();
			}
		} else {
			showDialogMsgOnly(false, msg);
		}

	}

	@Override
	public void callbackError(String error) {
		// A transport error closes the progress dialog without showing any message.
		dialogDismiss();
	}

}
