/*
 * Handles the reply to upgrading an account to a normal login. On result 1 it refreshes the user
 * singleton, switches the user type to normal, and remembers the user name and password in
 * preferences. It then passes a map and the server message to the inherited dialog helper, while
 * any other result shows the server message. The success hook enters the game, sends the map to
 * the bind callback, then calls the upgrade-billing callback with null.
 */
package com.sylavik.sdk.business;

import android.content.Context;

import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpgradeAccountCallBack extends BaseCallBack implements NetUtil.DataCallback<JSONObject> {
    private Context mContext;
    /**
     * Password from the upgrade form, saved to preferences only on success.
     */
    private String mPasswd;

    public UpgradeAccountCallBack(Context context, String passwd) {
        super(context);
        mContext = context;
        mPasswd = passwd;
    }

    @Override
    public void callbackSuccess(JSONObject jsonObject) {
        // update info
        dialogDismiss();
        String msg = jsonObject.optString("msg");

        int result = jsonObject.optInt("result");
        if (result == 1) {
            // Runs first so that the user name, account, id and timestamp read below are the
            // updated ones.
            UserInformation.getInstance().updateData(jsonObject);
            UserInformation.getInstance().setUserType(UserType.NORMAL_TYPE);

            /**
             * if upgrade account success
             * keep username info
             */
            SharedPreferencesHelper.getInstance().setRememberUserData(mContext, UserInformation.getInstance().getUserName());
            SharedPreferencesHelper.getInstance().setRememberPwdData(mContext, mPasswd);

            // callback
            Map<String, String> returnUpradeData = new HashMap<String, String>();
            returnUpradeData.put("LOGIN_ACCOUNT", UserInformation.getInstance().getLoginAccount());
            returnUpradeData.put("ID", UserInformation.getInstance().getUserId());
            // Unlike registration, the sign comes from the reply's top-level "sign" field;
            // optString gives "" if that field is absent.
            returnUpradeData.put("sign", jsonObject.optString("sign"));
            returnUpradeData.put("TIMESTAMP", UserInformation.getInstance().getTimeStamp());
            showDilalogWithCallBackAndMsg(true, returnUpradeData, msg);
        } else {
            showDialogMsgOnly(false, msg);
        }
    }

    @Override
    public void callbackError(String msg) {
        dialogDismiss();
        CommonUtil.showToast(mContext, msg);
    }

    @Override
    void success(Map<String, String> returnData) {
        goGame();
        UjoyCallbackInstance.getInstance().getBindCallBack().callback(returnData);
        UjoyCallbackInstance.getInstance().getUpgradeBillCallBack().callback(null);
    }

    @Override
    void failed() {
    }
}
