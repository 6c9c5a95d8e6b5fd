/*
 * Drives the account pages, logout and payment jobs the game script requests through
 * Sdk.scriptCallMe, against the local server reached through Host. Each test resets the
 * UserInformation singleton and starts a fresh game, then logs in through Host when the job needs
 * an account. It checks the toast, the dialog, the URL of the started EntranceActivity page, or
 * the request parameters the server recorded. Script replies are awaited with Host.waitScript and
 * read with Host.scriptGot. A test expecting a second reply with the same code first clears
 * Cocos2dxHelper.received, so the earlier reply is not read. Payment tests can seed the
 * InAppBillingCache preferences as if an earlier run left a purchase unfinished.
 */
package com.prirotor.shenmo.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.prirotor.shenmo.GameActivity;
import com.sylavik.iab.util.IabHelper;
import com.sylavik.sdk.R;
import com.sylavik.sdk.data.BaseData;
import com.sylavik.sdk.data.UserData;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.ui.EntranceActivity;
import com.sylavik.sdk.ui.LogoutDialog;
import com.sylavik.sdk.ui.ThirdPaymentDialog;
import com.sylavik.sdk.ui.UpdateDialog;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.Map;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testhost.Host;

/** The pages, logout and payment the game script asks for through Sdk.scriptCallMe. */
@RunWith(RobolectricTestRunner.class)
public class SdkAccountJobsTest {

	/**
	 * The script's purchase JSON: productId, outOrderID, roleLv and roleId reappear below as the
	 * submitted productId, cpOrderId "cp1", ismobileopen's roleLevel "9" and the recharge page's
	 * roleId 55.
	 */
	private static final String PAY = "{\"productId\":\"com.sylavik.coi.gem60\",\"price\":\"0.99\",\"serverId\":\"7\","
			+ "\"roleName\":\"Hero\",\"roleLv\":\"9\",\"coins\":\"60\",\"outOrderID\":\"cp1\",\"roleId\":\"55\"}";

	private StandInServer server;
	private GameActivity game;

	@Before
	public void setUp() {
		server = Host.server();
		// Resets the shared singleton so a login left by another test cannot satisfy the login
		// checks.
		UserInformation.getInstance().initUserInformation();
		game = Host.startGame();
	}

	/**
	 * Takes the EntranceActivity intent the game started, builds that activity with it and returns
	 * the URL its web view loaded.
	 */
	private String openedUrl() {
		Intent intent = Host.started(game, EntranceActivity.class);
		EntranceActivity page = Robolectric.buildActivity(EntranceActivity.class, intent).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.pwv)).getLastLoadedUrl();
	}

	/**
	 * Clicks the view with the given id inside the dialog, as a user's tap would.
	 */
	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	// user center, customer service, official site, a custom URL; login required
	@Test
	public void pagesOpenTheUrlsWebViewUtilBuilds() throws Exception {
		// Before login, both page jobs only toast the login notice and start no activity.
		Sdk.scriptCallMe(1102, "7", "");
		assertEquals(game.getString(R.string.toast_login_info), ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion sees the toast from 1103, not the one left by 1102.
		ShadowToast.reset();
		Sdk.scriptCallMe(1103, "7", "");
		assertEquals(game.getString(R.string.toast_login_info), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		Host.login(game, "pageuser", "secret1");
		Sdk.scriptCallMe(1102, "7", "");
		String account = openedUrl();
		// The page opens through dirLogin with the target page URL-encoded in forward, so the
		// server id "7" passed as the second argument appears as "serverId%3D7".
		assertTrue(account, account.startsWith("http://127.0.0.1:18765/passport/login/dirLogin?"));
		assertTrue(account, account.contains("forward=http%3A%2F%2F127.0.0.1%3A18765%2Fpassport%2Findex%2Faccount%3F"));
		assertTrue(account, account.contains("serverId%3D7") && account.contains("loginName=pageuser"));
		Sdk.scriptCallMe(1103, "7", "");
		assertTrue(openedUrl().contains("forward=http%3A%2F%2F127.0.0.1%3A18765%2Fcs%2F%3F"));
		Sdk.scriptCallMe(1104, "", "");
		assertEquals("http://127.0.0.1:18765/api/gameSite?gameId=1001", openedUrl());
		// A custom URL is loaded exactly as given, with no dirLogin wrapper.
		Sdk.uJoyInstance.sqwSDKPresentWebviewWithUrl("http://127.0.0.1:18765/event.html");
		assertEquals("http://127.0.0.1:18765/event.html", openedUrl());
	}

	// logout dialog, confirm clears the account, the script gets 1116
	@Test
	public void logoutConfirmClearsTheAccount() throws Exception {
		Sdk.scriptCallMe(1105, "", "");
		assertEquals(game.getString(R.string.toast_login_info), ShadowToast.getTextOfLatestToast());

		Host.login(game, "leaver", "secret1");
		Sdk.scriptCallMe(1105, "", "");
		// The same dialog object is clicked again after the second 1105 below.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LogoutDialog && dialog.isShowing());
		click(dialog, R.id.tvCancel);
		assertFalse(dialog.isShowing());
		// Cancel only closes the dialog; the login stays.
		assertTrue(UserInformation.getInstance().getLoginStatus());

		Sdk.scriptCallMe(1105, "", "");
		click(dialog, R.id.tvConfirm);
		// Confirm sends 1116 with an empty uid and sign, then clears the login status, the account
		// and the auto-login flag.
		assertEquals("{\"uid\":\"\",\"sign\":\"\"}", Host.scriptGot(1116).param1);
		assertFalse(UserInformation.getInstance().getLoginStatus());
		assertNull(UserInformation.getInstance().getLoginAccount());
		assertFalse(SharedPreferencesHelper.getInstance().getAutoLoginFlag(game, "autologin"));
	}

	// a bound user pays; the billing stand-in answers unpaid, so the script gets 1121 FAILED
	@Test
	public void paymentUnpaidGivesFailed() throws Exception {
		// Without login, payment toasts the notice and submits nothing.
		Sdk.scriptCallMe(1110, PAY, "partner");
		assertEquals(game.getString(R.string.toast_login_info), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastParams("/store/google_play/submit"));

		String uid = Host.login(game, "payer", "secret1");
		Sdk.scriptCallMe(1110, PAY, "partner");
		// Waits for the 1121 reply before reading the server's records, since the purchase
		// finishes after scriptCallMe returns.
		Host.waitScript(1121);
		assertEquals("FAILED", Host.scriptGot(1121).param1);
		assertEquals("9", server.lastParams("/store/ismobileopen").get("roleLevel"));
		Map<String, String> submit = server.lastParams("/store/google_play/submit");
		assertEquals("com.sylavik.coi.gem60", submit.get("productId"));
		assertEquals("cp1", submit.get("cpOrderId"));
		assertEquals(uid, submit.get("userId"));
		assertEquals("payer", submit.get("loginAccount"));
		// An unpaid purchase never reaches the callback.
		assertNull(server.lastParams("/store/google_play/callback"));
	}

	// a test's own call lets one purchase through: google_play/callback, then 1121 SUCCESS
	@Test
	public void paymentLetThroughGivesSuccess() throws Exception {
		Host.login(game, "richer", "secret1");
		// Lets the next IabHelper purchase succeed, so the flow goes on to the callback.
		IabHelper.setNextPurchaseSucceeds(true);
		Sdk.scriptCallMe(1110, PAY, "partner");
		Host.waitScript(1121);
		assertEquals("SUCCESS", Host.scriptGot(1121).param1);
		Map<String, String> callback = server.lastParams("/store/google_play/callback");
		assertTrue(callback.get("purchaseData").contains("com.sylavik.coi.gem60"));
		assertEquals("standin-signature", callback.get("dataSignature"));
	}
	// third-party payment on: the chooser offers Google Play and the recharge page
	@Test
	public void thirdPaymentOnShowsTheChooser() throws Exception {
		// The server will answer result 1 to ismobileopen, which turns third-party payment on.
		Host.write("store/ismobileopen", "{\"result\":1}");
		Host.login(game, "chooser", "secret1");
		// the switch is read before this purchase's own check answers: the first purchase still goes to Google Play
		Sdk.scriptCallMe(1110, PAY, "partner");
		Host.waitScript(1121);
		final SharedPreferences cache = game.getSharedPreferences("UpgradeAppBillingCache", Context.MODE_PRIVATE);
		// The first purchase's check saves the switch afterwards; the second purchase must not
		// start until it is saved.
		Host.waitFor("switch saved", new Callable<Boolean>() {
			public Boolean call() {
				return cache.getBoolean("thirdPartPaymentStatus", false);
			}
		});
		// Drops the first 1121 so waitScript and scriptGot below see only the new reply.
		Cocos2dxHelper.received.clear();
		Sdk.scriptCallMe(1110, PAY, "partner");
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser instanceof ThirdPaymentDialog && chooser.isShowing());
		// Choosing layoutGp continues with the Google Play purchase, which fails as unpaid.
		click(chooser, R.id.layoutGp);
		Host.waitScript(1121);
		assertEquals("FAILED", Host.scriptGot(1121).param1);

		Sdk.scriptCallMe(1110, PAY, "partner");
		// Choosing layoutUjoy opens the recharge page instead, carrying roleId 55 from PAY.
		click(ShadowDialog.getLatestDialog(), R.id.layoutUjoy);
		String url = openedUrl();
		assertTrue(url, url.contains("forward=http%3A%2F%2F127.0.0.1%3A18765%2Fstore%2Fmobile%3F"));
		assertTrue(url, url.contains("roleId%3D55") && url.contains("loginName=chooser"));
	}

	// an unbound guest is sent to check_bind and the bind page; the purchase is held until bound
	@Test
	public void unboundGuestGoesToTheBindPage() throws Exception {
		// A null name and password give a guest login with no bound account.
		Host.login(game, null, null);
		String guest = UserInformation.getInstance().getLoginAccount();
		Sdk.scriptCallMe(1110, PAY, "partner");
		Host.waitFor("bind question", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
			}
		});
		assertEquals(guest, server.lastParams("/api/check_bind").get("loginName"));
		assertNull(server.lastParams("/store/google_play/submit"));
		// upgradeBill marks the purchase held until the account is bound.
		assertTrue(game.getSharedPreferences("UpgradeAppBillingCache", 0).getBoolean("upgradeBill", false));
		click(ShadowDialog.getLatestDialog(), R.id.tvConfirm);
		String url = openedUrl();
		assertTrue(url, url.contains("forward=http%3A%2F%2F127.0.0.1%3A18765%2Fpassport%2Findex%2Fbind%3F"));

		// bound on that page: check_bind says so and the purchase goes ahead
		Host.post("/api/bind", "loginName=" + guest + "&newLoginName=webbound&loginPwd=secret1&type=41");
		Sdk.scriptCallMe(1110, PAY, "partner");
		Host.waitScript(1121);
		assertEquals("cp1", server.lastParams("/store/google_play/submit").get("cpOrderId"));
	}

	// a purchase paid and cached before the game closed (WaitingHandel) survives the next
	// start and is confirmed on google_play/callback instead of a new order
	@Test
	public void pendingPurchaseAtStartIsConfirmed() throws Exception {
		// Seeds the cache before startGame so the start finds WaitingHandel set.
		String orderId = cacheUnfinishedPurchase("standin-signature");
		game = Host.startGame();
		Host.login(game, "returner", "secret1");
		Sdk.scriptCallMe(1110, PAY, "partner");
		Host.waitScript(1121);
		assertEquals("SUCCESS", Host.scriptGot(1121).param1);
		assertEquals(orderId, server.lastParams("/store/google_play/callback").get("orderId"));
		// The only submit recorded is the one from cacheUnfinishedPurchase, which sent just
		// productId, so cpOrderId is null.
		assertNull(server.lastParams("/store/google_play/submit").get("cpOrderId")); // no new order from the SDK
		// Confirming the cached purchase clears WaitingHandel.
		assertFalse(game.getSharedPreferences("InAppBillingCache", 0).getBoolean("WaitingHandel", true));
	}

	// error paths: an order never paid is dropped at start (the next purchase submits anew);
	// an order the server does not know fails and is dropped
	@Test
	public void pendingPurchaseErrors() throws Exception {
		// An empty signature also empties purchaseData, giving an order that was never paid.
		cacheUnfinishedPurchase("");
		game = Host.startGame();
		assertFalse(game.getSharedPreferences("InAppBillingCache", 0).getBoolean("WaitingHandel", true));
		Host.login(game, "starter", "secret1");
		Sdk.scriptCallMe(1110, PAY, "partner");
		Host.waitScript(1121);
		assertEquals("cp1", server.lastParams("/store/google_play/submit").get("cpOrderId"));

		cacheUnfinishedPurchase("standin-signature");
		// Points the cached order at an id the server never issued.
		game.getSharedPreferences("InAppBillingCache", 0).edit().putString("ujoyOrderId", "GP-unknown").commit();
		Cocos2dxHelper.received.clear();
		Sdk.scriptCallMe(1110, PAY, "partner");
		Host.waitScript(1121);
		assertEquals("FAILED", Host.scriptGot(1121).param1);
		assertEquals("GP-unknown", server.lastParams("/store/google_play/callback").get("orderId"));
		assertFalse(game.getSharedPreferences("InAppBillingCache", 0).getBoolean("WaitingHandel", true));
	}

	// the SDK's request and account data: an empty JSON object keeps the base fields
	@Test
	public void accountDataFromEmptyJson() {
		// Even from "{}", the base fields give an empty passport and SDKVERSION "3.0".
		UserData data = new UserData("{}");
		assertEquals("", data.getPassport());
		assertEquals("3.0", data.get(BaseData.SDKVERSION));
	}

	/** What InAppBillingManager caches for a purchase under way, with an order the server keeps. */
	private String cacheUnfinishedPurchase(String signature) throws Exception {
		// Submits first so the cached ujoyOrderId is one the server knows; the id is read from
		// data.orderId in its answer.
		String answer = Host.post("/store/google_play/submit", "productId=com.sylavik.coi.gem60");
		String orderId = new org.json.JSONObject(answer).getJSONObject("data").getString("orderId");
		game.getSharedPreferences("InAppBillingCache", 0).edit().putBoolean("WaitingHandel", true)
				.putString("productId", "com.sylavik.coi.gem60").putString("ujoyOrderId", orderId)
				.putString("purchaseData", signature.length() > 0 ? "{\"productId\":\"com.sylavik.coi.gem60\"}" : "")
				.putString("dataSignature", signature).commit();
		return orderId;
	}
}
