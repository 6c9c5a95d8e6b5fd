/*
 * The single Activity that hosts all account windows, such as login, account center, password,
 * upgrade, email binding, agreement and web pages. Each is a FrameLayout swapped into one
 * container. The intent's type extra picks the first window. Every load method clears the
 * container, adds the new window and pushes its class name onto WindowStack. The back key and the
 * windows' own back buttons call windowStackOpration, which rebuilds the previous window by
 * reflection or finishes the Activity when none is left. Facebook activity results are forwarded
 * to the active Facebook Session.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.Session;
import com.sylavik.sdk.api.IntentType;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.WebViewUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class EntranceActivity extends BaseActivity implements View.OnClickListener {
    
    private LoginWindow mLoginWindow;
    private AccountCenterWindow centerWindow;
    private RetrievePasswordWindow  retrieveWindow;
    private ChangePasswordWindow  changeWindow;
    private UpgradeAccountWindow upgradeWindow;
    private BindEmailWindow bindWindow;
    private AccoutRegisterWindow registerWindow;
    private CustomWebSiteWindow csWindow;
    private ServiceTipsWindow serviceWindow;
    
    private FrameLayout mContainer;
    private IntentType curIntentType = IntentType.LOGIN_TYPE;
    private WebViewUtil.WebType webType = null;
    
    private WindowStack<String> windowStack;
    
    /**
     * A last-in-first-out stack on a LinkedList, with the top at the front. pop on an empty stack
     * throws NoSuchElementException, so callers check empty first.
     */
    class WindowStack<T> {
        private LinkedList<T> storage = new LinkedList<T>();

        public void push(T v) {
            storage.addFirst(v);
        }

        public T pop() {
            return storage.removeFirst();
        }

        public boolean empty() {
            return storage.isEmpty();
        }

        @Override
        public String toString() {
            return storage.toString();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        windowStack = new WindowStack<String>();
        
        Intent intent = getIntent();
        // Either extra may be missing. A missing type falls back to login in loadWindowView, and a
        // missing web type reaches loadCustomWebSite as null.
        curIntentType = (IntentType)intent.getSerializableExtra(Constant.INTENT_TYPE);
        webType = (WebViewUtil.WebType)intent.getSerializableExtra(Constant.WEB_TYPE);
        setContentView(mContainer);
        loadWindowView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes login results back to the Facebook SDK's active Session, so a Facebook sign-in
        // started from a window can complete.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

    }
    
    @Override
    protected void setContentView() {
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
    }

    void loadWindowView() {
        if (curIntentType == null) {
            curIntentType = IntentType.LOGIN_TYPE;
        }
        switch (curIntentType) {
        // 登录
        case LOGIN_TYPE:
            loadLoginView();
            break;
        // 个人中心
        case USERCENTER_TYPE:
            loadAccountCenterView();
            break;
        // 账号升级
        case UPGRADE_TYPE:
            loadUpgradeAccountView();
            break;
            // 自定义页面
        case BROWERS_TYPE:
            loadCustomWebSite(webType);
            break;
        default:
            loadLoginView();
            break;
        }
        
    }
    
    /**
     * 加载登录界面
     */
    void loadLoginView() {
        // Clearing first keeps exactly one window in the container. The pushed class name is what
        // windowStackOpration later uses to rebuild this window.
        mContainer.removeAllViews();
        
        mLoginWindow = new LoginWindow(this);
        mContainer.addView(mLoginWindow);
        
        windowStack.push(mLoginWindow.getClass().getName());
    }
    
    /**
     * 加载个人中心界面
     */
    void loadAccountCenterView() {
        
        // Without a login, the Activity finishes after a toast, and nothing is pushed or shown.
        if(!UserInformation.getInstance().getLoginStatus()){
            CommonUtil.showToast(EntranceActivity.this, "登陆后才可以进入个人中心");
            this.finish();
        }else{
            mContainer.removeAllViews();
            
            centerWindow = new AccountCenterWindow(this);
            mContainer.addView(centerWindow);
            
            windowStack.push(centerWindow.getClass().getName());
        }
        
        
    }
    void loadAccountRegisterView() {
        mContainer.removeAllViews();
        
        registerWindow = new AccoutRegisterWindow(this);
        mContainer.addView(registerWindow);
        
        windowStack.push(registerWindow.getClass().getName());
    }
    void loadCustomWebSite(WebViewUtil.WebType webType) {
        mContainer.removeAllViews();
        // CUSTOM pages take a ready URL from the intent's "url" extra. Other web types get a
        // parameter map and a title from WebViewUtil.
        if(webType == WebViewUtil.WebType.CUSTOM){
            csWindow = new CustomWebSiteWindow(this, this.getIntent().getExtras().getString("url"));
        }else{
            csWindow = new CustomWebSiteWindow(this,
                    WebViewUtil.getParamsMap(this, webType),
                    WebViewUtil.getViewTitle(this, webType));
        }
        mContainer.addView(csWindow);
        windowStack.push(csWindow.getClass().getName());
    }
    /**
     * 加载找回密码界面
     */
    void loadRetrievePasswordView() {
        mContainer.removeAllViews();
        
        retrieveWindow = new RetrievePasswordWindow(this);
        mContainer.addView(retrieveWindow);

        windowStack.push(retrieveWindow.getClass().getName());
    }
    
    /**
     * 加载修改密码界面
     */
    void loadChangePasswordView() {
        mContainer.removeAllViews();
        
        changeWindow = new ChangePasswordWindow(this);
        mContainer.addView(changeWindow);
        
        windowStack.push(changeWindow.getClass().getName());
    }
    
    /**
     * 加载账号升级的界面
     */
    void loadUpgradeAccountView() {
        mContainer.removeAllViews();
        
        upgradeWindow = new UpgradeAccountWindow(this);
        mContainer.addView(upgradeWindow);
        
        windowStack.push(upgradeWindow.getClass().getName());
    }
    
    /**
     * 加载绑定邮箱的界面
     */
    void loadBindEmailView() {
        mContainer.removeAllViews();
        
        bindWindow = new BindEmailWindow(this);
        mContainer.addView(bindWindow);
        
        windowStack.push(bindWindow.getClass().getName());
    }
    /**
     * 加载服务协议的界面
     */
    void loadAgreementView() {
        mContainer.removeAllViews();
        
        serviceWindow = new ServiceTipsWindow(this);
        mContainer.addView(serviceWindow);
        
        windowStack.push(serviceWindow.getClass().getName());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
        // The back key is consumed here, so the system never finishes the Activity directly.
        // Window navigation decides instead.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            
            windowStackOpration();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Pops the current window, then pops the one below it, creates a fresh instance of it and
     * pushes it again. For example, with [ChangePasswordWindow, AccountCenterWindow] on top, a new
     * AccountCenterWindow is shown and the stack holds just its name. Rebuilding needs a public
     * constructor taking a single Activity. Any reflection error is only printed, after the
     * container has already been cleared.
     */
    public void windowStackOpration() {
        
        // 弹出当前窗口，重新创建上一级窗口
        Log.i("EntranceActivity", windowStack.toString());
        String className;
        
        if (!windowStack.empty()){
            windowStack.pop();
        }
        
        // An empty stack after removing the current window means it was the first window, so the
        // Activity closes back to the game.
        if (!windowStack.empty()) {

            try {
                
                // 清除当前窗口
                mContainer.removeAllViews();
                
                // 获取上一级的 windows的实例对象
                className = windowStack.pop();
                // Windows are recreated from scratch rather than reused, so any text typed in the
                // earlier window is not kept.
                Class<?> cl = Class.forName(className);
                Constructor<?> ctr = cl
                        .getConstructor(Activity.class);
                FrameLayout window = (FrameLayout) ctr.newInstance(this);
                
                // 加载当前窗口
                mContainer.addView(window);
                
                // 添加到windows管理栈
                windowStack.push(window.getClass().getName());
                
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            
        } else {
            
            //返回游戏
            windowGoGame();
        }
        
    }
    
    public void windowGoGame() {
        finish();
    }
}
