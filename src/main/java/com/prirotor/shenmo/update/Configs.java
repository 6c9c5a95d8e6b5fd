/*
 * Process-wide holder for channel and server settings, kept in static fields with plain getters
 * and setters. Values keep their defaults until some caller sets them and are then shared by every
 * reader, such as OthersLogin when it builds the login JSON. Setters store the given value as is,
 * with no validation. The nested UCExtraConfig holds two further strings the same way.
 */
package com.prirotor.shenmo.update;

/**
 * 渠道启动器动态配置
 */
public class Configs {
	/**
	 * Numeric IDs default to 0 and appear as 0 in the login JSON until set.
	 */
	private static int sdkid = 0;
	private static int releaseVersion = 0;
	/**
	 * Strings default to empty rather than null, so readers can call methods on them before any
	 * setter runs.
	 */
	private static String channelid = "";
	/**
	 * OthersLogin treats this as unset when it is null or empty and then calls
	 * MainActivity.getPlatformInfo before reading it again.
	 */
	private static String channelid_sub = "";
	private static String gameid = "";
	private static String cpid = "";
	private static int isToNetAPN = -1;//is:1,not:0,unknow:-1
	private static String sdkGameid = "";
	private static String sdkCPid = "";
	/**
	 * Two update URLs are kept separately; nothing here decides which one is used.
	 */
	private static String updateURL = "";
	private static String updateURL2 = "";
	private static String logURL = "";
	private static int checkcmapn = -1;//未知
	private static String accountchannel = "";
	/**
	 * The only field here without an initializer, so getLuntanURL returns null until setLuntanURL
	 * is called.
	 */
	private static String  luntanURL;
	private static String pushurl = "";//推送的接口
	private static String noticeurl ="";//公告地址
	
	public static String getNoticeurl() {
		return noticeurl;
	}

	public static void setNoticeurl(String noticeurl) {
		Configs.noticeurl = noticeurl;
	}

	public static int getSdkid() {
		return sdkid;
	}
	public static void setSdkid(int sdkid) {
		Configs.sdkid = sdkid;
	}
	public static int getReleaseVersion() {
		return releaseVersion;
	}
	public static void setReleaseVersion(int releaseVersion) {
		Configs.releaseVersion = releaseVersion;
	}
	public static String getChannelid() {
		return channelid;
	}
	public static void setChannelid(String channelid) {
		Configs.channelid = channelid;
	}
	public static String getChannelid_sub() {
		return channelid_sub;
	}
	public static void setChannelid_sub(String channelid_sub) {
		Configs.channelid_sub = channelid_sub;
	}
	public static String getGameid() {
		return gameid;
	}
	public static void setGameid(String gameid) {
		Configs.gameid = gameid;
	}
	public static String getCpid() {
		return cpid;
	}
	public static void setCpid(String cpid) {
		Configs.cpid = cpid;
	}
	public static int getIsToNetAPN() {
		return isToNetAPN;
	}
	public static void setIsToNetAPN(int isToNetAPN) {
		Configs.isToNetAPN = isToNetAPN;
	}
	public static String getSdkGameid() {
		return sdkGameid;
	}
	public static void setSdkGameid(String sdkGameid) {
		Configs.sdkGameid = sdkGameid;
	}
	public static String getSdkCPid() {
		return sdkCPid;
	}
	public static void setSdkCPid(String sdkCPid) {
		Configs.sdkCPid = sdkCPid;
	}
	public static String getUpdateURL() {
		return updateURL;
	}
	public static void setUpdateURL(String updateURL) {
		Configs.updateURL = updateURL;
	}
	public static String getUpdateURL2() {
		return updateURL2;
	}
	public static void setUpdateURL2(String updateURL2) {
		Configs.updateURL2 = updateURL2;
	}
	public static String getLogURL() {
		return logURL;
	}
	public static void setLogURL(String logURL) {
		Configs.logURL = logURL;
	}
	public static int getCheckcmapn() {
		return checkcmapn;
	}
	public static void setCheckcmapn(int checkcmapn) {
		Configs.checkcmapn = checkcmapn;
	}
	public static void setLuntanURL(String luntanurl2) {
		Configs.luntanURL=luntanurl2;
	}
	public static String getLuntanURL(){
		return luntanURL;
	}
	
	public static void setAccountchannel(String accountchannel) {
		Configs.accountchannel = accountchannel;
	}
	public static String getAccountchannel() {
		return accountchannel;
	}
	public static String getPushurl() {
		return pushurl;
	}
	public static void setPushurl(String pushurl) {
		Configs.pushurl = pushurl;
	}

	/**UCSDK单个登录URL配置*/
	public static class UCExtraConfig{
		/**
		 * Login URL and mode start empty and are read and written only through the static
		 * accessors below.
		 */
		private static String loginUrl = "";
		private static String loginMode = "";
		
		
		public static void setLoginUrl(String loginUrl) {
			UCExtraConfig.loginUrl = loginUrl;
		}
		public static String getLoginUrl() {
			return loginUrl;
		}
		public static void setLoginMode(String loginMode) {
			UCExtraConfig.loginMode = loginMode;
		}
		public static String getLoginMode() {
			return loginMode;
		}
	}
}
