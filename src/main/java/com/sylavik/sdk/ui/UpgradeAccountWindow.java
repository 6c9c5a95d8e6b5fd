/*
 * Renders the account-upgrade form inside the host activity and sends the upgrade request. The
 * constructor inflates the layout and wires every view in initLayoutParam. While the user types,
 * one TextChange watcher per field shows or hides a notice icon. A tap on the upgrade button runs
 * upgradeAction: it checks the agreement box, then the fields in order, then shows a spinner and
 * calls BussinessCallsUtils.doUpgradeAccountAction with an UpgradeAccountCallBack that holds that
 * spinner. The back and agreement taps do something only when the host is an EntranceActivity.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavik.sdk.R;
import com.sylavik.sdk.business.BussinessCallsUtils;
import com.sylavik.sdk.business.UpgradeAccountCallBack;
import com.sylavik.sdk.utils.StringVerifyUtil;
import com.sylavik.sdk.widget.CustomDialog;
import com.sylavik.sdk.widget.CustomProgressDialog;

public class UpgradeAccountWindow extends FrameLayout implements View.OnClickListener{


	public static final String TAG = "UpgradeAccountWindow";


	private View upgradeButton;
	/**
	 * Left-hand title view; initLayoutParam makes it visible and onClick routes its taps to
	 * goBack.
	 */
	private View titleUjoyGame;

	private TextView titleView;
	private TextView tvAgreement;

	private EditText upgradeAccountText;
	private EditText upgradeMailText;
	private EditText upgradePasswordText;
	private EditText upgradePasswordConfirm;


	/**
	 * Agreement checkbox, ticked by default; upgradeAction sends nothing while it is unticked.
	 */
	private CheckBox registerCheckBox;

	/**
	 * Host activity, used for dialogs and toasts and cast to EntranceActivity for navigation.
	 */
	private Activity mActivity;

	// 进度摇滚圈	
	private CustomProgressDialog dialog;

	/**
	 * Field selectors handed to TextChange, whose afterTextChanged switches on them.
	 */
	private final int USERNAME = 0;
	private final int PASSWD = 1;
	private final int CPASSWD = 2;
	private final int EMAIL = 3;
	
	
	public UpgradeAccountWindow(Activity activity) {
		super(activity);
		// Inflation must come before initLayoutParam, because every findViewById call there looks
		// up views that only exist once the layout is inflated into this frame.
		inflate(activity, R.layout.ujoy_window_register, this);
		mActivity = activity;
		initLayoutParam();
	}

	void initLayoutParam() {
		titleUjoyGame = findViewById(R.id.title_left);
		titleView =(TextView) findViewById(R.id.title_text);

		upgradeAccountText = ((EditText)findViewById(R.id.username_edittext));
		upgradePasswordText = ((EditText)findViewById(R.id.password_text));
		upgradePasswordConfirm = ((EditText)findViewById(R.id.confirmpassword_text));
		upgradeMailText = ((EditText)findViewById(R.id.email_text));
		
		upgradeButton = findViewById(R.id.register_button);
		tvAgreement = (TextView)findViewById(R.id.tv_agreement);

		registerCheckBox = (CheckBox)findViewById(R.id.ujoy_remember_account);

		titleUjoyGame.setVisibility(View.VISIBLE);
		titleUjoyGame.setOnClickListener(this);
		// The register layout is reused, and only the title text is swapped for the upgrade
		// wording.
		titleView.setText(R.string.upgrade_title_text);

		upgradeButton.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		registerCheckBox.setChecked(true);
		
		// Each field gets its own watcher with its selector; all four watchers find the notice
		// icons through this frame.
		upgradeAccountText.addTextChangedListener(new TextChange(USERNAME, this));
		upgradePasswordText.addTextChangedListener(new TextChange(PASSWD, this));
		upgradePasswordConfirm.addTextChangedListener(new TextChange(CPASSWD, this));
		upgradeMailText.addTextChangedListener(new TextChange(EMAIL, this));
	}

	private void upgradeAction() {
		// With the box unticked, a one-button notice dialog is shown and no request is made.
		if(!registerCheckBox.isChecked()) {
			final CustomDialog mCustomDialog = new CustomDialog(mActivity, R.style.MyDialog);
			mCustomDialog.showDialog(R.layout.ujoy_sure_dialog, new CustomDialog.ICustomDialog() {
				@Override
				public void showWindowDetail(Window window) {
					ImageView dialogTitleImage = (ImageView)window.findViewById(R.id.dialog_title_image);
					dialogTitleImage.setImageResource(R.drawable.ujoy_error_title);
					TextView dialogContentInfo = (TextView)window.findViewById(R.id.dialog_content_info);
					dialogContentInfo.setText(R.string.dialog_agreement_text);

					Button sureButton = (Button)window.findViewById(R.id.dialog_sure_btn);
					sureButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mCustomDialog.dismissDialog();
						}
					});
				}

				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					return false;
				}
			});
		} else {

			// The values are trimmed, so a field holding only spaces counts as empty, and the
			// trimmed values are what get sent.
			String accountName = upgradeAccountText.getText().toString().trim();
			String password = upgradePasswordText.getText().toString().trim();
			String password2 = upgradePasswordConfirm.getText().toString().trim();
			String email = upgradeMailText.getText().toString().trim();


			// Checks run in this order and the first failure stops the rest, e.g. an empty
			// password with a filled account focuses the password field. Email is never checked
			// here and may be sent empty.
			if (accountName.length() == 0) {
				upgradeAccountText.requestFocus();
				Toast.makeText(mActivity, R.string.tip_empty_info, Toast.LENGTH_SHORT).show();
			} else if (password.length() == 0) {
				upgradePasswordText.requestFocus();
				Toast.makeText(mActivity, R.string.tip_empty_info, Toast.LENGTH_SHORT).show();
			} else if (password2.length() == 0) {
				upgradePasswordConfirm.requestFocus();
				Toast.makeText(mActivity, R.string.tip_empty_info, Toast.LENGTH_SHORT).show();
			} else if (!password2.equals(password)) {
				Toast.makeText(mActivity, R.string.error_cpasswd, Toast.LENGTH_SHORT).show();
			} else {
				// 弹出摇滚圈
				dialog = new CustomProgressDialog(mActivity);
				// Touching outside cannot close the spinner. The cancel listener is empty, so a
				// cancel only closes the spinner.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				dialog.show();

				// 升级账号回调
				UpgradeAccountCallBack callBack = new UpgradeAccountCallBack(mActivity, password);
				// 传入回调对话框
				callBack.setDialog(dialog);

				// The spinner stays showing after this call returns; this class never closes it,
				// and only the callback holds a reference to it.
				BussinessCallsUtils.doUpgradeAccountAction(mActivity, accountName,
						password, email, callBack);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched against the three registered views, and any other view is
		// ignored.
		if (upgradeButton.equals(v)) {
			upgradeAction();
		} else if (titleUjoyGame.equals(v)) {
			goBack();
		} else if(tvAgreement.equals(v)) {
			showAgreement();
		}
	}

	private void showAgreement() {
		// When the host is any other activity, the tap does nothing.
		if (mActivity instanceof EntranceActivity) {
			((EntranceActivity)mActivity).loadAgreementView();
		}
	}

	private void goBack() {
		if (mActivity instanceof EntranceActivity) {
			((EntranceActivity)mActivity).windowStackOpration();
		}
	}

	//TextView文本监听
	class TextChange implements TextWatcher {
        /**
         * One of USERNAME, PASSWD, CPASSWD or EMAIL, which selects the branch in afterTextChanged.
         */
        private int field;
        /**
         * The upgrade window, searched by id for the notice icons and the other password field.
         */
        private FrameLayout fl;
        
        public TextChange(int field, FrameLayout fl) {
        	this.field = field;
        	this.fl = fl;
        }
        
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The raw text is checked here without trimming, unlike upgradeAction. Example:
			// "player" (6 characters) shows the username icon and "playr" hides it.
			String txt = s.toString();
			
			switch(this.field) {
			case USERNAME:	//用户名
				if (txt.length()>=6) {
					fl.findViewById(R.id.iv_notice_username).setVisibility(View.VISIBLE);
				}else{
					fl.findViewById(R.id.iv_notice_username).setVisibility(View.INVISIBLE);
				}
				break;
			case PASSWD:	//密码
				isPasswdVailfy(s.toString());
				break;
			case CPASSWD:	//确认密码
				isCPasswdVailfy(s.toString());
				break;
			case EMAIL:	//email
				if(StringVerifyUtil.isEmail(txt)){
				fl.findViewById(R.id.iv_notice_email).setVisibility(View.VISIBLE);
				}else{
					// GONE rather than INVISIBLE, so the email icon also gives up its layout
					// space.
					fl.findViewById(R.id.iv_notice_email).setVisibility(View.GONE);
				}
				break;
			}
		}
		
		//密码验证
		private void isPasswdVailfy(String passwd){
			String cpass;
			
			// Same 6-character rule as the username.
			if (passwd.length()>=6) {
				fl.findViewById(R.id.iv_notice_passwd).setVisibility(View.VISIBLE);
			}else{
				fl.findViewById(R.id.iv_notice_passwd).setVisibility(View.INVISIBLE);
			}
			
			// A watcher sees only its own field, so the confirmation text is read straight from
			// the view.
			cpass = ((EditText)fl.findViewById(R.id.confirmpassword_text)).getText().toString();
            // Once the confirmation reaches 6 characters the match icon is updated too.
            if (cpass.length()>=6) {
    			//验证确认密码是否一致
    			if (StringVerifyUtil.isPasswdLegal(passwd, cpass)) {
    				fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(View.VISIBLE);
				}else{
					fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(View.INVISIBLE);
				}
    		}
		}
		
		//确认密码验证
		private void isCPasswdVailfy(String cpass){
			// The password is read from its view. If it is shorter than 6 both icons are hidden,
			// e.g. "abc12" with a matching "abc12". If StringVerifyUtil.isPasswdLegal accepts the
			// pair both are shown; otherwise only the match icon is hidden and the password icon
			// keeps its state.
			String passwd = ((EditText)fl.findViewById(R.id.password_text)).getText().toString();
			
			if (passwd.length()<6) {
				fl.findViewById(R.id.iv_notice_passwd).setVisibility(View.INVISIBLE);
				fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(View.INVISIBLE);
			}else if(StringVerifyUtil.isPasswdLegal(passwd, cpass)){
				fl.findViewById(R.id.iv_notice_passwd).setVisibility(View.VISIBLE);
				fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(View.VISIBLE);
			}else {
				fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(View.INVISIBLE);
			}
		}

	}
}
