/*
 * Registration form panel. It inflates the register layout and attaches a TextChange watcher to
 * each of the four input fields, so check icons update as the user types. Tapping register checks,
 * in order, the agreement checkbox, the three required fields and the password pair. It then shows
 * a progress dialog and passes the username and password to BussinessCallsUtils.doRegisterAction,
 * with a RegisterCallBack that holds the password and the dialog. The agreement and privacy links
 * put a language-specific page in the host intent's "url" extra before asking EntranceActivity to
 * load a custom web view.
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
import com.sylavik.sdk.business.RegisterCallBack;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.StringVerifyUtil;
import com.sylavik.sdk.utils.WebViewUtil;
import com.sylavik.sdk.widget.CustomDialog;
import com.sylavik.sdk.widget.CustomProgressDialog;

public class AccoutRegisterWindow extends FrameLayout implements View.OnClickListener{
	public static final String TAG="AccoutRegisterWindow";
	
	private View registerButton;					//注册按钮
	private EditText registerAccountText;			//用户名输入框
	private EditText registerPasswordText;			//密码输入框
	private EditText registerPasswordConfirm;		//确认密码输入框
	private EditText registerMailText;				//邮箱地址输入框
	private View titleUjoyGame;						//登录页面返回按钮
	private TextView titleView;						//标题文本内容
	private TextView tvAgreement;					//条款和条件文本
	private TextView tvPrivacy;						//隐私政策文本
	private CheckBox registerCheckBox;				//同意条款CheckBox
	/**
	 * Filled in registerAction just before the request and passed to RegisterCallBack.
	 */
	private String mPassword;						//用户输入的密码
	/**
	 * These four tags tell a TextChange watcher which field it belongs to; they are not view ids.
	 */
	private final int USERNAME=0;
	private final int PASSWD=1;
	private final int CPASSWD=2;
	private final int EMAIL=3;
	/**
	 * A new dialog is created on each register attempt and handed to that attempt's callback.
	 */
	private CustomProgressDialog dialog;
	private Activity mActivity;
	public AccoutRegisterWindow(Activity mContext){
		super(mContext);
		inflate(mContext, R.layout.ujoy_window_register, this);
		mActivity = mContext;
		this.initLayoutParam();
	}
	
	void initLayoutParam(){
		this.titleUjoyGame = this.findViewById(R.id.title_left);
		this.titleView = (TextView) this.findViewById(R.id.title_text);
		this.registerAccountText = (EditText) this.findViewById(R.id.username_edittext);
		this.registerPasswordText = (EditText) this.findViewById(R.id.password_text);
		this.registerPasswordConfirm = (EditText) this.findViewById(R.id.confirmpassword_text);
		this.registerMailText = (EditText) this.findViewById(R.id.email_text);
		this.registerButton = this.findViewById(R.id.register_button);
		this.tvAgreement=(TextView) this.findViewById(R.id.tv_agreement);
		this.tvPrivacy=(TextView) this.findViewById(R.id.tv_privacy);
		this.registerCheckBox=(CheckBox) this.findViewById(R.id.ujoy_remember_account);
		
		this.titleUjoyGame.setVisibility(VISIBLE);
		this.titleUjoyGame.setOnClickListener(this);
		this.titleView.setText(R.string.register_title_text);
		this.registerButton.setOnClickListener(this);
		this.tvAgreement.setOnClickListener(this);
		this.tvPrivacy.setOnClickListener(this);
		// Starts checked, so the agreement error dialog appears only if the user unticks the box.
		registerCheckBox.setChecked(true);
		
		// The panel itself is passed in so each watcher can look up the check icons by id.
		registerAccountText.addTextChangedListener(new TextChange(USERNAME,this));
		registerPasswordText.addTextChangedListener(new TextChange(PASSWD,this));
		registerPasswordConfirm.addTextChangedListener(new TextChange(CPASSWD,this));
		registerMailText.addTextChangedListener(new TextChange(EMAIL,this));
	}
	

	/**
	 * 执行注册操作
	 */
	private void registerAction(){
		// An unchecked agreement shows an error dialog and returns before any field is read.
		if(!registerCheckBox.isChecked()){
			final CustomDialog mCustomDialog =new CustomDialog(mActivity, R.style.MyDialog);
			mCustomDialog.showDialog(R.layout.ujoy_sure_dialog, new CustomDialog.ICustomDialog() {
				@Override
				public void showWindowDetail(Window window) {
					((ImageView) window.findViewById(R.id.dialog_title_image)).setImageResource(R.drawable.ujoy_error_title);
					TextView content=(TextView)window.findViewById(R.id.dialog_content_info);
					content.setText(R.string.dialog_agreement_text);
					((Button)window.findViewById(R.id.dialog_sure_btn)).setOnClickListener(new OnClickListener() {
						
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
			return;
		}
		// Values are trimmed, so input of only spaces becomes "" and fails the empty checks below.
		// For example, "   " gives length 0 and the tip toast.
		String username = registerAccountText.getText().toString().trim();		//用户输入的用户名
		mPassword = registerPasswordText.getText().toString().trim();				//用户输入的密码
		String checkPassword = registerPasswordConfirm.getText().toString().trim();//用户输入的确认密码
		String email = registerMailText.getText().toString().trim();				//用户输入的邮箱
		
		if (username.length() == 0) {
			registerAccountText.requestFocus();
			Toast.makeText(mActivity, R.string.tip_empty_info, Toast.LENGTH_SHORT)	.show();
			return;
		}
		
		if (mPassword.length() == 0) {
			registerPasswordText.requestFocus();
			Toast.makeText(mActivity, R.string.tip_empty_info, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (checkPassword.length() == 0) {
			registerPasswordConfirm.requestFocus();
			Toast.makeText(mActivity, R.string.tip_empty_info, Toast.LENGTH_SHORT).show();
			return;
		}
		
		/*
		 * 验证密码输入是否正确
		 */
		if (!StringVerifyUtil.isPasswdLegal(mPassword, checkPassword)) {
			registerPasswordConfirm.requestFocus();
			Toast.makeText(mActivity, R.string.error_cpasswd, Toast.LENGTH_SHORT).show();
			return;
		}
		
		//注册操作
		dialog = new CustomProgressDialog(mActivity);
		// Touching outside cannot dismiss the progress dialog while the request is pending.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		dialog.show();
		// The dialog is attached before the request starts, so the callback already holds it when
		// the result comes in.
		RegisterCallBack callBack = new RegisterCallBack(mActivity, mPassword);
		callBack.setDialog(dialog);
		BussinessCallsUtils.doRegisterAction(mActivity, username, mPassword, callBack);
	}

	
	@Override
	public void onClick(View v) {
		// The title-left button here calls windowGoGame, not the window-stack back step.
		if(registerButton.equals(v)){
			registerAction();
		}else if(titleUjoyGame.equals(v)){
			goGame();
		}else if(tvAgreement.equals(v)){
			showAgreement();
		}else if(tvPrivacy.equals(v)){
			showPrivacy();
		}
		
	}
	
	
	/**
	 * 显示隐私政策
	 */
	private void showPrivacy(){
		// The page is passed through the host intent's "url" extra, not as an argument. Only an
		// exact "zh" language selects the Chinese page; any other value gets the English one.
		if(mActivity instanceof EntranceActivity){
			if(CommonUtil.getSystemLanguage().equals("zh")){
				mActivity.getIntent().putExtra("url", "http://www.gameportal.example/zh/privacy.html");
			}else{
				mActivity.getIntent().putExtra("url", "http://www.gameportal.example/en/privacy.html");
			}
			((EntranceActivity) mActivity).loadCustomWebSite(WebViewUtil.WebType.CUSTOM);
		}
	}
	
	/**
	 * 显示条款和条件
	 */
	private void showAgreement(){
		// Same flow as showPrivacy, but with the terms page.
		if(mActivity instanceof EntranceActivity){
			if(CommonUtil.getSystemLanguage().equals("zh")){
				mActivity.getIntent().putExtra("url", "http://www.gameportal.example/zh/terms.html");
			}else{
				mActivity.getIntent().putExtra("url", "http://www.gameportal.example/en/terms.html");
			}
			((EntranceActivity) mActivity).loadCustomWebSite(WebViewUtil.WebType.CUSTOM);
		}
	}
	
	/**
	 * 进入游戏
	 */
	private void goGame(){
		if(mActivity instanceof EntranceActivity){
			((EntranceActivity) mActivity).windowGoGame();
		}
	}
	
	/**
	 * Watches one field; viewId picks the branch in afterTextChanged, and fl is the panel root
	 * used to find icons and the other password field.
	 */
	class TextChange implements TextWatcher{
		private int viewId;
		private FrameLayout fl;
		public TextChange(int viewId,FrameLayout fl){
			this.viewId=viewId;
			this.fl=fl;
		}
		@Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	    }
	       
	    @Override
	    public void afterTextChanged(Editable s) {
	    	// Uses the untrimmed text, so while typing, spaces count toward the length rules,
	    	// unlike in registerAction.
	    	String content = s.toString();

    		switch(viewId){
    		case USERNAME:
    			// Six characters turns the username icon on. For example, "abcdef" shows it and
    			// "abcde" hides it.
    			if(content.length() >= 6){
    				fl.findViewById(R.id.iv_notice_username).setVisibility(VISIBLE);
    			}else{
    				fl.findViewById(R.id.iv_notice_username).setVisibility(INVISIBLE);
    			}
    			break;
    		case PASSWD:
    			isPasswdVailfy(s.toString());
    			break;
    		case CPASSWD:
    			isCPasswdVailfy(s.toString());
    			break;
    		case EMAIL:
    			// Unlike the other icons, the email icon uses GONE, so it takes no layout space
    			// while the address is invalid.
    			if(StringVerifyUtil.isEmail(content)){
    				fl.findViewById(R.id.iv_notice_email).setVisibility(VISIBLE);
    			}else{
    				fl.findViewById(R.id.iv_notice_email).setVisibility(GONE);
    			}
    			break;
    			default:
    				break;
    		}
	           
	    }
	    
	    /**
	     * 验证密码是否符合规则及和确认密码是否一致
	     * @param passwd
	     */
	    private void isPasswdVailfy(String passwd){
	    	// Updates the password icon from its own length, then rechecks the confirm icon
	    	// against the current confirm text.
	    	if(passwd.length() >= 6){
				fl.findViewById(R.id.iv_notice_passwd).setVisibility(VISIBLE);
			}else{
				fl.findViewById(R.id.iv_notice_passwd).setVisibility(INVISIBLE);
			}
	    	
	    	EditText et = (EditText) fl.findViewById(R.id.confirmpassword_text);
	    	String cpass = et.getText().toString();
	    	// A confirm text shorter than six characters leaves the confirm icon as it was.
	    	if(cpass.length() >= 6){
	    		if(StringVerifyUtil.isPasswdLegal(passwd, cpass)){
	    			fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(VISIBLE);
	    		}else{
	    			fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(INVISIBLE);
	    		}
	    	}
	    }
	    
	    /**
	     * 验证确认密码是否符合规则及和密码是否一致
	     * @param cpass
	     */
	    private void isCPasswdVailfy(String cpass){
	    	// Reads the password field so that editing either field updates both icons.
	    	EditText et = (EditText) fl.findViewById(R.id.password_text);
	    	String passwd = et.getText().toString();
	    	// A password under six characters clears both icons, whatever the confirm text is.
	    	if(passwd.length() < 6){
	    		fl.findViewById(R.id.iv_notice_passwd).setVisibility(INVISIBLE);
	    		fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(INVISIBLE);
	    	}else{
	    		// A passing pair shows both icons; a failing one hides only the confirm icon and
	    		// leaves the password icon unchanged.
	    		if(StringVerifyUtil.isPasswdLegal(passwd, cpass)){
	    			fl.findViewById(R.id.iv_notice_passwd).setVisibility(VISIBLE);
	    			fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(VISIBLE);
	    		}else{
	    			fl.findViewById(R.id.iv_notice_confirmpasswd).setVisibility(INVISIBLE);
	    		}
	    	}
	    }

	}
}
