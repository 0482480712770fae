/*
 * Hosts a web page in a safe window built on BaseWebAcivity. It supplies the layout, a web view
 * client that swaps the page for a network-error panel, and a chrome client whose prompt delegate
 * exposes only SafeJsInterface. loadFirstPage reads url, moduleName, params and type from the
 * launch intent, resolves scheme-less urls to local module pages, and loads them by GET or POST.
 * The web view and toolbar are looked up lazily and cached. Back presses step through web history
 * before leaving. Subclasses supply the toolbar configuration.
 */
package com.qihoo.tjhybrid_android.webview.base.safe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.tjhybrid_android.R;
import com.qihoo.tjhybrid_android.Utils.ArgumentHelper;
import com.qihoo.tjhybrid_android.base.ActivityResultCaseDelegate;
import com.qihoo.tjhybrid_android.webview.base.BaseWebAcivity;
import com.qihoo.tjhybrid_android.webview.base.CommonWebViewInitDelegateImpl;
import com.qihoo.tjhybrid_android.webview.base.WebViewInitDelegate;
import com.qihoo.tjhybrid_android.webview.base.common.CommonOnJsPromptDelegate;
import com.qihoo.tjhybrid_android.webview.base.common.CommonShouldOverrideUrlLoadingDelegate;
import com.qihoo.tjhybrid_android.webview.base.js.jsinterface.SafeJsInterface;
import com.qihoo.tjhybrid_android.webview.base.js.jsinterface.SafeJsInterfaceImpl;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.BaseWebViewClient;
import com.qihoo.tjhybrid_android.webview.h5.H5ResourceManager;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormal;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormalConfigs;

/**
 * 安全窗口的WebView Activity实现
 */
public abstract class CommonSafeWebAcivity extends BaseWebAcivity {

    /**
     * Keeps the chrome client so that onActivityResult can route its request result back to it.
     */
    private ActivityResultCaseDelegate fileChooseRequestDelegate;

    private WebView webView;
    private TJToolBarNormal toolbar;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_common_webview;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        BaseWebViewClient webViewClient = new BaseWebViewClient();
        webViewClient.setShouldOverrideUrlLoadingDelegate(new CommonShouldOverrideUrlLoadingDelegate());
        // Any error reported while loading replaces the web view with the error panel until the
        // user taps refresh.
        webViewClient.setOnReceivedErrorDelegate((view, errorCode, description, failingUrl) -> {
            showNetworkError();
        });
        return webViewClient;
    }

    @Override
    protected WebChromeClient getWebChromeClient() {
        // Calling getToolbar here forces the toolbar to be looked up and configured before the
        // chrome client uses it.
        CommonWebChromeClient commonWebChromeClient = new CommonWebChromeClient(getToolbar(), this);
        fileChooseRequestDelegate = commonWebChromeClient;
        commonWebChromeClient.setOnJsPromptDelegate(new CommonOnJsPromptDelegate<SafeJsInterface>() {
            @Override
            protected SafeJsInterface getJsInterface() {
                // Each time the delegate asks, it receives a new SafeJsInterfaceImpl bound to this
                // activity, so scripts can only close the window.
                return new SafeJsInterfaceImpl(CommonSafeWebAcivity.this);
            }
        });
        return commonWebChromeClient;
    }

    @Override
    protected WebViewInitDelegate getWebViewInitDelegate() {
        // 返回一个默认的init delegate
        return new CommonWebViewInitDelegateImpl();
    }

    @Override
    protected void loadFirstPage(Intent intent) {
        String url = ArgumentHelper.getString(getIntent(), "url");
        String moduleName = ArgumentHelper.getString(getIntent(), "moduleName");
        String targetUrl = url;
        Uri uri = Uri.parse(url);
        // For example, url "index.html" with moduleName "home" is resolved to a local page through
        // H5ResourceManager. A url with a scheme, or any url without a module name, is loaded as
        // given.
        if (TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(moduleName)) {
            targetUrl = H5ResourceManager.getLocalH5Url(moduleName, url);
        }
        String param = ArgumentHelper.getString(getIntent(), "params");
        String type = ArgumentHelper.getString(getIntent(), "type");
        // type is compared without case, so "post" also posts. The params string becomes the body
        // in the platform default charset, with an empty body when it is absent. Any other type
        // loads by GET and ignores params.
        if (!TextUtils.isEmpty(type) && "POST".equals(type.toUpperCase())) {
            byte[] postData;
            if (!TextUtils.isEmpty(param)) {
                postData = param.getBytes();
            } else {
                postData = "".getBytes();
            }
            getWebView().postUrl(targetUrl, postData);
        } else {
            getWebView().loadUrl(targetUrl);
        }
    }

    @Override
    protected WebView getWebView() {
        // The lookup is deferred and cached, so it relies on the layout from getLayoutResId
        // already being set.
        if (webView == null) {
            webView = findViewById(R.id.webView);
        }
        return webView;
    }

    @Override
    protected void setupOtherViews(View contentView, Bundle savedInstanceState) {
        super.setupOtherViews(contentView, savedInstanceState);
        // The refresh control inside the error panel hides the panel and reloads the page.
        getAccessor().setOnClickListener(R.id.tv_refresh, v -> {
            refreshPage();
        });
    }

    public void showNetworkError() {
        // The error panel and the web view are toggled together, and refreshPage reverses this
        // pair before reloading.
        getAccessor().setVisibility(R.id.container_network_error, View.VISIBLE).setVisibility(R.id.webView, View.GONE);
    }

    public void refreshPage() {
        getAccessor().setVisibility(R.id.container_network_error, View.GONE).setVisibility(R.id.webView, View.VISIBLE);
        getWebView().reload();
    }

    private TJToolBarNormal getToolbar() {
        // Configuration and the left button are applied only on the first lookup. Later calls
        // return the cached toolbar unchanged.
        if (toolbar == null) {
            toolbar = findViewById(R.id.tool_bar);

            // 配置toolbar参数
            TJToolBarNormalConfigs configs = getToolbarConfig();
            toolbar.setupToobarConfigs(configs);

            // 左上角按钮
            toolbar.updateLeft(getToolbarConfig().backBtn(), v -> onBackPressed());
        }
        return toolbar;
    }


    protected abstract TJToolBarNormalConfigs getToolbarConfig();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result whose request code matches the chrome client's code goes to it. Everything
        // else, including every result before the chrome client exists, goes to the superclass.
        if (fileChooseRequestDelegate != null && requestCode == fileChooseRequestDelegate.caseRequestCode()) {
            fileChooseRequestDelegate.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The close button is shown on every back press, whether the press goes back a page or
        // leaves the activity.
        getToolbar().showCloseButton();
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
