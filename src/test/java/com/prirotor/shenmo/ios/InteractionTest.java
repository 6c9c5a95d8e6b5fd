/*
 * Drives the screens that script command 1200 opens through InteractionActivity. Graph paths
 * supply the Facebook user and friends, activity/ paths supply counts, gifts, awards and order
 * ids, and server.lastParams shows what each screen sent. Answers arrive asynchronously, so the
 * helpers poll the UI: until and visible watch a view, tab clicks a tab and waits for its tagged
 * fragment, and clickRow waits for adapter rows and then lays out the list so that row 0 exists.
 * interactionTabs walks every tab on good answers, interactionErrors feeds failures and empty
 * lists, and turnedAndLeftWhileLoading recreates and destroys the activity while requests are
 * still pending.
 */
package com.prirotor.shenmo.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.prirotor.shenmo.GameActivity;
import com.sylavik.sdk.R;
import com.sylavik.sdk.api.UjoyCallback;
import com.sylavik.sdk.ui.GiftDialog;
import com.sylavik.sdk.ui.InteractionActivity;
import com.sylavik.sdk.ui.PBDWebView;
import com.sylavik.sdk.utils.FBUtil;
import com.sylavik.sdk.utils.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testhost.Host;

/** The interaction screens that script 1200 opens (Facebook graph and activity server answers). */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {

	/**
	 * Prefix of the activity server paths; lastParams reads them back with a leading slash, as in
	 * "/activity/fBInvite/countInviteNum.do".
	 */
	private static final String ACT = "activity/";
	/**
	 * One friend named Ann. %s fills the id: t1 for invitable friends, f1 for friends who play.
	 */
	private static final String FRIEND = "{\"data\":[{\"id\":\"%s\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"\"}}}]}";

	/** Script 1200 as the game sends it; the InteractionActivity it starts, set up. */
	private static InteractionActivity openInteraction(GameActivity game) {
		// "role7" and "s3" reappear later as roleId and serverCode, both in the sent parameters
		// and in the interaction callback.
		Sdk.scriptCallMe(1200, "role7", "s3");
		// Builds the activity from the intent the game started for InteractionActivity, so its
		// extras come from this 1200 command.
		return Robolectric.buildActivity(InteractionActivity.class, Host.started(game, InteractionActivity.class)).setup().get();
	}

	private static void until(String what, final View v, final int id, final String text) {
		Host.waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				// The whole text must match, so "3" passes only once the count answer has replaced
				// whatever the view showed before.
				return text.equals(((TextView) v.findViewById(id)).getText().toString());
			}
		});
	}

	private static void visible(String what, final View v, final int id) {
		Host.waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				// Only View.VISIBLE ends the wait; INVISIBLE or GONE keeps polling.
				return v.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Clicks a tab; its fragment's view once added. */
	private static View tab(final InteractionActivity ia, int id, final String tag) {
		ia.findViewById(id).performClick();
		Host.waitFor(tag, new Callable<Boolean>() {
			public Boolean call() {
				// The tab's fragment is added by a transaction after the click, so
				// findFragmentByTag returns null until that runs; once the wait ends, the lookup
				// below cannot be null.
				return ia.getSupportFragmentManager().findFragmentByTag(tag) != null;
			}
		});
		return ia.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Waits for the list's rows, lays it out and clicks view id in row 0. */
	private static void clickRow(final ListView lv, int id) {
		Host.waitFor("list rows", new Callable<Boolean>() {
			public Boolean call() {
				// Checks the adapter rather than the children, because a ListView creates no child
				// views until it is measured and laid out.
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		// An exact 800 by 400 size gives the list room for at least its first row, so
		// getChildAt(0) exists when clicked.
		lv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 800, 400);
		lv.getChildAt(0).findViewById(id).performClick();
	}

	/** What the game's interaction callback gets from now on. */
	private static Map<String, String> interactionCallback() {
		// Entries accumulate through putAll and are never cleared, so got.isEmpty proves that no
		// callback came at all.
		final Map<String, String> got = new HashMap<String, String>();
		Sdk.uJoyInstance.sqwSDKSetHWInteractionCallback(new UjoyCallback() {
			public void callback(Map<String, String> map) {
				got.putAll(map);
			}
		});
		return got;
	}

	private static String params(Map<String, String> p, String... keys) {
		// Joins the values with "|" in key order, and a missing key gives "null". For example,
		// facebookId, roleId and serverCode give "fb1|role7|s3".
		StringBuilder sb = new StringBuilder();
		for (String k : keys)
			sb.append(sb.length() > 0 ? "|" : "").append(p.get(k));
		return sb.toString();
	}

	/** Five gift levels (invite count) or gifts (gift list): 10..50 friends, g1..g5, G1..G5. */
	private static final String FIVE;
	static {
		// For i from 1 to 5, each entry gets friendNum i*10, giftId "g"+i and giftName "G"+i; i=2
		// gives "20", "g2", "G2". The entries are comma separated, with no comma before the first.
		StringBuilder five = new StringBuilder();
		for (int i = 1; i <= 5; i++)
			five.append(i > 1 ? "," : "").append("{\"friendNum\":\"" + i * 10 + "\",\"giftId\":\"g" + i + "\",\"giftName\":\"G" + i + "\"}");
		FIVE = five.toString();
	}

	/**
	 * One award row, id a1, for gift g9 of type 2 worth stone 5, from friend f1 (Ann), created at
	 * t0. The tests read these back as orderId, giftType, stone, donatedFacebookId and donateTime.
	 */
	private static final String AWARD = "{\"code\":1000,\"list\":[{\"id\":\"a1\",\"giftId\":\"g9\",\"giftType\":2,\"stone\":5,"
			+ "\"giftStatus\":1,\"isReturn\":1,\"givingFacebookId\":\"f1\",\"givingFacebookName\":\"Ann\",\"createTimeStr\":\"t0\"}]}";

	@Test
	public void interactionTabs() {
		StandInServer server = Host.server();
		Host.write("graph/me/index", "{\"id\":\"fb1\",\"name\":\"Me\"}");
		Host.write("graph/me/invitable_friends", String.format(FRIEND, "t1"));
		Host.write("graph/me/friends", String.format(FRIEND, "f1"));
		Host.write("graph/f1/picture", "{\"data\":{\"url\":\"\"}}");
		Host.write(ACT + "fBInvite/countInviteNum.do", "{\"code\":1000,\"num\":3,\"list\":[" + FIVE + "]}");
		Host.write(ACT + "fBGift/fetchFBGiftList.do", "{\"code\":1000,\"list\":[" + FIVE + "]}");
		// Each of these four actions needs only code 1000 to count as done.
		for (String ok : new String[] { "fBInvite/addFBInvite.do", "fBGiftDonate/createFBGiftDonate.do",
				"fBOperator/createFBOperator.do", "fBGetAward/gainGetAwardFinal.do" })
			Host.write(ACT + ok, "{\"code\":1000}");
		Host.write(ACT + "fBGetAward/fetchFBGetAwardList.do", AWARD);
		Host.write(ACT + "fBGetAward/getGetAwardOrderId.do", "{\"code\":1000,\"sign\":\"sg\",\"timestamp\":\"77\"}");
		// Every answer above is written before the 1200 command, because the invite tab starts
		// loading as the activity is set up.
		InteractionActivity ia = openInteraction(Host.startGame());
		View root = ia.getWindow().getDecorView();

		// invite tab: the count and the gift levels, the invitable friends; pick one and send
		until("invite count", root, R.id.tvHaveInvited, "3");
		// tvGift5 shows the fifth level's friendNum, 5*10 = 50.
		assertEquals("50", ((TextView) ia.findViewById(R.id.tvGift5)).getText().toString());
		// The count request carries the Facebook id from graph/me/index, together with the role
		// and server from the 1200 command.
		assertEquals("fb1|role7|s3", params(server.lastParams("/activity/fBInvite/countInviteNum.do"), "facebookId", "roleId", "serverCode"));
		// Clicking row 0's avatar selects friend t1, and the invite then sends "t1" as
		// invitedfacebookId_list.
		clickRow((ListView) ia.findViewById(R.id.lvFriends), R.id.civ_one);
		ia.findViewById(R.id.btnInvite).performClick();
		Host.waitToast(ia.getString(R.string.send_invite_request_success));
		assertEquals("t1", server.lastParams("/activity/fBInvite/addFBInvite.do").get("invitedfacebookId_list"));

		// gift tab: the friends who play and the gift list; give the 2nd gift to the friend
		View gift = tab(ia, R.id.ivGift, "gift_tag");
		// Waiting for the fifth gift name proves the gift list answer has been applied before a
		// gift is chosen.
		until("gift names", gift, R.id.tvArticle5, "G5");
		clickRow((ListView) gift.findViewById(R.id.lvLoginedFriend), R.id.civ_one);
		// Picking a friend who plays reveals layout_haveFriend, which holds the gift choices.
		assertEquals(View.VISIBLE, gift.findViewById(R.id.layout_haveFriend).getVisibility());
		gift.findViewById(R.id.ivArticle2).performClick();
		gift.findViewById(R.id.btnPresent).performClick();
		Host.waitToast(ia.getString(R.string.send_present_gift_request_success));
		// g2 is the second gift, matching ivArticle2, f1 is the friend picked in row 0, and Me is
		// the user's own name. donateType is 2 for a gift, whereas returning an award below sends
		// 3.
		assertEquals("g2|f1|2|Me", params(server.lastParams("/activity/fBGiftDonate/createFBGiftDonate.do"),
				"giftId", "donatedFacebookId", "donateType", "facebookName"));

		// share tab: the feed dialog posts, the share is recorded; the rule dialog
		View share = tab(ia, R.id.ivShare, "share_tag");
		share.findViewById(R.id.btnShare).performClick();
		Host.waitToast(ia.getString(R.string.send_share_operation_request_success));
		// Pressing share records operator "1" at createFBOperator.
		assertEquals("1", server.lastParams("/activity/fBOperator/createFBOperator.do").get("operator"));
		share.findViewById(R.id.tvRule).performClick();
		// The rule text lives in a dialog, so it is read through the latest ShadowDialog rather
		// than through the share view.
		assertEquals(ia.getString(R.string.dialog_rule),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvRule)).getText().toString());

		// fans page
		PBDWebView fans = (PBDWebView) tab(ia, R.id.ivFans, "fans_tag").findViewById(R.id.pwvFans);
		// The fans tab loads a fixed page into its PBDWebView without any request to the activity
		// server.
		assertEquals("https://fans-site.example/examples/leaveSystem/", shadowOf(fans).getLastLoadedUrl());

		// award tab: return the gift, get it -> INTERACTION callback; the game's answer claims it
		Map<String, String> got = interactionCallback();
		View award = tab(ia, R.id.ivAward, "award_tag");
		ListView lvAward = (ListView) award.findViewById(R.id.lvAward);
		clickRow(lvAward, R.id.btnReturn);
		Host.waitToast(ia.getString(R.string.send_return_gift_request_success));
		// Returning uses the same createFBGiftDonate path as giving, with donateType 3 and the
		// award's giftId, giver and createTimeStr.
		assertEquals("g9|f1|3|t0", params(server.lastParams("/activity/fBGiftDonate/createFBGiftDonate.do"),
				"giftId", "donatedFacebookId", "donateType", "donateTime"));
		lvAward.getChildAt(0).findViewById(R.id.btnGet).performClick();
		Host.waitToast(ia.getString(R.string.send_get_orderid_request_success));
		// The callback merges the award row (id a1 as orderId, giftType 2, stone 5), the order
		// answer (sign sg, timestamp 77), and the role and server from the 1200 command.
		assertEquals("a1|2|sg|77|5|role7|s3", params(got, "orderId", "giftType", "sign", "timestamp", "stone", "roleId", "serverCode"));
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("code", "1000");
		answer.put("orderId", "a1");
		answer.put("giftType", "2");
		// Answers as the game would, through the callback FBUtil holds. Code 1000 with the same
		// orderId and giftType leads to the final claim and then the all-claimed layout.
		FBUtil.getVendorCallback().successResponse(answer);
		visible("all claimed", award, R.id.layout_getAllAward);
		// The final claim sends the award id, its gift type and the game's answer code.
		assertEquals("a1|2|1000", params(server.lastParams("/activity/fBGetAward/gainGetAwardFinal.do"), "id", "giftType", "code"));
	}

	@Test
	public void interactionErrors() {
		StandInServer server = Host.server();
		GameActivity game = Host.startGame();
		// no Facebook answer (404), then one without the name: no interaction screen, the network error toast
		Sdk.scriptCallMe(1200, "role7", "s3");
		Host.waitToast(game.getString(R.string.network_error_notice));
		// The dialog that accompanies the lookup is closed again once it fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		// An id without a name counts as a failure too: the same toast appears and no activity is
		// started.
		Host.write("graph/me/index", "{\"id\":\"fb1\"}");
		Sdk.scriptCallMe(1200, "role7", "s3");
		Host.waitToast(game.getString(R.string.network_error_notice));
		assertNull(shadowOf(game).getNextStartedActivity());

		// no invitable friends, a count answer code != 1000: both toasts; no friends to give to, no gift list
		Host.write("graph/me/index", "{\"id\":\"fb1\",\"name\":\"Me\"}");
		Host.write("graph/me/invitable_friends", "{\"data\":[]}");
		Host.write("graph/me/friends", "{\"data\":[]}");
		Host.write(ACT + "fBInvite/countInviteNum.do", "{\"code\":1001,\"message\":\"busy\"}");
		InteractionActivity ia = openInteraction(game);
		// A count answer with a code other than 1000 shows its own message as the toast.
		Host.waitToast("busy");
		Host.waitToast(ia.getString(R.string.get_invitable_friend_fail));
		// so no friend to invite and no gift level to show
		ia.findViewById(R.id.btnInvite).performClick();
		Host.waitToast(ia.getString(R.string.invite_friends_please));
		ia.findViewById(R.id.ivGift1).performClick();
		// With no gift levels loaded, clicking the first level opens no GiftDialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof GiftDialog);
		View gift = tab(ia, R.id.ivGift, "gift_tag");
		// fetchFBGiftList has no answer in this test, so opening the gift tab ends in the
		// fetch-failure toast, and the empty friend list shows layout_noFriend.
		Host.waitToast(ia.getString(R.string.send_get_article_request_fail));
		visible("no friend layout", gift, R.id.layout_noFriend);

		// award: a refused order id shows its message and calls no one; the game's 1002 answer is a failure
		Map<String, String> got = interactionCallback();
		Host.write(ACT + "fBGetAward/fetchFBGetAwardList.do", AWARD);
		// Code 1005 refuses the order, and its message becomes the toast.
		Host.write(ACT + "fBGetAward/getGetAwardOrderId.do", "{\"code\":1005,\"message\":\"no order\"}");
		View award = tab(ia, R.id.ivAward, "award_tag");
		ListView lvAward = (ListView) award.findViewById(R.id.lvAward);
		clickRow(lvAward, R.id.btnGet);
		Host.waitToast("no order");
		// got is still empty, so a refused order id never reaches the game's callback.
		assertTrue(got.isEmpty());
		Host.write(ACT + "fBGetAward/getGetAwardOrderId.do", "{\"code\":1000,\"sign\":\"sg\",\"timestamp\":\"77\"}");
		lvAward.getChildAt(0).findViewById(R.id.btnGet).performClick();
		Host.waitToast(ia.getString(R.string.send_get_orderid_request_success));
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("code", "1002");
		// Code 1002 from the game is treated as a failure: a toast appears and gainGetAwardFinal
		// is never requested.
		FBUtil.getVendorCallback().successResponse(answer);
		Host.waitToast(ia.getString(R.string.vendor_send_out_fail));
		assertNull(server.lastParams("/activity/fBGetAward/gainGetAwardFinal.do"));

		// refresh to an empty list: the no-award layout
		Host.write(ACT + "fBGetAward/fetchFBGetAwardList.do", "{\"code\":1000,\"list\":[]}");
		// Refresh fetches the award list again; the empty list now switches the tab to
		// layout_noAward.
		award.findViewById(R.id.btnRefresh).performClick();
		visible("no award layout", award, R.id.layout_noAward);

		// a friend who plays but no gift list: no gift can be chosen, so none is sent
		Host.write("graph/me/friends", String.format(FRIEND, "f1"));
		Host.write("graph/f1/picture", "{\"data\":{\"url\":\"\"}}");
		// A second InteractionActivity from a new 1200 command, now with friend f1.
		// fetchFBGiftList is still unanswered, so its gift list stays empty.
		View gift2 = tab(openInteraction(game), R.id.ivGift, "gift_tag");
		clickRow((ListView) gift2.findViewById(R.id.lvLoginedFriend), R.id.civ_one);
		gift2.findViewById(R.id.ivArticle2).performClick();
		gift2.findViewById(R.id.btnPresent).performClick();
		// The string is looked up through ia because both activities share the same resources.
		Host.waitToast(ia.getString(R.string.select_present_gift_please));
		assertNull(server.lastParams("/activity/fBGiftDonate/createFBGiftDonate.do"));
	}

	@Test
	public void turnedAndLeftWhileLoading() {
		Host.server();
		Host.write("graph/me/index", "{\"id\":\"fb1\",\"name\":\"Me\"}");
		Host.write("graph/me/invitable_friends", String.format(FRIEND, "t1"));
		Host.write(ACT + "fBInvite/countInviteNum.do", "{\"code\":1000,\"num\":3,\"list\":[" + FIVE + "]}");
		// Registered so that the share report sent below gets an answer while the screen is
		// already gone.
		Host.write(ACT + "fBOperator/createFBOperator.do", "{\"code\":1000}");
		GameActivity game = Host.startGame();
		Sdk.scriptCallMe(1200, "role7", "s3");
		ActivityController<InteractionActivity> c = Robolectric.buildActivity(InteractionActivity.class,
				Host.started(game, InteractionActivity.class)).setup();
		until("invite count", c.get().getWindow().getDecorView(), R.id.tvHaveInvited, "3");

		// the device turns on the gift tab: the invite tab shows again, alone
		tab(c.get(), R.id.ivGift, "gift_tag");
		// recreate builds a new activity from saved state; the fragments return under their tags,
		// and only the invite one is visible.
		c.recreate();
		FragmentManager fm = c.get().getSupportFragmentManager();
		assertTrue(fm.findFragmentByTag("gift_tag").isHidden());
		assertFalse(fm.findFragmentByTag("invite_tag").isHidden());
		// The first activity is torn down fully before the second pass starts.
		c.pause().stop().destroy();

		// the invite count, the award list (refused) and a share report are on their way when the user
		// leaves: their answers change nothing
		final List<String> answered = new ArrayList<String>();
		// The private static queue is read by reflection so the test sees each request finish,
		// whether or not any screen still handles it.
		RequestQueue queue = ReflectionHelpers.getStaticField(RequestManager.class, "mRequestQueue");
		queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			public void onRequestFinished(Request<Object> request) {
				// Keeps only the last path segment: ".../fBInvite/countInviteNum.do" becomes
				// "countInviteNum.do".
				answered.add(request.getUrl().replaceAll(".*/", ""));
			}
		});
		Sdk.scriptCallMe(1200, "role7", "s3");
		// Only create and start run here, never resume; stop and destroy follow while the three
		// requests are still pending.
		c = Robolectric.buildActivity(InteractionActivity.class, Host.started(game, InteractionActivity.class)).create().start();
		fm = c.get().getSupportFragmentManager();
		c.get().findViewById(R.id.ivAward).performClick();
		// Running the transaction now adds the award fragment at once, so its list request goes
		// out before the switch to the share tab.
		fm.executePendingTransactions();
		c.get().findViewById(R.id.ivShare).performClick();
		fm.executePendingTransactions();
		fm.findFragmentByTag("share_tag").getView().findViewById(R.id.btnShare).performClick();
		// The activity is destroyed before any answer arrives. The wait below ends only once all
		// three requests have finished, so their handlers run after the destroy.
		c.stop().destroy();
		Host.waitFor("answers", new Callable<Boolean>() {
			public Boolean call() {
				return answered.containsAll(Arrays.asList("countInviteNum.do", "fetchFBGetAwardList.do", "createFBOperator.do"));
			}
		});
	}
}
