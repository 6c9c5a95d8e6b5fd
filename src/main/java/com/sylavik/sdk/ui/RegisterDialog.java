/*
 * Account registration dialog. One TextWatcher on all three fields enables the register button, in
 * orange, only while every field is non-empty, and otherwise disables it in gray. The agreement
 * toggle starts on, and register refuses with a toast when it is off. Otherwise register re-checks
 * the trimmed inputs and asks StringVerifyUtil to approve the password pair. It then shows the
 * caller's progress dialog and starts BussinessCallsUtils.doRegisterAction with a RegisterCallBack
 * holding that dialog. The terms and privacy links open EntranceActivity in browser mode with a
 * language-tagged URL, and dismiss is overridden so that closing while typing first only hides the
 * keyboard.
 */
package com.sylavik.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavik.sdk.R;
import com.sylavik.sdk.api.IntentType;
import com.sylavik.sdk.business.BussinessCallsUtils;
import com.sylavik.sdk.business.RegisterCallBack;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.StringVerifyUtil;
import com.sylavik.sdk.utils.WebViewUtil;
import com.sylavik.sdk.widget.CustomProgressDialog;

public class RegisterDialog extends Dialog implements TextWatcher,
		View.OnClickListener {

	private Context mContext;
	private EditText etRegisterAccount;
	private EditText etRegisterPassword;
	private EditText etConfirmPassword;
	private Button btnRegister;
	private TextView tvService;
	private TextView tvPrivacy;
	private ImageView ivAgree;
	/**
	 * Mirrors ivAgree's selected state; both start true and flip together on each tap.
	 */
	private boolean isAgree = true;
	/**
	 * Given by the caller and reused for every attempt; this class only shows it and passes it to
	 * the callback.
	 */
	private CustomProgressDialog dialog;

	public RegisterDialog(Context context, CustomProgressDialog dialog) {
		super(context, R.style.dialog_style);
		mContext = context;
		this.dialog = dialog;
		init();
	}

	/**
	 * The same watcher is attached to all three fields, so this runs after any edit in any of
	 * them. It checks raw emptiness without trimming, so spaces alone enable the button.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (!TextUtils.isEmpty(etRegisterAccount.getText())
				&& !TextUtils.isEmpty(etRegisterPassword.getText())
				&& !TextUtils.isEmpty(etConfirmPassword.getText())) {
			btnRegister.setEnabled(true);
			btnRegister.setTextColor(mContext.getResources().getColor(
					R.color.orange));
		} else {
			btnRegister.setEnabled(false);
			btnRegister.setTextColor(mContext.getResources().getColor(
					R.color.gray));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivAgree)) {
			isAgree = !isAgree;
			ivAgree.setSelected(isAgree);
		} else if (v.equals(tvService)) {
			showService();
		} else if (v.equals(tvPrivacy)) {
			showPrivacy();
		} else if (v.equals(btnRegister)) {
			register();
		}
	}

	/**
	 * Opens a new EntranceActivity in browser mode instead of showing the page in this dialog.
	 */
	private void showService() {
		Intent intent = new Intent(mContext, EntranceActivity.class);
		intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
		intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.CUSTOM);
		// Example: if getSystemLanguage returns "en", the URL is the mobile base, then the terms
		// path, then "?zone=en".
		intent.putExtra("url", Constant.PHP_MOBILE_URL + Constant.PHP_TERMS_URL + "?" + "zone=" + CommonUtil.getSystemLanguage());
		mContext.startActivity(intent);
	}

	private void showPrivacy() {
		Intent intent = new Intent(mContext, EntranceActivity.class);
		intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
		intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.CUSTOM);
		intent.putExtra("url", Constant.PHP_MOBILE_URL + Constant.PHP_PRIVACY_URL + "?" + "zone=" + CommonUtil.getSystemLanguage());
		mContext.startActivity(intent);
	}

	private void register() {
		if (isAgree) {
			String accountStr = etRegisterAccount.getText().toString().trim();
			String passwordStr = etRegisterPassword.getText().toString().trim();
			String cpasswordStr = etConfirmPassword.getText().toString().trim();
			// If any field is empty after trimming, register returns without a message.
			if (!TextUtils.isEmpty(accountStr)
					&& !TextUtils.isEmpty(passwordStr)
					&& !TextUtils.isEmpty(cpasswordStr)) {

				// Whatever rule isPasswdLegal applies, a refusal focuses the confirmation field
				// and shows error_cpasswd.
				if (!StringVerifyUtil
						.isPasswdLegal(passwordStr, cpasswordStr)) {
					etConfirmPassword.requestFocus();
					Toast.makeText(mContext, R.string.error_cpasswd,
							Toast.LENGTH_SHORT).show();
				} else {
					//开启进度框
					RegisterCallBack back = new RegisterCallBack(mContext,passwordStr);
					back.setDialog(dialog);
					// The dialog is shown before the request starts, and RegisterCallBack holds
					// the trimmed password.
					dialog.show();
					BussinessCallsUtils.doRegisterAction(mContext, accountStr,
							passwordStr, back);
				}
			}
		} else {
			CommonUtil.showToast(mContext, mContext.getString(R.string.dialog_agreement_text));
		}
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.ujoy_dialog_register, null);
		// Views are bound before setContentView; this order works because lookups go through the
		// inflated view directly.
		initView(view);
		setContentView(view);
		// A touch outside calls cancel, which ends in the overridden dismiss below.
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_anim);
	}

	private void initView(View view) {
		etRegisterAccount = (EditText) view.findViewById(R.id.etRegisterAccount);
		etRegisterPassword = (EditText) view.findViewById(R.id.etRegisterPassword);
		etConfirmPassword = (EditText) view.findViewById(R.id.etConfirmPassword);
		ivAgree = (ImageView) view.findViewById(R.id.ivAgree);
		tvService = (TextView) view.findViewById(R.id.tvService);
		tvPrivacy = (TextView) view.findViewById(R.id.tvPrivacy);
		btnRegister = (Button) view.findViewById(R.id.btnRegister);

		// Matches isAgree's initial true so the tick and the flag agree from the start.
		ivAgree.setSelected(true);
		// Stays disabled until afterTextChanged sees all three fields filled.
		btnRegister.setEnabled(false);
		etRegisterAccount.addTextChangedListener(this);
		etRegisterPassword.addTextChangedListener(this);
		etConfirmPassword.addTextChangedListener(this);
		ivAgree.setOnClickListener(this);
		tvService.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	/**
	 * Back and outside touches also end here. While a field has focus, closing takes two steps:
	 * the first hides the keyboard for each field and clears focus, and the second really
	 * dismisses.
	 */
	@Override
	public void dismiss() {
		// 输入框有焦点时只隐藏软键盘并清除焦点，否则关闭对话框
		if (etRegisterAccount.hasFocus() || etRegisterPassword.hasFocus() || etConfirmPassword.hasFocus()) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etRegisterAccount.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etRegisterPassword.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etConfirmPassword.getWindowToken(), 0);
			etRegisterAccount.clearFocus();
			etRegisterPassword.clearFocus();
			etConfirmPassword.clearFocus();
		} else {
			super.dismiss();
		}
	}

}
