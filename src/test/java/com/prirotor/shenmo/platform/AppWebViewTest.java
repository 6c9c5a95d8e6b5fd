/*
 * Checks that AppWebView loads the request_url extra in its web view with JavaScript enabled and
 * shows web_title in titleText. It also checks that clicking closeButton finishes it, and that
 * without extras it loads nothing, shows an empty title and still closes.
 */
package com.prirotor.shenmo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylavik.coi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppWebView loads request_url under the web_title; the close button finishes it. */
@RunWith(RobolectricTestRunner.class)
public class AppWebViewTest {

	@Test
	public void showsTheUrlUnderItsTitleAndCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWebView.class)
				.putExtra("request_url", "http://127.0.0.1:18765/page.html").putExtra("web_title", "Forum");
		// setup runs the activity through create and resume, so the URL is already loaded when
		// read below.
		AppWebView activity = Robolectric.buildActivity(AppWebView.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1:18765/page.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("Forum", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
		activity.findViewById(R.id.closeButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutExtrasLoadsNothingAndStillCloses() {
		// Built with no intent, so both request_url and web_title are absent.
		AppWebView activity = Robolectric.buildActivity(AppWebView.class).setup().get();
		assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
		activity.findViewById(R.id.closeButton).performClick();
		assertTrue(activity.isFinishing());
	}
}
