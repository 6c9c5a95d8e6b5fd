/*
 * Builds the account login screen as a FrameLayout inside the host Activity. The constructor
 * inflates the layout and then points every button at one click handler. That handler dispatches
 * by matching the clicked view against the stored fields. When the saved remember flag is on, the
 * account and password fields are filled from SharedPreferencesHelper, and each tap on the check
 * box writes the flag back. The navigation actions only act when the host is an EntranceActivity.
 * The login actions build a LoginCallBack and start BussinessCallsUtils.doLoginAction with a
 * UserType; the normal and anonymous paths also show a CustomProgressDialog first and hand it to
 * the callback, and this class never dismisses that dialog itself.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.business.BussinessCallsUtils;
import com.sylavik.sdk.business.LoginCallBack;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.sylavik.sdk.utils.WebViewUtil;
import com.sylavik.sdk.widget.CustomProgressDialog;

import java.util.Observable;
import java.util.Observer;

/**
 * 登录界面
 */
public class LoginWindow extends FrameLayout implements View.OnClickListener,
		Observer {
	public static final String TAG = "LoginWindow";
	private View titleUjoyGame;
	private View titleUjoySetting;
	private TextView titleView;

	private EditText loginAccountText;
	private EditText loginPasswordText;
	private TextView loginForgetPwd;
	private CheckBox loginRemeberPwd;
	private View loginSignin;
	private View loginAnonymous;
	private View loginFaceBook;

	private ImageView loginShowPassword;
	/**
	 * Records whether the password field is showing plain text; it starts hidden and showPassword
	 * flips it on each press.
	 */
	private boolean displayPwdFlag = false;

	/**
	 * Trimmed password from the latest normal login attempt, also handed to LoginCallBack.
	 */
	private String mPassword;
	/**
	 * Host Activity, used for resources, preferences, toasts and the EntranceActivity navigation
	 * calls.
	 */
	private Activity mActivity;
	private Button mBtnRegister;
	/**
	 * Replaced by a new instance on each login attempt that shows progress; the Facebook path does
	 * not touch it.
	 */
	private CustomProgressDialog dialog;

	public LoginWindow(Activity context) {
		super(context);
		// Inflation must come before initLayoutParam, because every findViewById there looks up
		// views that this call has just attached under this FrameLayout.
		inflate(context, R.layout.ujoy_window_login, this);
		mActivity = context;

		initLayoutParam();
	}

	/**
	 * Binds the child views, makes both title buttons visible, sends all clicks to onClick and
	 * restores saved credentials.
	 */
	void initLayoutParam() {
		titleUjoyGame = findViewById(R.id.title_left);
		titleUjoySetting = findViewById(R.id.title_right);
		titleView = (TextView) findViewById(R.id.title_text);

		loginAccountText = (EditText) findViewById(R.id.login_username_edittext);
		loginPasswordText = (EditText) findViewById(R.id.login_password_edittext);

		loginShowPassword = (ImageView) findViewById(R.id.password_display_btn);
		loginRemeberPwd = (CheckBox) findViewById(R.id.ujoy_remember_account);
		loginForgetPwd = (TextView) findViewById(R.id.login_forget_password);
		loginSignin = findViewById(R.id.login_signin_btn);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		loginAnonymous = findViewById(R.id.login_anonymous_btn);
		loginFaceBook = findViewById(R.id.login_facebook_btn);

		titleUjoyGame.setVisibility(View.VISIBLE);
		titleUjoySetting.setVisibility(View.VISIBLE);

		titleUjoyGame.setOnClickListener(this);
		titleUjoySetting.setOnClickListener(this);

		titleView.setText(R.string.login_view_text);

		loginShowPassword.setOnClickListener(this);
		loginRemeberPwd.setOnClickListener(this);
		loginForgetPwd.setOnClickListener(this);
		loginSignin.setOnClickListener(this);
		loginAnonymous.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		loginFaceBook.setOnClickListener(this);

		// Only a stored true ticks the box and copies the saved username and password into the
		// fields; otherwise both fields keep their layout defaults.
		if (SharedPreferencesHelper.getInstance()
				.getRememberAccount(mActivity)) {
			loginRemeberPwd.setChecked(true);
			loginAccountText.setText(SharedPreferencesHelper.getInstance()
					.getRememberUserData(mActivity, Constant.USERNAME));
			loginPasswordText.setText(SharedPreferencesHelper.getInstance()
					.getRememberPwdData(mActivity, Constant.PASSWORD));
		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void onClick(View v) {
		// Every listener set in initLayoutParam is this object, so the branch is chosen by which
		// field the clicked view equals; an unmatched view does nothing.
		if (v.equals(titleUjoyGame)) {
			loadParentView();
		} else if (v.equals(titleUjoySetting)) {
			showOfficialWebsite();
		} else if (v.equals(loginShowPassword)) {
			showPassword();
		} else if (v.equals(loginRemeberPwd)) {
			changeSaveStatus();
		} else if (v.equals(loginForgetPwd)) {
			showRetrievePassword();
		} else if (v.equals(loginSignin)) {
			normalLoginAction(loginAccountText, loginPasswordText);
		} else if (v.equals(mBtnRegister)) {
			showRegisterAccount();
		} else if (v.equals(loginAnonymous)) {
			thirdPartLoginAction(UserType.ANYNOMOUS_TYPE, null, null);
		} else if (v.equals(loginFaceBook)) {
			facebook();
		}
	}

	/**
	 * Starts Facebook login with no credentials and no progress dialog, and the callback gets a
	 * null password.
	 */
	private void facebook() {
		LoginCallBack back = new LoginCallBack(mActivity, null);
		BussinessCallsUtils.doLoginAction(mActivity, UserType.FACEBOOK_TYPE,
				null, null, back);
	}

	/**
	 * The username is checked first, so when both fields are empty only the username field gets
	 * focus and one toast shows. Example: "  bob " trims to "bob", while a password of only spaces
	 * trims to length 0 and is refused before any request.
	 */
	private void normalLoginAction(EditText usernameText,
			EditText passwordText) {
		String username = usernameText.getText().toString().trim();
		mPassword = passwordText.getText().toString().trim();

		if (username.length() == 0) {
			usernameText.requestFocus();
			CommonUtil.showToast(mActivity,
					mActivity.getString(R.string.tip_empty_info));
		} else if (mPassword.length() == 0) {
			passwordText.requestFocus();
			CommonUtil.showToast(mActivity,
					mActivity.getString(R.string.tip_empty_info));
		} else {
			dialog = new CustomProgressDialog(mActivity);
			// A touch outside the dialog cannot close it while the request runs.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			dialog.show();
			// The callback gets the trimmed password and the dialog, and the dialog is already
			// showing when the request starts.
			LoginCallBack back = new LoginCallBack(mActivity, mPassword);
			back.setDialog(dialog);
			BussinessCallsUtils.doLoginAction(mActivity, UserType.NORMAL_TYPE,
					username, mPassword, back);
		}
	}

	/**
	 * 显示账号注册界面
	 */
	private void showRegisterAccount() {
		// With any other Activity type this does nothing; the other navigation helpers below use
		// the same guard.
		if (mActivity instanceof EntranceActivity) {
			((EntranceActivity) mActivity).loadAccountRegisterView();
		}
	}

	private void showOfficialWebsite() {
		if (mActivity instanceof EntranceActivity) {
			((EntranceActivity) mActivity)
					.loadCustomWebSite(WebViewUtil.WebType.OFFICIAL);
		}
	}

	private void loadParentView() {
		if (mActivity instanceof EntranceActivity) {
			((EntranceActivity) mActivity).windowStackOpration();
		}
	}

	/**
	 * 显示找回密码界面
	 */
	private void showRetrievePassword() {
		if (mActivity instanceof EntranceActivity) {
			((EntranceActivity) mActivity).loadRetrievePasswordView();
		}
	}

	/**
	 * 点击显示登录密码
	 */
	private void showPassword() {
		if (!displayPwdFlag) {
			// The variation is OR-ed with TYPE_CLASS_TEXT because a variation only takes effect
			// together with its input class.
			loginPasswordText
					.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
			loginShowPassword.setImageResource(R.drawable.ujoy_display_pwd);
			displayPwdFlag = true;
		} else {
			loginPasswordText
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			loginShowPassword.setImageResource(R.drawable.ujoy_display_cancel);
			displayPwdFlag = false;
		}
	}

	/**
	 * 保存记住账号的状态，信息会保存在本地
	 */
	private void changeSaveStatus() {
		// A CheckBox toggles before its click listener runs, so isChecked already holds the new
		// state the user sees.
		SharedPreferencesHelper.getInstance().setRememberAccount(mActivity,
				loginRemeberPwd.isChecked());
	}

	/**
	 * 匿名用户登录流程
	 */
	private void thirdPartLoginAction(UserType type, String username, String pwd) {
		// Same dialog setup as normalLoginAction, but the request carries no username or password
		// and the callback gets no password.
		dialog = new CustomProgressDialog(mActivity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		dialog.show();
		LoginCallBack back = new LoginCallBack(mActivity, null);
		back.setDialog(dialog);
		BussinessCallsUtils.doLoginAction(mActivity, UserType.ANYNOMOUS_TYPE,
				null, null, back);
	}
}
