/*
 * Shows the login screen with three paths, account and password, Facebook and guest, each calling
 * BussinessCallsUtils.doLoginAction with a LoginCallBack that shares this activity's progress
 * dialog. The fields start with the remembered account and password, the login button is dimmed
 * while either is empty, and a popup lists saved accounts to copy into the fields. Other taps open
 * a register dialog, a find-password page in EntranceActivity, or close the screen. Activity
 * results are forwarded to the active Facebook session.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.facebook.Session;
import com.sylavik.sdk.R;
import com.sylavik.sdk.api.IntentType;
import com.sylavik.sdk.business.BussinessCallsUtils;
import com.sylavik.sdk.business.LoginCallBack;
import com.sylavik.sdk.data.AccountListAdapter;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.sylavik.sdk.utils.WebViewUtil;
import com.sylavik.sdk.widget.CustomProgressDialog;

/**
 * 登录页面（包含普通账号登陆，facebook账号登陆，游客登录）
 * 
 */
public class LoginActivity extends Activity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {
    private EditText etAccount, etPassword;
    private Button btnLogin, btnOpenRegister;
    private ImageView ivClose, ivAccountList, ivQuestion, ivFB, ivDirect;
    private PopupWindow accountListPopup; // 账户列表显示
    /**
     * Saved accounts from SharedPreferencesHelper; the dropdown icon is hidden unless there are at
     * least two entries.
     */
    private String[] accountInfo;
    /**
     * One progress dialog shared by every login path and the register dialog; dismissed in
     * onDestroy.
     */
    private CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ujoy_activity_login);

        initView();
        initLocalData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields' watchers call this, so the alpha reflects both fields after any edit; alpha
        // only changes the look, and normalLogin checks for empty fields itself.
        if (!TextUtils.isEmpty(etAccount.getText()) && !TextUtils.isEmpty(etPassword.getText())) {
            btnLogin.setAlpha(1f);
        } else {
            btnLogin.setAlpha(0.3f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnLogin)) {
            normalLogin();
        } else if (v.equals(btnOpenRegister)) {
            showRegisterDialog();
        } else if (v.equals(ivFB)) {
            facebookLogin();
        } else if (v.equals(ivDirect)) {
            directLogin();
        } else if (v.equals(ivClose)) {
            finish();
        } else if (v.equals(ivAccountList)) {
            showAccountList();
        } else if (v.equals(ivQuestion)) {
            showFindPwdDialog();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes the popup first, then copies the chosen account's name and password into the
        // fields, which also reruns afterTextChanged.
        accountListPopup.dismiss();
        AccountListAdapter.Account account = (AccountListAdapter.Account) parent.getItemAtPosition(position);
        etAccount.setText(account.name);
        etPassword.setText(account.pwd);
    }

    /**
     * 显示找回密码的页面
     */
    private void showFindPwdDialog() {
        Intent intent = new Intent(this, EntranceActivity.class);
        intent.putExtra(Constant.INTENT_TYPE, IntentType.BROWERS_TYPE);
        intent.putExtra(Constant.WEB_TYPE, WebViewUtil.WebType.CUSTOM);
        // Builds the page address from the passport URL and find-password path, with zone set to
        // the system language and device=1.
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append(Constant.PHP_PASSPORT_URL).append(Constant.PHP_FINDPWD_URL).append("?")
                .append("zone").append("=").append(CommonUtil.getSystemLanguage()).append("&device=1");
        intent.putExtra("url", sbBuilder.toString());
        startActivity(intent);
    }

    /**
     * 普通账号登陆
     */
    private void normalLogin() {
        // Values are trimmed, so a field holding only spaces counts as empty and nothing is sent.
        String etAccountS = etAccount.getText().toString().trim();
        String etPasswordS = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(etAccountS) || TextUtils.isEmpty(etPasswordS)) {
            return;
        }

        // The callback gets the password and the shared dialog before the dialog is shown.
        LoginCallBack callback = new LoginCallBack(this, etPasswordS);
        callback.setDialog(dialog);
        dialog.show();
        // 登陆
        BussinessCallsUtils.doLoginAction(this, UserType.NORMAL_TYPE, etAccountS, etPasswordS,
                callback);
    }

    /**
     * facebook账号登陆
     */
    private void facebookLogin() {

        // Passes null account and password; the Facebook login type alone selects this path.
        LoginCallBack callback = new LoginCallBack(this, null);
        callback.setDialog(dialog);
        dialog.show();
        // 登陆
        BussinessCallsUtils.doLoginAction(this, UserType.FACEBOOK_TYPE, null, null,
                callback);
    }

    /**
     * 游客登陆
     */
    private void directLogin() {
        // Guest login also passes null credentials and differs only in the user type.
        LoginCallBack callback = new LoginCallBack(this, null);
        callback.setDialog(dialog);
        dialog.show();
        // 登陆
        BussinessCallsUtils.doLoginAction(this, UserType.ANYNOMOUS_TYPE, null, null,
                callback);
    }

    /**
     * 显示注册对话框
     */
    private void showRegisterDialog() {
        // The local variable shadows the field, so this.dialog is the shared progress dialog
        // handed to the register dialog.
        RegisterDialog dialog = new RegisterDialog(this, this.dialog);
        dialog.show();
    }

    /**
     * 显示账户列表
     */
    private void showAccountList() {

        // Built on first tap, when the account field's parent has a measured width to size it.
        if (accountListPopup == null) {
            initPopWindow();
        }
        // The icon toggles the popup, which drops below the ivAccount view 30 pixels down.
        if (!accountListPopup.isShowing()) {
            accountListPopup.showAsDropDown(findViewById(R.id.ivAccount), 0, 30);
        } else {
            accountListPopup.dismiss();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnOpenRegister = (Button) findViewById(R.id.btnOpenRegister);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivAccountList = (ImageView) findViewById(R.id.ivAccountList);
        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);
        ivFB = (ImageView) findViewById(R.id.ivFB);
        ivDirect = (ImageView) findViewById(R.id.ivDirect);
        dialog = new CustomProgressDialog(this);
        // Touching outside does not dismiss the progress dialog while a login runs.
        dialog.setCanceledOnTouchOutside(false);
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        btnLogin.setOnClickListener(this);
        btnOpenRegister.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAccountList.setOnClickListener(this);
        ivQuestion.setOnClickListener(this);
        ivFB.setOnClickListener(this);
        ivDirect.setOnClickListener(this);

        // 读取本地存储的帐号密码（为上次登陆离开时候的帐号密码）
        etAccount.setText(SharedPreferencesHelper.getInstance().getRememberUserData(this,
                Constant.USERNAME));
        // The watchers are already attached, so restoring the remembered values also sets the
        // login button's alpha.
        etPassword.setText(SharedPreferencesHelper.getInstance().getRememberPwdData(this,
                Constant.PASSWORD));

    }

    /**
     * 初始化弹出的列表
     */
    private void initPopWindow() {

        // Focusable popup 300 pixels tall and as wide as the account field's parent.
        accountListPopup = new PopupWindow(etAccount, ((View) etAccount.getParent()).getWidth(), 300, true);
        View contentView = LayoutInflater.from(this).inflate(R.layout.ujoy_pop_account_list, null);
        ListView lv = (ListView) contentView.findViewById(R.id.lvAccountList);
        AccountListAdapter adapter = new AccountListAdapter(this, accountInfo, new AccountListAdapter.Callback() {

            @Override
            public void empty() {
                // Clear callback: empties both fields and the remembered account and password,
                // then closes the popup.
                etAccount.setText("");
                etPassword.setText("");
                SharedPreferencesHelper.getInstance().setRememberUserData(LoginActivity.this, "");
                SharedPreferencesHelper.getInstance().setRememberPwdData(LoginActivity.this, "");
                accountListPopup.dismiss();
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        accountListPopup.setContentView(contentView);
        accountListPopup.setTouchable(true);
        accountListPopup.setBackgroundDrawable(new BitmapDrawable());// 为了点击外部消失才加上这句
    }

    private void initLocalData() {
        accountInfo = SharedPreferencesHelper.getInstance().getAccountInfo(this);
        // 当没有任何本地保存的记录时，隐藏下拉列表小图标
        if (accountInfo == null || accountInfo.length < 2) {
            ivAccountList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the active Facebook session so it can finish a login started from
        // this screen.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared progress dialog so it does not outlive the activity's window.
        dialog.dismiss();
    }
}
