/*
 * Base for the JSON reply handlers: it holds the context and an optional progress dialog, defines
 * the reply keys result, msg and data, and builds a one-button confirmation dialog. Subclasses
 * implement success(), which the dialog's confirm button calls only when the dialog was given a
 * non-empty params map.
 */
package com.sylavik.sdk.business;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.utils.StringVerifyUtil;
import com.sylavik.sdk.widget.CustomDialog;
import com.sylavik.sdk.widget.CustomProgressDialog;

import java.util.Map;

public abstract class BaseCallBack {
	public static final String CALLBACK_RESULT = "result";
	public static final String CALLBACK_MSG = "msg";
	public static final String CALLBACK_DATA = "data";
	/**
	 * Context passed in by the subclass; dialogs are built on it, and goGame finishes it when it
	 * is an Activity.
	 */
	protected Context mContext;
	/**
	 * Stays null unless setDialog is called, in which case dialogDismiss does nothing.
	 */
	protected CustomProgressDialog dialog;

	public BaseCallBack(Context context) {
		mContext = context;
	}

	public void setDialog(CustomProgressDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * CallBack with success
	 */
	abstract void success(Map<String, String> params);

	/**
	 * CallBack with failed
	 */
	abstract void failed();

	/**
	 * Closes the host screen only when the context is an Activity; with any other context it does
	 * nothing.
	 */
	protected void goGame() {
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

	protected void dialogDismiss() {
		// The null and isShowing checks let callbacks call this on every path, even when no dialog
		// was attached or it is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示单按钮确定提示框，信息取自params，点击确定后返回成功的Map对象
	 * 
	 * @param isNeedSuccessCallBack
	 *            状态，false时显示错误标题
	 */
	public void showDilalogWithCallBack(final boolean isNeedSuccessCallBack,
			final Map<String, String> params) {
		// The message is read from the msg key, so params serves both as the source of the dialog
		// text and as the map later passed to success().
		final String msg = params.get(BaseCallBack.CALLBACK_MSG);
		showDilalogWithCallBackAndMsg(isNeedSuccessCallBack, params, msg);
	}

	/**
	 * 显示仅带有确定按钮的提示框
	 * 
	 * @param isSuccess
	 *            状态
	 * @param msg
	 *            信息
	 */
	public void showDialogMsgOnly(boolean isSuccess, String msg) {
		// Passing null params means confirming only closes the dialog and never reaches success().
		showDilalogWithCallBackAndMsg(isSuccess, null, msg);
	}

	/**
	 * 显示按钮提示框
	 * @param isSuccess 是否成功
	 * @param params 成功返回的参数
	 * @param message 提示信息
	 */
	public void showDilalogWithCallBackAndMsg(final boolean isSuccess,
			final Map<String, String> params, final String message) {
		final CustomDialog mCustomDialog = new CustomDialog(mContext,
				R.style.MyDialog);
		mCustomDialog.showDialog(R.layout.ujoy_sure_dialog,
				new CustomDialog.ICustomDialog() {

					@Override
					public boolean onKeyDown(int keyCode, KeyEvent event) {
						return false;
					}

					@Override
					public void showWindowDetail(Window window) {
						// The layout keeps its default title unless isSuccess is false, which
						// swaps in the error title image.
						if (!isSuccess) {
							ImageView title = (ImageView) window
									.findViewById(R.id.dialog_title_image);
							title.setImageResource(R.drawable.ujoy_error_title);
						}

						TextView msgTextView = (TextView) window
								.findViewById(R.id.dialog_content_info);
						// An empty or missing message hides the text view instead of leaving a
						// blank line.
						if (StringVerifyUtil.isNotEmpty(message)) {
							msgTextView.setText(message);
						} else {
							msgTextView.setVisibility(View.GONE);
						}
						Button sureButton = (Button) window
								.findViewById(R.id.dialog_sure_btn);
						sureButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mCustomDialog.dismissDialog();
								// For example, showDialogMsgOnly(true, "ok") closes the dialog and
								// stops here, while a map holding LOGIN_ACCOUNT reaches
								// success(params) after the dialog is dismissed.
								if (params != null && !params.isEmpty()) {
									success(params);
								}
							}
						});

					}
				});
	}
}
