/*
 * Returns the Wi-Fi MAC that WifiManager reports, or an identifier from DeviceUUIDFactory when
 * there is none or it equals the fixed value checked below.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 本机MAC地址，用作游客登录的账号标识
 */
public class MacAddressUtil {

	/**
	 * Android 6.0起系统对应用只给出 02:00:00:00:00:00，此时改用本安装的UUID（DeviceUUIDFactory），
	 * 保证每台设备不同且不变
	 */
	public static String getMacAddress(Context context) {
		// Any step here may yield null (no service, no connection info, no address), and each null
		// falls through to the UUID branch.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		if (mac == null || "02:00:00:00:00:00".equals(mac)) {
			// The result is then a UUID string rather than a MAC, so callers must not parse it as
			// one.
			mac = new DeviceUUIDFactory(context).getDeviceUUID().toString();
		}
		return mac;
	}
}
