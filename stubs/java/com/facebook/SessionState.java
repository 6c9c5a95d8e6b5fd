/*
 * Stand-in for the Facebook SDK 3.x com.facebook.SessionState: the states the code checks.
 */
package com.facebook;

public enum SessionState {
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED
}
