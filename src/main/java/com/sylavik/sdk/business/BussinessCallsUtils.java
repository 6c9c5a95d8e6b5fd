/*
 * Static entry points for account, login and server requests. Most requests are built the same
 * way: take a fresh timestamp and the game code from UserInformation, then concatenate the fields
 * in a fixed order and hash them with CommonUtil.getMd5Str to get a sign. The fields are wrapped
 * in a data object and handed, with a server URL and the caller's callback, to
 * DoRequestUtils.doRequest. Login paths instead go through LoginInteractiveProcess.loginAction.
 */
package com.sylavik.sdk.business;

import android.app.Activity;
import android.content.Context;

import com.sylavik.sdk.data.BindData;
import com.sylavik.sdk.data.CheckBindData;
import com.sylavik.sdk.data.DataBundle;
import com.sylavik.sdk.data.ModifyPasswordData;
import com.sylavik.sdk.data.RegisterData;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.RetrieveData;
import com.sylavik.sdk.data.StatisticsData;
import com.sylavik.sdk.data.ThirdPaymentData;
import com.sylavik.sdk.data.UpgradeData;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.DoRequestUtils;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.sylavik.sdk.widget.CustomProgressDialog;

import org.json.JSONObject;

public class BussinessCallsUtils {

	/**
	 * 修改密码操作
	 *
	 * @param context
	 * @param newpass
	 *            最新的密码
	 * @param callBack
	 *            建议传入ChangePasswdDataCallBack
	 */
	public static void doChangePasswordAction(Context context,
			String loginAccount, String oldPassword, String newpass,
			NetUtil.DataCallback<JSONObject> callBack) {
		// The sign joins account, old password, new password, game code and timestamp with no
		// separators. For example, "a1", "p", "q", "g" and "t" hash "a1pqgt". Unlike register,
		// bind and retrieve, it appends no Constant.PHP_SECRETKEY.
		final String timeStamp = CommonUtil.getTime();
		String gameCode = UserInformation.getInstance().getGameCode();
		String sign = CommonUtil.getMd5Str(loginAccount + oldPassword + newpass
				+ gameCode + timeStamp);
		ModifyPasswordData changeData = new ModifyPasswordData(loginAccount,
				oldPassword, newpass, timeStamp, sign);
		DoRequestUtils.doRequest(context, callBack, new RequestModel(
				Constant.PHP_SERVER_URL + Constant.PHP_CHANGEPWD, context, changeData));
	}

	/**
	 * 登录操作
	 * 
	 * @param activity
	 * @param loginType
	 * @param usrname
	 * @param passwd
	 */
	public static void doLoginAction(Activity activity, UserType loginType,
			String usrname, String passwd, LoginCallBack callBack) {
		// An instance is created only because the login helpers are instance methods; it holds no
		// fields.
		BussinessCallsUtils cu = new BussinessCallsUtils();
		// Only NORMAL_TYPE sends user name and password; anonymous and Facebook logins send a null
		// bundle, and any other type sends nothing and never reaches the callback.
		switch (loginType) {
		case NORMAL_TYPE:
			cu.normalLogin(activity, usrname, passwd, callBack);
			break;
		case ANYNOMOUS_TYPE:
			cu.thirdPartLogin(activity, loginType, callBack);
			break;
		case FACEBOOK_TYPE:
			cu.facebookLogin(activity, loginType, callBack);
			break;
		default:
			break;

		}
	}

	/**
	 * 自动登录操作
	 * @param mActivity
	 */
	public static void doAutoLoginAction(Activity mActivity) {
		AutoLoginDataCallBack callBack = new AutoLoginDataCallBack(mActivity);
		// The dialog is shown before the request and handed to the callback, which dismisses it on
		// either reply.
		CustomProgressDialog dialog = new CustomProgressDialog(mActivity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		callBack.setDialog(dialog);
		LoginInteractiveProcess interactiveProcess = new LoginInteractiveProcess(
				mActivity);
		// User type, name and password are read from the same SharedPreferencesHelper entries that
		// LoginCallBack writes after a successful login.
		UserType userType = SharedPreferencesHelper.getInstance().getUserType(
				mActivity, Constant.USERTYPE);
		String username = SharedPreferencesHelper.getInstance()
				.getRememberUserData(mActivity, Constant.USERNAME);
		String password = SharedPreferencesHelper.getInstance()
				.getRememberPwdData(mActivity, Constant.PASSWORD);
		DataBundle dataBundle = new DataBundle(DataBundle.USERNAME, username,
				DataBundle.PASSWORD, password);

		interactiveProcess.loginAction(dataBundle, userType, callBack);

	}

	/**
	 * 通知服务器选择区服
	 * 
	 * @param activity
	 * @param serverCode
	 *            服务的编码
	 */
	public static void doSendSelectSever(Activity activity, int serverCode) {
		// Server selection signs only account, game code and timestamp; the server code is sent
		// but not hashed.
		final String serverCodeStr = String.valueOf(serverCode);
		final String loginAccount = UserInformation.getInstance()
				.getLoginAccount();
		final String timeStamp = CommonUtil.getTime();
		final String gameCode = UserInformation.getInstance().getGameCode();
		final String sign = CommonUtil.getMd5Str(loginAccount + gameCode
				+ timeStamp);
		StatisticsData statData = new StatisticsData(loginAccount,
				serverCodeStr, timeStamp, sign);
		// No progress dialog is attached, so the reply handler has nothing to dismiss.
		DoRequestUtils.doRequest(activity, new EnterServerCallback(activity),
				new RequestModel(
						Constant.PHP_SERVER_URL + Constant.PHP_ADDSERVER, activity,
						statData));
	}

	/**
	 * 普通登录操作
	 * 
	 */
	private void normalLogin(Activity activity, String usrname, String passwd,
			LoginCallBack callBack) {
		LoginInteractiveProcess interactiveProcess = new LoginInteractiveProcess(
				activity);
		DataBundle dataBundle = new DataBundle(DataBundle.USERNAME, usrname, DataBundle.PASSWORD,
				passwd);
		interactiveProcess.loginAction(dataBundle, UserType.NORMAL_TYPE,
				callBack);
	}

	/**
	 * 匿名登录操作，不传登录数据
	 * 
	 */
	private void thirdPartLogin(Activity activity, UserType loginType,
			LoginCallBack callBack) {
		LoginInteractiveProcess interactiveProcess = new LoginInteractiveProcess(
				activity);
		// The loginType parameter is ignored; the type passed on is fixed.
		interactiveProcess.loginAction(null, UserType.ANYNOMOUS_TYPE, callBack);
	}

	/**
	 * facebook登录操作，不传登录数据
	 */
	private void facebookLogin(Activity activity, UserType loginType,
			LoginCallBack callBack) {
		LoginInteractiveProcess interactiveProcess = new LoginInteractiveProcess(
				activity);
		interactiveProcess.loginAction(null, UserType.FACEBOOK_TYPE, callBack);
	}

	/**
	 * 获取第三方支付开关状态
	 */
	public static void doGetThirdPaymentStatus(Context context,
			String roleLevel, ThirdPaymentCallBack callBack) {
		String timeStamp = CommonUtil.getTime();
		// Payment status requests carry no sign, only role level and timestamp, and go to the
		// store URL rather than the server URL.
		ThirdPaymentData payData = new ThirdPaymentData(roleLevel, timeStamp);
		DoRequestUtils.doRequest(context, callBack, new RequestModel(
				Constant.PHP_STORE_URL + Constant.PHP_ISMOBILEOPEN, context, payData));
	}

	/**
	 * 注册操作
	 */
	public static void doRegisterAction(Context context, String usrname,
			String passwd, RegisterCallBack callBack) {
		String timeStamp = CommonUtil.getTime();
		String gameCode = UserInformation.getInstance().getGameCode();
		// Register, bind email, retrieve password, upgrade and check bind all append
		// Constant.PHP_SECRETKEY at the end of the hashed string.
		String sign = CommonUtil.getMd5Str(usrname + passwd + gameCode
				+ timeStamp + Constant.PHP_SECRETKEY);
		RegisterData data = new RegisterData(usrname, passwd, timeStamp, sign);
		DoRequestUtils.doRequest(context, callBack, new RequestModel(
				Constant.PHP_SERVER_URL + Constant.PHP_REGISTER, context, data));
	}

	/**
	 * 绑定邮箱
	 */
	public static void doBindEmailAction(Context context, String email,
			BindEmailCallBack callBack) {
		String timeStamp = CommonUtil.getTime();
		String gameCode = UserInformation.getInstance().getGameCode();
		// The account comes from the current session in UserInformation, not from a parameter.
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		String sign = CommonUtil.getMd5Str(loginAccount + email + gameCode
				+ timeStamp + Constant.PHP_SECRETKEY);
		BindData data = new BindData(loginAccount, email, timeStamp, sign);

		DoRequestUtils.doRequest(context, callBack, new RequestModel(
				Constant.PHP_SERVER_URL + Constant.PHP_BINDEMAIL, context, data));
	}

	/**
	 * 找回密码
	 */
	public static void doRetrievePasswdAction(Context context, String usrname,
			String email, RetrievePasswdCallBack callBack) {
		String timeStamp = CommonUtil.getTime();
		String gameCode = UserInformation.getInstance().getGameCode();
		String sign = CommonUtil.getMd5Str(usrname + email + gameCode
				+ timeStamp + Constant.PHP_SECRETKEY);
		RetrieveData data = new RetrieveData(usrname, email, timeStamp, sign);
		DoRequestUtils.doRequest(context, callBack, new RequestModel(
				Constant.PHP_SERVER_URL + Constant.PHP_FORGETPWD, context, data));
	}

	/**
	 * 升级需要注册账号
	 */
	public static void doUpgradeAccountAction(Context context, String usrname,
			String passwd, String email, UpgradeAccountCallBack callBack) {
		String timeStamp = CommonUtil.getTime();
		String gameCode = UserInformation.getInstance().getGameCode();
		String type = null;
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		UserType userType = UserInformation.getInstance().getUserType();
		// FACEBOOK_TYPE maps to "1" and ANYNOMOUS_TYPE to "41"; for any other type, such as
		// NORMAL_TYPE, type stays null and UpgradeData receives null.
		if (userType == UserType.FACEBOOK_TYPE) {
			type = "1";
		} else if (userType == UserType.ANYNOMOUS_TYPE) {
			type = "41";
		}
		// For example, current account "GUEST1", name "u", password "p", email "e", game code "g"
		// and time "t" hash "GUEST1upegt" followed by the key.
		String sign = CommonUtil.getMd5Str(loginAccount + usrname + passwd
				+ email + gameCode + timeStamp + Constant.PHP_SECRETKEY);
		UpgradeData data = new UpgradeData(loginAccount, usrname, passwd,
				email, timeStamp, sign, type);
		DoRequestUtils.doRequest(context, callBack, new RequestModel(
				Constant.PHP_SERVER_URL + Constant.PHP_BIND, context, data));
	}

	/**
	 * 检查是否绑定
	 */
	public static void doCheckBindAction(Context context,
			CheckBindCallback callBack) {
		String timeStamp = CommonUtil.getTime();
		String gameCode = UserInformation.getInstance().getGameCode();
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		// Signs account, game code, timestamp and key; the IS_BINDING value in the reply decides
		// which path CheckBindCallback takes.
		String sign = CommonUtil.getMd5Str(loginAccount + gameCode + timeStamp
				+ Constant.PHP_SECRETKEY);
		CheckBindData data = new CheckBindData(loginAccount, timeStamp, sign);

		DoRequestUtils.doRequest(context, callBack, new RequestModel(
				Constant.PHP_SERVER_URL + Constant.PHP_CHECK_BIND, context, data));
	}
}
