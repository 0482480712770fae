/*
 * Applies settings to a WebView before its clients are attached.
 */
package com.qihoo.tjhybrid_android.webview.base;

import android.webkit.WebView;

public interface WebViewInitDelegate {

    void initWebView(WebView webView);

}
