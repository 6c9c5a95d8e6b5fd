/*
 * Activity that loads the URL passed in its intent inside a WebView, with a title text and a close
 * button that ends the activity.
 */
package com.prirotor.shenmo.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylavik.coi.R;

public class AppWebView extends Activity implements View.OnClickListener {

	public static final String INTENT_REQUEST_URL = "request_url";
	public static final String INTENT_TITLE = "web_title";

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载webview布局
		setContentView(R.layout.webview);

		// 从intent中获取URL
		Intent intent = getIntent();
		String requestURL = intent.getStringExtra(INTENT_REQUEST_URL);
		// Without a URL extra the WebView is left unconfigured and blank, while the title and
		// close button are still set up.
		if (null != requestURL) {
			webView = (WebView) findViewById(R.id.webView);
			if (null != webView) {
				// Setting a WebViewClient keeps link navigation inside this view instead of
				// handing it to an external browser.
				webView.setWebViewClient(new WebViewClient());
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDefaultTextEncodingName("UTF-8");
				webSettings.setDomStorageEnabled(true);//添加对storage的支持
				webView.loadUrl(requestURL);
			}
		}

		// 设置关闭按钮
		ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
		if (null != closeButton) {
			closeButton.setOnClickListener(this);
		}

		// 设置webview标题
		String webTitle = intent.getStringExtra(INTENT_TITLE);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		// The layout's own title text stays when no title extra is given.
		if (null != webTitle) {
			titleText.setText(webTitle);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
