/*
 * A FrameLayout that inflates the service-terms layout into itself, makes the title bar's left
 * view visible and clickable, and fills the title and body from string resources. A click on that
 * left view asks the hosting EntranceActivity to step back through its window stack; with any
 * other Activity as host, the click does nothing.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.sdk.R;

/**
 * 服务协议页面（EntranceActivity中显示，返回时按窗口栈回到上一页）
 */
public class ServiceTipsWindow extends FrameLayout implements View.OnClickListener {

	private View titleUjoyGame;
	private Activity mActivity;

	public ServiceTipsWindow(Activity activity) {
		super(activity);
		inflate(activity, R.layout.ujoy_window_service_tips, this);
		mActivity = activity;
		titleUjoyGame = findViewById(R.id.title_left);
		titleUjoyGame.setVisibility(VISIBLE);
		titleUjoyGame.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.service_tips_title);
		((TextView) findViewById(R.id.tvContent)).setText(R.string.service_tips);
	}

	@Override
	public void onClick(View v) {
		// The identity check keeps a click from any other view from being taken as a back step.
		if (titleUjoyGame.equals(v)) {
			goBack();
		}
	}

	/**
	 * 返回上一个页面
	 */
	private void goBack() {
		if (mActivity instanceof EntranceActivity) {
			((EntranceActivity) mActivity).windowStackOpration();
		}
	}
}
