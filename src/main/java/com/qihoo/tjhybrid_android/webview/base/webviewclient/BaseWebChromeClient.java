/*
 * Routes four WebChromeClient callbacks through optional delegates held in mutable fields. Each
 * override checks its field and either hands the call over or falls back to the superclass. The
 * setters can be called at any time, and passing null brings back the default. The title and
 * geolocation delegates fully replace the default, and the console delegate's boolean becomes the
 * answer. The prompt delegate differs: only a true answer from it stops the default path.
 */
package com.qihoo.tjhybrid_android.webview.base.webviewclient;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把 WebChromeClient 的回调转给设置的 WebChromeClientImplDelegate，未设置时走默认实现
 */
public class BaseWebChromeClient extends WebChromeClient {
    private WebChromeClientImplDelegate.OnReceivedTitleDelegate onReceivedTitleDelegate;
    private WebChromeClientImplDelegate.OnGeolocationPermissionsShowPromptDelegate onGeolocationPermissionsShowPromptDelegate;
    private WebChromeClientImplDelegate.OnJsPromptDelegate onJsPromptDelegate;
    private WebChromeClientImplDelegate.OnConsoleMessageDelegate onConsoleMessageDelegate;

    public void setOnReceivedTitleDelegate(WebChromeClientImplDelegate.OnReceivedTitleDelegate delegate) {
        this.onReceivedTitleDelegate = delegate;
    }

    public void setOnGeolocationPermissionsShowPromptDelegate(WebChromeClientImplDelegate.OnGeolocationPermissionsShowPromptDelegate delegate) {
        this.onGeolocationPermissionsShowPromptDelegate = delegate;
    }

    public void setOnJsPromptDelegate(WebChromeClientImplDelegate.OnJsPromptDelegate delegate) {
        this.onJsPromptDelegate = delegate;
    }

    public void setOnConsoleMessageDelegate(WebChromeClientImplDelegate.OnConsoleMessageDelegate delegate) {
        this.onConsoleMessageDelegate = delegate;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (onReceivedTitleDelegate != null) {
            onReceivedTitleDelegate.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (onGeolocationPermissionsShowPromptDelegate != null) {
            // The callback is passed on as it came, and this method neither grants nor denies the
            // request, so answering it is left to the delegate.
            onGeolocationPermissionsShowPromptDelegate.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * 交给委托处理的 prompt 在这里应答，页面的 prompt() 才能返回
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A true answer means the delegate took the prompt: confirm() is called with no value, and
        // returning true tells WebView not to show its own dialog. A false answer, or no delegate,
        // falls through to the superclass.
        if (onJsPromptDelegate != null
                && onJsPromptDelegate.onJsPrompt(view, url, message, defaultValue, result)) {
            result.confirm();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The delegate's boolean is returned as is, so the superclass is not consulted even when
        // the delegate returns false.
        if (onConsoleMessageDelegate != null) {
            return onConsoleMessageDelegate.onConsoleMessage(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Android 5.0 以下的文件选择入口（SDK 中隐藏），子类覆盖
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
    }
}
