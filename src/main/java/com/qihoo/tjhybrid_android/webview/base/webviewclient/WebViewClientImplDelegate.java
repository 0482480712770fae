/*
 * Declares one single-method callback interface per WebViewClient event, each with the same
 * signature as that WebViewClient method, so page loading, errors, security prompts and key
 * handling can be supplied separately. The String-url forms of shouldOverrideUrlLoading,
 * shouldInterceptRequest and onReceivedError are the ones declared here. Boolean and response
 * return values keep the meaning of the matching WebViewClient method.
 */
package com.qihoo.tjhybrid_android.webview.base.webviewclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * 基本的功能代理
 */
public interface WebViewClientImplDelegate {
    /**
     * Returning true stops the WebView from loading the URL itself; false lets it proceed.
     */
    interface ShouldOverrideUrlLoadingDelegate {
        public boolean shouldOverrideUrlLoading(WebView view, String url);
    }
    interface OnPageStartedDelegate {
        public void onPageStarted(WebView view, String url, Bitmap favicon);
    }
    interface OnPageFinishedDelegate {
        public void onPageFinished(WebView view, String url);
    }
    interface OnLoadResourceDelegate {
        public void onLoadResource(WebView view, String url);
    }
    interface OnPageCommitVisibleDelegate {
        public void onPageCommitVisible(WebView view, String url);
    }
    /**
     * Returning null lets the WebView fetch the resource normally; a response replaces it.
     */
    interface ShouldInterceptRequestDelegate {
        public WebResourceResponse shouldInterceptRequest(WebView view, String url);
    }
    /**
     * Receives an integer error code and a description rather than request and error objects.
     */
    interface OnReceivedErrorDelegate {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }
    interface OnReceivedHttpErrorDelegate {
        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }
    interface OnFormResubmissionDelegate {
        void onFormResubmission(WebView view, Message dontResend, Message resend);
    }
    interface DoUpdateVisitedHistoryDelegate {
        void doUpdateVisitedHistory(WebView view, String url, boolean isReload);
    }
    /**
     * The handler must be told to proceed or cancel; the page load waits on that choice.
     */
    interface OnReceivedSslErrorDelegate {
        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
    }
    /**
     * The request must be answered by proceeding with a key and chain, ignoring or cancelling.
     */
    interface OnReceivedClientCertRequestDelegate {
        void onReceivedClientCertRequest(WebView view, ClientCertRequest request);
    }
    /**
     * The handler must proceed with credentials or cancel for the given host and realm.
     */
    interface OnReceivedHttpAuthRequestDelegate {
        void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);
    }
    /**
     * Returning true keeps the key event from the WebView so the host handles it.
     */
    interface ShouldOverrideKeyEventDelegate {
        boolean shouldOverrideKeyEvent(WebView view, KeyEvent event);
    }
    interface OnUnhandledKeyEventDelegate {
        void onUnhandledKeyEvent(WebView view, KeyEvent event);
    }
    interface OnScaleChangedDelegate {
        void onScaleChanged(WebView view, float oldScale, float newScale);
    }
    interface OnReceivedLoginRequestDelegate {
        void onReceivedLoginRequest(WebView view, String realm, String account, String args);
    }
}
