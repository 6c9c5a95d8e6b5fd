/*
 * Builds a registration payload of login name, password, time and sign; 1000 marks success.
 */
package com.sylavik.sdk.data;

public class RegisterData extends BaseData {

	private static final long serialVersionUID = 1L;

	public static final int SUCCESS = 1000;
	
	public RegisterData(String loginName, String loginPwd, String timeStamp,
			String sign) {
		super(createJson("loginName", loginName, "loginPwd", loginPwd,
				"timeStamp", timeStamp, "sign", sign));
	}
}
