/*
 * Builds a payload linking an account to a game server, with time and sign.
 */
package com.sylavik.sdk.data;

public class StatisticsData extends BaseData{

	private static final long serialVersionUID = 1L;

	public static final String USERID = "userId";

	public static final String SERVERCODE = "serverCode";
	
	public StatisticsData(String loginAccount, String servercode, String timeStamp,
			String sign) {
		// loginAccount goes under "loginName" and servercode under "gameServerId".
		super(createJson("loginName", loginAccount, "gameServerId", servercode,
				"timeStamp", timeStamp, "sign", sign));
	}
}
