/*
 * Opens a safe-mode H5 page for a module, passing module name, URL, params and type to the base
 * activity as intent extras, with the same blue-on-white toolbar style as the main web activity.
 * Its WebView setup adds a download listener that hands permitted download URLs to an external
 * viewer and silently ignores all others.
 */
package com.qihoo.billkeeper.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.thirdparty.ThirdPartySecurityHelper;
import com.qihoo.tjhybrid_android.webview.base.CommonWebViewInitDelegateImpl;
import com.qihoo.tjhybrid_android.webview.base.WebViewInitDelegate;
import com.qihoo.tjhybrid_android.webview.base.safe.CommonSafeWebAcivity;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormalConfigs;

/**
 * Description: 和H5打交道的页面
 */

public class BillSafeWebViewActivity extends CommonSafeWebAcivity {

    /***
     * 启动页面
     *
     * @param context
     * @param moduleName
     * @param url
     * @param params
     * @param type
     */
    public static void launch(Context context, String moduleName, String url, String params, String type) {
        Intent intent = new Intent(context, BillSafeWebViewActivity.class);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void launch(Context context, String moduleName, String url) {
        // The short form passes empty strings, not null, for params and type.
        launch(context, moduleName, url, "", "");
    }

    @Override
    protected TJToolBarNormalConfigs getToolbarConfig() {
        return new TJToolBarNormalConfigs() {
            @Override
            public int backBtn() {
                return R.drawable.nav_back_blue;
            }

            @Override
            public int closeBtn() {
                return R.drawable.nav_close_blue;
            }

            @Override
            public int backgroundColor() {
                return R.color.white;
            }

            @Override
            public int textColor() {
                return R.color.black;
            }
        };
    }

    @Override
    protected WebViewInitDelegate getWebViewInitDelegate() {
        return new CommonWebViewInitDelegateImpl() {
            @Override
            public void initWebView(WebView webView) {
                // super runs first so the common setup is in place before the download listener is
                // set; a WebView keeps one download listener, so this one replaces any set
                // earlier.
                super.initWebView(webView);
                // 只打开允许的下载链接，其余拦截
                webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
                    if (ThirdPartySecurityHelper.isDownloadUrlPermitted(url)) {
                        Uri uri = Uri.parse(url);
                        // ACTION_VIEW leaves the actual download to whichever app the system picks
                        // for the URL; the WebView itself downloads nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        BillSafeWebViewActivity.this.startActivity(intent);
                    }
                });
            }
        };
    }
}
