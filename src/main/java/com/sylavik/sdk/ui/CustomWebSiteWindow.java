/*
 * A window holding a WebView with a title bar and a progress bar. One constructor builds a query
 * URL from a parameter map, and the other loads a given URL as is. Both inflate the same layout,
 * look up the views, and set up the browser with JavaScript enabled and a "webview" bridge object.
 * The bridge lets page script close the hosting Activity. The left title view goes back through
 * EntranceActivity's window stack.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.utils.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class CustomWebSiteWindow extends FrameLayout implements View.OnClickListener{
    private WebView pwv;
    private TextView title_text;
    private ProgressBar pb;
    private ImageView title_left;
    private RelativeLayout tilte_layout;
    private Activity mActivity;
    
    public CustomWebSiteWindow(Activity activity, Map<String,String> params,String viewTitle) {
        super(activity);
        mActivity = activity;
        
        // With a null or empty map, nothing is inflated or loaded, and only an error toast is
        // shown.
        if(params!=null&&!params.isEmpty()){
            StringBuffer buffer = new StringBuffer();
            // The "url" entry becomes the base and is removed from the passed map, so it is not
            // repeated as a query parameter. For example, {url=u, a=x y} gives "u?a=x+y&", because
            // URLEncoder turns a space into "+".
            buffer.append(params.get("url")).append("?");
            params.remove("url");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    buffer.append(entry.getKey()).append("=")
                    .append(TextUtils.isEmpty(entry.getValue())?"":URLEncoder.encode(entry.getValue(),"UTF-8"))
                    .append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Drops the final character, which is the trailing "&". If "url" was the only entry,
            // it drops the "?" instead, leaving just the base.
            buffer.delete(buffer.length()-1, buffer.length());
            
            inflate(activity, R.layout.ujoy_window_cservice, this);
            initView();
            setupBrowser();
            title_text.setText(viewTitle);
            pwv.loadUrl(buffer.toString());
            Log.d("CustomWebSiteWindow","url:"+buffer.toString());
            
        }else{
            CommonUtil.showToast(mActivity, mActivity.getString(R.string.error_param_miss));
        }
    }
    /**
     * Loads the URL unchanged and clears the title text.
     */
    public CustomWebSiteWindow(Activity activity, String url) {
        super(activity);
        mActivity = activity;
        inflate(activity, R.layout.ujoy_window_cservice, this);
        initView();
        setupBrowser();
        title_text.setText(null);
        
        pwv.loadUrl(url);
        Log.d("CustomWebSiteWindow","url:"+url);
    }
    
    
    
    private void initView() {
        pwv = (WebView) findViewById(R.id.pwv);
        title_text = (TextView) findViewById(R.id.title_text);
        pb = (ProgressBar)findViewById(R.id.progressbar);
        title_left = (ImageView)findViewById(R.id.title_left);
        title_left.setVisibility(View.VISIBLE);
        title_left.setOnClickListener(this);
        tilte_layout=(RelativeLayout)findViewById(R.id.relativelayout_title);
    }
    
    private void setupBrowser() {
        WebSettings webSetting = pwv.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        pwv.setWebChromeClient(new UjoyWebChromeClient());
        pwv.setWebViewClient(new UjoyWebViewClient()); 
        // Page script can call closeWebview on the object named "webview". Only methods marked
        // @JavascriptInterface are reachable from script.
        pwv.addJavascriptInterface(new WebViewMethod(), "webview");
        
    }

    class UjoyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(pb!=null){
                if (pb.getVisibility()!= View.VISIBLE)
                {
                    pb.setVisibility(View.VISIBLE);
                    tilte_layout.setVisibility(View.VISIBLE);
                }
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(newProgress);
                // At 100 percent, both the progress bar and the whole title bar are hidden. They
                // come back on the next progress update below 100.
                if (newProgress == 100)
                {
                    pb.setVisibility(View.GONE);
                    tilte_layout.setVisibility(View.GONE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
     }

    class UjoyWebViewClient extends WebViewClient{
       @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            Log.v("Log", "Error: " + failingUrl);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v("Log", "Finished: " + url);
        }
    }
    
    /** 
     *  将关闭页面的方法暴露给js
     */ 
    class WebViewMethod{
        @JavascriptInterface
        public void closeWebview(){
            // Finishes the whole hosting Activity, not just this window.
            mActivity.finish();
        }
    }
    
    private void goBack() {

        // 返回上一窗口
        if (mActivity instanceof EntranceActivity) {
            ((EntranceActivity)mActivity).windowStackOpration();
        }
    }
    @Override
    public void onClick(View view) {
        if (title_left.equals(view)) {
            goBack();
        }
        
    }


}
