/*
 * WebView with JavaScript, DOM storage, zoom, in-view link handling and back-key history, plus a
 * large ProgressBar added as a child view near the screen centre. initProgressBar measures the bar
 * and works out its offsets from display metrics, so it must run before init adds the bar. The
 * context must be an Activity because of the cast there. The progress callback removes the bar at
 * 100 and adds it back on the next lower value, and onScrollChanged moves it as the page scrolls.
 */
package com.sylavik.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
	/**
	 * Set when the bar was taken out at full progress; tells the progress callback to add it
	 * again.
	 */
	private boolean barRemoved = false;
	private ProgressBar pBar;

	/**
	 * Bar offsets from the top-left of the visible area, computed once at construction.
	 */
	private int mBarTop;
	private int mBarLeft;

	public ProgressWebView(Context context) {
		super(context);
		initProgressBar(context);
		init(context);
	}

	private void initProgressBar(Context context) {
		pBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleLarge);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Zero specs mean UNSPECIFIED, so the bar reports its natural size before any layout pass.
		pBar.measure(0, 0);
		// Example: a 1080×1920 display and a 100×100 bar give left 540 − 50 = 490 and top 960 − 50
		// − 100 = 810, so the bar sits 100 pixels above centre.
		mBarLeft = dm.widthPixels / 2 - pBar.getMeasuredWidth() / 2;
		mBarTop = dm.heightPixels / 2 - (pBar.getMeasuredHeight() / 2) - 100;
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProgressBar(context);
		init(context);
	}

	private void init(Context context) {
		initSetting();
		this.addView(pBar, new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, mBarLeft, mBarTop));
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					removeView(pBar);
					barRemoved = true;
				} else {
					// The bar is re-added at its base offsets only after a removal, so repeated
					// progress updates during one load never add it twice.
					if (barRemoved) {
						removeView(pBar);
						ProgressWebView.this.addView(
								pBar,
								new AbsoluteLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT,
										mBarLeft, mBarTop));
					}
					barRemoved = false;
					pBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		this.setWebViewClient(new WebViewClient() {

			// Loading here and returning true keeps link navigation inside this view.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * Moves the bar's absolute position by the current scroll offset so it stays centred in the
	 * visible area.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) pBar
				.getLayoutParams();
		// Example: scrolled down 300 pixels with mBarTop 810, y becomes 1110 in content
		// coordinates.
		lp.x = l + mBarLeft;
		lp.y = t + mBarTop;
		pBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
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

		this.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// The key is consumed only when there is history to go back to.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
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
