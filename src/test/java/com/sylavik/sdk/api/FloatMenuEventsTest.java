/*
 * Drives the SDK's floating menu and its event logging inside a Robolectric GameActivity, and
 * checks the results through Robolectric shadows. floatMenu finds the logo and menu windows among
 * the views added to the window manager. It then follows them through pause and resume, the three
 * menu entries before and after a login, a second present call, and the activity's destruction.
 * events sends script commands 1123 and 1124 and reads what was logged under the AppEventsLogger
 * and AdWordsConversion tags.
 */
package com.sylavik.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prirotor.shenmo.GameActivity;
import com.prirotor.shenmo.ios.Sdk;
import com.sylavik.sdk.R;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.ui.EntranceActivity;
import com.sylavik.sdk.ui.FloatImageView;
import com.sylavik.sdk.ui.LogoutDialog;
import com.sylavik.sdk.utils.WebViewUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import testhost.Host;

/** The float menu, and the FB and AdWords events. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuEventsTest {

	@Test
	public void floatMenu() {
		Host.server();
		Host.write("mobile/sdkApi/getGameNotice", "{\"result\":\"0\",\"data\":{}}"); // no game notice
		UserInformation.getInstance().initUserInformation();
		// setup() runs the activity through create, start and resume, so the later pause() and
		// resume() on this same controller drive its lifecycle callbacks.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		Sdk.uJoyInstance.sqwSDKPresentFloatWindow("7");
		// The float views are added as windows of their own, so they are found through the shadow
		// of the application's window manager rather than the activity's content view.
		ShadowWindowManagerImpl wm = Shadow.extract(game.getApplication().getSystemService(Context.WINDOW_SERVICE));
		List<View> windows = wm.getViews();
		View logo = null, menu = null;
		// A window counts as the menu if it contains R.id.menuLayout; otherwise it counts as the
		// logo if its first child is a FloatImageView. A variable stays null if no window matches.
		for (View w : windows) {
			if (w.findViewById(R.id.menuLayout) != null)
				menu = w.findViewById(R.id.menuLayout);
			else if (w instanceof android.view.ViewGroup && ((android.view.ViewGroup) w).getChildAt(0) instanceof FloatImageView)
				logo = ((android.view.ViewGroup) w).getChildAt(0);
		}
		assertTrue(logo instanceof FloatImageView);

		// hidden while the game is paused, shown again on resume
		controller.pause();
		assertEquals(View.GONE, logo.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertEquals(View.VISIBLE, menu.getVisibility());

		// not logged in: the entry only tells so
		menu.findViewById(R.id.iv01).performClick();
		assertEquals(game.getString(R.string.toast_login_info), ShadowToast.getTextOfLatestToast());

		// a guest logged in through auto login (1111): account page, customer service, logout dialog
		Host.login(game, null, null);
		menu.findViewById(R.id.iv01).performClick();
		Intent page = Host.started(game, EntranceActivity.class);
		assertEquals(WebViewUtil.WebType.ACCOUNT, page.getSerializableExtra("webview_type"));
		// The server id "7" given to sqwSDKPresentFloatWindow is expected to be held in
		// UserInformation by the time the account page opens.
		assertEquals("7", UserInformation.getInstance().getServerId());
		menu.findViewById(R.id.iv02).performClick();
		assertEquals(WebViewUtil.WebType.FAQ, Host.started(game, EntranceActivity.class).getSerializableExtra("webview_type"));
		menu.findViewById(R.id.iv03).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// a later call toggles it; the game's end removes the logo and the hidden menu's window
		Sdk.uJoyInstance.sqwSDKPresentFloatWindow("7");
		// The same logo reference is checked, so the second present call must hide the existing
		// view rather than add a new one.
		assertEquals(View.GONE, logo.getVisibility());
		controller.pause().stop().destroy();
		// getParent() gives the root each view was added under, and those roots are what the
		// window manager lists.
		assertTrue(!wm.getViews().contains(logo.getParent()));
		assertTrue(!wm.getViews().contains(menu.getParent()));
	}

	@Test
	public void events() {
		Host.server();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// as the game script sends them: 1123 "currency;event code" with its value, 1124 label and value
		Sdk.scriptCallMe(1123, "USD;fb_mobile_purchase", "4.99");
		Sdk.scriptCallMe(1123, "fb_tutorial_done", "1"); // a code without two parts is only logged
		Sdk.scriptCallMe(1124, "lbl", "4.99");
		List<ShadowLog.LogItem> fb = ShadowLog.getLogsForTag("AppEventsLogger");
		// Only one FB event is expected, from the "USD;fb_mobile_purchase" call, which splits into
		// currency USD and event fb_mobile_purchase.
		assertEquals(1, fb.size());
		// Any text may follow the value, so only the event name, the value 4.99 and the
		// fb_currency=USD parameter are fixed.
		assertTrue(fb.get(0).msg, fb.get(0).msg.startsWith("logEvent fb_mobile_purchase 4.99 ") && fb.get(0).msg.contains("fb_currency=USD"));
		List<ShadowLog.LogItem> ad = ShadowLog.getLogsForTag("AdWordsConversion");
		assertEquals(1, ad.size());
		// The 1124 call becomes a conversion report built from the Adwords_app_id string, label
		// lbl and value 4.99, with true at the end of the message.
		assertEquals("reportWithConversionId " + game.getString(R.string.Adwords_app_id) + " lbl 4.99 true", ad.get(0).msg);
	}
}
