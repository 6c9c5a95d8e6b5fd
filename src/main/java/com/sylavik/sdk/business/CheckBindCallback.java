/*
 * Handles the bind check reply. Result 1 with data.IS_BINDING equal to 1 marks the user bound and
 * runs the caller's Callback. Result 1 with any other IS_BINDING opens UpdateDialog, and any other
 * result shows the server message in an error dialog. Transport errors appear as a toast.
 */
package com.sylavik.sdk.business;

import android.content.Context;

import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.ui.UpdateDialog;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.NetUtil;

import java.util.Map;

import org.json.JSONObject;

public class CheckBindCallback extends BaseCallBack implements
		NetUtil.DataCallback<JSONObject> {
	private Context mContext;
	/**
	 * Caller's continuation; it runs only when the account is already bound, never on the
	 * UpdateDialog path.
	 */
	private Callback callback;

	public CheckBindCallback(Context context, Callback callback) {
		super(context);
		this.mContext = context;
		this.callback = callback;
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
		String msg = jsonObject.optString(BaseCallBack.CALLBACK_MSG);
		if (jsonObject.optInt(BaseCallBack.CALLBACK_RESULT) == 1) {
			if (jsonObject.optJSONObject(BaseCallBack.CALLBACK_DATA).optInt(
					"IS_BINDING") == 1) {
				UserInformation.getInstance().setBind(true);
				callback.success();
			} else {
				UpdateDialog update = new UpdateDialog(mContext);
				update.show();
			}

		} else {
			showDialogMsgOnly(false, msg);
		}
	}

	@Override
	public void callbackError(String error) {
		dialogDismiss();
		CommonUtil.showToast(mContext, error);
	}

	public interface Callback {
		public void success();
	}
}
