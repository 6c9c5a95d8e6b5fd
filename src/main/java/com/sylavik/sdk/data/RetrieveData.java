/*
 * Builds a payload with a login name and email, plus time and sign; success is 1000.
 */
package com.sylavik.sdk.data;

public class RetrieveData extends BaseData {

	public static final int SUCCESS = 1000;

	public RetrieveData(String loginName, String email, String timeStamp,
			String sign) {
		super(createJson("loginName", loginName, "email", email, "timeStamp",
				timeStamp, "sign", sign));
	}
}
