/*
 * Keeps one process-wide record of the current user and device, reached through getInstance.
 * Account fields such as id, names, email, bind and login state and timestamp come from a server
 * reply via updateData or from setters. Device, app and channel fields are filled by
 * initCellPhoneInfo from a Context, Android string resources and helper utilities. Those device
 * getters return null until initCellPhoneInfo has run, so it must be called before they are read.
 */
package com.sylavik.sdk.data;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.sylavik.sdk.R;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.DeviceUUIDFactory;
import com.sylavik.sdk.utils.MD5Util;
import com.sylavik.sdk.utils.MacAddressUtil;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import org.json.JSONObject;

/**
 * 记录和用户相关的信息，包括用户ID，设备类型，设备UUID,首次运行标志
 */
public class UserInformation {
	private String userName; // 用户名
	private String loginAccount;//用户当前登录的账户
	private boolean isBind;
	private String serverId;
	private String Ptcode;
	private String Advertiser; // 广告商
	private String PublishPlatform;// 上架平台
	private String userId; // 用户ID
	private String timeStamp;// 时间戳
	private String userEmail;// 用户的email

	/**
	 * Both are reset by initUserInformation, to UserType.NULL_TYPE and false.
	 */
	private UserType userType;
	private boolean loginStatus;

	private String ueDeviceID;// android_id
	/**
	 * Computed once from ueDeviceID in initCellPhoneInfo; a later setUeDeviceID call does not
	 * recompute it.
	 */
	private String DeviceID;// android_id的md5
	private String fbuserId;
	private String fbuserName;

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}


	public String getVersionCode() {
		return versionCode;
	}

	private String versionCode;
	
	private String packageName;





	private String ThirdPlatform;
	private String customUserId;

	/**
	 * Lazily created single instance; the zero-length array serves only as the monitor for
	 * creation in getInstance.
	 */
	private static UserInformation instance;
	private static byte[] lock = new byte[0];

	public String getGameCode() {
		return GameCode;
	}

	private String GameCode;
	// -------------------手机信息-----------------------------
	private String DeviceType; // 设备名称
	private String IMEI;
	private String Apps;// AppsFlyer的唯一id
	private String NetType;// 网络类型
	private String MAC;
	private int firstRunFlag;// 第一次运行标志
	private int deeplinkFlag;// deeplink记录标志
	private String gpid;

//	-------------------游戏信息-----------------------------------
	private String GameId;
private UserInformation() {
	initUserInformation();
}
	/**
	 * Public, so it can be called again later; it resets only the user type and login status and
	 * leaves every other field as it was.
	 */
	public void initUserInformation(){

		userType = UserType.NULL_TYPE;
		loginStatus = false;
	}
	/**
	 * The outer check skips locking once the instance exists; the inner check stops two threads
	 * that both saw null from each creating an instance.
	 */
	public static UserInformation getInstance() {
		if (instance == null) {
			synchronized (lock) {

				if (instance == null) {
					instance = new UserInformation();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Overwrites all device and app fields on each call. ueDeviceID must be read before DeviceID
	 * because DeviceID is its MD5 hash.
	 */
	public void initCellPhoneInfo(Context context) {

		DeviceType = CommonUtil.getDeviceType();//DeviceType

		gpid = SharedPreferencesHelper.getInstance().getGPIDString(context);

		ueDeviceID = CommonUtil.getAndroidID(context);

		DeviceID = MD5Util.getMd5(ueDeviceID);

		IMEI = CommonUtil.getDeviceId(context);// IMEI

		MAC = MacAddressUtil.getMacAddress(context);// MAC

		Apps = AppsFlyerLib.getAppsFlyerUID(context);// Apps

		NetType = NetUtil.getNetWorkType(context);// NetType

		GameCode = CommonUtil.getGameCode(context);

		// Stored in string form; setCustomUserId can replace it afterwards.
		customUserId = new DeviceUUIDFactory(context).getDeviceUUID()
				.toString();

		Ptcode = context.getString(R.string.PTCODE);
		Advertiser = context.getString(R.string.ADVERTISER);
		PublishPlatform = context.getString(R.string.PUBLISHPLATFORM);

		versionCode = CommonUtil.getVersionCode(context);

		GameId = context.getString(R.string.GameId);
		packageName = context.getPackageName();

		
	}
	
	public String getThirdPlatform() {
		return ThirdPlatform;
	}

	public void setThirdPlatform(String thirdPlatform) {
		ThirdPlatform = thirdPlatform;
	}

	public String getCustomUserId() {
		return customUserId;
	}

	public void setCustomUserId(String customUserId) {
		this.customUserId = customUserId;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}
	
	
	public boolean getLoginStatus(){
		return loginStatus;
	}
	
	public void setLoginStatus(boolean loginStatus){
		this.loginStatus = loginStatus;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public boolean isBind() {
		return isBind;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
		// Prints the new state on every call, including each call from updateData.
		System.out.println("obtain current bind status:"+isBind);
	}
	
	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	
	public String getGameId() {
		return GameId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getDeviceType() {
		return DeviceType;
	}
	
	public String getUeDeviceID() {
		return ueDeviceID;
	}

	public void setUeDeviceID(String UeDeviceID) {
		this.ueDeviceID = UeDeviceID;
	}

	public String getGpid() {
		return gpid;
	}

	public void setGpid(String gpid) {
		this.gpid = gpid;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getApps() {
		return Apps;
	}

	public String getNetType () {
		return NetType;
	}
	
	public String getMAC() {
		return MAC;
	}


	public String getPackageName() {
		return packageName;
	}

	public String getFbuserId() {
		return fbuserId;
	}
	
	public String getFbuserName() {
		return fbuserName;
	}

	public void setFbuserName(String fbuserName) {
		this.fbuserName = fbuserName;
	}

	public String getPtcode() {
		return Ptcode;
	}

	public String getAdvertiser() {
		return Advertiser;
	}

	public String getPublishPlatform() {
		return PublishPlatform;
	}
	
	public void setFbuserId(String fbuserId) {
		this.fbuserId = fbuserId;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}
	
	public int getFirstRunFlag() {
		return firstRunFlag;
	}

	public void setFirstRunFlag(int firstRunFlag) {
		this.firstRunFlag = firstRunFlag;
	}


	public int getDeeplinkFlag() {
		return deeplinkFlag;
	}

	public void setDeeplinkFlag(int deeplinkFlag) {
		this.deeplinkFlag = deeplinkFlag;
	}


	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * Requires a "data" object in the reply: optJSONObject returns null otherwise, and the first
	 * optString call then throws NullPointerException.
	 */
	public void updateData(JSONObject jsonObject){
		JSONObject data = jsonObject.optJSONObject("data");

		// ID, BINDING_USER and LOGIN_ACCOUNT overwrite only when non-empty, so a reply lacking
		// them keeps the earlier values.
		if (!data.optString("ID").equals("")) {
			setUserId(data.optString("ID")); // 用户id
		}

		if (!data.optString("BINDING_USER").equals("")) {
			setUserName(data.optString("BINDING_USER"));
		}

		if (!data.optString("LOGIN_ACCOUNT").equals("")) {
			setLoginAccount(data.optString("LOGIN_ACCOUNT"));
		}
		// EMAIL and TIMESTAMP always overwrite, becoming "" when absent, and optInt gives 0 for a
		// missing IS_BINDING. For example, data {"ID":"","EMAIL":"a"} keeps the old userId, sets
		// email to "a", bind to false and timestamp to "".
		setUserEmail(data.optString("EMAIL")); // email
		setBind(data.optInt("IS_BINDING") > 0);
		setTimeStamp(data.optString("TIMESTAMP")); // timestamp
	}
}
