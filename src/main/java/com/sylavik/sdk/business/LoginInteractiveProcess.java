package com.sylavik.sdk.business;

import android.app.Activity;
import android.util.Log;

import com.sylavik.sdk.R;
import com.sylavik.sdk.data.DataBundle;
import com.sylavik.sdk.data.FBLoginData;
import com.sylavik.sdk.data.LoginData;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.ThirdPartData;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.ApplicationPrefUtils;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.DoRequestUtils;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.StringVerifyUtil;
import com.sylavik.sdk.utils.TmacFB;

import org.json.JSONObject;

/**
 * Starts one of three login flows chosen by user type. Each flow signs its request with an MD5 of
 * its fields plus a shared key, then posts it through DoRequestUtils.
 */
public class LoginInteractiveProcess {

	/**
	 * TAG
	 */
	public static final String TAG = "LoginInteractiveProcess";

	/**
	 * activity
	 */
	private Activity mActivity;

	public LoginInteractiveProcess(Activity activity) {
		mActivity = activity;
	}

	/**
	 * login action
	 */
	public void loginAction(final DataBundle data, final UserType curType, final NetUtil.DataCallback<JSONObject> callBack) {
		//init user type
		switch (curType) {
		case NORMAL_TYPE: //normal login

			if(NetUtil.hasNetwork(mActivity)) {
				String userName = data.getStringValue(DataBundle.USERNAME);
				String password = data.getStringValue(DataBundle.PASSWORD);

				// An empty username or password ends the call silently. callBack gets neither
				// success nor error, yet the user type below is still set.
				if(password.equals("") || userName.equals("")) {
					return ;
				}

				normalLoginAction(userName, password, callBack);
			}else{
				CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));
				// Errors are reported with an empty message, so the toast above is the only notice
				// the user sees.
				callBack.callbackError("");
			}
			
			break;
		case ANYNOMOUS_TYPE: //anonymous login
			if(NetUtil.hasNetwork(mActivity)) {
				directLoginAction(callBack);
			}else{
				CommonUtil.showToast(mActivity, mActivity.getString(R.string.network_error_notice));
				callBack.callbackError("");
			}
			break;
		case FACEBOOK_TYPE: //facebook type
			NetUtil.DataCallback<JSONObject> fbCallback = new NetUtil.DataCallback<JSONObject>() {

				@Override
				public void callbackSuccess(JSONObject object) {
					// A Facebook result without isSuccessful true is dropped, and callBack is
					// never called.
					if (object.optBoolean("isSuccessful")) {
						facebookLoginAction(object, callBack);
					}
				}

				@Override
				public void callbackError(String error) {
					callBack.callbackError("");
				}
			};
			// The Facebook login is asynchronous, so the user type below is set before its outcome
			// is known.
			TmacFB.getInstance().loginByFB(mActivity, true, fbCallback);
			break;
		default:
			// unsupported type: user type is left unchanged
			return;
		}
		// Reached for all three supported types, whether or not a request was sent or has
		// finished.
		UserInformation.getInstance().setUserType(curType);
	}

	/**
	 * normal login
	 * @param userName
	 * @param password
	 * @param callBack
	 */
	private synchronized void normalLoginAction(String userName, String password, NetUtil.DataCallback<JSONObject> callBack) {
		//step 1 : get time in UTC
		String time = CommonUtil.getTime();

		//step 2: get game code
		String gameCode = UserInformation.getInstance().getGameCode();

		//step 3: get md5 sign
		String singnInfo = userName + password + gameCode + time + Constant.PHP_SECRETKEY;
		// The sign input order is userName, password, gameCode, time, key. The server must
		// concatenate in the same order.
		String sign = CommonUtil.getMd5Str(singnInfo);

		//step 4: get first run flag
		int firstRunFlag = UserInformation.getInstance().getFirstRunFlag();

		//step 5: set third platform
		UserInformation.getInstance().setThirdPlatform(mActivity.getString(R.string.ThirdPlatform));

		//step 6: set request data
		LoginData data = new LoginData(userName, password, time, sign, firstRunFlag);
		
		//step 7: do request
		String url = new StringBuilder(Constant.PHP_SERVER_URL).append(Constant.PHP_LOGIN).toString();
		DoRequestUtils.doRequest(mActivity, callBack, new RequestModel(url, mActivity, data));
	}

	/**
	 * sync Direct Login Action
	 * @param callBack
	 */
	private synchronized void directLoginAction(NetUtil.DataCallback<JSONObject> callBack) {
		//step 1: get time in UTC
		String time = CommonUtil.getTime();

		//step 2: get game code
		String gameCode = UserInformation.getInstance().getGameCode();

		//step 3: get mac
		String mac = UserInformation.getInstance().getMAC();

		//step 4: get first run flag
		int firstRunFlag = UserInformation.getInstance().getFirstRunFlag();
		//get GoogleAdvertisingId in pref, if it is empty, get Google Advertising Id from device again
		String googleAdveriseId = ApplicationPrefUtils.getGoogleAdveriseId(mActivity);
		// The advertising id is cached in preferences. Only a missing or empty value triggers a
		// fresh lookup and store.
		if(StringVerifyUtil.isEmpty(googleAdveriseId)) {
			googleAdveriseId = CommonUtil.getGoogleAdvertisingId(mActivity);
			ApplicationPrefUtils.setGoogleAdveriseId(mActivity, googleAdveriseId);
		}
		//step 5: get md5 sign
		String singnInfo = googleAdveriseId + gameCode + time + Constant.PHP_SECRETKEY;
		// The sign covers the advertising id, not the mac that is sent in ThirdPartData.
		String sign = CommonUtil.getMd5Str(singnInfo);

		//step 6: set request data
		ThirdPartData thirdPartData = new ThirdPartData(mac, time, sign, firstRunFlag);
		Log.d(TAG, "thirdPartData:" + thirdPartData.toString());

		//step 7: do request
		String url = new StringBuilder(Constant.PHP_SERVER_URL).append(Constant.PHP_DIRECTLOGIN).toString();
		DoRequestUtils.doRequest(mActivity, callBack, new RequestModel(url, mActivity, thirdPartData));
	}


	/**
	 * sync facebook login action
	 * @param object
	 * @param callBack
	 */
	private synchronized void facebookLoginAction(JSONObject object, NetUtil.DataCallback<JSONObject> callBack) {
		//step 1: get time in UTC
		String time = CommonUtil.getTime();

		//step2: get business token
		String businessToken = object.optString("businessToken");

		//step3: get md5 sign
		String appId = object.optString("appId");
		String accessToken = object.optString("accessToken"); 
		// Missing JSON fields become empty strings through optString and still take part in the
		// sign.
		String singnInfo = appId + accessToken + businessToken + time + Constant.PHP_SECRETKEY;
		String sign = CommonUtil.getMd5Str(singnInfo);

		//step4: get first run flag
		int firstRunFlag = UserInformation.getInstance().getFirstRunFlag();

		//step 5: set request data
		FBLoginData fbLoginData = new FBLoginData(accessToken, appId, businessToken, time, sign, firstRunFlag);

		//step 6: do request
		String url = new StringBuilder(Constant.PHP_SERVER_URL).append(Constant.PHP_FACEBOOK).toString();
		DoRequestUtils.doRequest(mActivity, callBack, new RequestModel(url, mActivity, fbLoginData));
	}

}
