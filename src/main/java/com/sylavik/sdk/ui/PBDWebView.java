/*
 * WebView that enables JavaScript, DOM storage, zoom and multiple windows, and keeps link
 * navigation inside itself. It shows a ProgressDialog while pages load and lets the back key walk
 * the page history. Both constructors create the dialog before init, because init shows it at once
 * and the progress callback later dismisses or reshows it.
 */
package com.sylavik.sdk.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PBDWebView extends WebView {

	private void initDialog(Context context) {
		mDialog = new ProgressDialog(context);
	}

	public PBDWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDialog(context);
		init(context);
	}

	/**
	 * Set by initDialog in each constructor before anything else uses it.
	 */
	private ProgressDialog mDialog;

	public PBDWebView(Context context) {
		super(context);
		initDialog(context);
		init(context);
	}

	private void init(Context context) {
		initSetting();
		mDialog.show();
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the dialog closes; any lower value reshows it if hidden, so a later page
				// load brings it back.
				if (newProgress == 100) {
					mDialog.dismiss();
				} else {
					if (!mDialog.isShowing()) {
						mDialog.show();
					}

				}
				super.onProgressChanged(view, newProgress);
			}
		});
		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the navigation in this view.
				loadUrl(url);
				return true;
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initSetting() {
		WebSettings settings = this.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);

		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		this.setVerticalScrollbarOverlay(true);

		this.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// With history left, back goes to the previous page and the key is consumed;
					// with none, it falls through to the host.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// 这是一个监听用的按键的例子。即按下键盘上的后退键时，执行本代码块，若return
						// true，则事件停止传播，不再执行默认的本按键事件。而return
						// false,则会继续执行默认的按键事件处理代码。
						if (canGoBack()) {
							goBack();
							return true;
						}
					}
				}
				return false;
			}
		});

	}
}
