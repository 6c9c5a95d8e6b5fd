/*
 * Sends the install referrer broadcast through the application and checks the parameters that
 * reach /game/installInfo.do. referrerSent starts the server, resets UserInformation, broadcasts
 * the intent and waits for the request. The tests cover a referrer that is passed through as
 * advertiser and a missing one that falls back to the resource default.
 */
package com.prirotor.shenmo.ios;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.sylavik.sdk.R;
import com.sylavik.sdk.data.UserInformation;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testhost.Host;

/** The install referrer broadcast reaches MyReferrerReceiver, which reports it to installInfo.do. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	private Map<String, String> referrerSent(String referrer) {
		final StandInServer server = Host.server();
		// a fresh process: the game never started, UserInformation is empty
		ReflectionHelpers.setStaticField(UserInformation.class, "instance", null);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		// A null referrer sends the intent with no "referrer" extra at all.
		if (referrer != null)
			intent.putExtra("referrer", referrer);
		app.sendBroadcast(intent);
		Host.waitFor("installInfo.do", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// lastParams is null until the request arrives, so the wait ends only after the
				// receiver has reported.
				return server.lastParams("/game/installInfo.do") != null;
			}
		});
		return server.lastParams("/game/installInfo.do");
	}

	@Test
	public void referrerIsReportedAsAdvertiser() {
		Map<String, String> p = referrerSent("utm_source=fb&utm_campaign=spring");
		assertEquals("utm_source=fb&utm_campaign=spring", p.get("advertiser"));
		// tied to the game and the install
		Application app = RuntimeEnvironment.getApplication();
		// gameCode and packageName come from the app's own resources and package, not from the
		// referrer.
		assertEquals(app.getString(R.string.GameCode), p.get("gameCode"));
		assertEquals(app.getPackageName(), p.get("packageName"));
	}

	@Test
	public void noReferrerKeepsTheDefaultAdvertiser() {
		// With no referrer, advertiser is the ADVERTISER string resource.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ADVERTISER), referrerSent(null).get("advertiser"));
	}
}
