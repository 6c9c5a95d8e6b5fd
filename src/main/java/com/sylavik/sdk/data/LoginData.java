/*
 * Builds a login payload of name, password, time, sign, isFirst and Isdblink through the inherited
 * createJson.
 */
package com.sylavik.sdk.data;

public class LoginData extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * A login succeeds on 1, unlike the 1000 used by the register, retrieve and password payloads.
	 */
	public static final int SUCCESS = 1;

	public static final int USERTYPE_NORMAL = 0;

	public static final int USERTYPE_ANONYMOUS = 1;

	public static final int USERTYPE_FACEBOOK = 2;

	public static final String ISFIRST = "isFirst";

	public static final String ISDBLINK = "Isdblink";
	
	
	public LoginData(String loginName, String loginPwd, String timeStamp,
			String sign, int isFirst) {
		// Isdblink is always sent as 0 from this constructor. loginName and loginPwd use literal
		// keys, not constants.
		super(createJson("loginName", loginName, "loginPwd", loginPwd,
				"timeStamp", timeStamp, "sign", sign, ISFIRST, isFirst,
				ISDBLINK,0));
	}
}
