/*
 * Builds the parameter maps used to open web pages for customer service, the official site,
 * recharge, account and update. Every page except the official site goes through one auto-login
 * request. That map holds the passport login URL, the login account, a timestamp, an MD5 token,
 * the system language, and a forward URL carrying the target page and its query string.
 * getParamsMap picks the builder from the WebType. Data comes from the UserInformation singleton
 * and CommonUtil, and recharge also reads role data cached in SharedPreferences.
 */
package com.sylavik.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.sylavik.sdk.data.BaseData;
import com.sylavik.sdk.data.UserInformation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * web参数设置类(支持php版)
 */
public class WebViewUtil {
	/**
	 * Concatenated after the login account and timestamp before MD5 hashing in each token.
	 */
	private static final String MOBILE_KEY = "<MOBILE_KEY>";
	private static final String SUBMIT = "submit";
	private static final String RESULTS = "results";
	private static final String FAQ = "FAQ";
	private static final String CONTACT = "contact";
	
	 /**
	  * CUSTOM has no builder, so getParamsMap returns null for it.
	  */
	 public enum WebType{
		 SUBMIT,RESULTS,FAQ,CONTACT,
		 OFFICIAL,RECHARGE,CUSTOM,
		 ACCOUNT,UPDATE,
	 }
	 
	 /**
	  * The four customer-service types share getCSMap and differ only in the includeName value
	  * passed in. The activity is used only by recharge, to read its cached role data.
	  */
	 public static Map<String, String> getParamsMap(Activity activity,WebType mWebType){
		 Map<String, String> params = null;
		 switch (mWebType) {
		case SUBMIT:
			params = getCSMap(SUBMIT);
			break;
		case RESULTS:
			params = getCSMap(RESULTS);
			break;
		case FAQ:
			params = getCSMap(FAQ);
			break;
		case CONTACT:
			params = getCSMap(CONTACT);
			break;
		case OFFICIAL:
			params = getOFFICIALMap();
			break;
		case RECHARGE:
			params = getRechargeMap(activity);
			break;
		case ACCOUNT:
			params = getAccountMap();
			break;
		case UPDATE:
			params = getUpdateMap();
			break;

		// CUSTOM ends up here, leaving params null, so callers have to handle a null map.
		default:
			break;
		}
		 return params;
	 }
	 
	 public static String getViewTitle(Activity mView,WebType mWebType){
		switch (mWebType) {
		default:
			break;
		}
		return null;
	 }
	 
	
	private static Map<String, String> getOFFICIALMap() {
		Map<String, String> params = new HashMap<String, String>();
		// The only map with no login step: just the site URL and the game id.
		params.put("url", Constant.PHP_SERVER_URL + Constant.PHP_GAMESITE);
		params.put("gameId", UserInformation.getInstance().getGameId());
		return params;
	}

	/**
	 * In the forward URL only serverId and userName go through Uri.encode; the other values are
	 * appended unchanged. For example, userName "a b" with typeCS "contact" gives a forward URL
	 * ending in includeName=contact&userName=a%20b.
	 */
	private static Map<String, String> getCSMap(String typeCS){
		Map<String, String> params = new HashMap<String, String>();
		String gameId = UserInformation.getInstance().getGameId();
		String zone = CommonUtil.getSystemLanguage();
		String country = CommonUtil.getSystemCountry();
		String serverId = UserInformation.getInstance().getServerId();
		String timeStamp = CommonUtil.getTime();
		String devicePlate = CommonUtil.getDevicePlate();
		String userName = UserInformation.getInstance().getLoginAccount();
		StringBuffer forwardUrl = new StringBuffer();
		forwardUrl.append(Constant.PHP_CS_URL).append("?");
		forwardUrl.append("devicePlate").append("=").append(devicePlate).append("&");
		forwardUrl.append("gameId").append("=").append(gameId).append("&");
		forwardUrl.append("serverId").append("=").append(Uri.encode(serverId)).append("&");
		forwardUrl.append("zone").append("=").append(zone).append("&");
		forwardUrl.append("country").append("=").append(country).append("&");
		forwardUrl.append("includeName").append("=").append(typeCS).append("&");
		forwardUrl.append("userName").append("=").append(Uri.encode(userName));
		// The token is the MD5 of account, timestamp and key joined with no separator. The same
		// timeStamp value, read once above, is also sent as its own parameter.
		String token = CommonUtil.getMd5Str(userName+timeStamp+MOBILE_KEY);
		// The page actually loaded is the passport direct-login URL; the target page travels in
		// forward.
		params.put("url", Constant.PHP_PASSPORT_URL + Constant.PHP_DIRLOGIN_URL);
		params.put("loginName", userName);
		params.put("token", token);
		params.put("timeStamp", timeStamp);
		params.put("zone", zone);
		params.put("forward", forwardUrl.toString());
		return params;
	}
	
	/**
	 * Same as getCSMap, except the forward target is the passport account page and there is no
	 * includeName.
	 */
	private static Map<String, String> getAccountMap(){
		Map<String, String> params = new HashMap<String, String>();
		String gameId = UserInformation.getInstance().getGameId();
		String zone = CommonUtil.getSystemLanguage();
		String country = CommonUtil.getSystemCountry();
		String serverId = UserInformation.getInstance().getServerId();
		String timeStamp = CommonUtil.getTime();
		String devicePlate = CommonUtil.getDevicePlate();
		String userName = UserInformation.getInstance().getLoginAccount();
		StringBuffer forwardUrl = new StringBuffer();
		forwardUrl.append(Constant.PHP_PASSPORT_URL).append(Constant.PHP_ACCOUNT_URL).append("?");
		forwardUrl.append("devicePlate").append("=").append(devicePlate).append("&");
		forwardUrl.append("gameId").append("=").append(gameId).append("&");
		forwardUrl.append("serverId").append("=").append(Uri.encode(serverId)).append("&");
		forwardUrl.append("zone").append("=").append(zone).append("&");
		forwardUrl.append("country").append("=").append(country).append("&");
		forwardUrl.append("userName").append("=").append(Uri.encode(userName));
		String token = CommonUtil.getMd5Str(userName+timeStamp+MOBILE_KEY);
		params.put("url", Constant.PHP_PASSPORT_URL + Constant.PHP_DIRLOGIN_URL);
		params.put("loginName", userName);
		params.put("token", token);
		params.put("timeStamp", timeStamp);
		params.put("zone", zone);
		params.put("forward", forwardUrl.toString());
		return params;
	}
	
	/**
	 * Same as getAccountMap, with the passport update page as the forward target.
	 */
	private static Map<String, String> getUpdateMap() {
		Map<String, String> params = new HashMap<String, String>();
		String gameId = UserInformation.getInstance().getGameId();
		String zone = CommonUtil.getSystemLanguage();
		String country = CommonUtil.getSystemCountry();
		String serverId = UserInformation.getInstance().getServerId();
		String timeStamp = CommonUtil.getTime();
		String devicePlate = CommonUtil.getDevicePlate();
		String userName = UserInformation.getInstance().getLoginAccount();
		StringBuffer forwardUrl = new StringBuffer();
		forwardUrl.append(Constant.PHP_PASSPORT_URL).append(Constant.PHP_UPDATE_URL).append("?");
		forwardUrl.append("devicePlate").append("=").append(devicePlate).append("&");
		forwardUrl.append("gameId").append("=").append(gameId).append("&");
		forwardUrl.append("serverId").append("=").append(Uri.encode(serverId)).append("&");
		forwardUrl.append("zone").append("=").append(zone).append("&");
		forwardUrl.append("country").append("=").append(country).append("&");
		forwardUrl.append("userName").append("=").append(Uri.encode(userName));
		String token = CommonUtil.getMd5Str(userName+timeStamp+MOBILE_KEY);
		params.put("url", Constant.PHP_PASSPORT_URL + Constant.PHP_DIRLOGIN_URL);
		params.put("loginName", userName);
		params.put("token", token);
		params.put("timeStamp", timeStamp);
		params.put("zone", zone);
		params.put("forward", forwardUrl.toString());
		return params;
	}
	
	private static Map<String, String> getRechargeMap(Activity activity) {
		Map<String, String> params = new HashMap<String, String>();
		// Role and server values cached under UpgradeAppBillingCache; a missing key reads as an
		// empty string.
		SharedPreferences preferences = activity.getSharedPreferences("UpgradeAppBillingCache", Context.MODE_PRIVATE);
		String userName = UserInformation.getInstance().getLoginAccount();
		//add params
		String gameCode = UserInformation.getInstance().getGameCode();
		String serverId = preferences.getString("serverId", "");
		String timeStamp = CommonUtil.getTime();
		StringBuffer forwardUrl = new StringBuffer();
		forwardUrl.append(Constant.PHP_STORE_URL).append(Constant.PHP_MOBILE).append("?");
		// At first the map collects the store page's query parameters. The base parameters go in
		// first, then the game and role fields, which overwrite any base entry with the same key.
		BaseData.addBaseParams(params);
		params.put("gameCode", gameCode);
		params.put("devicePlate", "mobile");
		params.put("roleName", preferences.getString("roleName", ""));
		params.put("roleLevel", preferences.getString("roleLevel", ""));		
		params.put("roleId", preferences.getString("roleId", ""));		
		params.put("serverId", serverId);
		Set<Map.Entry<String, String>> entrySet = params.entrySet();
		// HashMap order is unspecified, so parameter order in the forward URL can vary. Values are
		// UTF-8 URL-encoded, empty ones stay empty, and every pair ends with &. For example,
		// roleName "Hero One" and an empty roleLevel append roleName=Hero+One&roleLevel=&.
		for(Map.Entry<String, String> entry : entrySet){
			try {
				forwardUrl.append(entry.getKey()).append("=").append(TextUtils.isEmpty(entry.getValue())?"":URLEncoder.encode(entry.getValue(),"UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String token = CommonUtil.getMd5Str(userName+timeStamp+MOBILE_KEY);
		// Those parameters are already in forwardUrl, so the same map is cleared and refilled with
		// the login request fields.
		params.clear();
		params.put("url", Constant.PHP_PASSPORT_URL + Constant.PHP_DIRLOGIN_URL);
		params.put("loginName", userName);
		params.put("token", token);
		params.put("timeStamp", timeStamp);
		params.put("zone", CommonUtil.getSystemLanguage());
		params.put("forward", forwardUrl.toString());
		return params;
	}
	
}
