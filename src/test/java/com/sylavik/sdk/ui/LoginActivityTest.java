/*
 * Tests LoginActivity's sign-in paths (account and password, guest, Facebook, register followed by
 * auto login), its saved-account popup and its help and close buttons. A @Before step gets a fresh
 * server, starts the game and resets toasts. Each test then builds LoginActivity, fills fields by
 * id and clicks. Outcomes are read from the server's last request parameters, the script calls
 * recorded in Cocos2dxHelper.received, the accounts saved through SharedPreferencesHelper, and
 * Robolectric's latest toast, dialog and popup.
 */
package com.sylavik.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotor.shenmo.ios.Sdk;
import com.sylavik.sdk.R;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testhost.Host;

/** LoginActivity and the welcome toast. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StandInServer server;
	private Activity game;
	private LoginActivity login;

	@Before
	public void startGame() {
		server = Host.server();
		game = Host.startGame();
		// Toasts raised while the game starts are cleared, so checks of the latest toast see only
		// this test's.
		ShadowToast.reset();
	}

	private void open() {
		// Each call builds and resumes a new LoginActivity and replaces login, so the helpers act
		// on the last one opened.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	private static String id(String answer) throws Exception {
		// Reads data.ID from a server answer such as the register reply, giving the uid later
		// expected in the 1114 payload.
		return new JSONObject(answer).getJSONObject("data").getString("ID");
	}

	/**
	 * Counts each recorded call with cmd 1114 and succeeds once there are at least count of them.
	 * The earlier 1114 stays in the list, so registerDialogThenNextStartAutoLogin waits for 1 and
	 * then 2.
	 */
	private void waitForScript(final int count) {
		Host.waitFor("1114 number " + count, new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				for (Cocos2dxHelper.Call call : Cocos2dxHelper.received)
					n += call.cmd == 1114 ? 1 : 0;
				return n >= count;
			}
		});
	}

	@Test
	public void normalLogin() throws Exception {
		String uid = id(Host.post("/api/register", "loginName=alice1&loginPwd=secret1"));
		open();
		type(R.id.etAccount, "alice1");
		type(R.id.etPassword, "secret1");
		login.findViewById(R.id.btnLogin).performClick();
		waitForScript(1);
		JSONObject got = new JSONObject(Host.scriptGot(1114).param1);
		assertEquals(uid, got.getString("uid"));
		// sign must be digits, a comma, then 32 lowercase hex characters.
		assertTrue(got.getString("sign"), got.getString("sign").matches("\\d+,[0-9a-f]{32}"));
		assertTrue(login.isFinishing());
		assertEquals("secret1", server.lastParams("/api/login").get("loginPwd"));
		// The password reaches /api/login as typed, and the saved account info is exactly the name
		// followed by the password.
		assertEquals(Arrays.asList("alice1", "secret1"), Arrays.asList(SharedPreferencesHelper.getInstance().getAccountInfo(game)));
	}

	@Test
	public void welcomeToastAfterGuestLogin() throws Exception {
		open();
		login.findViewById(R.id.ivDirect).performClick();
		waitForScript(1);
		assertTrue(login.isFinishing());
		// The guest loginId only has to be non-empty.
		assertTrue(server.lastParams("/api/directLogin").get("loginId").length() > 0);
		Toast toast = ShadowToast.getLatestToast();
		// The welcome text is GUEST followed by the uid from the 1114 payload.
		String account = "GUEST" + new JSONObject(Host.scriptGot(1114).param1).getString("uid");
		assertEquals("Welcome back, " + account, ((TextView) toast.getView().findViewById(R.id.tvWelcome)).getText().toString());
		// 游客账号不进已保存的账号列表
		assertEquals(0, SharedPreferencesHelper.getInstance().getAccountInfo(game).length);
	}

	@Test
	public void wrongPasswordAndEmptyField() throws Exception {
		Host.post("/api/register", "loginName=alice1&loginPwd=secret1");
		open();
		type(R.id.etAccount, "alice1");
		// Keeping the latest dialog from before the click shows that an empty password opens no
		// new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.btnLogin).performClick(); // 密码为空：不登录
		assertSame(before, ShadowDialog.getLatestDialog());
		type(R.id.etPassword, "wrong1");
		// No login request has been sent yet, so the empty-password click stopped locally.
		assertNull(server.lastParams("/api/login"));
		login.findViewById(R.id.btnLogin).performClick();
		// ShadowToast was reset in setup, so any toast at all marks the answer to the wrong
		// password.
		Host.waitFor("msg toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 进度框已关
		assertNull(Host.scriptGot(1114));
	}

	@Test
	public void savedAccountsPopupPickAndDelete() {
		// Two accounts are saved and bobby2 is remembered, so the activity pre-fills bobby2 and
		// the popup shows it in the first row.
		SharedPreferencesHelper.getInstance().addAccountInfo(game, "alice1", "pw1111");
		SharedPreferencesHelper.getInstance().addAccountInfo(game, "bobby2", "pw2222");
		SharedPreferencesHelper.getInstance().setRememberUserData(game, "bobby2"); // 上次登录的账号
		open();
		assertEquals("bobby2", text(R.id.etAccount));
		login.findViewById(R.id.ivAccountList).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lvAccountList);
		assertEquals(2, list.getAdapter().getCount());
		// 删掉第一行 bobby2，再点剩下的第一行：填入 alice1 的账号密码
		list.getAdapter().getView(0, null, list).findViewById(R.id.ivDelete).performClick();
		// The saved info is a flat name-then-password array, so one remaining account gives two
		// elements.
		assertEquals(Arrays.asList("alice1", "pw1111"), Arrays.asList(SharedPreferencesHelper.getInstance().getAccountInfo(game)));
		// Clicking position 0 picks the row, fills both fields and closes the popup.
		list.performItemClick(null, 0, 0);
		assertFalse(popup.isShowing());
		assertEquals("alice1", text(R.id.etAccount));
		assertEquals("pw1111", text(R.id.etPassword));
		// 删掉最后一个：清空输入框和记住的账号
		list.getAdapter().getView(0, null, list).findViewById(R.id.ivDelete).performClick();
		assertEquals("", text(R.id.etAccount));
		assertEquals("", text(R.id.etPassword));
		assertEquals("", SharedPreferencesHelper.getInstance().getRememberUserData(game, "username"));
		assertEquals(0, SharedPreferencesHelper.getInstance().getAccountInfo(game).length);
	}

	@Test
	public void registerDialogThenNextStartAutoLogin() throws Exception {
		open();
		login.findViewById(R.id.btnOpenRegister).performClick();
		Dialog register = ShadowDialog.getLatestDialog();
		((EditText) register.findViewById(R.id.etRegisterAccount)).setText("carol3");
		((EditText) register.findViewById(R.id.etRegisterPassword)).setText("secret3");
		((EditText) register.findViewById(R.id.etConfirmPassword)).setText("secret4");
		// ivAgree toggles the agreement: this click turns it off and the next turns it back on.
		register.findViewById(R.id.ivAgree).performClick(); // 不同意条款
		register.findViewById(R.id.btnRegister).performClick();
		assertEquals("Please agree to the terms of service first", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.ivAgree).performClick();
		register.findViewById(R.id.btnRegister).performClick();
		assertEquals("The passwords differ or their length is wrong", ShadowToast.getTextOfLatestToast());
		// Both refusals are local toasts, so no register request reaches the server.
		assertNull(server.lastParams("/api/register"));

		((EditText) register.findViewById(R.id.etConfirmPassword)).setText("secret3");
		register.findViewById(R.id.btnRegister).performClick();
		// The wait ends once the latest dialog has a dialog_sure_btn.
		Host.waitFor("result dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn) != null;
			}
		});
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("Register success", ((TextView) result.findViewById(R.id.dialog_content_info)).getText().toString());
		result.findViewById(R.id.dialog_sure_btn).performClick();
		waitForScript(1);
		assertTrue(login.isFinishing());

		// 下次启动：自动登录用注册时保存的账号（需已保存用户类型），进度框关闭
		Sdk.scriptCallMe(1111, "", "");
		// The latest dialog right after 1111 is taken as the progress dialog and must be closed
		// after the second 1114.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitForScript(2);
		assertFalse(progress.isShowing());
		// Auto login sends the pair saved at registration, carol3 and secret3, not the mismatched
		// secret4 typed first.
		assertEquals("carol3", server.lastParams("/api/login").get("loginName"));
		assertEquals("secret3", server.lastParams("/api/login").get("loginPwd"));
	}

	@Test
	public void facebookLogin() throws Exception {
		open();
		login.findViewById(R.id.ivFB).performClick(); // 没有 graph /me 的数据：进度框关闭，不登录
		Host.waitFor("progress closed", new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// No graph answer means no /api/facebook request.
		assertNull(server.lastParams("/api/facebook"));

		// This gives the graph /me request an answer; its token_for_business is expected to come
		// back as businessToken.
		Host.write("graph/me/index", "{\"id\":\"77\",\"name\":\"Fay\",\"token_for_business\":\"biz77\",\"picture\":{}}");
		login.findViewById(R.id.ivFB).performClick();
		waitForScript(1);
		assertTrue(login.isFinishing());
		assertEquals("biz77", server.lastParams("/api/facebook").get("businessToken"));
		// The fields parameter names exactly what is asked of the graph.
		assertEquals("token_for_business,name,picture", server.lastParams("/graph/me").get("fields"));
		assertTrue(new JSONObject(Host.scriptGot(1114).param1).getString("uid").length() > 0);
	}

	@Test
	public void forgotPasswordPageAndClose() {
		open();
		login.findViewById(R.id.ivQuestion).performClick();
		// ivQuestion starts EntranceActivity; its Intent is built into an activity so the URL its
		// web view loaded can be read.
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(EntranceActivity.class.getName(), page.getComponent().getClassName());
		EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class, page).setup().get();
		String url = shadowOf((android.webkit.WebView) entrance.findViewById(R.id.pwv)).getLastLoadedUrl();
		// Only the two ends are fixed, so any zone value may stand between them.
		assertTrue(url, url.startsWith("http://127.0.0.1:18765/passport/index/forgetPwd?zone="));
		assertTrue(url, url.endsWith("&device=1"));
		// ivClose finishes the activity without sending 1114.
		login.findViewById(R.id.ivClose).performClick();
		assertTrue(login.isFinishing());
		assertNull(Host.scriptGot(1114));
	}
}
