/*
 * Static helpers for device, locale, app-package and resource details, plus MD5 hashing, toasts
 * and a reflective lookup of the Google advertising id. Each method reads the system or resources
 * directly and keeps no state between calls.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.sylavik.sdk.R;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 通用函数
 *
 */
public class CommonUtil {

	/**
	 * 获取当前系统时间(以毫秒为单位)
	 *
	 * @return 当前系统时间戳字符串
	 */
	public static String getTime() {
		// Epoch milliseconds as a decimal string.
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Returns "" when the telephony service reports no device id, otherwise the id it reports.
	 */
	public static String getDeviceId(Context mContext) {

		String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		String deviceId = "";

		if (imei == null)
			deviceId = "";
		else
			deviceId = ((TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		return deviceId;
	}

	public static String getVersionCode(Context context) {
		String versionCode = null;
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// The integer versionCode is turned into text, e.g. 12 becomes "12".
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, the result is "0" instead of null.
			versionCode = String.valueOf(0);
		}
		return versionCode;
	}

	public static String getSystemLanguage() {
		// Comes from the default locale, e.g. "en"; getSystemCountry gives the matching region
		// such as "US", which can be empty.
		return Locale.getDefault().getLanguage();
	}

	public static String getSystemCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getDevicePlate() {
		return "android";
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getAndroidID(Context mContext) {
		// Reads Settings.Secure.ANDROID_ID through the content resolver.
		return Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID); // 得到AndroidID
	}

	/**
	 * Same result rules as getDeviceId.
	 */
	public static String getIMEI(Context mContext) {
		String imei = ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String deviceId = "";
		if (imei == null)
			deviceId = "";
		else
			deviceId = ((TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return deviceId;
	}
	
	public static String getMd5Str(String str){
		// The hash is lowercased with the default locale.
		return MD5Util.getMd5(str).toLowerCase(Locale.getDefault());
	}

	public static void showToast(Context context, String str){
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Looks up a string resource by name at runtime; 0 means no such resource.
	 */
	public static int getStringId(Context context, String key){
		return context.getResources().
				getIdentifier(key, "string", context.getPackageName());
	}
	
	public static String getGameCode(Context context){
		// Reads the GameCode string resource.
		return context.getResources().getString(R.string.GameCode);
	}

	public static String getPackageName(Context context){
		return context.getPackageName();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String getGoogleAdvertisingId(Context context){
		try {
            // Probing for the Play services class first makes the method fall into the catch when
            // that library is absent.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

            Class googleAdvertisingClass = Class
                    .forName("com.sylavik.sdk.utils.GoogleAdvertisingApi");

            // The helper's getPlayAdId(Context) is loaded and called by reflection, so this class
            // needs no compile-time link to it.
            Method getPlayAdIdFunction = googleAdvertisingClass
                    .getDeclaredMethod("getPlayAdId", Context.class);

            return (String) getPlayAdIdFunction.invoke(googleAdvertisingClass, context);
        } catch (Exception e) {
            System.out.println("google-play-services_lib not available");
        }

		// Any exception during the lookup leads here, so callers get "" instead of an exception.
		return "";
	}

}
