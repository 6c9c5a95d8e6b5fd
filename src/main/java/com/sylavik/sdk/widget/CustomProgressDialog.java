/*
 * A dialog in the SDK dialog style whose whole content is an indeterminate ProgressBar.
 */
package com.sylavik.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.sylavik.sdk.R;

/**
 * 网络请求时显示的转圈进度框
 */
public class CustomProgressDialog extends Dialog {

	private Context mContext;

	public CustomProgressDialog(Context context) {
		super(context, R.style.dialog_style);
		mContext = context;
		setContentView(new ProgressBar(context));
	}

	/**
	 * 关闭进度框；没在显示或所在的Activity已销毁时什么都不做
	 */
	public void dismissCPDialog() {
		// Dismissing a dialog whose Activity is already destroyed can throw, so that case returns
		// first.
		if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
			return;
		}
		if (isShowing()) {
			dismiss();
		}
	}
}
