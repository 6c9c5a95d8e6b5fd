package com.prirotor.shenmo.util;

import android.util.Log;

/**
 * All levels use the tag "shenmo"; Print goes to stdout and does not reach Log.
 */
public class LogUtil {

	/**
	 * debug 调试日志
	 * @param message 消息
	 */
	public static void LogDebug(String message) {
		Log.d("shenmo", message);
	}
	
	/**
	 * info 消息日志
	 * @param message 消息
	 */
	public static void LogInfo(String message) {
		Log.i("shenmo", message);
	}
	
	/**
	 * error 错误日志
	 * @param message 消息
	 */
	public static void LogError(String message) {
		Log.e("shenmo", message);
	}
	
	public static void LogVerbose(String message) {
		Log.v("shenmo", message);
	}
	
	/**
	 * warn 警告日志
	 * @param message 消息
	 */
	public static void LogWarn(String message) {
		Log.w("shenmo", message);
	}
	
	/**
	 * 打印到控制台
	 * @param message
	 */
	public static void Print(String message) {
		System.out.println(message);
	}
}
