/*
 * A HashMap of request parameters. It starts with fixed device, app and user fields read from
 * UserInformation, CommonUtil and DataInfo, then copies in every top-level key of the JSON string
 * a subclass passes. A subclass key with the same name therefore overwrites the base value.
 * Subclasses build that string with createJson from alternating key and value arguments. The map
 * goes out either as JSON text (toString, getBytes) or as a string map (getVolleyRequestMap);
 * addBaseParams writes nearly the same base fields into a caller's own map.
 */
package com.sylavik.sdk.data;

import android.text.TextUtils;

import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.DataInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseData extends HashMap<String, Object> implements Serializable{

	private static final long serialVersionUID = 1L;
	public static final String PTCODE = "ptCode";
	public static final String GPID = "gpid";
	public static final String DATA = "data";
	public static final String TIMESTAMP = "timeStamp";
	public static final String ADVERTISER = "advertiser";
	public static final String EMAIL = "email";
	public static final String UEANDROIDID = "ueAndroidId";
	public static final String USERID = "userId";
	public static final String SIGN = "sign";
	public static final String IMEI = "imei";
	public static final String APPS = "apps";
	public static final String THIRDPLATFORM = "thirdPlatForm";
	public static final String SCID = "scid";
	public static final String SUBID = "subId";
	public static final String GAMEID = "gameId";
	public static final String LANGUAGE = "language";
	public static final String COUNTRY = "country";
	public static final String OSVERSION = "osVersion";
	public static final String SDKVERSION = "sdkVersion";
	public static final String PACKAGEVERSION = "packageVersion";
	public static final String IP = "ip";
	public static final String DEVICEPLATE = "devicePlate";
	public static final String PUBLISHPLATFORM = "publishPlatForm";
	public static final String CHANNELID = "channelId";
	public static final String PHONEMODEL = "phoneModel";
	public static final String ANDROIDID = "androidid";
	public static final String NETTYPE = "netType";
	public static final String MAC = "mac";
	public static final String GAMECODE = "gameCode";
	public static final String ROLELEVEL = "roleLevel";
	public static final String GAMESERVERID = "gameServerId";
	public static final String PACKAGENAME = "packageName";
	public static final String REFERER = "referer";
	/**
	 * The constant's name differs from its key, "token".
	 */
	public static final String PushToken = "token";
	public static final String LOGINNAME="loginName";
	public static final String LOGINPWD="loginPwd";
	public static final String LOGINID="loginId";
	public static final String CUSTOMUSERID="customUserId";
	/**
	 * Set only through setPath; getPath joins path with the MD5 of fileName, so setPath must be
	 * called first.
	 */
	private String path;//存放路径
	private String fileName;//文件名

	public BaseData(String jsondata) {
		super();
		
		put(LANGUAGE, CommonUtil.getSystemLanguage());
		put(COUNTRY, CommonUtil.getSystemCountry());
		put(OSVERSION, CommonUtil.getOSVersion());
		// The base has fixed values: sdkVersion "3.0" and roleLevel "100", with channelId,
		// referer, gameServerId, scid and subId left empty.
		put(SDKVERSION, "3.0");
		put(PACKAGEVERSION, UserInformation.getInstance().getVersionCode());
		put(IP, DataInfo.getInstance().getIpAddr());
		put(PTCODE, UserInformation.getInstance().getPtcode());
		put(DEVICEPLATE, CommonUtil.getDevicePlate());
		put(ADVERTISER, UserInformation.getInstance().getAdvertiser());
		put(PUBLISHPLATFORM, UserInformation.getInstance().getPublishPlatform());
		put(CHANNELID, "");
		put(PHONEMODEL, UserInformation.getInstance().getDeviceType());
		put(ANDROIDID, UserInformation.getInstance().getDeviceID());
		put(UEANDROIDID, UserInformation.getInstance().getUeDeviceID());
		put(GPID, UserInformation.getInstance().getGpid());
		put(IMEI, UserInformation.getInstance().getIMEI());
		put(NETTYPE, UserInformation.getInstance().getNetType());
		put(MAC, UserInformation.getInstance().getMAC());
		put(GAMECODE, UserInformation.getInstance().getGameCode());
		put(APPS, UserInformation.getInstance().getApps());
		put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
		put(REFERER, "");
		put(ROLELEVEL, "100");
		put(GAMEID, UserInformation.getInstance().getGameId());
		put(GAMESERVERID, "");
		put(PACKAGENAME, UserInformation.getInstance().getPackageName());
		put(SCID, "");
		put(SUBID, "");
		try {
			// Invalid JSON is only logged, leaving the base fields alone. An empty object "{}"
			// has no names(), so it adds nothing.
			JSONObject data = new JSONObject(jsondata);
			JSONArray keys = data.names();
			for(int i=0;keys!=null&&i<keys.length();i++){
				String key = keys.get(i).toString();
				// opt keeps parsed types, so nested objects and arrays are stored as JSONObject or
				// JSONArray, and a JSON null as JSONObject.NULL. A key such as advertiser replaces
				// the base value put above.
				put(key, data.opt(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	protected void setPath(String path,String fileName){
		this.path = path;
		this.fileName = fileName;
	}
	/**
	 * Arguments alternate key and value, and an odd count adds nothing and returns "{}". Keys pass
	 * through String.valueOf, and putOpt skips any pair whose value is null. For example,
	 * ("a","1","b",null) gives {"a":"1"}, so a null subclass field never overrides a base field.
	 */
	protected static String createJson(Object ... keyValues){
		final int len = keyValues.length;
		JSONObject jsonObject = new JSONObject();
		try {
			if (len % 2 == 0){
				for (int i = 0; i < len / 2; i ++){

					jsonObject.putOpt(String.valueOf(keyValues[i * 2]),keyValues[i * 2 + 1]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public String toString() {
		String jsonString;

		// JSONObject.put with a null value removes the key, so entries whose getter returned null
		// are left out of the JSON. A value JSONObject rejects is logged and skipped.
		if(!isEmpty()){
			JSONObject jsonObject = new JSONObject();
			Set<Entry<String, Object>> entrySet = entrySet();
			
			for (Entry<String, Object> entry:entrySet){
				String key = entry.getKey();
				Object obj = entry.getValue();
				
				try {
					jsonObject.put(key, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			jsonString = jsonObject.toString();
		}else{
			// Reached only if entries were removed after construction, since the constructor
			// always adds the base fields.
			jsonString = "{}";
		}
		return jsonString;
	}

	/**
	 * Encodes the JSON text with the platform default charset.
	 */
	public byte[] getBytes(){
		String jsonString = toString();
		if(!TextUtils.isEmpty(jsonString))
			return jsonString.getBytes();
		else 
			return null;
	}
	public String getPath() {
		return path+CommonUtil.getMd5Str(fileName);
	}
	/**
	 * Every value goes through String.valueOf, so a null becomes the text "null" and a nested
	 * JSONObject becomes its JSON text. toString, in contrast, drops null entries.
	 */
	public Map<String,String> getVolleyRequestMap(){
		Map<String,String> params = new HashMap<String,String>();

		Set<Entry<String,Object>> entrySet = entrySet();
		for(Entry<String,Object> entry:entrySet){
			params.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return params;
	}
	/**
	 * Overwrites any entries with these names in the given map. It differs from the constructor in
	 * two fields: channelId is "googlePlay", and gameServerId comes from getServerId().
	 */
	public static void addBaseParams(Map<String, String> params){
		params.put(LANGUAGE, CommonUtil.getSystemLanguage());
		params.put(COUNTRY, CommonUtil.getSystemCountry());
		params.put(OSVERSION, CommonUtil.getOSVersion());
		params.put(SDKVERSION, "3.0");
		params.put(PACKAGEVERSION, UserInformation.getInstance().getVersionCode());
		params.put(IP, DataInfo.getInstance().getIpAddr());
		params.put(PTCODE, UserInformation.getInstance().getPtcode());
		params.put(DEVICEPLATE, CommonUtil.getDevicePlate());
		params.put(ADVERTISER, UserInformation.getInstance().getAdvertiser());
		params.put(PUBLISHPLATFORM, UserInformation.getInstance().getPublishPlatform());
		params.put(CHANNELID, "googlePlay");
		params.put(PHONEMODEL, UserInformation.getInstance().getDeviceType());
		params.put(ANDROIDID, UserInformation.getInstance().getDeviceID());
		params.put(UEANDROIDID, UserInformation.getInstance().getUeDeviceID());
		params.put(GPID, UserInformation.getInstance().getGpid());
		params.put(IMEI, UserInformation.getInstance().getIMEI());
		params.put(NETTYPE, UserInformation.getInstance().getNetType());
		params.put(MAC, UserInformation.getInstance().getMAC());
		params.put(GAMECODE, UserInformation.getInstance().getGameCode());
		params.put(APPS, UserInformation.getInstance().getApps());
		params.put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
		params.put(REFERER, "");
		params.put(ROLELEVEL, "100");
		params.put(GAMEID, UserInformation.getInstance().getGameId());
		params.put(GAMESERVERID, UserInformation.getInstance().getServerId());
		params.put(PACKAGENAME, UserInformation.getInstance().getPackageName());
		params.put(SCID, "");
		params.put(SUBID, "");
	}
	
}
