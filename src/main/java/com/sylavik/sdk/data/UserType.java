/*
 * Four account kinds; NULL_TYPE is what SharedPreferencesHelper.getUserType returns when no type
 * was saved.
 */
package com.sylavik.sdk.data;

/**
 * 账号类型，按名字保存在本地（valueOf读回）
 */
public enum UserType {
	NORMAL_TYPE, ANYNOMOUS_TYPE, FACEBOOK_TYPE, NULL_TYPE
}
