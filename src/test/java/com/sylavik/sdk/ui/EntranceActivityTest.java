/*
 * Exercises the window stack that EntranceActivity shows for upgrade, account center and login,
 * using accounts created on the test server through Host. Each test opens the activity with a
 * window_type extra, or through the Intent the game started. It fills fields in the current window
 * by id and clicks buttons. It then checks which window class is on top, the result CustomDialog
 * text, the parameters the server last received, and the script commands (1114 to 1117, 1121) sent
 * back to the game. setUp runs first and gives each test a fresh server, reinitialised user
 * information and a started game.
 */
package com.sylavik.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirotor.shenmo.GameActivity;
import com.prirotor.shenmo.ios.Sdk;
import com.sylavik.sdk.R;
import com.sylavik.sdk.api.IntentType;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.sylavik.sdk.widget.CustomDialog;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testhost.Host;

/** The windows EntranceActivity hosts (upgrade, account center, login and their children). */
@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {

	/**
	 * Set per test; its lastParams shows what the latest request to a path carried, or null if
	 * none was sent.
	 */
	private StandInServer server;
	private GameActivity game;

	@Before
	public void setUp() {
		// The server comes first and user information is reset before the game starts. A test that
		// skips Host.login therefore begins without a login, which windowRefusals relies on.
		server = Host.server();
		UserInformation.getInstance().initUserInformation();
		game = Host.startGame();
	}

	/**
	 * A null type is passed through as is; loginWindowAndItsChildren relies on it giving the
	 * LoginWindow.
	 */
	private static EntranceActivity open(IntentType type) {
		Intent intent = new Intent().putExtra("window_type", type);
		return Robolectric.buildActivity(EntranceActivity.class, intent).setup().get();
	}

	/** The window EntranceActivity shows now. */
	private static View window(EntranceActivity a) {
		// The content view's first child is the container the activity swaps windows into; its
		// first child is the window on top. The container is empty, giving null, when the account
		// center refuses a user who is not logged in.
		ViewGroup container = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return container.getChildCount() == 0 ? null : container.getChildAt(0);
	}

	/**
	 * setText on TextView covers every EditText used here; the id must exist in the window on top
	 * or the cast line throws NullPointerException.
	 */
	private static void type(EntranceActivity a, int id, String text) {
		((TextView) window(a).findViewById(id)).setText(text);
	}

	private static void click(EntranceActivity a, int id) {
		// Only the window on top is searched, so a button of a window that was replaced can't be
		// clicked through this helper.
		window(a).findViewById(id).performClick();
	}

	/** Waits for the result dialog of a request and returns its message. */
	private static CustomDialog resultDialog() {
		// A dialog from an earlier step may still be the latest, so the wait also requires a
		// CustomDialog that is showing before it is returned.
		Host.waitFor("result dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof CustomDialog && d.isShowing();
			}
		});
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	// a guest's purchase is held for the upgrade; bind -> 1117 with the uid, then the purchase resumes
	@Test
	public void upgradeBindsAndResumesTheHeldPurchase() throws Exception {
		// With null name and password Host.login gives a guest; its uid is kept to compare with
		// the 1117 payload.
		String uid = Host.login(game, null, null);
		// Command 1110 carries the purchase as JSON with an empty second argument; its productId
		// is checked again on the later store submit.
		Sdk.scriptCallMe(1110, "{\"productId\":\"com.sylavik.coi.gem300\",\"price\":\"4.99\",\"serverId\":\"7\","
				+ "\"roleName\":\"Hero\",\"roleLv\":\"9\",\"coins\":\"300\",\"outOrderID\":\"cp2\",\"roleId\":\"55\"}", "");
		Host.waitFor("bind question", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
			}
		});
		// Dismissing the bind question leaves the held purchase in place; the upgrade view is then
		// opened through the SDK call.
		ShadowDialog.getLatestDialog().dismiss();

		Sdk.uJoyInstance.sqwSDKPresentUserUpgradeView();
		// Host.started returns the Intent the game launched, and building from it keeps the extras
		// that select UpgradeAccountWindow.
		Intent intent = Host.started(game, EntranceActivity.class);
		EntranceActivity a = Robolectric.buildActivity(EntranceActivity.class, intent).setup().get();
		assertTrue(window(a) instanceof UpgradeAccountWindow);
		type(a, R.id.username_edittext, "upgraded");
		type(a, R.id.password_text, "secret1");
		type(a, R.id.confirmpassword_text, "secret1");
		type(a, R.id.email_text, "up@example.com");
		click(a, R.id.register_button);
		CustomDialog done = resultDialog();
		assertEquals("Account bound", text(done, R.id.dialog_content_info));
		// On the upgrade window the register button sends a bind, expected with type 41.
		assertEquals("41", server.lastParams("/api/bind").get("type"));
		// Confirming the result dialog is what finishes the activity and sends 1117, so the checks
		// below depend on this click.
		done.findViewById(R.id.dialog_sure_btn).performClick();

		assertTrue(a.isFinishing());
		assertEquals(uid, new JSONObject(Host.scriptGot(1117).param1).getString("uid"));
		// The held purchase resumes only after the bind: 1121 arrives and the submit carries the
		// new login name, upgraded.
		Host.waitScript(1121);
		assertEquals("com.sylavik.coi.gem300", server.lastParams("/store/google_play/submit").get("productId"));
		assertEquals("upgraded", server.lastParams("/store/google_play/submit").get("loginAccount"));
		// The default true would make a missing key fail, so upgradeBill must have been written as
		// false.
		assertFalse(game.getSharedPreferences("UpgradeAppBillingCache", 0).getBoolean("upgradeBill", true));
	}

	// error paths (reached from a guest's account center): agreement off, passwords differ, a name taken
	@Test
	public void upgradeRefusals() {
		Host.login(game, null, null);
		// The name taken is registered directly on the server, so the bind later meets an existing
		// account.
		Host.post("/api/register", "loginName=taken&loginPwd=secret1");
		EntranceActivity a = open(IntentType.USERCENTER_TYPE);
		// For a guest the first security button reads as logout, unlike the normal user in
		// accountCenterChangesThePassword.
		assertEquals(a.getString(R.string.center_logout_text), text(a, R.id.account_security_btn1));
		click(a, R.id.upgrade_account_btn);
		assertTrue(window(a) instanceof UpgradeAccountWindow);
		type(a, R.id.username_edittext, "taken");
		type(a, R.id.password_text, "secret1");
		type(a, R.id.confirmpassword_text, "secret2");
		((android.widget.CheckBox) window(a).findViewById(R.id.ujoy_remember_account)).setChecked(false);
		click(a, R.id.register_button);
		assertEquals(a.getString(R.string.dialog_agreement_text), text(ShadowDialog.getLatestDialog(), R.id.dialog_content_info));
		ShadowDialog.getLatestDialog().dismiss();
		((android.widget.CheckBox) window(a).findViewById(R.id.ujoy_remember_account)).setChecked(true);
		click(a, R.id.register_button);
		// Once the box is checked, the secret1/secret2 mismatch is caught locally as a toast and
		// no bind request is sent.
		assertEquals(a.getString(R.string.error_cpasswd), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastParams("/api/bind"));

		type(a, R.id.confirmpassword_text, "secret1");
		click(a, R.id.register_button);
		// With matching passwords the request goes out; the server's refusal becomes the dialog
		// text, no 1117 follows and the activity stays open.
		assertEquals("Account already exists", text(resultDialog(), R.id.dialog_content_info));
		assertNull(Host.scriptGot(1117));
		assertFalse(a.isFinishing());
	}

	// account center (normal user): its buttons, change password -> 1115, back walks the stack
	@Test
	public void accountCenterChangesThePassword() {
		Host.login(game, "centre", "secret1");
		EntranceActivity a = open(IntentType.USERCENTER_TYPE);
		assertTrue(window(a) instanceof AccountCenterWindow);
		// A normal user sees no upgrade button, and the three security buttons read change
		// password, bind email and logout.
		assertEquals(View.GONE, window(a).findViewById(R.id.upgrade_account_btn).getVisibility());
		assertEquals(a.getString(R.string.center_changepwd_text), text(a, R.id.account_security_btn1));
		assertEquals(a.getString(R.string.center_bindemail_text), text(a, R.id.account_security_btn2));
		assertEquals(a.getString(R.string.center_logout_text), text(a, R.id.account_security_btn3));

		click(a, R.id.faq_btn);
		assertTrue(window(a) instanceof CustomWebSiteWindow);
		// title_left on a child window returns to the window below it.
		click(a, R.id.title_left);
		assertTrue(window(a) instanceof AccountCenterWindow);

		click(a, R.id.account_security_btn1);
		assertTrue(window(a) instanceof ChangePasswordWindow);
		assertEquals("centre", text(a, R.id.curusername_text));
		// The back key pops the window stack the same way title_left does.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(window(a) instanceof AccountCenterWindow);
		click(a, R.id.account_security_btn1);
		type(a, R.id.curpassword_text, "secret1");
		type(a, R.id.new_password_text, "secret9");
		type(a, R.id.confirm_password_text, "secret9");
		click(a, R.id.change_password_btn);
		CustomDialog done = resultDialog();
		assertEquals("Password changed", text(done, R.id.dialog_content_info));
		done.findViewById(R.id.dialog_sure_btn).performClick();
		// The 1115 payload is expected to hold uid and sign as empty strings.
		assertEquals("{\"uid\":\"\",\"sign\":\"\"}", Host.scriptGot(1115).param1);
		assertTrue(a.isFinishing());
		// Logging in again on the server with secret9 shows the new password was stored there, not
		// only reported.
		assertTrue(Host.post("/api/login", "loginName=centre&loginPwd=secret9").contains("\"result\":1"));
	}

	/**
	 * Overload for the window on top, while the Dialog version above reads from a dialog.
	 */
	private static String text(EntranceActivity a, int id) {
		return ((TextView) window(a).findViewById(id)).getText().toString();
	}

	// bind email goes back to the account center, which then shows the email; its logout -> 1116
	@Test
	public void accountCenterBindsEmailAndLogsOut() {
		Host.login(game, "mailer", "secret1");
		EntranceActivity a = open(IntentType.USERCENTER_TYPE);
		// For a normal user the second security button is bind email.
		click(a, R.id.account_security_btn2);
		assertTrue(window(a) instanceof BindEmailWindow);
		assertEquals("mailer", text(a, R.id.bind_username_view));
		type(a, R.id.bind_email_edittext, "m@example.com");
		click(a, R.id.bind_email_btn);
		assertEquals("Email bound", text(resultDialog(), R.id.dialog_content_info));
		assertEquals("m@example.com", server.lastParams("/api/bindEmail").get("email"));
		// After binding, the center is back on top, shows the email, and its second button now
		// reads logout.
		assertTrue(window(a) instanceof AccountCenterWindow);
		assertEquals("m@example.com", text(a, R.id.center_email_text));
		assertEquals(a.getString(R.string.center_logout_text), text(a, R.id.account_security_btn2));

		click(a, R.id.account_security_btn2);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The logout question uses the message and positiveButton ids, so it is read as a plain
		// Dialog rather than a CustomDialog.
		assertEquals(a.getString(R.string.dialog_logout_text), text(ask, R.id.message));
		ask.findViewById(R.id.positiveButton).performClick();
		assertEquals("{\"uid\":\"\",\"sign\":\"\"}", Host.scriptGot(1116).param1);
		// Confirming sends 1116 with empty uid and sign, clears the login status and finishes the
		// activity.
		assertFalse(UserInformation.getInstance().getLoginStatus());
		assertTrue(a.isFinishing());
	}

	// the login window, retrieve password and back, register window -> 1114
	@Test
	public void loginWindowAndItsChildren() throws Exception {
		// The account and its email are created on the server beforehand, so the retrieval below
		// can match them.
		Host.post("/api/register", "loginName=forgetful&loginPwd=secret1");
		Host.post("/api/bindEmail", "loginName=forgetful&email=f@example.com");
		EntranceActivity a = open(null);
		assertTrue(window(a) instanceof LoginWindow);
		click(a, R.id.login_forget_password);
		assertTrue(window(a) instanceof RetrievePasswordWindow);
		type(a, R.id.retrive_username_edittext, "forgetful");
		type(a, R.id.bind_email_edittext, "f@example.com");
		click(a, R.id.retrieve_password_btn);
		CustomDialog sent = resultDialog();
		assertEquals(a.getString(R.string.bind_email_success), text(sent, R.id.dialog_content_info));
		// The dialog is only dismissed, and the retrieve window stays on top until title_left.
		sent.dismiss();
		click(a, R.id.title_left);
		assertTrue(window(a) instanceof LoginWindow);

		click(a, R.id.btn_register);
		assertTrue(window(a) instanceof AccoutRegisterWindow);
		type(a, R.id.username_edittext, "newcomer");
		type(a, R.id.password_text, "secret1");
		type(a, R.id.confirmpassword_text, "secret1");
		click(a, R.id.register_button);
		CustomDialog done = resultDialog();
		assertEquals("Register success", text(done, R.id.dialog_content_info));
		done.findViewById(R.id.dialog_sure_btn).performClick();
		assertTrue(a.isFinishing());
		// The 1114 uid must equal the id UserInformation now holds, and the new name is remembered
		// under the username key.
		assertEquals(UserInformation.getInstance().getUserId(), new JSONObject(Host.scriptGot(1114).param1).getString("uid"));
		assertEquals("newcomer", SharedPreferencesHelper.getInstance().getRememberUserData(a, "username"));
	}

	// signing in on the login window -> 1114; service tips from the upgrade window and back
	@Test
	public void loginWindowSignsInAndServiceTipsGoBack() {
		Host.post("/api/register", "loginName=signer&loginPwd=secret1");
		EntranceActivity a = open(IntentType.LOGIN_TYPE);
		type(a, R.id.login_username_edittext, "signer");
		type(a, R.id.login_password_edittext, "secret1");
		// One click on the display button switches the field to a visible-password input type.
		click(a, R.id.password_display_btn); // the password shown as plain text
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((TextView) window(a).findViewById(R.id.login_password_edittext)).getInputType());
		click(a, R.id.login_signin_btn);
		Host.waitScript(1114);
		assertTrue(a.isFinishing());
		assertTrue(UserInformation.getInstance().getLoginStatus());

		EntranceActivity up = open(IntentType.UPGRADE_TYPE);
		click(up, R.id.tv_agreement);
		assertTrue(window(up) instanceof ServiceTipsWindow);
		assertEquals(up.getString(R.string.service_tips), text(up, R.id.tvContent));
		click(up, R.id.title_left);
		assertTrue(window(up) instanceof UpgradeAccountWindow);
		// UpgradeAccountWindow is the only window here, so back finishes the activity instead of
		// popping a window.
		up.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(up.isFinishing());
	}

	// error paths: account center without login, wrong old password, new passwords differ, wrong login, unknown email, taken name
	@Test
	public void windowRefusals() {
		EntranceActivity center = open(IntentType.USERCENTER_TYPE);
		// Without a login the account center finishes at once with an empty container and a toast.
		assertTrue(center.isFinishing() && window(center) == null);
		assertEquals("登陆后才可以进入个人中心", ShadowToast.getTextOfLatestToast());
		Host.login(game, "careful", "secret1");
		EntranceActivity a = open(IntentType.USERCENTER_TYPE);
		click(a, R.id.account_security_btn1);
		type(a, R.id.curpassword_text, "secret1");
		type(a, R.id.new_password_text, "secret9");
		type(a, R.id.confirm_password_text, "secret8");
		click(a, R.id.change_password_btn);
		// Mismatched new passwords are refused locally with a toast.
		assertEquals(a.getString(R.string.error_cpasswd), ShadowToast.getTextOfLatestToast());
		type(a, R.id.curpassword_text, "wrong1");
		type(a, R.id.confirm_password_text, "secret9");
		// A wrong old password reaches the server; confirming the refusal leaves
		// ChangePasswordWindow on top and sends no 1115.
		click(a, R.id.change_password_btn);
		CustomDialog refused = resultDialog();
		assertEquals("Wrong old password", text(refused, R.id.dialog_content_info));
		refused.findViewById(R.id.dialog_sure_btn).performClick();
		assertNull(Host.scriptGot(1115));
		assertTrue(window(a) instanceof ChangePasswordWindow);

		EntranceActivity l = open(IntentType.LOGIN_TYPE);
		type(l, R.id.login_username_edittext, "careful");
		click(l, R.id.login_signin_btn);
		// With the password empty the login is refused before any request, with the tip_empty_info
		// toast.
		assertEquals(l.getString(R.string.tip_empty_info), ShadowToast.getTextOfLatestToast());
		type(l, R.id.login_password_edittext, "wrong1");
		click(l, R.id.login_signin_btn);
		// The refusal toast comes after the request answers, so the test waits for it rather than
		// reading it at once.
		Host.waitFor("refusal toast", new Callable<Boolean>() {
			public Boolean call() {
				return "Wrong account or password".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		click(l, R.id.login_forget_password);
		type(l, R.id.retrive_username_edittext, "careful");
		type(l, R.id.bind_email_edittext, "nobody@example.com");
		click(l, R.id.retrieve_password_btn);
		assertEquals("Account and email do not match", text(resultDialog(), R.id.dialog_content_info));
		ShadowDialog.getLatestDialog().dismiss();
		// title_left returns from retrieval to the login window, whose register button then opens
		// the register window.
		click(l, R.id.title_left);
		click(l, R.id.btn_register);
		type(l, R.id.username_edittext, "careful");
		type(l, R.id.password_text, "secret1");
		type(l, R.id.confirmpassword_text, "secret1");
		click(l, R.id.register_button);
		assertEquals("Account already exists", text(resultDialog(), R.id.dialog_content_info));
		// A taken name brings the server's message, no 1114 and an activity left open.
		assertNull(Host.scriptGot(1114));
		assertFalse(l.isFinishing());
	}
}
