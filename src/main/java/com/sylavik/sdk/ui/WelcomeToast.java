/*
 * A short toast on the application context whose custom view greets the account name read from
 * UserInformation. The text is fixed when the toast is constructed, so it shows the account stored
 * at that moment.
 */
package com.sylavik.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavik.sdk.R;
import com.sylavik.sdk.data.UserInformation;

/**
 * 登录成功后的欢迎提示。登录界面此时已关闭，所以用Toast（不依附于Activity）而不是Dialog
 */
public class WelcomeToast extends Toast {

	public WelcomeToast(Context context) {
		super(context.getApplicationContext());
		View view = LayoutInflater.from(context).inflate(R.layout.ujoy_dialog_welcome, null);
		TextView tvWelcome = (TextView) view.findViewById(R.id.tvWelcome);
		// The account name is appended right after the localized greeting; no separator is added
		// here.
		tvWelcome.setText(context.getString(R.string.ujoy_welcome_back) + UserInformation.getInstance().getLoginAccount());
		setView(view);
		setDuration(Toast.LENGTH_SHORT);
	}
}
