/*
 * Base web activity that wires the layout's WebView to clients, a JavaScript prompt bridge, a
 * toolbar and a network-error view. Native code talks to the page by loading JavaScript URLs:
 * onAppReady after each page finishes and onBack on each resume after the first. Results from
 * started activities are routed to registered delegates by request code, and disposables added
 * during use are disposed in onStop. Subclasses provide the toolbar config, the page's JS
 * interface and extra client delegates.
 */
package com.qihoo.tjhybrid_android.webview.base.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.tjhybrid_android.R;
import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;
import com.qihoo.tjhybrid_android.base.ActivityResultCaseDelegate;
import com.qihoo.tjhybrid_android.webview.UrlResumable;
import com.qihoo.tjhybrid_android.webview.base.BaseWebAcivity;
import com.qihoo.tjhybrid_android.webview.base.CommonWebViewInitDelegateImpl;
import com.qihoo.tjhybrid_android.webview.base.WebViewInitDelegate;
import com.qihoo.tjhybrid_android.webview.base.js.CommonEventListenerUrlGenerator;
import com.qihoo.tjhybrid_android.webview.base.js.CommonJsUrlGenerator;
import com.qihoo.tjhybrid_android.webview.base.safe.CommonWebChromeClient;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.BaseWebChromeClient;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.BaseWebViewClient;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.WebChromeClientImplDelegate.OnConsoleMessageDelegate;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.WebViewClientImplDelegate.OnPageFinishedDelegate;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.WebViewClientImplDelegate.OnReceivedErrorDelegate;
import com.qihoo.tjhybrid_android.webview.h5.H5ResourceManager;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormal;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormalConfigs;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public abstract class CommonBaseWebAcivity<JsInterface> extends BaseWebAcivity implements CommonWebInterface {

    //app初始化好了之后调用
    private static final String JS_METHOD_NAME_ON_APP_READY = "onAppReady";

    //返回web界面的时候调用
    private static final String JS_METHOD_NAME_ON_BACK = "onBack";

    private WebView webView;
    private TJToolBarNormal toolbar;
    /**
     * Keeps the first onResume after launch from sending onBack.
     */
    private boolean isLaunchFirstTime = true;

    /**
     * Set by registerResumeCallback and cleared in onResume once its values are sent.
     */
    private UrlResumable.ResumeCallbackParamBundle resumeCallbackParamBundle; //每次resume只会执行一次

    /**
     * Created on first add; holds at most one delegate per request code.
     */
    private List<ActivityResultCaseDelegate> activityResultCaseDelegates;

    /**
     * Disposed and set to null in onStop, so a later add starts a fresh container.
     */
    private CompositeDisposable disposables2Stop;

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes send onBack, with the from URL and params when a bundle was registered.
        if (!isLaunchFirstTime) {
            if (resumeCallbackParamBundle != null) {
                callEventListener(JS_METHOD_NAME_ON_BACK, resumeCallbackParamBundle.fromUrl(), resumeCallbackParamBundle.params());
                resumeCallbackParamBundle = null;
            } else {
                callEventListener(JS_METHOD_NAME_ON_BACK);
            }
        }
        isLaunchFirstTime = false;
    }

    @Override
    public void registerResumeCallback(UrlResumable.ResumeCallbackParamBundle paramBundle) {
        this.resumeCallbackParamBundle = paramBundle;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_common_webview;
    }

    /**
     * Built on first call: finds the toolbar, applies the subclass config and sets the left button
     * to act as back.
     */
    protected TJToolBarNormal getToolbar() {
        if (toolbar == null) {
            this.toolbar = this.findViewById(R.id.tool_bar);
            final TJToolBarNormalConfigs configs = this.getToolbarConfig();
            toolbar.setupToobarConfigs(configs);
            this.toolbar.updateLeft(this.getToolbarConfig().backBtn(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        return toolbar;
    }

    @Override
    protected void setupOtherViews(View contentView, Bundle savedInstanceState) {
        super.setupOtherViews(contentView, savedInstanceState);


        getAccessor()
                .setOnClickListener(R.id.tv_refresh, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshPage();
                    }
                })
        ;
    }

    @Override
    protected WebView getWebView() {
        if (webView == null) {
            webView = this.findViewById(R.id.webView);
        }

        return webView;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        // A new client on each call; subclass delegates are set after the defaults.
        final BaseWebViewClient webViewClient = new BaseWebViewClient();
        setupDefaultWebViewClientImplDelegates(webViewClient);
        setupWebViewClientImplDelegates(webViewClient);
        return webViewClient;
    }

    protected void setupDefaultWebViewClientImplDelegates(BaseWebViewClient webViewClient) {
        webViewClient.setShouldOverrideUrlLoadingDelegate(new CommonShouldOverrideUrlLoadingDelegate());
        webViewClient.setOnPageFinishedDelegate(new OnPageFinishedDelegate() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Sent with null params each time a page finishes loading.
                callJs(JS_METHOD_NAME_ON_APP_READY, null);
            }
        });
        webViewClient.setOnReceivedErrorDelegate(new OnReceivedErrorDelegate() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Swaps the WebView for the error container; refreshPage swaps them back.
                showNetworkError();
            }
        });
    }

    protected abstract void setupWebViewClientImplDelegates(BaseWebViewClient webViewClient);

    @Override
    protected WebChromeClient getWebChromeClient() {
        // The chrome client is registered as a result delegate so that results for its request
        // code reach it.
        final CommonWebChromeClient webChromeClient = new CommonWebChromeClient(getToolbar(), this);
        addActivityResultCaseDelegate(webChromeClient);
        setupDefaultWebChromeClientImplDelegates(webChromeClient);
        setupWebChromeClientImpDelegates(webChromeClient);
        return webChromeClient;
    }

    protected void setupDefaultWebChromeClientImplDelegates(final BaseWebChromeClient webChromeClient) {
        webChromeClient.setOnJsPromptDelegate(new CommonOnJsPromptDelegate<JsInterface>() {
            @Override
            protected JsInterface getJsInterface() {
                // Prompt calls from the page are handled against the subclass's JS interface.
                return getPageJsInterface();
            }
        });
        webChromeClient.setOnConsoleMessageDelegate(new OnConsoleMessageDelegate() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                //ignore release message
                if (TJAppScopeComponents.isDebug()) {
                    Log.d("Taojin", message.message() + " -- From line "
                            + message.lineNumber() + " of "
                            + message.sourceId());
                    return true;
                }
                return false;
            }
        });
    }

    protected abstract void setupWebChromeClientImpDelegates(BaseWebChromeClient webChromeClient);

    protected abstract JsInterface getPageJsInterface();

    @Override
    protected WebViewInitDelegate getWebViewInitDelegate() {
        return new CommonWebViewInitDelegateImpl() {
            @Override
            public void initWebView(WebView webView) {
                super.initWebView(webView);
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        // Downloads are handed to another app through a view intent; if none can
                        // open it the error is logged.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Timber.e(e.getMessage());
                        }
                    }
                });
            }
        };
    }

    /**
     * js通信相关
     */
    protected void callEventListener(String eventName, String... params) {
        // An empty event name is ignored, and the generated URL is loaded only when it is not
        // empty.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        String url = CommonEventListenerUrlGenerator.generateUrl(eventName, params);
        Timber.d("callEventListener: " + url);
        if (!TextUtils.isEmpty(url)) {
            getWebView().loadUrl(url);
        }

    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public void handleBackPressed() {
        onBackPressed();
    }

    @Override
    public void loadInside(String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {//判断是不是本地url
            getWebView().loadUrl(H5ResourceManager.getLocalH5Url(getModuleName(), url));
        } else {
            getWebView().loadUrl(url);
        }
    }

    @Override
    public void addDisposable2Stop(Disposable disposable) {
        if (disposables2Stop == null) {
            disposables2Stop = new CompositeDisposable();
        }
        this.disposables2Stop.add(disposable);
    }

    @Override
    public void callJs(String method, String params) {
        // The call is made by loading a JavaScript URL into the WebView.
        String jsUrl = CommonJsUrlGenerator.generateUrl(method, params);
        getWebView().loadUrl(jsUrl);
    }

    @Override
    public String getCurrentUrl() {
        return getWebView().getUrl();
    }

    @Override
    public boolean isContainTargetUrl(String targetUrl) {
        Uri targetUri = Uri.parse(targetUrl);
        Uri pageUri = Uri.parse(getWebView().getUrl());

        String targetPath = targetUri.getPath();
        String pagePath = pageUri.getPath();

        return !TextUtils.isEmpty(targetPath) && !TextUtils.isEmpty(pagePath) && targetPath.toLowerCase().equals(pagePath.toLowerCase());
    }

    @Override
    public void addActivityResultCaseDelegate(final ActivityResultCaseDelegate activityResultCaseDelegate) {
        if (activityResultCaseDelegates == null) {
            activityResultCaseDelegates = new LinkedList<ActivityResultCaseDelegate>();
        }

        // A delegate with the same request code is replaced, and the new one goes to the end: with
        // [A(1), B(2)], adding C(2) gives [A, C].
        for (final ActivityResultCaseDelegate delegate : activityResultCaseDelegates) {
            if (delegate.caseRequestCode() == activityResultCaseDelegate.caseRequestCode()) {
                activityResultCaseDelegates.remove(delegate);
                activityResultCaseDelegates.add(activityResultCaseDelegate);
                break;
            }
        }

        // Adds a delegate with a new request code, unless the list already contains it.
        if (!activityResultCaseDelegates.contains(activityResultCaseDelegate)) {
            activityResultCaseDelegates.add(activityResultCaseDelegate);
        }
    }

    @Override
    public void showNetworkError() {
        getAccessor()
                .setVisibility(R.id.container_network_error, View.VISIBLE)
                .setVisibility(R.id.webView, View.GONE)
        ;
    }

    @Override
    public void refreshPage() {
        getAccessor()
                .setVisibility(R.id.container_network_error, View.GONE)
                .setVisibility(R.id.webView, View.VISIBLE)
        ;
        // Reloads the current page after showing the WebView again.
        getWebView().reload();
    }

    @Override
    protected void onStop() {
        // Disposing here cancels all work added through addDisposable2Stop before the activity
        // stops.
        if (disposables2Stop != null) {
            disposables2Stop.dispose();
            disposables2Stop = null;
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's history first and leaves the activity only when there
        // is none.
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (activityResultCaseDelegates != null && !activityResultCaseDelegates.isEmpty()) {
            for (final ActivityResultCaseDelegate delegate : activityResultCaseDelegates) {
                // The first delegate matching the request code handles the result, and super is
                // then skipped.
                if (delegate.caseRequestCode() == requestCode) {
                    delegate.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract TJToolBarNormalConfigs getToolbarConfig();
}
