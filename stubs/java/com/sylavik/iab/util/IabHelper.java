/*
 * Stand-in for the Google Play in-app billing helper (com.sylavik.iab.util.IabHelper), whose
 * billing service can't be had here. Setup succeeds, the inventory holds no purchase (only the
 * asked SKUs' details), consuming succeeds, and every purchase answers unpaid (a failed IabResult
 * and no Purchase). It never makes a purchase go through by itself: only a test's own call to
 * setNextPurchaseSucceeds(true) lets the next purchase through.
 */
package com.sylavik.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	private static final String TAG = "IabHelper";

	// Test hook: set only by a test's own call; used up by the next purchase.
	private static boolean nextPurchaseSucceeds = false;

	private boolean debugLog = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** For tests only: whether the next launchPurchaseFlow goes through (once). */
	public static void setNextPurchaseSucceeds(boolean succeeds) {
		nextPurchaseSucceeds = succeeds;
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("startSetup");
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		logDebug("queryInventoryAsync " + querySkuDetails + " " + moreSkus);
		Inventory inventory = new Inventory();
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				inventory.addSkuDetails(new SkuDetails(sku, "0.99", "USD"));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("launchPurchaseFlow " + sku + " " + requestCode + " " + extraData);
		boolean succeeds = nextPurchaseSucceeds;
		nextPurchaseSucceeds = false;
		if (!succeeds) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.UNPAID, "UNPAID"), null);
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", "standin-order-" + System.currentTimeMillis());
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("developerPayload", extraData);
			json.put("purchaseToken", "standin-token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Purchase purchase = new Purchase(json.toString(), "standin-signature", extraData);
		listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		logDebug("consumeAsync " + purchase.getOriginalJson());
		listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume"));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// No purchase screen is ever started, so no result is ours to handle.
		return false;
	}

	public void flagEndAsync() {
		logDebug("flagEndAsync");
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(TAG, msg);
		}
	}
}
