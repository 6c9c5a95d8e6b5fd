/*
 * A password-change form for the logged-in account, built inside the hosting Activity. As the user
 * types, a TextChange watcher on each of the three fields shows or hides that field's notice icon.
 * The change button checks the trimmed fields and, if they pass, shows a progress dialog. It then
 * sends the request through BussinessCallsUtils with a ChangePasswdDataCallBack, which is handed
 * the new password and the dialog. The title bar's left view goes back through EntranceActivity's
 * window stack, and its right view opens the official web site.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavik.sdk.R;
import com.sylavik.sdk.business.BussinessCallsUtils;
import com.sylavik.sdk.business.ChangePasswdDataCallBack;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.StringVerifyUtil;
import com.sylavik.sdk.utils.WebViewUtil;
import com.sylavik.sdk.widget.CustomProgressDialog;

public class ChangePasswordWindow extends FrameLayout implements View.OnClickListener {
   
    public static final  String  TAG  = "ChangePasswordWindow";

    private Activity mActivity;
    
    /**
     * Read once from UserInformation during construction. It fills the header and is sent as the
     * user name with the change request.
     */
    private CharSequence  mUsername;
    private String   newPassword;
    private View  titleUjoyGame;
    private View  titleUjoySetting;
    private TextView  titleView;
    private TextView  curUsernameView;
    private EditText  currentPasswordText;
    private EditText  newPasswordText;
    private EditText  confirmPasswordText;
    
    private View  changeButton;
    
    private CustomProgressDialog  dialog;
    
    /**
     * Set true when the user cancels the progress dialog, and set back to false at the start of
     * every submit attempt.
     */
    private boolean taskisCanceled =false;

    
    /**
     * Keys that tell each TextChange instance which of the three fields it watches, so one watcher
     * class can serve all of them.
     */
    private final int PASSWD = 1;
    private final int NEWPASSWD = 2;
    private final int CPASSWD = 3;
    
    

    public ChangePasswordWindow(Activity activity) {
        super(activity);
        
        // Inflates the layout into this view. This must happen before initLayoutParam, because
        // every findViewById there looks inside the inflated children.
        inflate(activity, R.layout.ujoy_window_modifypwd, this);
        
        mActivity = activity;
        
        initLayoutParam();
    }

    void initLayoutParam() {
        titleUjoyGame = findViewById(R.id.title_left);
        titleUjoySetting = findViewById(R.id.title_right);
        titleView=(TextView)findViewById(R.id.title_text);
        curUsernameView = (TextView)findViewById(R.id.curusername_text);
        currentPasswordText = (EditText)findViewById(R.id.curpassword_text);
        newPasswordText =  (EditText)findViewById(R.id.new_password_text);
        confirmPasswordText =  (EditText)findViewById(R.id.confirm_password_text);
        changeButton = findViewById(R.id.change_password_btn);
        
        titleUjoyGame.setVisibility(View.VISIBLE);
        
        titleUjoySetting.setVisibility(View.VISIBLE);
        
        titleUjoyGame.setOnClickListener(this);
        titleUjoySetting.setOnClickListener(this);
        titleView.setText(R.string.changepsd_title_text);
        
        changeButton.setOnClickListener(this);
        
        mUsername = UserInformation.getInstance().getLoginAccount();
        curUsernameView.setText(mUsername);
        
        
        currentPasswordText.addTextChangedListener(new TextChange(PASSWD,this));
        newPasswordText.addTextChangedListener(new TextChange(NEWPASSWD,this));
        confirmPasswordText.addTextChangedListener(new TextChange(CPASSWD,this));
    }
    
    /**
     * Watches one field and, after each edit, updates the notice icons chosen by viewId. It looks
     * up sibling fields and icons through the FrameLayout it was given, so the new-password and
     * confirm checks can compare both fields whichever one changed.
     */
    class TextChange implements TextWatcher{

        private int viewId;
        private FrameLayout  layout;
        
        public TextChange(int id,FrameLayout layout){
            viewId = id;
            this.layout = layout;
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
            String text = s.toString();
            // Dispatches on the key passed at construction. An unknown key changes nothing.
            switch (viewId) {
                case  PASSWD:
                    isPasswdVailfy(text);
                    break;
    
                case  NEWPASSWD:
                    isNewPasswdVailfy(text);
                    break;
                case  CPASSWD:
                    isCPasswdVailfy(text);
                    break;

            default:
                break;
        }
            
        }
        
        private void isPasswdVailfy(String passwd){
            if((passwd.length()>=6)){
                this.layout.findViewById(R.id.iv_notice_curpassword).setVisibility(View.VISIBLE);
            }else{
                this.layout.findViewById(R.id.iv_notice_curpassword).setVisibility(View.INVISIBLE);
            }
        }
        
        /**
         * Shows the new-password icon once the text reaches 6 characters. It also re-checks the
         * confirm icon, because editing this field can make an already typed confirmation match or
         * stop matching.
         */
        private void isNewPasswdVailfy(String passwd){
            if(passwd.length()>=6){
                this.layout.findViewById(R.id.iv_notice_new_password).setVisibility(View.VISIBLE);
            }else{
                this.layout.findViewById(R.id.iv_notice_new_password).setVisibility(View.INVISIBLE);
            }
            
            String cpasswd = ((EditText)layout.findViewById(R.id.confirm_password_text)).getText().toString();
            // The confirm icon is only touched once the confirmation has 6 or more characters. A
            // shorter confirmation leaves that icon as it was.
            if(cpasswd.length()>=6){
                 if(StringVerifyUtil.isPasswdLegal(passwd,cpasswd)){
                     this.layout.findViewById(R.id.iv_notice_confrim_password).setVisibility(View.VISIBLE);
                 }else{
                     this.layout.findViewById(R.id.iv_notice_confrim_password).setVisibility(View.INVISIBLE);
                 }
            }
              
        }
        
        /**
         * If the new password is under 6 characters, both icons are hidden. Otherwise both show
         * when StringVerifyUtil.isPasswdLegal accepts the pair, and only the confirm icon is
         * hidden when it does not.
         */
        private void isCPasswdVailfy(String  cpass){
            
            String passwd = ((EditText)layout.findViewById(R.id.new_password_text)).getText().toString();
            if(passwd.length()<6){
                this.layout.findViewById(R.id.iv_notice_new_password).setVisibility(View.INVISIBLE);
                this.layout.findViewById(R.id.iv_notice_confrim_password).setVisibility(View.INVISIBLE);
            }else{
               
                 if(StringVerifyUtil.isPasswdLegal(passwd,cpass)){
                     this.layout.findViewById(R.id.iv_notice_new_password).setVisibility(View.VISIBLE);
                     this.layout.findViewById(R.id.iv_notice_confrim_password).setVisibility(View.VISIBLE);
                 }else{
                     this.layout.findViewById(R.id.iv_notice_confrim_password).setVisibility(View.INVISIBLE);
                 }
            }
        }
        
        
        
    }
    
    private void changePasswordAction() {
        
        
        taskisCanceled =false;
        
        // Submit checks trimmed text while the watchers check the raw text. For example, "  abc  "
        // counts as "abc" here, so the icons and the submit check can disagree about spaces.
        String  current  = currentPasswordText.getText().toString().trim();
        String  password = newPasswordText.getText().toString().trim();
        String  confirm = confirmPasswordText.getText().toString().trim();
        
        // Checks run in field order, so focus and the toast go to the first failing field. Here
        // the current password only has to be non-empty, with no length rule.
        if (current.length() == 0) {
            currentPasswordText.requestFocus();
            Toast.makeText(mActivity,R.string.tip_empty_info, Toast.LENGTH_SHORT).show();   
            
        } else if (password.length() == 0) {
            newPasswordText.requestFocus();
            Toast.makeText(mActivity,R.string.tip_empty_info, Toast.LENGTH_SHORT).show();   
            
        } else if (!StringVerifyUtil.isPasswdLegal(password, confirm) ) {
            confirmPasswordText.requestFocus();
            Toast.makeText(mActivity, R.string.error_cpasswd, Toast.LENGTH_SHORT).show();
            
            
        } else {
            
            // A new dialog is built for each submit. Touches outside it are ignored, and only a
            // cancel, such as the back key, marks the task cancelled.
            dialog = new CustomProgressDialog(mActivity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    taskisCanceled=true;
                    
                }
            });
            dialog.show();
            
            // The callback is given the new password and the dialog. The request carries the user
            // name, the current password and the new password.
            ChangePasswdDataCallBack  dataCallBack = new ChangePasswdDataCallBack(mActivity,password);
            dataCallBack.setDialog(dialog);
            BussinessCallsUtils.doChangePasswordAction(mActivity, mUsername.toString(),                      
                    current, password,dataCallBack);
        }
    }

    @Override
    public void onClick(View view) {
        if (changeButton.equals(view)) {

            // 修改密码
            changePasswordAction();

        } else if(titleUjoyGame.equals(view)){

            // 返回上一窗口
            goBack();

        }else if(titleUjoySetting.equals(view)){
            
            // 跳转官网
            showOfficialWebsite();
        }

    }

    private void showOfficialWebsite() {

        if (mActivity instanceof EntranceActivity) {
            ((EntranceActivity)mActivity).loadCustomWebSite(WebViewUtil.WebType.OFFICIAL);
        }
        
    }

    private void goBack() {

        // 返回上一窗口
        if (mActivity instanceof EntranceActivity) {
            ((EntranceActivity)mActivity).windowStackOpration();
        }
    }

}
