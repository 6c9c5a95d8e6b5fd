/*
 * Tests script command 1111, auto login from saved settings, and 1112, select server, against the
 * local server. Each test starts the game and resets toasts. saved() writes the settings an
 * earlier login leaves behind. waitForToastAfter waits until the server has recorded a request on
 * a path and a toast has shown, because failures are reported by toast after the network call.
 */
package com.prirotor.shenmo.ios;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sylavik.sdk.R;
import com.sylavik.sdk.ui.LoginActivity;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testhost.Host;

/** Auto login (script 1111) and select server (script 1112). */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {

	private StandInServer server;
	private Activity game;

	@Before
	public void startGame() {
		server = Host.server();
		game = Host.startGame();
		ShadowToast.reset();
	}

	/** What an earlier login left in the settings (as LoginCallBack saves it). */
	private void saved(String name, String pwd, String type) {
		SharedPreferencesHelper h = SharedPreferencesHelper.getInstance();
		h.setRememberUserData(game, name);
		h.setRememberPwdData(game, pwd);
		h.setUserType(game, type);
		// Sets the auto-login flag 1111 checks; without it 1111 does nothing.
		h.setAutoLoginFlag(game, true);
	}

	private void waitForToastAfter(final String path) {
		Host.waitFor("toast after " + path, new Callable<Boolean>() {
			public Boolean call() {
				// A recorded request alone is not enough, since the toast is shown only after its
				// answer is handled.
				return server.lastParams(path) != null && ShadowToast.getLatestToast() != null;
			}
		});
	}

	@Test
	public void autoLoginWithSavedCredentials() throws Exception {
		// Registers the account so the saved credentials are accepted; its answer's data.ID is the
		// uid expected in 1114.
		String answer = Host.post("/api/register", "loginName=dave44&loginPwd=secret4");
		saved("dave44", "secret4", "NORMAL_TYPE");
		Sdk.scriptCallMe(1111, "", "");
		// The progress dialog shows while the login runs and is gone once 1114 arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Host.waitScript(1114);
		assertEquals(new JSONObject(answer).getJSONObject("data").getString("ID"),
				new JSONObject(Host.scriptGot(1114).param1).getString("uid"));
		assertFalse(progress.isShowing());
		assertEquals("secret4", server.lastParams("/api/login").get("loginPwd"));
		assertTrue(SharedPreferencesHelper.getInstance().getAutoLoginFlag(game, "autologin"));
	}

	@Test
	public void autoLoginRefusedOrOff() {
		Sdk.scriptCallMe(1111, "", ""); // 没有自动登录标志：什么都不做
		assertNull(shadowOf(game).getNextStartedActivity());

		Host.post("/api/register", "loginName=dave44&loginPwd=secret4");
		// The wrong saved password makes the login fail, clear the flag and start LoginActivity,
		// with no 1114.
		saved("dave44", "changed", "NORMAL_TYPE");
		Sdk.scriptCallMe(1111, "", "");
		waitForToastAfter("/api/login");
		assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
		assertFalse(SharedPreferencesHelper.getInstance().getAutoLoginFlag(game, "autologin"));
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(Host.scriptGot(1114));

		saved("dave44", "secret4", "NORMAL_TYPE"); // 没有网络：提示后去登录界面
		// With no active network, 1111 toasts the network notice, closes the progress dialog and
		// goes straight to LoginActivity.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Sdk.scriptCallMe(1111, "", "");
		assertEquals(game.getString(R.string.network_error_notice), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoLoginAsGuestOrFacebook() {
		// The guest type, with an empty name and password, logs in through directLogin with a
		// loginId.
		saved("", "", "ANYNOMOUS_TYPE");
		Sdk.scriptCallMe(1111, "", "");
		Host.waitScript(1114);
		assertNotNull(server.lastParams("/api/directLogin").get("loginId"));

		// The graph answer's token_for_business is what the login sends on as businessToken.
		Host.write("graph/me/index", "{\"id\":\"77\",\"name\":\"Fay\",\"token_for_business\":\"biz77\"}");
		saved("", "", "FACEBOOK_TYPE");
		// Drops the guest's 1114 so the wait below sees the Facebook login's reply.
		Cocos2dxHelper.received.clear();
		Sdk.scriptCallMe(1111, "", "");
		Host.waitScript(1114);
		assertEquals("biz77", server.lastParams("/api/facebook").get("businessToken"));
	}

	@Test
	public void selectServer() {
		Host.login(game, "erin55", "secret5");
		ShadowToast.reset();
		Sdk.scriptCallMe(1112, "7", "");
		Host.waitFor("addServer", new Callable<Boolean>() {
			public Boolean call() {
				return server.lastParams("/api/addServer") != null;
			}
		});
		// addServer carries the logged-in name and the server id passed as the second argument.
		assertEquals("erin55", server.lastParams("/api/addServer").get("loginName"));
		assertEquals("7", server.lastParams("/api/addServer").get("gameServerId"));

		server.clear(); // 服务器不认这个账号：显示它的 msg
		Sdk.scriptCallMe(1112, "8", "");
		waitForToastAfter("/api/addServer");
		// The toast text is the msg from the server's answer, not a local string.
		assertEquals("Account does not exist", ShadowToast.getTextOfLatestToast());
	}
}
