/*
 * Declares one single-method callback interface per WebChromeClient event, each mirroring that
 * event's signature and return type, so behaviour can be supplied event by event. A base client
 * can hold one implementation per event; CommonWebChromeClient passes its title and geolocation
 * handlers to setters on BaseWebChromeClient. Where a method returns boolean, the value means what
 * the matching WebChromeClient method's result means, usually whether the event was handled.
 */
package com.qihoo.tjhybrid_android.webview.base.webviewclient;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface WebChromeClientImplDelegate {
    /**
     * Progress is reported by the WebView in the range 0 to 100.
     */
    interface OnProgressChangedDelegate {
        void onProgressChanged(WebView view, int newProgress);
    }

    interface OnReceivedTitleDelegate {
        void onReceivedTitle(WebView view, String title);
    }

    interface OnReceivedIconDelegate {
        void onReceivedIcon(WebView view, Bitmap icon);
    }

    interface OnReceivedTouchIconUrlDelegate {
        void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed);
    }

    interface OnShowCustomViewDelegate {
        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    }

    interface OnHideCustomViewDelegate {
        void onHideCustomView();
    }

    /**
     * Returning true commits the implementation to send a new WebView through resultMsg; false
     * lets the window request fail.
     */
    interface OnCreateWindowDelegate {
        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);
    }

    interface OnRequestFocusDelegate {
        void onRequestFocus(WebView view);
    }

    interface OnCloseWindowDelegate {
        void onCloseWindow(WebView window);
    }

    /**
     * Returning true means the implementation handles the dialog and must confirm or cancel the
     * JsResult itself.
     */
    interface OnJsAlertDelegate {
        boolean onJsAlert(WebView view, String url, String message, JsResult result);
    }

    interface OnJsConfirmDelegate {
        boolean onJsConfirm(WebView view, String url, String message, JsResult result);
    }

    /**
     * When handled, the prompt's answer is returned through JsPromptResult rather than the return
     * value.
     */
    interface OnJsPromptDelegate {
        boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
    }

    interface OnJsBeforeUnloadDelegate {
        boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);
    }

    /**
     * The callback must be invoked with the origin plus allow and retain flags;
     * CommonWebChromeClient does so after its permission check.
     */
    interface OnGeolocationPermissionsShowPromptDelegate {
        void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);
    }

    interface OnGeolocationPermissionsHidePromptDelegate {
        void onGeolocationPermissionsHidePrompt();
    }

    /**
     * The implementation must grant or deny the request, or the page's request stays unanswered.
     */
    interface OnPermissionRequestDelegate {
        void onPermissionRequest(PermissionRequest request);
    }

    interface OnPermissionRequestCanceledDelegate {
        void onPermissionRequestCanceled(PermissionRequest request);
    }

    interface OnJsTimeoutDelegate {
        boolean onJsTimeout();
    }

    interface OnConsoleMessageDelegate {
        boolean onConsoleMessage(ConsoleMessage consoleMessage);
    }

    interface GetDefaultVideoPosterDelegate {
        Bitmap getDefaultVideoPoster();
    }

    interface GetVideoLoadingProgressViewDelegate {
        View getVideoLoadingProgressView();
    }

    interface GetVisitedHistoryDelegate {
        void getVisitedHistory(ValueCallback<String[]> callback);
    }

    /**
     * Returning true commits the implementation to call filePathCallback, with null on cancel, as
     * CommonWebChromeClient does.
     */
    interface OnShowFileChooserDelegate {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }
}
