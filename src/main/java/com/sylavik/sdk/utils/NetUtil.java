/*
 * Answers questions about the active network that ConnectivityManager reports: whether it is
 * connected, whether it is a mobile link above the 2G-class subtypes, and its type name. A missing
 * ConnectivityManager or no active network counts as offline in each of those methods.
 * getLocalIpAddress walks the network interfaces instead and does not use ConnectivityManager.
 * DataCallback carries either a typed result or an error string.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络状态工具
 */
public class NetUtil {

	/**
	 * 网络请求结果回调，在主线程调用
	 */
	public interface DataCallback<T> {
		void callbackSuccess(T data);

		void callbackError(String error);
	}

	/**
	 * Shared lookup; null means no connectivity service or no active network, and each public
	 * caller checks for it.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 当前是否有连接的网络
	 */
	public static boolean hasNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// An active network can still be connecting, so isConnected is checked as well.
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否为3G及以上的移动网络
	 */
	public static boolean isFastMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Wi-Fi and every other non-mobile type return false here, however fast they are.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (info.getSubtype()) {
		// The subtypes listed are 2G-class or unknown; any subtype not listed, including ones
		// later Android versions add, counts as fast.
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}

	/**
	 * 当前网络类型名（如 WIFI、MOBILE），无网络时为""
	 */
	public static String getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * 本机第一个非回环的IPv4地址，没有时为null
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when the device has no interfaces, hence the null
			// check in the loop condition.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Interfaces and addresses are taken in the order the system lists them, so
					// with several networks up, the first match in that order wins; IPv6 addresses
					// are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure ends the search with null, the same result as finding no address.
			e.printStackTrace();
		}
		return null;
	}
}
