package com.sylavik.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;

import com.sylavik.aidl.Info;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MQService hands out the settings over its AIDL Info. */
@RunWith(RobolectricTestRunner.class)
public class MQServiceTest {

	@Test
	public void bindingListsTheSettings() throws Exception {
		IBinder binder = Robolectric.buildService(MQService.class).create().get()
				.onBind(new Intent("com.sylavik.coi.MQSERVICE"));
		List<String> values = Info.Stub.asInterface(binder).getValue();
		assertEquals(19, values.size());
		assertEquals("ACTIVITY_URL:http://127.0.0.1:18765/activity/", values.get(4));
		assertEquals("google_play_key:standin-google-play-key", values.get(16));
		// the joined SKU list goes under its own label
		assertEquals("google_play_item:com.sylavik.coi.gem60, com.sylavik.coi.gem300, com.sylavik.coi.gem980,", values.get(17));
		assertEquals("intent_action:com.sylavik.coi.MQSERVICE", values.get(18));
	}
}
