/*
 * Singleton front for the SDK settings file: each getter opens the private preferences and reads
 * one key with a default, and each setter writes one key and commits synchronously. The server
 * code and the Google ad ID go through ApplicationPrefUtils instead of this file. Saved accounts
 * live as a single JSON string under ACCOUNT_INFO; addAccountInfo and delAccountInfo both rebuild
 * it with readAccounts, which drops one name's pair, and writeAccounts, which replaces the whole
 * string.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylavik.sdk.data.UserType;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录状态等，文件为 Constant.SETTINGS_FILE。
 * 带key参数的getter读的就是对应setter写入的key（"autologin"、"username"、"password"、"usertype"）。
 */
public class SharedPreferencesHelper {

	private static final String ROLEID = "roleId";
	private static final String FIRST_PURCHASE = "first_purchase";
	/**
	 * 保存过的账号，JSON数组 [name0, pwd0, name1, pwd1, ...]
	 */
	private static final String ACCOUNT_INFO = "account_info";
	/**
	 * Indexed by level minus one, so level 1 maps to AWARDLEVEL_ONE and level 5 to
	 * AWARDLEVEL_FIVE.
	 */
	private static final String[] AWARD_LEVELS = { Constant.AWARDLEVEL_ONE, Constant.AWARDLEVEL_TWO,
			Constant.AWARDLEVEL_THREE, Constant.AWARDLEVEL_FOUR, Constant.AWARDLEVEL_FIVE };

	private static SharedPreferencesHelper instance;

	private SharedPreferencesHelper() {
	}

	public static synchronized SharedPreferencesHelper getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesHelper();
		}
		return instance;
	}

	/**
	 * Fetched on each call instead of being cached; within a process, Android hands back the same
	 * SharedPreferences object for a given name.
	 */
	private SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
	}

	public boolean getAutoLoginFlag(Context context, String key) {
		return getSp(context).getBoolean(key, false);
	}

	public void setAutoLoginFlag(Context context, boolean flag) {
		// commit writes to disk before returning, so the flag is saved even if the process ends
		// right afterwards.
		getSp(context).edit().putBoolean(Constant.AUTOLOGINFLAG, flag).commit();
	}

	public String getRememberUserData(Context context, String key) {
		// A missing key gives "" rather than null, so callers test for emptiness.
		return getSp(context).getString(key, "");
	}

	public void setRememberUserData(Context context, String username) {
		getSp(context).edit().putString(Constant.USERNAME, username).commit();
	}

	public String getRememberPwdData(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	public void setRememberPwdData(Context context, String password) {
		getSp(context).edit().putString(Constant.PASSWORD, password).commit();
	}

	/**
	 * 未保存过时为 NULL_TYPE
	 */
	public UserType getUserType(Context context, String key) {
		// valueOf throws IllegalArgumentException if the stored string is not the exact name of a
		// UserType constant.
		String type = getSp(context).getString(key, null);
		return type == null ? UserType.NULL_TYPE : UserType.valueOf(type);
	}

	/**
	 * The type arrives as a string; storing anything other than a constant's name makes the next
	 * getUserType throw.
	 */
	public void setUserType(Context context, String userType) {
		getSp(context).edit().putString(Constant.USERTYPE, userType).commit();
	}

	public boolean getRememberAccount(Context context) {
		return getSp(context).getBoolean(Constant.REMEMBER_ACCOUNT, false);
	}

	public void setRememberAccount(Context context, boolean remember) {
		getSp(context).edit().putBoolean(Constant.REMEMBER_ACCOUNT, remember).commit();
	}

	public String getRoleId(Context context) {
		// Null until set; unlike the account strings, this getter has no empty-string default.
		return getSp(context).getString(ROLEID, null);
	}

	public void setRoleId(Context context, String roleId) {
		getSp(context).edit().putString(ROLEID, roleId).commit();
	}

	public String getServerCode(Context context) {
		// The server code is stored through ApplicationPrefUtils, not in the settings file used by
		// the rest of this class.
		return ApplicationPrefUtils.getServerCode(context);
	}

	public void setServerCode(Context context, String serverCode) {
		ApplicationPrefUtils.setServerCode(context, serverCode);
	}

	/**
	 * 设置过之前为true
	 */
	public boolean getFirstPurchase(Context context) {
		// Default true: a fresh install counts as a first purchase until setFirstPurchase(false)
		// is stored.
		return getSp(context).getBoolean(FIRST_PURCHASE, true);
	}

	public void setFirstPurchase(Context context, boolean first) {
		getSp(context).edit().putBoolean(FIRST_PURCHASE, first).commit();
	}

	/**
	 * 该等级(1-5)的奖励是否已领取
	 */
	public boolean getAwardLevel(Context context, int level) {
		// A level outside 1 to 5 throws ArrayIndexOutOfBoundsException; level 0, for example,
		// gives index -1.
		return getSp(context).getBoolean(AWARD_LEVELS[level - 1], false);
	}

	/**
	 * 记下该等级(1-5)的奖励已领取
	 */
	public void setAwardLevel(Context context, int level) {
		// Only ever stores true; nothing in this class clears a level once it is marked.
		getSp(context).edit().putBoolean(AWARD_LEVELS[level - 1], true).commit();
	}

	/**
	 * 保存账号和密码，同名账号只留最新的一条（放在最前）
	 */
	public void addAccountInfo(Context context, String name, String pwd) {
		// Reading without the name removes its old pair first; then pwd and name are inserted at
		// index 0 in that order, so the list starts [name, pwd, ...]. Example: saved [a, 1, b, 2]
		// and addAccountInfo(b, 3) gives [b, 3, a, 1].
		List<String> list = readAccounts(context, name);
		list.add(0, pwd);
		list.add(0, name);
		writeAccounts(context, list);
	}

	public void delAccountInfo(Context context, String name) {
		// Writing back the list read without the name deletes that name's pair; an unknown name
		// writes back the same list.
		writeAccounts(context, readAccounts(context, name));
	}

	/**
	 * @return {name0, pwd0, name1, pwd1, ...}，没有时为空数组
	 */
	public String[] getAccountInfo(Context context) {
		// A null exceptName keeps every pair, since name.equals(null) is false.
		List<String> list = readAccounts(context, null);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 读出保存的账号，去掉名为exceptName的那一对
	 */
	private List<String> readAccounts(Context context, String exceptName) {
		List<String> list = new ArrayList<String>();
		try {
			// The "[]" default makes a missing key parse to an empty list; a stored string that
			// does not parse throws JSONException here, which is printed and yields an empty list.
			JSONArray array = new JSONArray(getSp(context).getString(ACCOUNT_INFO, "[]"));
			// Stepping by two while i + 1 < length skips a trailing entry without a partner; a
			// 5-element array gives two pairs.
			for (int i = 0; i + 1 < array.length(); i += 2) {
				String name = array.getString(i);
				if (!name.equals(exceptName)) {
					list.add(name);
					list.add(array.getString(i + 1));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void writeAccounts(Context context, List<String> list) {
		// The whole saved list is replaced each time, e.g. [a, 1] is stored as the string
		// ["a","1"].
		getSp(context).edit().putString(ACCOUNT_INFO, new JSONArray(list).toString()).commit();
	}

	/**
	 * Google Play广告ID（ApplicationPrefUtils里保存的）
	 */
	public String getGPIDString(Context context) {
		return ApplicationPrefUtils.getGoogleAdveriseId(context);
	}
}
