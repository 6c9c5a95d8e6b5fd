/*
 * Bridges the Cocos2d-x game script and a game SDK. initSDK builds the SDK object from an
 * Activity, shows a tip dialog and registers result callbacks; scriptCallMe maps numeric commands
 * from the script to SDK views, payments, server selection and analytics events; the callbacks
 * send results back through nativePlatformInvokeScript under their own command numbers. All state
 * is static, so initSDK must run before commands or lifecycle calls, and the lifecycle methods
 * forward Activity events to the SDK object.
 */
package com.prirotor.shenmo.ios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sylavik.sdk.api.UjoyCallback;
import com.sylavik.sdk.api.UjoyGameApi;
import com.prirotor.shenmo.util.LogUtil;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class Sdk {
	public final static boolean isGoogleplay = true;
	
	
	public static UjoyGameApi uJoyInstance;
	public static Context context;
	
	/**
	 * Credentials from the latest account callback; SQW_KLSSO is the timestamp and sign joined as
	 * "timestamp,sign".
	 */
	public static String SQW_USERID = "";
	public static String SQW_SIGN = "";
	public static String SQW_KLSSO = "";
	private static String timestamp = "";
	
	public static boolean isSQW_EN = false;

	
	public static void initSDK(Context ct){		
		// A non-Activity context is only logged; the cast on the next lines then throws
		// ClassCastException.
		if (!(ct instanceof Activity)) {
			LogUtil.LogError("<initAllSDK> context must be an Activity");
		}
		
		context = ct;
		uJoyInstance = new UjoyGameApi((Activity)context);
		uJoyInstance.onCreate(((Activity)context).getIntent());
		// A failure in the tip dialog is printed and does not stop callback registration.
		showTipDialog();

		// Registration must follow construction because each setter calls through uJoyInstance.
		registerCallbacks();
	}
	
	
	
	private static void presentLoginView(){
		uJoyInstance.sqwSDKPresentLoginView();
	}	
	
	private static void presentUserCenterView(String desc){
		
		uJoyInstance.sqwSDKPresentUserCenterView(desc);
	}
	
	private static void presentKeFuView(String other){
		uJoyInstance.sqwSDKPresentKeFuView(other);
	}
	
	private static void presentOfficialWebsiteView(){
		uJoyInstance.sqwSDKPresentOffcialWebsiteView();
	}
	
	private static void presentInteractionView(String type, String info){
		uJoyInstance.sqwSDKPresentInteractionView(type, info);
	}
	
	private static void showTipDialog(){
		try {
			uJoyInstance.sqwSDKPresentTipDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void presentLogoutView(){
		uJoyInstance.sqwSDKPresentLogoutView();
	}
	
	private static void selectServer(String serverStr){
		// A non-numeric id throws NumberFormatException, which is not caught here or in
		// scriptCallMe.
		int selectedServer = Integer.valueOf(serverStr);
		LogUtil.LogInfo("初始化服务ID ===== " + selectedServer);
		uJoyInstance.sqwSDKSendSelectSever(selectedServer);
	}
	
	private static void autoLoginIfPossible(){
		// Auto-login runs only when the SDK reports it possible; otherwise command 1111 does
		// nothing.
		if(uJoyInstance.sqwSDKWhetherCanAutoLogin((Activity) context)){
			uJoyInstance.sqwSDKAutoLogin((Activity) context);
		}
	}
	
	private static void payWithJson(String payInfor, String partnerInfor){
		try {
			// All eight keys are required; a missing one throws JSONException, which is caught
			// below, and no billing call is made.
			JSONObject jObj = new JSONObject(payInfor);
			String productId = jObj.getString("productId");
			String price = jObj.getString("price");
			String serverAreaId = jObj.getString("serverId");
			String roleName = jObj.getString("roleName");
			String roleLevel = jObj.getString("roleLv");
			String coinsAmount = jObj.getString("coins");
			String extreOrderId = jObj.getString("outOrderID");
			String roleId = jObj.getString("roleId");

			LogUtil.LogVerbose("TT_____payInfor如下   ");
			LogUtil.LogVerbose("==> "+productId+"--"+price+"--"+serverAreaId+"--"+
						roleName+"--"+coinsAmount+"--"+extreOrderId+"<==");
			LogUtil.LogVerbose("parterInfo == "+partnerInfor);
			
			if(uJoyInstance == null){
				LogUtil.LogError("uJoyInstance ==== null");
			}else{
				// A missing SDK object is logged instead of throwing, and no purchase starts.
				uJoyInstance.googlePlayInAppBilling(productId, 100, price, 
													serverAreaId, roleName, 
													roleLevel, coinsAmount, 
													extreOrderId, partnerInfor, roleId);
			}
			
		} catch (Exception e) {
			LogUtil.LogError("支付json错误"+e);
		}


	}
	
	
	private static void registerCallbacks(){
		setLoginCallback();
		setRegisterCallback();
		setChangePsdCallback();
		setBindSuccessCallback();
		setLoginOutCallback();
		setInviteSuccessCallback();
		setAppBillingCallback();
	}
	
	
	// Updates the stored account credentials and forwards them to the game script
	private static void notifyLoginResult(Map<String, String> paramMap, int cmd) {
		try {
			// 1115 and 1116 clear the credentials; other commands copy them from the map, e.g. ID
			// 42, sign ab and TIMESTAMP 99 give uid 42 and sign "99,ab".
			switch (cmd) {
			case 1115:
			case 1116:
				SQW_USERID = "";
				SQW_SIGN = "";
				timestamp = "";
				SQW_KLSSO = "";
				break;
				
			default:
				// A null map keeps the previous credentials, which are still sent; a missing key
				// is stored as null and appears as the text null.
				if (paramMap != null) {
					SQW_USERID = paramMap.get("ID");
					SQW_SIGN = paramMap.get("sign");
					Sdk.timestamp = paramMap.get("TIMESTAMP");
					Sdk.SQW_KLSSO = Sdk.timestamp + "," + Sdk.SQW_SIGN;
				}
				break;
			}
			
			StringBuilder ujoyStr = new StringBuilder("");
			ujoyStr.append("{");
			ujoyStr.append("\"uid\":\"" +SQW_USERID+ "\",");
			ujoyStr.append("\"sign\":\"" +SQW_KLSSO+ "\"");
			ujoyStr.append("}");
			
			LogUtil.LogDebug("J登陆回调" + SQW_USERID);
			
	    	// Results reach the script as a JSON object with uid and sign, sent under the
	    	// callback's command number.
	    	Cocos2dxHelper.nativePlatformInvokeScript(cmd, ujoyStr.toString(), "");
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	private static void setLoginCallback(){
		
		uJoyInstance.sqwSDKSetHWLoginCallback(new UjoyCallback() {
			
			@Override
			public void callback(Map<String, String> paramMap) {
                LogUtil.LogVerbose("J_SQW登陆回调");
                
				// Login and registration report to the script under the same command, 1114.
				notifyLoginResult(paramMap, 1114);
			}
		});

	}
	
	
	private static void setRegisterCallback(){
		uJoyInstance.sqwSDKSetHWRegisterCallback(new UjoyCallback() {		
			@Override
			public void callback(Map<String, String> paramMap) {
				LogUtil.LogVerbose("SQW注册回调");
				notifyLoginResult(paramMap, 1114);
			}
		});
	}
	
	
	private static  void setChangePsdCallback(){
		uJoyInstance.sqwSDKSetHWChangePsdCallback(new UjoyCallback() {
			
			@Override
			public void callback(Map<String, String> paramMap) {
				LogUtil.LogVerbose("SQW修改密码回调");
				// 1115 clears the stored credentials, so the script receives an empty uid and
				// sign.
				notifyLoginResult(paramMap, 1115);
			}
		});
	}
	
	
	private static void setBindSuccessCallback(){
		uJoyInstance.sqwSDKSetHWBindSuccessCallback(new UjoyCallback() {
			
			@Override
			public void callback(Map<String, String> paramMap) {
				LogUtil.LogVerbose("SQW账号绑定回调");
				// 1117 takes the default branch and refreshes the credentials from the map.
				notifyLoginResult(paramMap, 1117);
			}
		});
	}
	
	private static void setLoginOutCallback(){
		uJoyInstance.sqwSDKSetHWLoginOutCallback(new UjoyCallback() {
			
			@Override
			public void callback(Map<String, String> paramMap) {
				notifyLoginResult(paramMap, 1116);
			}
		});
	}
	
	private static void setInviteSuccessCallback(){
		uJoyInstance.sqwSDKSetHWInviteSuccessCallback(new UjoyCallback() {
			
			@Override
			public void callback(Map<String, String> paramMap) {
				// With a null map nothing is sent to the script.
				if (paramMap != null) {
					try {
						String levelStr = paramMap.get("inviteLevel");
						LogUtil.LogVerbose("邀请成功回调 等级 ==》 "+levelStr);
						Cocos2dxHelper.nativePlatformInvokeScript(1120, levelStr, "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private static void setAppBillingCallback(){
		uJoyInstance.sqwSDKSetHWAppBillingCallback(new UjoyCallback() {
			
			@Override
			public void callback(Map<String, String> paramMap) {
				// Success is judged only by a productId in the result; a null map or a missing key
				// reports FAILED, and both outcomes use command 1121.
				String resultStr = paramMap == null ? null : paramMap.get("productId");
				LogUtil.LogVerbose("支付结果===="+resultStr);
				if (resultStr == null) {
					Cocos2dxHelper.nativePlatformInvokeScript(1121, "FAILED", "");
				} else {
					Cocos2dxHelper.nativePlatformInvokeScript(1121, "SUCCESS", "");
				}
			}
		});
	}
	
	public static void onStart()
	{	
		// A null instance is only logged; the call below then throws NullPointerException, which
		// the catch logs as an error.
		if(uJoyInstance == null){
			LogUtil.LogError("TTTTTT===uJoy is null");
		}
		try {
			uJoyInstance.onStart();
		} catch (Exception e) {
			LogUtil.LogError("uJoyInstance.onStart  Error");
		}
	}

	
	public static void onResume()
	{	
		
		try {
			uJoyInstance.onResume();
		} catch (Exception e) {
			LogUtil.LogError("uJoyInstance.onResume  Error");
		}		
	}
	
	public static void onPause()
	{
				
		try {
			uJoyInstance.onPause();
		} catch (Exception e) {
			LogUtil.LogError("uJoyInstance.onPause  Error");
		}		
	}
	
	public static void onStop()
	{
		try {
			uJoyInstance.onStop();
		} catch (Exception e) {
			LogUtil.LogError("uJoyInstance.onStop  Error");
		}		
	}
	
	public static void onDestory()
	{
		try {
			uJoyInstance.onDestroy();
		} catch (Exception e) {
			LogUtil.LogError("uJoyInstance.onDestroy  Error");
		}		
	}
	
	/**
	 * Returns the SDK's answer, or true when the call throws.
	 */
	public static boolean onBackPressed()
	{
		try {
			return uJoyInstance.onBackPressed();
		} catch (Exception e) {
			LogUtil.LogError("uJoyInstance.onBackPressed  Error");
		}	
		return true;
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try {
			uJoyInstance.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			LogUtil.LogError("uJoyInstance.onActivityResult  Error");
		}		
	}
	
	
	public static void handleFBEvent(String eventCode, String  eventValue)
	{
		try {
			LogUtil.LogInfo("TT_FBEvent-->"+eventCode);
			String [] codes = eventCode.split(";");
			// Only an event code with exactly two semicolon-separated parts (currency;event code)
			// is sent on with its value.
			if (codes.length == 2) {
				try {
					// A non-numeric eventValue makes Double.valueOf throw here, so the event is
					// dropped with an error log.
					LogUtil.LogInfo("TT_FBEvent数组=2后-->code[0]"+codes[0]+"code[1] "+codes[1]+" Double "+Double.valueOf(eventValue));
					uJoyInstance.sqwSDKInitFBEvents(codes[0], Double.valueOf(eventValue), codes[1]);
				} catch (Exception e) {
					LogUtil.LogError("TT_FBEvent-->ERROR");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	




	public static void handleGoogleEvent(String eventCode, String  eventValue)
	{
		try {
			LogUtil.LogInfo("TT_GoogleEvent-->"+eventCode);
			// eventCode and eventValue are passed unchanged; any exception is only printed.
			uJoyInstance.sqwSDKInitGoogleEvents(eventCode, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// Dispatches commands sent from the game script
	public static void scriptCallMe(int cmdid, String desc, String other) {

		// desc and other carry per-command arguments; 1106, 1107 and 1201 are accepted and
		// ignored, and unknown ids are only logged.
		switch(cmdid) {
		case 1101:
			presentLoginView();
			break;

		case 1102:
			presentUserCenterView(desc);
			break;

		case 1103:
			// The help view receives desc; other is not used for 1103.
			presentKeFuView(desc);
			break;
			
		case 1104:
			presentOfficialWebsiteView();
			break;

		case 1105:
			presentLogoutView();
			break;

		case 1106:
		case 1107:
		case 1201:
			break;

		case 1110:
			// For payments, desc holds the order JSON and other holds the partner info.
			payWithJson(desc, other);
			break;
			
		case 1111:
			autoLoginIfPossible();
			break;
			
		case 1112:
			selectServer(desc);
			break;
			
		case 1123:
			handleFBEvent(desc, other);
			break;
		case 1124:
			handleGoogleEvent(desc, other);
			break;
			
		case 1200:
			presentInteractionView(desc, other);
			break;

		default: 
			LogUtil.LogInfo("Unkown cmd:"+cmdid); 
			break;
		}
	}

	public static String getCurrentSDK()
    {
        // Build.VERSION.SDK is the device's API level as a string.
        return Build.VERSION.SDK;
    }
}
