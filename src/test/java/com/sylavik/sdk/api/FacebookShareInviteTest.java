package com.sylavik.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotor.shenmo.GameActivity;
import com.prirotor.shenmo.ios.Sdk;
import com.sylavik.sdk.R;
import com.sylavik.sdk.data.AwardAdapterOriginal;
import com.sylavik.sdk.ui.AwardActivity;
import com.sylavik.sdk.ui.CustomImageView;
import com.sylavik.sdk.ui.FriendListActivityFragment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import testhost.Host;

/** Facebook share (with and without publish permission) and the invite screens. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareInviteTest {

	private final Map<String, String> shared = new HashMap<String, String>();
	private final UjoyCallback shareCb = new UjoyCallback() {
		public void callback(Map<String, String> map) {
			shared.putAll(map);
		}
	};

	/**
	 * BigInteger(1, …) reads the digest as a positive number and drops leading zero bytes, so
	 * %032x pads the hex back to 32 digits. A digest starting 0x0a prints "0a…", not "a…".
	 */
	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	/** The getActivity.do answer with level 1 marked claimed ("1") or not ("0"). */
	private static void level1(String flag) throws Exception {
		// activityOne must equal md5(md5("coi") + level + flag + timeStamp), with level "1" here.
		// The "ts" in the answer and the "ts" in the hash input have to stay the same value, or
		// the signature no longer matches.
		Host.write("activity/getActivity.do", "{\"code\":1,\"timeStamp\":\"ts\",\"activityOne\":\"" + md5(md5("coi") + "1" + flag + "ts") + "\"}");
	}

	/** Invite view as the game opens it; the friend list screen it starts, set up, and its lists laid out. */
	private static FriendListActivityFragment openInvite(GameActivity game) {
		// P1…P5 are the five level texts. The level 1 dialog ends with P1 and award row 4 shows
		// P5.
		Sdk.uJoyInstance.sqwSDKPresentFacebookInviteView("come", "Join", "P1", "P2", "P3", "P4", "P5", "fb.example/page");
		// The game only starts an intent, so the test builds the friend list activity from that
		// intent itself.
		final FriendListActivityFragment fl = Robolectric.buildActivity(FriendListActivityFragment.class,
				Host.started(game, FriendListActivityFragment.class)).setup().get();
		// The list appears only after the invitable friends are loaded, so a plain find right
		// after setup can miss it.
		Host.waitFor("friend list", new Callable<Boolean>() {
			public Boolean call() {
				return fl.findViewById(R.id.lvInvite) != null;
			}
		});
		return fl;
	}

	/**
	 * ListView creates rows only on measure and layout. Laying out again after the data changes
	 * makes getChildAt show the current adapter contents.
	 */
	private static View layoutRow(ListView lv, int row) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 800, 600);
		return lv.getChildAt(row);
	}

	@Test
	public void shareAndInvite() throws Exception {
		StandInServer server = Host.server();
		Host.write("graph/me/permissions", "{\"data\":[{\"permission\":\"publish_actions\",\"status\":\"granted\"},"
				+ "{\"permission\":\"user_friends\",\"status\":\"granted\"}]}");
		Host.write("graph/me/feed", "{\"id\":\"p1\"}");
		// Ann is row 0 and Bob row 1; once Ann is sent, Bob moves up to row 0.
		Host.write("graph/me/invitable_friends", "{\"data\":[{\"id\":\"a1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"\"}}},"
				+ "{\"id\":\"b1\",\"name\":\"Bob\",\"picture\":{\"data\":{\"url\":\"\"}}}]}");
		Host.write("activity/modifyActivity.do", "{\"code\":1}");
		// Level 1 starts unclaimed, so the gift click later claims it.
		level1("0");
		GameActivity game = Host.startGame();

		// share with text: posted to /me/feed, the SHARE callback says so
		Sdk.uJoyInstance.sqwSDKFacebookShareWithText("hello", "nm", "cap", "desc", "http://l.example", "http://i.example", shareCb);
		Host.waitToast(game.getString(R.string.share_success));
		assertEquals("true", shared.get("isSuccessful"));
		// Both fields go into one assert so a failure shows both values.
		assertEquals("hello|nm", server.lastParams("/graph/me/feed").get("message") + "|" + server.lastParams("/graph/me/feed").get("name"));
		// without permission: the feed dialog
		shared.clear();
		Sdk.uJoyInstance.sqwSDKFacebookShareWithoutPermissionWithText("nm", "cap", "desc", "http://l.example", "http://i.example", shareCb);
		Host.waitFor("share callback", new Callable<Boolean>() {
			public Boolean call() {
				return "true".equals(shared.get("isSuccessful"));
			}
		});

		// invite: the friend list screen, pick Ann, send; the count goes up and Ann leaves the list
		final FriendListActivityFragment fl = openInvite(game);
		final ListView lv = (ListView) fl.findViewById(R.id.lvInvite);
		final TextView num = (TextView) fl.findViewById(R.id.tvNum);
		assertEquals("0", num.getText().toString());
		layoutRow(lv, 0).findViewById(R.id.civ_one).performClick();
		fl.findViewById(R.id.btnSend).performClick();
		Host.waitToast(fl.getString(R.string.request_sent));
		assertEquals("1", num.getText().toString());
		// Lays the list out again so row 0 reflects the adapter after Ann left it.
		CustomImageView bob = (CustomImageView) layoutRow(lv, 0).findViewById(R.id.civ_one);
		assertEquals("Bob", bob.getName());
		// the name is written in the band along the bottom of the (wider than high) picture
		Canvas canvas = new Canvas();
		bob.draw(canvas);
		float nameY = shadowOf(canvas).getDrawnTextEvent(0).y;
		// The name's baseline must lie in the lower half: at height 100, y in (50, 100]. Size and
		// y are in the message so a failing layout can be read.
		assertTrue(bob.getWidth() + "x" + bob.getHeight() + " name at " + nameY, nameY > bob.getHeight() / 2 && nameY <= bob.getHeight());

		// the level 1 gift: unclaimed on the server -> claimed, its dialog, the script gets 1120
		fl.findViewById(R.id.ivGift_one).performClick();
		Host.waitScript(1120);
		// Level 1 reaches the script as "0", while the server call below uses activityId "1".
		assertEquals("0", Host.scriptGot(1120).param1);
		assertEquals("1", server.lastParams("/activity/modifyActivity.do").get("activityId"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(fl.getString(R.string.invite_level_1) + "P1", shadowOf(dialog).getMessage().toString());
		// Once claimed, the gift stops taking clicks, so it cannot be claimed twice.
		assertFalse(fl.findViewById(R.id.ivGift_one).isClickable());

		// the award list screen shows the five levels with the game's texts
		fl.findViewById(R.id.btnCheck).performClick();
		Activity aw = Robolectric.buildActivity(AwardActivity.class, Host.started(fl, AwardActivity.class)).setup().get();
		ListView lvAward = (ListView) aw.findViewById(R.id.lvAward);
		assertEquals(5, lvAward.getAdapter().getCount());
		assertEquals("P5", ((TextView) lvAward.getAdapter().getView(4, null, lvAward).findViewById(R.id.tvAwardContent)).getText().toString());
		// a row that showed a pack got, reused for one not got, shows the not-got icon again
		String[] two = { "L1", "L2" };
		AwardAdapterOriginal packs = new AwardAdapterOriginal(aw, new boolean[] { true, false }, two, two, two);
		// Row 0's view, which shows a pack got, is handed back as convertView for row 1. The
		// adapter must reset the icon for a pack not got, not only set it for one got.
		View reused = packs.getView(1, packs.getView(0, null, lvAward), lvAward);
		assertEquals(R.drawable.ujoy_gift_press, shadowOf(((ImageView) reused.findViewById(R.id.ivAward)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareAndInviteErrors() throws Exception {
		StandInServer server = Host.server();
		// Only user_friends is granted, so the share has to ask for publish_actions.
		Host.write("graph/me/permissions", "{\"data\":[{\"permission\":\"user_friends\",\"status\":\"granted\"}]}");
		Host.write("graph/me/invitable_friends", "{\"data\":[{\"id\":\"a1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"\"}}}]}");
		GameActivity game = Host.startGame();

		// publish permission refused twice: nothing posted
		Sdk.uJoyInstance.sqwSDKFacebookShareWithText("hello", "nm", "cap", "desc", "http://l.example", "http://i.example", shareCb);
		Host.waitToast(game.getString(R.string.get_per_again_fail));
		assertNull(server.lastParams("/graph/me/feed"));
		// granted, but the feed answers an error: the SHARE callback says false
		Host.write("graph/me/permissions", "{\"data\":[{\"permission\":\"publish_actions\",\"status\":\"granted\"},"
				+ "{\"permission\":\"user_friends\",\"status\":\"granted\"}]}");
		Sdk.uJoyInstance.sqwSDKFacebookShareWithText("hello", "nm", "cap", "desc", "http://l.example", "http://i.example", shareCb);
		Host.waitToast(game.getString(R.string.share_fail));
		assertEquals("false", shared.get("isSuccessful"));

		// send with nobody picked; a gift level with no one invited yet
		FriendListActivityFragment fl = openInvite(game);
		// Nobody is picked yet.
		fl.findViewById(R.id.btnSend).performClick();
		Host.waitToast(fl.getString(R.string.select_friends_first));
		fl.findViewById(R.id.ivGift_one).performClick();
		Host.waitToast(fl.getString(R.string.invite_friends_please));
		// one invited: level 2 needs 9
		layoutRow((ListView) fl.findViewById(R.id.lvInvite), 0).findViewById(R.id.civ_one).performClick();
		fl.findViewById(R.id.btnSend).performClick();
		Host.waitToast(fl.getString(R.string.request_sent));
		fl.findViewById(R.id.ivGift_two).performClick();
		Host.waitToast(fl.getString(R.string.invite_more_friends));
		// the server refuses the check: its message
		Host.write("activity/getActivity.do", "{\"code\":0,\"message\":\"closed\"}");
		fl.findViewById(R.id.ivGift_one).performClick();
		Host.waitToast("closed");
		// level 1 already claimed on the server: the have-got dialog, no 1120
		level1("1");
		fl.findViewById(R.id.ivGift_one).performClick();
		// The check answer arrives later. The message is a literal text, not a string resource.
		Host.waitFor("have-got dialog", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "You have got this reward".equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		assertNull(Host.scriptGot(1120));
		assertNull(server.lastParams("/activity/modifyActivity.do"));
	}
}
