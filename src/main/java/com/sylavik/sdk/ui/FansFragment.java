/*
 * Shows a fixed fan page inside a PBDWebView: onCreateView inflates the layout, initView finds the
 * web view, setupBrowser applies the settings and client, and only then is the page loaded, so the
 * first load already uses them.
 */
package com.sylavik.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavik.sdk.R;

public class FansFragment extends Fragment
{

    private PBDWebView       pwvFans;                 // 网页视图

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.ujoy_fragment_fans, container, false);

        initView(view);

        return view;
    }

    private void initView(View fansView)
    {
        pwvFans = (PBDWebView) fansView.findViewById(R.id.pwvFans);
        // Settings and the client must be in place before the loadUrl below, or the first page
        // would load without JavaScript and DOM storage.
        setupBrowser();
        pwvFans.loadUrl("https://fans-site.example/examples/leaveSystem/");

    }

    private void setupBrowser()
    {
        WebSettings webSettings = pwvFans.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setAppCacheEnabled(true);

        // Support for persistent databases and local storage.
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        pwvFans.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the link in this same view and returning true keeps every followed link
                // inside the fragment instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Load errors are only logged at verbose level; nothing is shown to the user from
                // here.
                Log.v("Log", "Error: " + failingUrl);
            }

            @Override public void onPageFinished(WebView view, String url)
            {
                Log.v("Log", "Finished: " + url);
            }
        });
    }

}
