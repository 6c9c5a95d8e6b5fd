/*
 * Four window kinds as plain enum constants without fields.
 */
package com.sylavik.sdk.api;

/**
 * EntranceActivity要打开的窗口（extra "window_type"）
 */
public enum IntentType {
	LOGIN_TYPE, USERCENTER_TYPE, UPGRADE_TYPE, BROWERS_TYPE
}
