/*
 * Builds a password-change payload holding the current and new password with time and sign.
 */
package com.sylavik.sdk.data;

public class ModifyPasswordData extends BaseData {

	public static final int SUCCESS = 1000;

	public static final String NEWPWD = "newPwd";

	public ModifyPasswordData(String loginName, String loginPwd, String newPwd,
			String timeStamp, String sign) {
		// The old password goes under "loginPwd" and the new one under "newPwd".
		super(createJson("loginName", loginName, "loginPwd", loginPwd, NEWPWD,
				newPwd, "timeStamp", timeStamp, "sign", sign));
	}
}
