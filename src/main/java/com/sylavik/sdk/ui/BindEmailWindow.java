/*
 * A FrameLayout panel where the logged-in user enters an email to bind to the account name read
 * from UserInformation. The constructor inflates the layout into the panel and then wires the
 * views, so findViewById finds the children. The bind button runs bindAction, which rejects blank
 * input locally and otherwise shows a progress dialog and hands the trimmed email to
 * BussinessCallsUtils.doBindEmailAction along with a BindEmailCallBack that holds the dialog. The
 * title's back view leaves through goBack.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavik.sdk.R;
import com.sylavik.sdk.business.BindEmailCallBack;
import com.sylavik.sdk.business.BussinessCallsUtils;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.widget.CustomProgressDialog;

/**
 * 绑定邮箱
 * 
 */
public class BindEmailWindow extends FrameLayout implements View.OnClickListener {

	public static final String TAG = "BindEmailWindow";

	private TextView bindAccountView;
	private EditText bindMailText;

	private View titleUjoyGame;
	private TextView titleView;

	private View bindButton;

	private CustomProgressDialog dialog;
	private CharSequence mUsername;

	/**
	 * Reset to false at the start of each bind attempt and set to true when that attempt's
	 * progress dialog is cancelled.
	 */
	private boolean taskisCanceled = false;

	private Activity mActivity;

	public BindEmailWindow(Activity activity) {
		super(activity);
		// Inflation must come before initLayoutParam, whose findViewById calls look up the
		// inflated children.
		inflate(activity, R.layout.ujoy_window_bindemail, this);
		mActivity = activity;
		initLayoutParam();
	}

	/**
	 * 初始化控件
	 */
	void initLayoutParam() {
		titleUjoyGame = findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_text);
		bindAccountView = (TextView) findViewById(R.id.bind_username_view);
		bindMailText = (EditText) findViewById(R.id.bind_email_edittext);
		bindButton = findViewById(R.id.bind_email_btn);

		titleUjoyGame.setVisibility(VISIBLE);
		titleUjoyGame.setOnClickListener(this);
		titleView.setText(R.string.bindemail_title_text);

		bindButton.setOnClickListener(this);

		mUsername = UserInformation.getInstance().getLoginAccount();
		bindAccountView.setText(mUsername);
	}

	/**
	 * 发送绑定邮箱请求
	 */
	private void bindAction() {
		taskisCanceled = false;
		// Input is trimmed, so an address made only of spaces counts as empty and is stopped
		// locally.
		String bindmail = bindMailText.getText().toString().trim();

		// 本地检查邮箱是否为空
		if (bindmail.length() == 0) {
			bindMailText.requestFocus();
			Toast.makeText(mActivity, R.string.tip_empty_info,
					Toast.LENGTH_SHORT).show();
		} else {
			// A new dialog is made for each attempt. Outside touches do not cancel it, but a
			// cancel, for example with the back key, sets taskisCanceled.
			dialog = new CustomProgressDialog(mActivity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					taskisCanceled = true;
				}
			});
			dialog.show();

			// 调用doBindEmailAction
			BindEmailCallBack cb = new BindEmailCallBack(mActivity);
			// The callback receives the dialog so it can close it when the bind call finishes.
			cb.setDialog(dialog);
			BussinessCallsUtils.doBindEmailAction(mActivity, bindmail, cb);
		}
	}

	/**
	 * 点击按钮
	 */
	@Override
	public void onClick(View v) {
		if (bindButton.equals(v)) {
			bindAction();
		} else if (titleUjoyGame.equals(v)) {
			goBack();
		}
	}
	
	/**
	 * 返回上一个页面
	 */
	private void goBack(){
		// Going back only works when the panel is hosted by EntranceActivity; under any other
		// activity the back tap does nothing.
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity)mActivity).windowStackOpration();
		}
	}

}
