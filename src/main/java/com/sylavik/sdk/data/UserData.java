/*
 * Holds a user's uid, passport, password and email as a keyed record inherited from BaseData,
 * built either from a single string or from four fields, and tied to a file path under
 * Constant.USER_DATA_PATH named after the passport. Getters return an empty string for a missing
 * key, except getUid, and getUserData serialises uid, passport and email but leaves the password
 * out.
 */
package com.sylavik.sdk.data;

import com.sylavik.sdk.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData extends BaseData {
	private static final long serialVersionUID = 1L;
	public static final String GAMEACCOUNT = "passport";
	public static final String PASSWORD = "password";
	public static final String GAMEUID = "uid";
	public static final String EMAIL = "email";

	public UserData(String response) {
		super(response);
		// The path is set after super has loaded the string, so getPassport reads the loaded
		// passport; if that key is absent the name used is the empty string.
		this.setPath(Constant.USER_DATA_PATH, getPassport());
	}
	public UserData(String uid, String passport, String password,
			String email ) {
		super(createJson(GAMEUID, uid, GAMEACCOUNT, passport, PASSWORD,
				password, EMAIL, email));
		// 设置保存用户的文件，以用户名为文件名
		this.setPath(Constant.USER_DATA_PATH, passport);
	}
	public String getPassport() {
		return containsKey(GAMEACCOUNT) ? get(GAMEACCOUNT).toString() : "";
	}
	public void setPassport(String passport) {
		// Null is stored as an empty string here and in setPassword and setEmail, but setUid
		// stores its argument as given.
		passport = passport == null ? "" : passport;
		put(GAMEACCOUNT, passport);
	}

	public String getPassword() {
		return containsKey(PASSWORD) ? get(PASSWORD).toString() : "";
	}

	public void setPassword(String password) {
		password = password == null ? "" : password;
		put(PASSWORD, password);
	}

	public void setEmail(String email) {
		email = email == null ? "" : email;
		put(EMAIL, email);
	}

	public String getEmail() {
		return containsKey(EMAIL) ? get(EMAIL).toString() : "";
	}

	public String getUid() {
		return get(GAMEUID).toString();
	}
	public void setUid(String uid) {
		put(GAMEUID, uid);
	}
	public String getUserData() {

		JSONObject userData = new JSONObject();
		try {
			userData.putOpt(GAMEUID, getUid());
			userData.putOpt(GAMEACCOUNT, getPassport());
			userData.putOpt(EMAIL, getEmail());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userData.toString();
	}
}
