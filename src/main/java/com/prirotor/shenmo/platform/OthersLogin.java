/*
 * Builds the JSON string sent for third-party login from the SDK user and session fields, Configs
 * values, the stored resource version and the app version code.
 */
package com.prirotor.shenmo.platform;

import android.content.Context;

import com.prirotor.shenmo.GameActivity;
import com.prirotor.shenmo.MainActivity;
import com.prirotor.shenmo.ios.Sdk;
import com.prirotor.shenmo.update.Api;
import com.prirotor.shenmo.update.Configs;
import com.prirotor.shenmo.util.LogUtil;
import com.prirotor.shenmo.util.PhoneInfoUtil;
import com.prirotor.shenmo.util.PreferenceUtil;

public class OthersLogin {

	public static String getSdkInfo(Context context) {
		String currentVersion = PreferenceUtil.getDefaultSharedPreferences(context)
				.getString(Api.CURRENTVERSION, "0").trim();
		// A stored version "1.2.3" yields currentPatchVersion "G1.2.3" and resversion "123". With
		// nothing stored these are "G0" and "0".
		String currentPatchVersion = "G" + currentVersion;
		int versionCode = PhoneInfoUtil.getVersionCode(context);
		// A sub-channel that is null or empty triggers MainActivity.getPlatformInfo with argument
		// 2 before any Configs value is appended.
		if (Configs.getChannelid_sub() == null || "".equals(Configs.getChannelid_sub())) {
			MainActivity.getPlatformInfo(GameActivity.context, 2);
		}
		StringBuilder jsonString = new StringBuilder("");
		jsonString.append("{");
		jsonString.append("\"uid\":\"" + Sdk.SQW_USERID + "\",");
		jsonString.append("\"sid\":\"" + Sdk.SQW_KLSSO + "\",");
		// These Configs values are appended unquoted, so each is inserted as a raw JSON token,
		// while uid and sid are quoted strings.
		jsonString.append("\"sdkid\":" + Configs.getSdkid() + ",");
		jsonString.append("\"cpid\":" + Configs.getCpid() + ",");
		jsonString.append("\"gameid\":" + Configs.getGameid() + ",");
		jsonString.append("\"channelid_sub\":" + Configs.getChannelid_sub() + ",");
		jsonString.append("\"channelid\":" + Configs.getChannelid() + ",");
		jsonString.append("\"logintype\":3,");// 登录平台
		jsonString.append("\"cpkey\":\"CP_KEY_PLACEHOLDER\",");
		jsonString.append("\"resversion\":\"" + currentVersion.replace(".", "") + "\",");// 获取当前资源版本
		jsonString.append("\"currentPatchVersion\":\"" + currentPatchVersion + "\",");// 获取当前包的补丁版本
		jsonString.append("\"versioncode\":\"" + versionCode + "\",");
		jsonString.append("\"payType\":\"2\",");
		jsonString.append("\"isNewResClient\":2,");
		jsonString.append("\"releaseversion\":\"" + Configs.getReleaseVersion() + "\",");
		jsonString.append("\"3rdSDKInfo\":\"\"");// 在登陆过程中描述渠道的信息
		jsonString.append("}");
		LogUtil.LogDebug("传递的信息：" + jsonString.toString());
		return jsonString.toString();
	}
}
