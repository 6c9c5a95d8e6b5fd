/*
 * Base for full-screen activities without a title bar that split their setup into four steps
 * supplied by subclasses. onCreate requests the no-title feature and the fullscreen flag before
 * initViews, because the window feature must be requested before content is set. initViews then
 * runs setContentView, findViewById, setListener and processLogic in that order, so views exist
 * before listeners and logic use them.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		// 设置布局
		setContentView();
		findViewById();
		setListener();
		processLogic();
	}

	/**
	 * 设置控件
	 */
	protected abstract void setContentView();

	/**
	 * 控件初始化
	 */
	protected abstract void findViewById();

	/**
	 * 设置监听
	 */
	protected abstract void setListener();

	/**
	 * 业务处理
	 */
	protected abstract void processLogic();

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInput() {
		InputMethodManager manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		// Without a focused view there is no window token, so the keyboard is left as it is.
		if (v != null) {
			manager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
