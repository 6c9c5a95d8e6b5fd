/*
 * A Dialog whose content and key handling come from an ICustomDialog given to showDialog: the
 * layout is set, the dialog is shown, and then the callback fills in the window's views. Before
 * the first showDialog there is no callback, and keys get the Dialog's default handling.
 */
package com.sylavik.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

/**
 * 按布局显示的对话框：内容由ICustomDialog在showWindowDetail里填充，按键交给它的onKeyDown
 */
public class CustomDialog extends Dialog {

	public interface ICustomDialog {
		void showWindowDetail(Window window);

		boolean onKeyDown(int keyCode, KeyEvent event);
	}

	private ICustomDialog mCallback;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 显示layoutId的布局，然后调用callback.showWindowDetail(getWindow())
	 */
	public void showDialog(int layoutId, ICustomDialog callback) {
		mCallback = callback;
		setContentView(layoutId);
		// show runs before showWindowDetail, so the callback works on views that are already on
		// screen.
		show();
		callback.showWindowDetail(getWindow());
	}

	public void dismissDialog() {
		dismiss();
	}

	/**
	 * 按键由callback决定；返回false时返回键也不会关闭对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mCallback != null) {
			return mCallback.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
