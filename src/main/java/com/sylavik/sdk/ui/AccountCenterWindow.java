/*
 * Builds the account-center panel shown inside the host activity, using the current
 * UserInformation singleton to decide how the screen looks. It fills up to three numbered
 * security-button slots with change-password, bind-email and logout buttons, depending on user
 * type and on whether an email is stored. All clicks go through one onClick. Most actions only ask
 * EntranceActivity to load another view, and they do nothing when the host is some other Activity.
 * Logout first asks for confirmation, then clears the login state and auto-login flag, steps back
 * through the window stack, and finally fires the logout callback.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.sylavik.sdk.utils.StringVerifyUtil;
import com.sylavik.sdk.utils.TmacFB;
import com.sylavik.sdk.utils.WebViewUtil;
import com.sylavik.sdk.widget.CustomDialog;

public class AccountCenterWindow extends FrameLayout implements View.OnClickListener{
	private View upgradeButton;
	private TextView accountInfo;
	private TextView usernameText;
	private TextView emailText;
	private Button changeButton;
	private Button bindButton;
	private Button logoutButton;
	private View titleUjoyGame;
	private TextView titleView;
	/**
	 * Always hidden in initLayoutParam, so the recharge section never shows from this class.
	 */
	private RelativeLayout rechargePart;				//充值中心位置
	private Button question_btn;
	private Button search_result_btn;
	private Button faq_btn;
	private Button contact_btn;
	/**
	 * Navigation targets live on EntranceActivity, so each show method checks this reference's
	 * type before casting.
	 */
	private Activity mActivity;
	public AccountCenterWindow(Activity context){
		super(context);
		inflate(context, R.layout.ujoy_window_account_center,this);
		mActivity = context;
		this.initLayoutParam();
	}
	
	/**
	 * Must run after inflate, since every findViewById here searches the children that inflate
	 * just attached.
	 */
	void initLayoutParam(){
		this.titleUjoyGame = this.findViewById(R.id.title_left);
		this.titleView = (TextView) this.findViewById(R.id.title_text);
		this.accountInfo = (TextView) this.findViewById(R.id.mark_count_text);
		this.upgradeButton = this.findViewById(R.id.upgrade_account_btn);
		this.question_btn=(Button) this.findViewById(R.id.question_btn);
		this.search_result_btn=(Button) this.findViewById(R.id.search_result_btn);
		this.faq_btn=(Button) this.findViewById(R.id.faq_btn);
		this.contact_btn=(Button) this.findViewById(R.id.contact_btn);
		
		this.rechargePart = (RelativeLayout) this.findViewById(R.id.recharge_center_layout);
		this.rechargePart.setVisibility(GONE);
		
		// The upgrade button stays visible only for unbound users who are not NORMAL_TYPE, so only
		// unbound anonymous or Facebook accounts can open the upgrade view.
		if(UserInformation.getInstance().isBind() || UserInformation.getInstance().getUserType() == UserType.NORMAL_TYPE){
			this.upgradeButton.setVisibility(GONE);
		}
		
		// Slots are filled in order. A normal user with a valid email gets change password in btn1
		// and logout in btn2. Without an email it gets change, bind, logout in btn1 to btn3.
		// Anonymous and Facebook users get logout in btn1. logoutButton is assigned only in these
		// three cases, and the code after the switch dereferences it.
		switch(UserInformation.getInstance().getUserType()){
		case NORMAL_TYPE:
			changeButton = (Button) this.findViewById(R.id.account_security_btn1);
			this.usernameText = (TextView) this.findViewById(R.id.center_username_text);
			// A stored address that passes the email check means no bind-email button is needed,
			// so logout moves up to the second slot.
			if(StringVerifyUtil.isEmail(UserInformation.getInstance().getUserEmail())){
				logoutButton =  (Button) this.findViewById(R.id.account_security_btn2);
				emailText = (TextView) this.findViewById(R.id.center_email_text);
				emailText.setVisibility(VISIBLE);
				emailText.setText(UserInformation.getInstance().getUserEmail());
			}else{
				bindButton = (Button) this.findViewById(R.id.account_security_btn2);
				logoutButton =  (Button) this.findViewById(R.id.account_security_btn3);
				bindButton.setText(R.string.center_bindemail_text);
				bindButton.setVisibility(VISIBLE);
				bindButton.setOnClickListener(this);
			}
			accountInfo.setText(R.string.center_ujoy_account);
			
			// For normal accounts the name text is filled in but left invisible, unlike the bound
			// anonymous and Facebook cases.
			usernameText.setVisibility(INVISIBLE);
			usernameText.setText(UserInformation.getInstance().getUserName());
			changeButton.setText(R.string.center_changepwd_text);
			changeButton.setVisibility(VISIBLE);
			changeButton.setOnClickListener(this);
			break;
		case ANYNOMOUS_TYPE:
			logoutButton =  (Button) this.findViewById(R.id.account_security_btn1);
			// Anonymous accounts show a username only once bound; otherwise usernameText stays
			// null.
			if(UserInformation.getInstance().isBind()){
				usernameText = (TextView) this.findViewById(R.id.center_username_text);
				usernameText.setVisibility(VISIBLE);
				usernameText.setText(UserInformation.getInstance().getUserName());
			}
			break;
		case FACEBOOK_TYPE:
			logoutButton =  (Button) this.findViewById(R.id.account_security_btn1);
			accountInfo.setText(R.string.center_facebook_account);
			if(UserInformation.getInstance().isBind()){
				usernameText = (TextView) this.findViewById(R.id.center_username_text);
				usernameText.setVisibility(VISIBLE);
				usernameText.setText(UserInformation.getInstance().getUserName());
			}
			break;
		}
				
		// Runs for every user type, after the switch has picked which Button logoutButton refers
		// to.
		this.titleUjoyGame.setVisibility(VISIBLE);
		this.titleUjoyGame.setOnClickListener(this);
		this.titleView.setText(R.string.center_title_text);
		this.logoutButton.setText(R.string.center_logout_text);
		this.logoutButton.setVisibility(VISIBLE);
		this.logoutButton.setOnClickListener(this);
		this.upgradeButton.setOnClickListener(this);
		this.question_btn.setOnClickListener(this);
		this.search_result_btn.setOnClickListener(this);
		this.faq_btn.setOnClickListener(this);
		this.contact_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// changeButton and bindButton stay null for some user types. v.equals(null) is false, so
		// those branches simply never match there.
		if(upgradeButton.equals(v)){
			showuUpgrade();
		}else if(v.equals(changeButton)){
			showChangePassword();
		}else if(v.equals(bindButton)){
			showBindEmail();
		}else if(logoutButton.equals(v)){
			showLogoutDialog();
		}else if(titleUjoyGame.equals(v)){
			goBack();
		}else if(question_btn.equals(v)){
			showQuestion();
		}else if(search_result_btn.equals(v)){
			showResult();
		} else if(faq_btn.equals(v)){
			showFaq();
		}
		else if(contact_btn.equals(v)){
			showContact();
		}
	}
	
	/**
	 * Each of these four help actions passes a different WebType to the same loadCustomWebSite
	 * call.
	 */
	private void showQuestion(){
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity) mActivity).loadCustomWebSite(WebViewUtil.WebType.SUBMIT);
		}
	}
	
	
	private void showResult(){
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity) mActivity).loadCustomWebSite(WebViewUtil.WebType.RESULTS);
		}
	}
	
	
	
	
	private void showFaq(){
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity) mActivity).loadCustomWebSite(WebViewUtil.WebType.FAQ);
		}
	}
	
	
	
	
	
	
	private void showContact(){
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity) mActivity).loadCustomWebSite(WebViewUtil.WebType.CONTACT);
		}
	}
	
	//打开转正页面
	private void showuUpgrade(){
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity) mActivity).loadUpgradeAccountView();
		}
	}
	
	//打开修改密码页面
	private void showChangePassword(){
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity) mActivity).loadChangePasswordView();
		}
	}
	
	//打开绑定邮箱页面
	private void showBindEmail(){
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity) mActivity).loadBindEmailView();
		}
	}
	
	//执行返回操作
	private void goBack(){
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity) mActivity).windowStackOpration();
		}
	}
	
	/**
	 * 显示登出提示框
	 */
	private void showLogoutDialog(){
		// The dialog is final so the button listeners inside can dismiss it.
		final CustomDialog mCustomDialog =new CustomDialog(mActivity, R.style.MyDialog);
		mCustomDialog.showDialog(R.layout.ujoy_logout_dialog, new CustomDialog.ICustomDialog() {
			
			@Override
			public void showWindowDetail(Window window) {
				((Button) window.findViewById(R.id.positiveButton)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Order matters: the dialog closes, Facebook and local login state are
						// cleared, auto-login is disabled, the window steps back, and only then
						// does the logout callback run, with the state already reset.
						mCustomDialog.dismissDialog();
						TmacFB.getInstance().logoutByFB();
						UserInformation.getInstance().setLoginStatus(false);
						SharedPreferencesHelper.getInstance().setAutoLoginFlag(mActivity, false);
						goBack();
						UjoyCallbackInstance.getInstance().getLogoutCallBack().callback(null);
					}
				});
				((Button) window.findViewById(R.id.negativeButton)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCustomDialog.dismissDialog();
					}
				});
				TextView tv = (TextView) window.findViewById(R.id.message);
				tv.setText(R.string.dialog_logout_text);
			}
			
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Returns false for every key, so the dialog consumes no key events itself.
				return false;
			}
		});
		
	}
}
