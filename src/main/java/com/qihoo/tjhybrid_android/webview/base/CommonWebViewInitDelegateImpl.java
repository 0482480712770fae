/*
 * Sets four WebSettings flags to true on the WebView passed in and leaves every other setting as
 * it was, so calling it twice changes nothing more.
 */
package com.qihoo.tjhybrid_android.webview.base;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 通用 WebView 设置：打开 JavaScript、本地文件访问、DOM 存储与定位
 */
public class CommonWebViewInitDelegateImpl implements WebViewInitDelegate {

    @Override
    public void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
    }
}
