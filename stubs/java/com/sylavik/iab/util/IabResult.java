/*
 * Stand-in for the Google Play in-app billing helper's result (com.sylavik.iab.util.IabResult).
 */
package com.sylavik.iab.util;

public class IabResult {
	static final int OK = 0;
	static final int UNPAID = 1;

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
