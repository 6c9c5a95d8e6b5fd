/*
 * Stand-in for the Google Play in-app billing helper's purchase (com.sylavik.iab.util.Purchase).
 */
package com.sylavik.iab.util;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String developerPayload;

	Purchase(String originalJson, String signature, String developerPayload) {
		this.originalJson = originalJson;
		this.signature = signature;
		this.developerPayload = developerPayload;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getSignature() {
		return signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}
}
