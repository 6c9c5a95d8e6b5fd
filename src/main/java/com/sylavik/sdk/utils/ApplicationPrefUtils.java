/*
 * Stores device identifiers, server code, first-start data and day-1/day-3 retention flags in the
 * app's default SharedPreferences. Each value has one fixed key and a static setter/getter pair.
 * Setters commit synchronously. Getters return null for strings and false for flags when the value
 * was never stored.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ApplicationPrefUtils {
	
	/**
	 * Key for the Google advertising id.
	 */
	private static final String PREFIX_GOOGLE_ID = "ADID";
	/**
	 * Key for the Android id in the form kept as its value, beside the plain ANDROIDID key.
	 */
	private static final String PREFIX_UNENCRYPTION_ANDROIDID = "UEANDROIDID";
	
	private static final String PREFIX_DEVICE_TYPE = "DEVICE_TYPE";
	private static final String PREFIX_SERVERCODE = "SERVER_CODE";
	private static final String PREFIX_ANDROIDID = "ANDROIDID";
	private static final String PREFIX_IMEI = "IMEI";
	private static final String PREFIX_FIRSTSTART = "FIRST_START";
	/**
	 * 第一次启动时间
	 */
	private static final String PREFIX_FIRSTSTART_TIME = "FIRST_START_TIME";
	
	/**
	 * Key for the day-3 retention flag.
	 */
	private static final String PREFIX_RETENTION_3 = "RATE3DAY_FLAG";
	/**
	 * Key for the day-1 retention flag.
	 */
	private static final String PREFIX_RETENTION_1 = "RATE1DAY_FLAG";
	
	/**
	 * Every accessor uses the default preferences file, so these keys share it with any other code
	 * that uses that file.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	private static String makeAccountSpecificPrefKey(String accountName, String prefix) {
		return new StringBuilder(String.valueOf(prefix)).append(accountName).toString();
	}
	
	public static void setDeviceType(Context context, final String value) {
		SharedPreferences sp = getSharedPreferences(context);
		// commit() writes to storage before returning, which blocks the calling thread until the
		// write is done.
		sp.edit().putString(PREFIX_DEVICE_TYPE, value).commit();
	}
	
	public static String getDeviceType(Context context) {
		// Null until setDeviceType has stored a value.
		return getSharedPreferences(context).getString(PREFIX_DEVICE_TYPE, null);
	}
	
	public static void setGoogleAdveriseId(Context context, final String value) {
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_GOOGLE_ID, value).commit();
	}
	
	public static String getGoogleAdveriseId(Context context) {
		return getSharedPreferences(context).getString(PREFIX_GOOGLE_ID, null);
	}
	
	public static void setUEAndroidId(Context context, final String value) {
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_UNENCRYPTION_ANDROIDID, value).commit();
	}
	
	public static String getUEAndroidId(Context context) {
		return getSharedPreferences(context).getString(PREFIX_UNENCRYPTION_ANDROIDID, null);
	}
	
	public static void setAndroidId(Context context, final String value) {
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_ANDROIDID, value).commit();
	}
	
	public static String getAndroidId(Context context) {
		return getSharedPreferences(context).getString(PREFIX_ANDROIDID, null);
	}
	
	public static void setDeviceIMEI(Context context, final String value) {
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_IMEI, value).commit();
	}
	
	public static String getDeviceIMEI(Context context) {
		return getSharedPreferences(context).getString(PREFIX_IMEI, null);
	}
	
	public static void setFirstStartFlag(Context context, final boolean value){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_FIRSTSTART, value).commit();
	}
	
	public static boolean getFirstStartFlag(Context context){
		// False until true has been stored, so a fresh install reads false.
		return getSharedPreferences(context).getBoolean(PREFIX_FIRSTSTART, false);
	}
	
	/**
	 * The time is stored as a string, and no format is enforced here.
	 */
	public static void setFirstStartTime(Context context, final String value){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_FIRSTSTART_TIME, value).commit();
	}
	
	public static String getFirstStartTime(Context context){
		return getSharedPreferences(context).getString(PREFIX_FIRSTSTART_TIME, null);
	}
	
	public static void setRATE1DAY_FLAG(Context context, final boolean value){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_RETENTION_1, value).commit();
	}
	public static boolean getRATE1DAY_FLAG(Context context){
		return getSharedPreferences(context).getBoolean(PREFIX_RETENTION_1, false);
	}
	
	public static void setRATE3DAY_FLAG(Context context, final boolean value){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(PREFIX_RETENTION_3, value).commit();
	}
	public static boolean getRATE3DAY_FLAG(Context context){
		return getSharedPreferences(context).getBoolean(PREFIX_RETENTION_3, false);
	}
	
	public static void setServerCode(Context context, final String value){
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(PREFIX_SERVERCODE, value).commit();
	}
	/**
	 * Null until setServerCode has stored a value.
	 */
	public static String getServerCode(Context context){
		return getSharedPreferences(context).getString(PREFIX_SERVERCODE, null);
	}
}
