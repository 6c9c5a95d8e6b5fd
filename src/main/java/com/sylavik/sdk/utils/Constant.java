/*
 * Holds the request-path fragments, request names, preference and intent key names and storage
 * paths shared across the SDK. Most values are compile-time constants. The base URLs and the
 * secret key are static fields that stay null until initBasicURL copies them from string
 * resources, so that call must come before any of them is read. The storage paths are built once,
 * when the class loads.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.os.Environment;

import com.sylavik.sdk.R;

/**
 * 网络请求常量
 *
 */
public class Constant {

	/**
	 * Null until initBasicURL runs; the same holds for ACTIVITY_URL and the PHP_* base fields.
	 */
	public static String GAME_URL;
	public static String ACTIVITY_URL;
	public static final String ADDTOKEN_URL = "addToken.do";

	/**
	 * 邀请好友
	 */
	public static final String ADDFBINVITE_URL = "fBInvite/addFBInvite.do";
	public static final String COUNTINVITENUM_URL = "fBInvite/countInviteNum.do";
	public static final String GETGETAWARDORDERID_URL = "fBGetAward/getGetAwardOrderId.do";
	/**
	 * Ends with "?", so query parameters can be appended directly.
	 */
	public static final String GAINGETAWARDFINAL_URL = "fBGetAward/gainGetAwardFinal.do?";
	public static final String CREATEFBOPERATOR_URL = "fBOperator/createFBOperator.do";
	public static final String FETCHFBGIFTLIST_URL = "fBGift/fetchFBGiftList.do";
	public static final String CREATEFBGIFTDONATE_URL = "fBGiftDonate/createFBGiftDonate.do";
	public static final String FETCHFBGETAWARDLIST_URL = "fBGetAward/fetchFBGetAwardList.do";

	//PHP网络请求常量
	public static String PHP_SECRETKEY;
	/**
	 * Base address for the PHP requests; the relative paths below carry no host.
	 */
	public static String PHP_SERVER_URL;
	public static String PHP_STORE_URL;
	public static String PHP_CS_URL;
	public static String PHP_PASSPORT_URL;
	public static String PHP_MOBILE_URL;

	/**
	 * Relative paths for the account, bind, direct-login and forgotten-password pages.
	 */
	public static final String PHP_ACCOUNT_URL = "index/account";
	public static final String PHP_UPDATE_URL  = "index/bind";
	public static final String PHP_DIRLOGIN_URL  = "login/dirLogin";
	public static final String PHP_FINDPWD_URL  = "index/forgetPwd";
	public static final String PHP_FACEBOOK = "facebook";
	public static final String PHP_MOBILE = "mobile";
	
	/**
	 * Request names for the login, register, bind and password flows.
	 */
	public static final String PHP_LOGIN = "login";
	public static final String PHP_REGISTER = "register";
	public static final String PHP_BIND = "bind";
	public static final String PHP_FORGETPWD = "forgetPwd";
	public static final String PHP_BINDEMAIL = "bindEmail";
	public static final String PHP_CHECK_BIND = "check_bind";
	public static final String PHP_GAMESITE = "gameSite";
	public static final String PHP_CHANGEPWD = "changePwd";
	public static final String PHP_ISMOBILEOPEN = "ismobileopen";
	
	public static final String PHP_DIRECTLOGIN = "directLogin";
	public static final String PHP_ADDSERVER = "addServer";
	public static final String PHP_INSTALLINFO = "installInfo";

	/**
	 * 获取网页地址
	 */
	public static final String OFFICIAL_URL = "getWebUrl.do";
	
	/**
	 * 游戏公告（sdk）
	 */
	public static final String PHP_TIP_URL = "sdkApi/getGameNotice?gameID=";
	
	/**
	 * 在线客服
	 */
	public static final String CUSTOMER_URL = "toService.do";

	/**
	 * 推广渠道，推广链接
	 */
	public static final String REFERRER_URL = "installInfo.do";

	/**
	 * 会员奖励等级
	 */
	public static final String AWARDLEVEL_ONE = "AwardlevelOne";
	public static final String AWARDLEVEL_TWO = "AwardlevelTwo";
	public static final String AWARDLEVEL_THREE = "AwardlevelThree";
	public static final String AWARDLEVEL_FOUR = "AwardlevelFour";
	public static final String AWARDLEVEL_FIVE = "AwardlevelFive";
	
	/**
	 * 隐私政策与服务条款
	 */
	public static final String PHP_PRIVACY_URL = "privacy";
	public static final String PHP_TERMS_URL = "terms";
	
	/**
	 * Kept as a long; the unit is not fixed here.
	 */
	public static final long DELAY_TIME = 30000;

	/**
	 * 登陆信息
	 */
	public static final String AUTOLOGINFLAG = "autologin";
	/**
	 * Key names for the saved login settings, plus the settings file name.
	 */
	public static final String REMEMBER_ACCOUNT = "remember_account";
	public static final String SETTINGS_FILE = "ujoy_setting_file";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String USERTYPE = "usertype";
	/**
	 * Intent extra that names which window to open.
	 */
	public static final String INTENT_TYPE = "window_type";
	public static final String IS_FIRSTINSTALL = "first_install";
	public static final String ORIGIN_FIRSTINSTALL = "origin_first_install";
	
	public static final String FRIEND_NAME_FILE = "friend_name.txt";

	
	public static final String WEB_TYPE = "webview_type";
	public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	
	//路径
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Derived when the class loads, e.g. an external root of "/storage/emulated/0" yields
	 * "/storage/emulated/0/Android/data/" plus the SDK folder.
	 */
	public static final String ROOT_PATH = SDCARD_PATH + "/Android/data/ujoy";
	/**
	 * User data is kept under ROOT_PATH.
	 */
	public static final String USER_DATA_PATH = ROOT_PATH + "/UserData";
	
	/**
	 * 第三方登录
	 */
	public static final String THIRDPART_URL = "thirdLogin.do";
	
	/**
	 * google内购
	 */
	public static final String GOODS_URL = "google_pay.do";
	public static final String ORDER_URL = "google_credit.do";
	
	/**
	 * 新充值接口
	 */
	public static final String SHOW_THIRDCHARHE_URL = "show_pay_page.do";
	public static final String THIRDCHARHE_URL = "recharge.do";

	public static final String ENTERSERVER_URL = "addLoginServer.do";
	/**
	 * Holds the same value as ADDTOKEN_URL.
	 */
	public static final String SERVER_URL = "addToken.do";
	public static final String RETRIEVE_URL = "findPwd.do";
	public static final String LOGIN_URL = "login.do";
	public static final String REGISTER_URL = "register.do";
	/**
	 * The bind request is the one this SDK's upgrade screen calls for.
	 */
	public static final String UPGRADE_URL = "bind.do";
	public static final String MODIFY_URL = "changePwd.do";
	public static final String BIND_URL = "bindEmail.do";
	public static final String GETACTIVITY_URL = "getActivity.do";
	public static final String MODIFYACTIVITY_URL = "modifyActivity.do";

	/**
	 * Paths for the Google Play purchase callback and submit requests.
	 */
	public static final String PHP_CALLBACK = "google_play/callback";
	public static final String PHP_SUBMIT = "google_play/submit";

	/**
	 * Reassigns all eight fields on every call, so a later call picks up current resource values.
	 */
	public static void initBasicURL(Context context) {
		GAME_URL = context.getString(R.string.GAME_URL);
		ACTIVITY_URL = context.getString(R.string.ACTIVITY_URL);
		PHP_SERVER_URL = context.getString(R.string.PHP_SERVER_URL);
		PHP_STORE_URL = context.getString(R.string.PHP_STORE_URL);
		PHP_CS_URL = context.getString(R.string.PHP_CS_URL);
		// The secret comes from a string resource, so it changes with the build's resources.
		PHP_SECRETKEY = context.getString(R.string.SecretKey);
		PHP_PASSPORT_URL = context.getString(R.string.PHP_PASSPORT_URL);
		PHP_MOBILE_URL = context.getString(R.string.PHP_MOBILE_URL);
	}
}
