/*
 * Lazily created singleton that holds one IP address for the whole process, falling back to the
 * local address when none is stored.
 */
package com.sylavik.sdk.utils;

public class DataInfo {
	private static DataInfo mDataInfo = null;
	private static String ipAddr;

	private DataInfo() {
	}

	public synchronized static DataInfo getInstance() {

		if (mDataInfo == null) {
			mDataInfo = new DataInfo();
		}
		return mDataInfo;
	}

	public String getIpAddr() {
		// getStoredIpAddr, by contrast, returns the raw field, which may be null.
		return StringVerifyUtil.isEmpty(ipAddr) ? getLocalIp() : ipAddr;
	}

	public synchronized static String getStoredIpAddr() {
		return ipAddr;
	}

	private String getLocalIp() {
		return NetUtil.getLocalIpAddress();
	}

	/**
	 * 设置ip地址
	 */
	public void setIpAddr(String ip) {
		// The field is static, so setting it here changes what every caller sees.
		DataInfo.ipAddr = ip;
	}

}
