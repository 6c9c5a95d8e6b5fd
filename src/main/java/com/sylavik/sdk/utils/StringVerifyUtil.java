/*
 * String checks that accept null: emptiness through TextUtils, e-mail shape through Android's
 * EMAIL_ADDRESS pattern, and password confirmation with length bounds from UpgradeData.
 */
package com.sylavik.sdk.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.sylavik.sdk.data.UpgradeData;

/**
 * 字符串校验
 */
public class StringVerifyUtil {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return !TextUtils.isEmpty(str);
	}

	public static boolean isEmail(String str) {
		// matches requires the whole string to fit the pattern, so an address with text around it
		// fails.
		return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}

	/**
	 * 两次输入的密码一致，且长度在 PASSWORD_MIN_LEN 到 PASSWORD_MAX_LEN 之间
	 */
	public static boolean isPasswdLegal(String passwd, String confirm) {
		// Both bounds are inclusive; a null passwd fails at once, and a null confirm fails the
		// equals.
		return passwd != null && passwd.equals(confirm)
				&& passwd.length() >= UpgradeData.PASSWORD_MIN_LEN
				&& passwd.length() <= UpgradeData.PASSWORD_MAX_LEN;
	}
}
