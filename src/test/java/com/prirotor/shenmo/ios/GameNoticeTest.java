/*
 * Checks the game notice dialog that opens when GameActivity starts, and again on each
 * Sdk.uJoyInstance.sqwSDKPresentTipDialog call. notice registers the getGameNotice answer, shown
 * waits until the dialog is either filled or closed, and text reads one of its TextViews. The
 * cases are a plain URL that opens EntranceActivity, a market link that opens the app's store
 * page, an empty URL where the right button only closes, a result of "0" with no notice, and a
 * failed request that closes the dialog and shows a toast.
 */
package com.prirotor.shenmo.ios;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.prirotor.shenmo.GameActivity;
import com.sylavik.sdk.R;
import com.sylavik.sdk.ui.EntranceActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testhost.Host;

/** The game notice dialog (TipDialog) that Sdk.initSDK shows. */
@RunWith(RobolectricTestRunner.class)
public class GameNoticeTest {

	/**
	 * noticeAtSdkInit expects this value back unchanged as the "url" extra of the EntranceActivity
	 * intent.
	 */
	private static final String URL = "http://127.0.0.1:18765/mobile/event";

	/**
	 * market is spliced in as the bare JSON number isMarketUrl (0 or 1 here), and url is spliced
	 * in without escaping, so it must not contain a quote. The HTML tags in content reach the
	 * dialog as markup, and the view shows only the text, "New event".
	 */
	private static void notice(int market, String url) {
		Host.write("mobile/sdkApi/getGameNotice", "{\"result\":\"1\",\"msg\":\"\",\"data\":{\"title\":\"News\","
				+ "\"content\":\"<b>New</b> event\",\"leftBtnText\":\"Later\",\"rightBtnText\":\"Open\","
				+ "\"isMarketUrl\":" + market + ",\"url\":\"" + url + "\"}}");
	}

	/** The notice dialog once its answer has come: filled, or closed. */
	private static Dialog shown(final Dialog tip) {
		// Either condition ends the wait. A closed dialog covers the no-notice and error answers,
		// and a present tvTitle covers a filled one. Asserting on the dialog before this would
		// race the notice request.
		Host.waitFor("notice answer", new Callable<Boolean>() {
			public Boolean call() {
				return !tip.isShowing() || tip.findViewById(R.id.tvTitle) != null;
			}
		});
		return tip;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeAtSdkInit() {
		StandInServer server = Host.server();
		notice(0, URL);
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Dialog tip = shown(ShadowDialog.getLatestDialog());
		assertTrue(tip.isShowing());
		// gameID must equal 1001 for this game; the request has surely reached the server, since
		// the dialog is already filled from its answer.
		assertEquals("1001", server.lastParams("/mobile/sdkApi/getGameNotice").get("gameID"));
		assertEquals("News", text(tip, R.id.tvTitle));
		assertEquals("New event", text(tip, R.id.tvContent));
		assertEquals("Later", text(tip, R.id.btnClose));
		tip.findViewById(R.id.btnCheck).performClick(); // 有 url：在 SDK 的网页窗口打开
		// getNextStartedActivity removes the intent it returns, so each later call sees only
		// intents started after it.
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(EntranceActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(URL, page.getStringExtra("url"));
		tip.findViewById(R.id.btnClose).performClick();
		assertFalse(tip.isShowing());
	}

	@Test
	public void noticeButtonsAndErrors() {
		Host.server();
		notice(1, URL);
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Dialog tip = shown(ShadowDialog.getLatestDialog());
		tip.findViewById(R.id.btnCheck).performClick(); // 市场链接：本应用的商店页
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + game.getPackageName(), market.getDataString());

		notice(0, ""); // 没有 url：右键只关闭
		// Reopening uses the SDK instance that initSDK created when GameActivity was set up.
		Sdk.uJoyInstance.sqwSDKPresentTipDialog();
		tip = shown(ShadowDialog.getLatestDialog());
		tip.findViewById(R.id.btnCheck).performClick();
		assertFalse(tip.isShowing());
		assertNull(shadowOf(game).getNextStartedActivity());

		Host.write("mobile/sdkApi/getGameNotice", "{\"result\":\"0\",\"msg\":\"\",\"data\":{}}"); // 没有公告
		Sdk.uJoyInstance.sqwSDKPresentTipDialog();
		tip = shown(ShadowDialog.getLatestDialog());
		assertFalse(tip.isShowing());

		// Host.server() is called again with no getGameNotice answer written. ShadowToast.reset
		// clears earlier toasts, so the assertion below reads only the toast from this failure.
		Host.server(); // 请求出错（404）：关闭并提示
		ShadowToast.reset();
		Sdk.uJoyInstance.sqwSDKPresentTipDialog();
		tip = shown(ShadowDialog.getLatestDialog());
		assertFalse(tip.isShowing());
		assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
	}
}
