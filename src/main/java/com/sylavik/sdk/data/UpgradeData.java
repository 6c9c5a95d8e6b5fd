/*
 * Builds the payload for an account upgrade request by handing seven string fields to the
 * inherited createJson, and carries shared constants for a success code, user types and account
 * and password length bounds.
 */
package com.sylavik.sdk.data;

public class UpgradeData extends BaseData{
	public static final int SUCCESS = 1000;



    /**
     * 普通用户
     */
    public static final int USERTYPE_NORMAL = 0;
    /**
     * 临时用户
     */
    public static final int USERTYPE_ANONYMOUS = 1;

    /**
     * FB用户
     */
    public static final int USERTYPE_FACEBOOK = 2;


    private static final String TYPE = "type";
    public static final int ACCOUNT_MIN_LEN = 6;
    public static final int ACCOUNT_MAX_LEN = 30;
    public static final int PASSWORD_MAX_LEN = 16;
    public static final int PASSWORD_MIN_LEN = 6;

    private static final String  NEWLOGINNAME = "newLoginName";

    public UpgradeData(String loginName, String newName, String password,
                       String email, String timeStamp, String sign, String type) {
        // Keys and values alternate, so each key must sit directly before its value; the new name
        // goes under newLoginName and the type under type.
        super(createJson("loginName", loginName, NEWLOGINNAME, newName, "loginPwd", password,
        		"email", email, "timeStamp",timeStamp, "sign", sign, TYPE, type  ));
    }
}
