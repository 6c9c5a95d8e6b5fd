/*
 * Checks the static entry points the game script reads: the SDK info JSON, the current SDK string
 * and the app log buffer. The info JSON combines the platform config loaded at launch, the saved
 * current version and Sdk's user fields. The config must be loaded and the version saved before
 * getSdkInfo is called.
 */
package com.prirotor.shenmo.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.prirotor.shenmo.MainActivity;
import com.prirotor.shenmo.log.MyLog;
import com.prirotor.shenmo.platform.OthersLogin;
import com.prirotor.shenmo.util.LogUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testhost.Host;

/** The statics the game script calls. */
@RunWith(RobolectricTestRunner.class)
public class ScriptStaticsTest {

	@Test
	public void sdkInfoCurrentSdkAndLog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getPlatformInfo must run first so the game and channel ids asserted below are already
		// loaded.
		MainActivity.getPlatformInfo(app, 1); // configs.xml, as the launch reads it
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("currentversion", "1.0.05").commit();
		Sdk.SQW_USERID = "42";
		Sdk.SQW_KLSSO = "1700,s1";
		JSONObject info = new JSONObject(OthersLogin.getSdkInfo(app));
		assertEquals("42", info.getString("uid"));
		assertEquals("1700,s1", info.getString("sid"));
		assertEquals(1001, info.getInt("gameid"));
		assertEquals(1, info.getInt("channelid_sub"));
		// Both version fields come from the saved "1.0.05": resversion drops the dots to give
		// "1005", and the patch version prefixes "G" to give "G1.0.05".
		assertEquals("1005", info.getString("resversion"));
		assertEquals("G1.0.05", info.getString("currentPatchVersion"));
		assertEquals("1", info.getString("releaseversion"));

		assertEquals("35", Sdk.getCurrentSDK());

		// the script reads the app's log lines, and clearing drops them (logcat runs on its own)
		LogUtil.LogInfo("statics log mark");
		assertTrue(MyLog.getLog().contains("I/shenmo: statics log mark"));
		MyLog.clearLog();
		// Polls until the buffer no longer holds the mark, instead of asserting right after
		// clearLog.
		Host.waitFor("log cleared", new Callable<Boolean>() {
			public Boolean call() {
				return !MyLog.getLog().contains("statics log mark");
			}
		});
	}
}
