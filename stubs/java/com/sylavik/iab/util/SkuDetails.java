/*
 * Stand-in for the Google Play in-app billing helper's product details
 * (com.sylavik.iab.util.SkuDetails), with a plain price and currency.
 */
package com.sylavik.iab.util;

public class SkuDetails {
	private final String sku;
	private final String price;
	private final String currency;

	SkuDetails(String sku, String price, String currency) {
		this.sku = sku;
		this.price = price;
		this.currency = currency;
	}

	String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}
}
