package com.melsaria.hybirdLibrary.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsaria.hybirdLibrary.ModulesScaner;

/**
 * WebViewClient基类：页面加载的每个资源交给ModulesScaner做篡改校验
 */
public class BaseWebViewClient extends WebViewClient {

    protected Context context;
    protected BaseWebView mBaseWebView;

    public BaseWebViewClient(Context context, BaseWebView baseWebView) {
        this.context = context;
        this.mBaseWebView = baseWebView;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        ModulesScaner.getInstance().onLoadResource(url);
    }
}
