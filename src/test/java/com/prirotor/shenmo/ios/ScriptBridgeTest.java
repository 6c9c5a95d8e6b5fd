/*
 * Sends command numbers through Sdk.scriptCallMe and checks where each one lands: an activity the
 * game starts, a dialog, a request at the server, or a log line. The second test calls the
 * UjoyCallbackInstance callbacks directly and checks what Host.scriptGot records under each result
 * code. setUp gives every test a new server and a GameActivity built with external storage
 * mounted.
 */
package com.prirotor.shenmo.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.prirotor.shenmo.GameActivity;
import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.ui.EntranceActivity;
import com.sylavik.sdk.ui.InteractionActivity;
import com.sylavik.sdk.ui.LoginActivity;
import com.sylavik.sdk.ui.LogoutDialog;
import com.sylavik.sdk.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import testhost.Host;

/** The game script's commands (Sdk.scriptCallMe) reach the SDK, and its results come back to the script. */
@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {

	/**
	 * Set fresh in setUp for each test; waitForRequest and the assertions read its lastParams.
	 */
	private StandInServer server;
	private GameActivity game;

	@Before
	public void setUp() {
		server = Host.server();
		// Storage is marked mounted before the activity is built, so Sdk.initSDK runs with it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = Robolectric.buildActivity(GameActivity.class).setup().get(); // loads libhellocpp, Sdk.initSDK
	}

	private Intent started() {
		// Each call removes one started intent and returns null once none remain.
		return shadowOf(game).getNextStartedActivity();
	}

	private void waitForRequest(final String path) {
		Host.waitFor(path, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastParams(path) != null;
			}
		});
	}

	private static boolean logged(String text) {
		// Matches a whole message exactly, and only among logs tagged "shenmo".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("shenmo"))
			if (item.msg.equals(text))
				return true;
		return false;
	}

	@Test
	public void eachCommandReachesItsScreenOrCall() {
		// 1111: saved guest credentials log in at once
		Host.login(game, null, null);
		assertTrue(server.lastParams("/api/directLogin") != null);
		// The login's own intent is drained here, so the next started() returns the screen from
		// 1101.
		started(); // (the login's own screens are another job's)

		Sdk.scriptCallMe(1101, "", "");
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		Object[][] pages = { { 1102, WebViewUtil.WebType.ACCOUNT }, { 1103, WebViewUtil.WebType.FAQ },
				{ 1104, WebViewUtil.WebType.OFFICIAL } };
		for (Object[] page : pages) {
			// Commands 1102 to 1104 each open EntranceActivity, carrying the WebType paired with
			// them in pages.
			Sdk.scriptCallMe((Integer) page[0], "3", "");
			Intent in = started();
			assertEquals(EntranceActivity.class.getName(), in.getComponent().getClassName());
			assertEquals(page[1], in.getSerializableExtra("webview_type"));
		}
		Sdk.scriptCallMe(1105, "", "");
		assertTrue(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// 1110: a guest not yet bound is first checked for binding
		Sdk.scriptCallMe(1110, "{\"productId\":\"gold10\",\"price\":\"0.99\",\"serverId\":\"3\",\"roleName\":\"r\","
				+ "\"roleLv\":\"9\",\"coins\":\"10\",\"outOrderID\":\"o1\",\"roleId\":\"7\"}", "p");
		// The payment JSON carries the order. For a guest who is not yet bound, check_bind is the
		// request awaited.
		waitForRequest("/api/check_bind");

		Sdk.scriptCallMe(1112, "12", "");
		waitForRequest("/api/addServer");
		assertEquals("12", server.lastParams("/api/addServer").get("gameServerId"));
		// a non-number: the script's harmless mistake, nothing is sent
		server.clear();
		// "S12" fails number parsing, and the exception reaches the caller of scriptCallMe.
		assertThrows(NumberFormatException.class, new ThrowingRunnable() {
			@Override
			public void run() {
				Sdk.scriptCallMe(1112, "S12", "");
			}
		});

		// 1106, 1107, 1201 are ignored; an unknown command is logged
		for (int cmd : new int[] { 1106, 1107, 1201, 1999 })
			Sdk.scriptCallMe(cmd, "", "");
		assertNull(started());
		// The message is matched exactly as the log writes it, including its spelling.
		assertTrue(logged("Unkown cmd:1999"));
		// 1106 and 1201 leave no unknown-command line, so they are handled on purpose, not by the
		// default branch.
		assertTrue(!logged("Unkown cmd:1106") && !logged("Unkown cmd:1201"));
		assertNull(server.lastParams("/api/addServer"));

		// 1200: the Facebook user lookup opens the interaction screen
		Host.write("graph/me", "{\"id\":\"fb1\",\"name\":\"Ann\",\"token_for_business\":\"tb1\",\"picture\":{}}");
		Sdk.scriptCallMe(1200, "7", "3");
		Host.waitFor("InteractionActivity", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll removes one intent, so any non-interaction intent is skipped on the
				// way to the InteractionActivity one.
				Intent in = started();
				return in != null && InteractionActivity.class.getName().equals(in.getComponent().getClassName());
			}
		});
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Pairs the arguments as key then value; an odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void resultsComeBackToTheScript() {
		UjoyCallbackInstance cb = UjoyCallbackInstance.getInstance();
		cb.getLoginCallBack().callback(map("ID", "42", "sign", "s1", "TIMESTAMP", "1700"));
		// The login result goes to 1114, with sign built as TIMESTAMP, a comma, then sign:
		// "1700,s1".
		assertEquals("{\"uid\":\"42\",\"sign\":\"1700,s1\"}", Host.scriptGot(1114).param1);
		cb.getBindCallBack().callback(map("ID", "43", "sign", "s2", "TIMESTAMP", "1800"));
		assertEquals("{\"uid\":\"43\",\"sign\":\"1800,s2\"}", Host.scriptGot(1117).param1);
		cb.getChangePsdCallback().callback(map("ID", "43"));
		// A password change reports 1115 with empty uid and sign, even though the map holds an ID.
		assertEquals("{\"uid\":\"\",\"sign\":\"\"}", Host.scriptGot(1115).param1);
		cb.getLoginCallBack().callback(map("ID", "44", "sign", "s3", "TIMESTAMP", "1900"));
		// Logout with a null map still reports 1116 with empty fields.
		cb.getLogoutCallBack().callback(null);
		assertEquals("{\"uid\":\"\",\"sign\":\"\"}", Host.scriptGot(1116).param1);
		cb.getInviteCallBack().callback(map("inviteLevel", "3"));
		// The invite level is passed through unchanged as param1 under 1120.
		assertEquals("3", Host.scriptGot(1120).param1);
		cb.getInappbillingCallBack().callback(map("productId", "gold10"));
		// Any non-null purchase map is reported as SUCCESS under 1121.
		assertEquals("SUCCESS", Host.scriptGot(1121).param1);
		// the SDK reports a failed purchase with a null map
		cb.getInappbillingCallBack().callback(null);
		assertEquals("FAILED", Host.scriptGot(1121).param1);
	}
}
