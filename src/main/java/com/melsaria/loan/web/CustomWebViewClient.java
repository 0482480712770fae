/*
 * A web client that puts each http(s) page load under a whitelist check and a 30-second timeout,
 * and swaps failed or stalled pages for a local offline page. onPageStarted schedules the timeout
 * on a single background thread, and onPageFinished cancels it. closeLoading runs on timeout or on
 * onReceivedError: it stops the load, blanks the page, loads the offline page and cancels any
 * pending timeout. scheduledFuture is the shared state that holds at most one pending timeout.
 * destroy ends the thread, after which no new page may start.
 */
package com.melsaria.loan.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.utils.QiHooConfigUtil;
import com.melsaria.hybirdLibrary.webview.BaseWebView;
import com.melsaria.hybirdLibrary.webview.BaseWebViewClient;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.UrlUtils;
import com.melsaria.loan.view.CustomProgress;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 自定义的WebViewclient
 */
public class CustomWebViewClient extends BaseWebViewClient {
    private static final String TAG = CustomWebViewClient.class.getSimpleName();

    private CustomProgress mProgressDialog;
    /**
     * The last URL that started loading or failed.
     */
    private String failUrl;
    //副线程池用于处理加载超时  窗口错误
    private ScheduledExecutorService scheExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Replaced on each guarded page start and cleared on finish, on error, or when the timeout
     * fires.
     */
    private ScheduledFuture<?> scheduledFuture;
    /**
     * In seconds; used with TimeUnit.SECONDS below.
     */
    private static final int DELAY_TIME = 30;
    /**
     * Computed once at class load from the application context. Matching it keeps the offline page
     * out of timeout handling.
     */
    public static final String URL_NO_WIFI = getNoWifiHtml();

    private static String getNoWifiHtml() {
        return UrlUtils.computePath(AppGlobal.getInstance().getApplicationContext(), "qihooloan", "loan_nowifi.html");
    }


    public CustomWebViewClient(Context context, BaseWebView baseWebView) {
        super(context, baseWebView);

    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogControler.i(TAG, "onPageStarted:" + url);

        // Loading the offline page from closeLoading comes back through here; returning early
        // stops it from arming a new timeout and looping.
        if (URL_NO_WIFI.equals(url)) {
            return;
        }
        failUrl = url;
        if (url == null || !(url.startsWith("Http://") || url.startsWith("Https://") || url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        if (!ModulesScaner.getInstance().whiteListOnLinePage(url)) {//白名单整合
            // A page off the whitelist is handled as an error with code 0, so it is closed,
            // replaced by the offline page and reported.
            onReceivedError(view, 0, "非白名单页面", url);
            return;
        }
        if (scheduledFuture != null) {
            // cancel(true) also interrupts a timeout that is already running, so only the newest
            // page start can fire.
            scheduledFuture.cancel(true);
            scheduledFuture = null;
            LogControler.i(TAG, "清除之前没有执行的任务");
        }
        LogControler.i(TAG, "开启定是任务");
        // The timer thread may not touch the WebView, so it posts closeLoading to the view's
        // thread.
        scheduledFuture = scheExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                LogControler.i(TAG, "定时任务执行");
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading(view);
                    }
                });
            }
        }, DELAY_TIME, TimeUnit.SECONDS);//定时任务执行
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The error is logged before the base class handles it.
        LogControler.d(TAG, "onReceivedSslError" + error.toString());
        super.onReceivedSslError(view, handler, error);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogControler.i(TAG, "onPageFinished:" + url);
        super.onPageFinished(view, url);
        // The listener runs before the progress dialog check and the timeout cancel.
        if (mOnPageFinishedListener != null) {
            mOnPageFinishedListener.onPageFinished(view, url);
        }
        // In online mode the progress dialog closes only for URLs that do not contain the base
        // URL; otherwise any http(s) URL closes it.
        if (QiHooConfigUtil.isOnlineForH5()) {
            if (url.indexOf(QiHooConfigUtil.getBaseUrl()) < 0) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        } else {
            if (url.startsWith("Http://") || url.startsWith("Https://") || url.startsWith("http://") || url.startsWith("https://")) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        }

        // Any finished page other than the offline page cancels the pending timeout, including
        // pages that were not guarded.
        if (url != null) {
            if (!URL_NO_WIFI.equals(url)) {
                if (scheduledFuture != null) {
                    scheduledFuture.cancel(true);
                    scheduledFuture = null;
                }
            }
        }
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogControler.i(TAG, "onReceivedError:" + failingUrl);
        // The failure is recorded, the page is closed and the error is reported before the base
        // class runs.
        failUrl = failingUrl;
        closeLoading(view);
        Reporter.onError(context, failingUrl, description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Ends the timeout thread together with the web view that owns this client.
     */
    public void destroy() {
        // shutdownNow drops the pending timeout and interrupts a running one. Scheduling on the
        // shut-down executor throws RejectedExecutionException, so no page may start on this
        // client afterwards.
        scheExecutorService.shutdownNow();
    }

    /***
     * 错误页面和webview 加载数据超时中止加载
     */
    private void closeLoading(WebView view) {
        if (view != null) {
            view.stopLoading();
            // The current document is blanked first so the partly loaded page does not stay
            // visible while the offline page loads.
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
            view.loadUrl(getNoWifiHtml());
        }
        // Clears the timeout so a stopped page cannot trigger closeLoading a second time.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    private OnPageFinishedListener mOnPageFinishedListener;

    public void setOnPageFinishedListener(OnPageFinishedListener onPageFinishedListener) {
        mOnPageFinishedListener = onPageFinishedListener;
    }

    public interface OnPageFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    /**
     * Used by CustomPullableWebView to receive page titles from its chrome client.
     */
    public interface OnReceivedTitleLisenter {
        void onReceivedTitle(String title);
    }

}
