/*
 * Applies the same delegate pattern to three WebViewClient callbacks. Each field is set through
 * its setter and, when it is not null, takes the call instead of the superclass; null keeps the
 * default. For URL loading the delegate's boolean is returned directly, so true stops the WebView
 * from loading the URL itself.
 */
package com.qihoo.tjhybrid_android.webview.base.webviewclient;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把 WebViewClient 的回调转给设置的 WebViewClientImplDelegate，未设置时走默认实现
 */
public class BaseWebViewClient extends WebViewClient {
    private WebViewClientImplDelegate.ShouldOverrideUrlLoadingDelegate shouldOverrideUrlLoadingDelegate;
    private WebViewClientImplDelegate.OnPageFinishedDelegate onPageFinishedDelegate;
    private WebViewClientImplDelegate.OnReceivedErrorDelegate onReceivedErrorDelegate;

    public void setShouldOverrideUrlLoadingDelegate(WebViewClientImplDelegate.ShouldOverrideUrlLoadingDelegate delegate) {
        this.shouldOverrideUrlLoadingDelegate = delegate;
    }

    public void setOnPageFinishedDelegate(WebViewClientImplDelegate.OnPageFinishedDelegate delegate) {
        this.onPageFinishedDelegate = delegate;
    }

    public void setOnReceivedErrorDelegate(WebViewClientImplDelegate.OnReceivedErrorDelegate delegate) {
        this.onReceivedErrorDelegate = delegate;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (shouldOverrideUrlLoadingDelegate != null) {
            return shouldOverrideUrlLoadingDelegate.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * When a delegate is set, super.onPageFinished is not called at all; the delegate replaces the
     * default rather than adding to it.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (onPageFinishedDelegate != null) {
            onPageFinishedDelegate.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The four-argument error details are passed through unchanged, and the superclass runs
        // only when no delegate is set.
        if (onReceivedErrorDelegate != null) {
            onReceivedErrorDelegate.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
