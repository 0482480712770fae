/*
 * Fixes the order in which a web activity is set up: the init delegate configures the WebView, the
 * clients and user agent are set, the remaining views and hooks run, then the first page loads.
 * Subclasses supply the WebView, clients, init delegate and first load; the other hooks are
 * optional.
 */
package com.qihoo.tjhybrid_android.webview.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.tjhybrid_android.base.mvp.BaseActivity;

/**
 * 将web容器的初始化规划在此
 * */

public abstract class BaseWebAcivity extends BaseActivity {

    @Override
    protected void setupView(View contentView, Bundle savedInstanceState) {
        getWebViewInitDelegate().initWebView(getWebView());

        getWebView().setWebViewClient(getWebViewClient());
        getWebView().setWebChromeClient(getWebChromeClient());
        // By default this writes back the WebView's current user agent, so nothing changes unless
        // getUserAgentString is overridden.
        getWebView().getSettings().setUserAgentString(getUserAgentString());

        setupOtherViews(contentView, savedInstanceState);

        onInitializeFinish();

        // Runs after all clients are attached, so the first load already goes through them.
        loadFirstPage(getIntent());

        onPageLoaded();
    }

    protected String getUserAgentString(){
        return getWebView().getSettings().getUserAgentString();
    }

    protected void setupOtherViews(View contentView, Bundle savedInstanceState){

    }

    protected void onInitializeFinish(){

    }

    protected void onPageLoaded(){

    }

    protected abstract WebViewInitDelegate getWebViewInitDelegate();

    protected abstract WebView getWebView();

    protected abstract WebViewClient getWebViewClient();

    protected abstract WebChromeClient getWebChromeClient();

    protected abstract void loadFirstPage(Intent intent);

}
