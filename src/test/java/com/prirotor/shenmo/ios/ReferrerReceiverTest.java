package com.prirotor.shenmo.ios;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.sylavik.sdk.data.UserInformation;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testhost.Host;

/** Job 7: the install referrer broadcast reaches MyReferrerReceiver, which reports it to installInfo.do. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	private Map<String, String> referrerSent(String referrer) {
		final StandInServer server = Host.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		if (referrer != null)
			intent.putExtra("referrer", referrer);
		app.sendBroadcast(intent);
		Host.waitFor("installInfo.do", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastParams("/game/installInfo.do") != null;
			}
		});
		return server.lastParams("/game/installInfo.do");
	}

	@Test
	public void referrerIsReportedAsAdvertiser() {
		Map<String, String> p = referrerSent("utm_source=fb&utm_campaign=spring");
		assertEquals("utm_source=fb&utm_campaign=spring", p.get("advertiser"));
	}

	@Test
	public void noReferrerKeepsTheDefaultAdvertiser() {
		assertEquals(UserInformation.getInstance().getAdvertiser(), referrerSent(null).get("advertiser"));
	}
}
