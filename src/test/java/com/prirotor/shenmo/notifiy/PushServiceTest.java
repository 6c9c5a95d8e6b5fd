/*
 * Tests the push service end to end. Booting schedules a repeating alarm, and the alarm reaches
 * BootBroadcastReceiver, which starts a poll. The poll sends command 1 to the push server, and the
 * answer's fields come back as modify intents that save settings, reschedule the alarm and may
 * show a notification. runServices plays Android's part, building AlertService for each started
 * intent in turn. Other tests cover the enter flag sent as command 3, stopping through
 * isCloseService, BOOT_COMPLETED, and HttpConn's reply after a failed request.
 */
package com.prirotor.shenmo.notifiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirotor.shenmo.MainActivity;
import com.prirotor.shenmo.packetExec.HttpConn;
import com.prirotor.shenmo.packetExec.ResponseJsonStr;
import com.prirotor.shenmo.packetExec.ServerRequest;
import com.prirotor.shenmo.packetExec.ServerSendError;
import com.sylavik.coi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInServer;
import testhost.Host;

/** The push service (boot, alarm, poll, notification, enter flag, modify/stop, BOOT_COMPLETED). */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private Application app;
	private StandInServer server;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notes;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = Host.server();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Resets the static enter flag so one test's value cannot carry into the next.
		AlarmAction.pushEnterFlag = 0;
		// a phone's mobile network names its APN (Robolectric's default names none)
		shadowOf(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo())
				.setExtraInfo("cmnet");
	}

	/** Android's part: runs each service intent the code has started, until none is left; returns their actions. */
	private List<String> runServices() {
		List<String> actions = new ArrayList<String>();
		Intent in;
		// Services started while a command runs are picked up by the same loop, so one call runs
		// the whole chain.
		while ((in = shadowOf(app).getNextStartedService()) != null) {
			actions.add(in.getAction());
			Robolectric.buildService(AlertService.class, in).create().startCommand(0, 1);
		}
		return actions;
	}

	/**
	 * Builds a push answer. nextPushId is fixed at 7, the value the enter flag and
	 * modifyRequestPushId checks expect.
	 */
	private static String answer(int requestTime, int start, int end, String title) {
		return "{\"requestTime\":" + requestTime + ",\"pushStartTime\":" + start + ",\"pushEndTime\":" + end
				+ ",\"nextPushId\":7,\"pushTitle\":\"" + title + "\",\"pushMsg\":\"Come back\",\"openUrl\":\"0\"}";
	}

	/** Boots the service, fires its alarm and waits for the poll (command 1) to be answered and handled. */
	private List<String> bootAndPoll() {
		app.startService(new Intent(app, AlertService.class).setAction(AlertService.SERVICE_BOOT));
		runServices();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The boot interval is 180000 ms, three minutes.
		assertEquals(180000, alarm.interval);
		alarms.fireAlarm(alarm); // reaches BootBroadcastReceiver through the manifest, which starts the poll
		// Idles the main looper so the broadcast the alarm sent is delivered before services are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		final List<String> actions = runServices();
		assertEquals(AlertService.SERVICE_TIME_UP, actions.get(0));
		// The poll's answer is handled after runServices returns, so its modify intents arrive
		// later; they are collected until MODIFY_REQPUSHID appears.
		Host.waitFor("the answer's modify intents", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				actions.addAll(runServices());
				return actions.contains(AlertService.SERVICE_MODIFY_REQPUSHID);
			}
		});
		return actions;
	}

	@Test
	public void bootAlarmPollNotificationAndEnterFlag() throws Exception {
		Host.write("push/1.json", answer(5, -1, 24, "Gift"));
		bootAndPoll();
		// Each recorded push is a command and its JSON body: the poll is command "1" and its body
		// carries IMEICode.
		assertEquals("1", server.pushes().get(0)[0]);
		assertTrue(new JSONObject(server.pushes().get(0)[1]).has("IMEICode"));

		Host.waitFor("notification", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notes.getNotification(AlarmAction.MY_PUSH_ID) != null;
			}
		});
		Notification n = notes.getNotification(AlarmAction.MY_PUSH_ID);
		assertEquals(R.layout.shenmo_notification, n.contentView.getLayoutId());
		// Inflates the remote views to read the title and message taken from pushTitle and
		// pushMsg.
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("Gift", ((TextView) v.findViewById(R.id.notification_title)).getText().toString());
		assertEquals("Come back", ((TextView) v.findViewById(R.id.notification_text)).getText().toString());

		// opening the app from it: MainActivity hands its intent to sendEnterFlag
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The enter flag goes out as command 3, with EnterFlag 1 and push id 7 from the answer.
		AlarmAction.sendEnterFlag(activity, open);
		Host.waitFor("enter flag", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.pushes().size() == 2;
			}
		});
		JSONObject flag = new JSONObject(server.pushes().get(1)[1]);
		assertEquals("3", server.pushes().get(1)[0]);
		assertEquals(1, flag.getInt("EnterFlag"));
		assertEquals(7, flag.getInt("currPushId"));
	}

	@Test
	public void answerModifiesTimesThenStopAndBootCompleted() {
		Host.write("push/1.json", answer(5, 2, 23, "Gift"));
		List<String> actions = bootAndPoll();
		assertTrue(actions.contains(AlertService.SERVICE_MODIFY_PUSHTIME));
		assertTrue(actions.contains(AlertService.SERVICE_MODIFY_REQTIME));
		// The -9 defaults prove each value was saved: start 2, end 23, request time 5, push id 7.
		assertEquals(2, prefs.getInt("modifyPushStartTime", -9));
		assertEquals(23, prefs.getInt("modifyPushEndTime", -9));
		assertEquals(5, prefs.getInt("modifyRequestTime", -9));
		assertEquals(7, prefs.getInt("modifyRequestPushId", -9));
		// requestTime is in minutes: 5 * 60 * 1000 = 300000 ms replaces the 180000 ms boot
		// interval.
		assertEquals(5 * 60 * 1000, alarms.getNextScheduledAlarm().interval);

		// stop: the alarm goes and BOOT_COMPLETED starts nothing
		assertTrue(AlarmAction.isCloseService(app, 1));
		assertEquals(AlertService.SERVICE_STOP_SERVICE, runServices().get(0));
		assertNull(alarms.peekNextScheduledAlarm());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(runServices().isEmpty());
		// open again: BOOT_COMPLETED boots the service, which schedules the alarm
		assertFalse(AlarmAction.isCloseService(app, 0));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlertService.SERVICE_BOOT, runServices().get(0));
		assertEquals(180000, alarms.getNextScheduledAlarm().interval);
	}

	@Test
	public void requestTimeMinusOneAndOutsidePushHours() throws Exception {
		// requestTime -1 keeps the interval; a window (23..0) that holds no hour shows nothing; a mobile
		// network that names no APN still polls
		shadowOf(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo())
				.setExtraInfo(null);
		// requestTime -1 sends no MODIFY_REQTIME, so the 180000 ms interval stays.
		Host.write("push/1.json", answer(-1, 23, 0, "Late"));
		List<String> actions = bootAndPoll();
		assertFalse(actions.contains(AlertService.SERVICE_MODIFY_REQTIME));
		assertEquals(180000, alarms.peekNextScheduledAlarm().interval);
		// There is no notification to wait for, so a fixed sleep lets the handling finish before
		// asserting there is none.
		Thread.sleep(500);
		assertNull(notes.getNotification(AlarmAction.MY_PUSH_ID));
		// those push hours are kept: the next alarm polls nothing
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlertService.SERVICE_TIME_UP, runServices().get(0));
		Thread.sleep(500);
		// Still one push: the second alarm ran TIME_UP but sent no poll outside the saved hours.
		assertEquals(1, server.pushes().size());
	}

	@Test
	public void aFailedRequestLeavesNoReplyFromTheOneBefore() {
		Host.write("push/1.json", "{\"requestTime\":5}");
		// Uses HttpConn directly on the push path, with no service involved.
		HttpConn conn = new HttpConn("http://127.0.0.1:18765/push");
		ServerRequest request = new ServerRequest();
		request.setCommand(ServerRequest.Command_RequestPush);
		request.setContent("{}");
		conn.sendRequest(request);
		// The first request's reply is exactly the JSON written for push/1.json.
		assertEquals("{\"requestTime\":5}", ((ResponseJsonStr) conn.getResponsePacket()).getResponse());
		// the push server answers 500 to an error packet
		ServerSendError error = new ServerSendError();
		error.setErrorContent("crash");
		conn.sendRequest(error);
		// After the 500 answer the connection holds no reply rather than the earlier one.
		assertNull(conn.getResponsePacket());
	}
}
