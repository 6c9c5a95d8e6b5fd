/*
 * Stand-in for the Google Play in-app billing helper's inventory (com.sylavik.iab.util.Inventory):
 * the SKU details a query returns. It never holds a purchase.
 */
package com.sylavik.iab.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	Inventory() {
	}

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return null;
	}
}
