/*
 * Handles the server reply to a registration request. On result 1 it refreshes the shared user
 * singleton, marks the session as a logged-in normal account, and saves the account, password and
 * auto-login flag in preferences. It then hands a result map to the inherited dialog helper, while
 * any other result shows the server message. The success hook enters the game and forwards the map
 * to the registered login callback.
 */
package com.sylavik.sdk.business;

import android.content.Context;

import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.EventsUtil;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterCallBack extends BaseCallBack implements NetUtil.DataCallback<JSONObject> {
    private Context mContext;
    /**
     * Plain password kept from the registration form, because the reply does not carry it; it is
     * written to preferences only once registration succeeds.
     */
    private String mPasswd;

    public RegisterCallBack(Context context, String passwd) {
        super(context);
        mContext = context;
        mPasswd = passwd;
    }

    @Override
    public void callbackSuccess(JSONObject jsonObject) {
        // update info
        dialogDismiss();
        // optInt yields 0 when "result" is absent or not numeric, so such replies take the failure
        // branch.
        int result = jsonObject.optInt("result");
        String msg = jsonObject.optString("msg");
        if (result == 1) {
            // Must run before the map is built, because the getters below read the values this
            // call stores.
            UserInformation.getInstance().updateData(jsonObject);
            //Regist success
            Map<String, String> regSuccMap = new HashMap<String, String>();
            regSuccMap.put("LOGIN_ACCOUNT", UserInformation.getInstance().getLoginAccount());
            regSuccMap.put("ID", UserInformation.getInstance().getUserId());
            regSuccMap.put("sign", jsonObject.optJSONObject("data").optString("GAME_TOKEN"));
            regSuccMap.put("TIMESTAMP", UserInformation.getInstance().getTimeStamp());
            regSuccMap.put("msg", msg);
            UserInformation.getInstance().setLoginStatus(true);
            UserInformation.getInstance().setUserType(UserType.NORMAL_TYPE);

            /**
             * if login success
             * keep username info
             */
            SharedPreferencesHelper.getInstance().setRememberUserData(mContext, UserInformation.getInstance().getLoginAccount());
            SharedPreferencesHelper.getInstance().setRememberPwdData(mContext, mPasswd);
            SharedPreferencesHelper.getInstance().setAutoLoginFlag(mContext, true);
            SharedPreferencesHelper.getInstance().setUserType(mContext, UserType.NORMAL_TYPE.toString());

            // Both flags are reset to 0, so later login requests send 0 as the first-run flag.
            UserInformation.getInstance().setDeeplinkFlag(0);
            UserInformation.getInstance().setFirstRunFlag(0);

            // callback
            showDilalogWithCallBack(true, regSuccMap);

            //send fb registration successful event
            EventsUtil.getInstance(mContext).initFBEvents("rgt", 0d, "Register");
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
        UjoyCallbackInstance.getInstance().getLoginCallBack().callback(returnData);
    }

    @Override
    void failed() {
    }
}
