/*
 * Holds the hosting activity and web view shared by the page bridge classes; the constructor only
 * stores both references as given.
 */
package com.melsaria.loan.web.js;

import com.melsaria.hybirdLibrary.webview.BaseWebView;
import com.melsaria.loan.activity.BaseWebActivity;

public class BaseWebViewJS {

    protected BaseWebActivity baseWebActivity;

    protected BaseWebView webView;

    public BaseWebViewJS(BaseWebActivity baseWebActivity, BaseWebView webview) {
        this.baseWebActivity = baseWebActivity;
        webView = webview;
    }
}
