/*
 * Handles the reply to a password-retrieval request. Result 1 shows the localized success text
 * with no data map, any other result shows the server's "msg", and transport errors become a
 * toast.
 */
package com.sylavik.sdk.business;

import android.content.Context;

import com.sylavik.sdk.R;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.NetUtil;

import java.util.Map;

import org.json.JSONObject;

public class RetrievePasswdCallBack extends BaseCallBack implements NetUtil.DataCallback<JSONObject> {
    private Context mContext;

    public RetrievePasswdCallBack(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void callbackSuccess(JSONObject jsonObject) {
        dialogDismiss();

        // A missing or non-numeric result reads as 0 and counts as failure.
        int result = jsonObject.optInt("result");
        if (result == 1) {
            showDilalogWithCallBackAndMsg(true, null, mContext.getString(R.string.bind_email_success));
        } else {
            showDialogMsgOnly(false, jsonObject.optString("msg"));
        }
    }

    @Override
    public void callbackError(String error) {
        dialogDismiss();
        CommonUtil.showToast(mContext, error);
    }

    @Override
    void success(Map<String, String> clickStatus) {
        // Only enters the game; the map argument is not read.
        goGame();
    }

    @Override
    void failed() {
    }
}
