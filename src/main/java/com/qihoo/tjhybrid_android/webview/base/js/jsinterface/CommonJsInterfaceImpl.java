/*
 * Implements the common script-to-native calls. Each method reads fields from the call's JSON data
 * with GsonHelper and passes them to the toolbar and the CommonWebInterface given at construction.
 * setHeader rebuilds the toolbar and wires its buttons back to named script callbacks. request
 * starts a network call and hands its subscription to the web interface. forward, forwardInside
 * and back navigate. Subclasses must supply getBaseUrl and openSafeWindow, which this class leaves
 * unimplemented.
 */
package com.qihoo.tjhybrid_android.webview.base.js.jsinterface;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.qihoo.tjhybrid_android.Utils.GsonHelper;
import com.qihoo.tjhybrid_android.model.ParamsJsCallNative;
import com.qihoo.tjhybrid_android.model.RequestParamsJsCallNative;
import com.qihoo.tjhybrid_android.webview.TJWebViewHelper;
import com.qihoo.tjhybrid_android.webview.base.common.CommonWebInterface;
import com.qihoo.tjhybrid_android.webview.base.js.helper.TJH5RequestHelper;
import com.qihoo.tjhybrid_android.webview.h5.H5ResourceManager;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormal;

import io.reactivex.disposables.Disposable;

/**
 * CommonJsInterface的默认实现
 */
public abstract class CommonJsInterfaceImpl implements CommonJsInterface {

    private TJToolBarNormal toolbar;
    private CommonWebInterface webInterface;

    public CommonJsInterfaceImpl(TJToolBarNormal toolbar, CommonWebInterface webInterface) {
        this.toolbar = toolbar;
        this.webInterface = webInterface;
    }

    @Override
    public void setHeader(ParamsJsCallNative params) {
        JsonElement data = params.getData();
        // A missing payload, toolbar or web interface makes the whole call a no-op, so none of the
        // toolbar is changed.
        if (data == null || toolbar == null || webInterface == null) {
            return;
        }
        String title = GsonHelper.getString(data, "title", "");
        // isBack is read as text with a default of "TRUE". Boolean.valueOf ignores case, so "true"
        // or an absent field shows the back button, while any other text, such as "1" or "yes",
        // hides it.
        boolean isBack = Boolean.valueOf(GsonHelper.getString(data, "isBack", "TRUE"));
        String leftCallback = GsonHelper.getString(data, "leftCallback", "");
        String leftIcon = GsonHelper.getString(data, "leftIcon", "");
        String leftText = GsonHelper.getString(data, "leftText", "");
        String rightCallback = GsonHelper.getString(data, "rightCallback", "");
        String rightText = GsonHelper.getString(data, "rightText", "");
        String rightIcon = GsonHelper.getString(data, "rightIcon", "");

        // An empty or absent title leaves the current toolbar title in place.
        if (!TextUtils.isEmpty(title)) {
            toolbar.updateTitle(title, null);
        }

        if (isBack) {
            toolbar.showBackButton();
        } else {
            toolbar.hideBackButton();
        }

        // 渲染左边部分
        if (!TextUtils.isEmpty(leftIcon)) {
            // A click runs the script function named by leftCallback with an empty argument. The
            // name is captured when the header is set.
            toolbar.updateLeft(Uri.parse(leftIcon), v -> webInterface.callJs(leftCallback, ""));
        }
        // When both leftIcon and leftText are given, both updates run, the icon first and then the
        // text. The right side below follows the same order.
        if (!TextUtils.isEmpty(leftText)) {
            toolbar.updateLeft(leftText, v -> webInterface.callJs(leftCallback, ""));
        }

        // 渲染右边部分
        if (!TextUtils.isEmpty(rightIcon)) {
            toolbar.updateRight(Uri.parse(rightIcon), v -> webInterface.callJs(rightCallback, ""));
        }
        if (!TextUtils.isEmpty(rightText)) {
            toolbar.updateRight(rightText, v -> webInterface.callJs(rightCallback, ""));
        }
    }

    @Override
    public void request(ParamsJsCallNative params) {
        // Only RequestParamsJsCallNative carries the success and fail callback names, so any other
        // params type is silently ignored.
        if (params instanceof RequestParamsJsCallNative && webInterface != null) {
            Disposable disposable = TJH5RequestHelper.request(getBaseUrl(), webInterface, params.getData(),
                    ((RequestParamsJsCallNative) params).getSuccessCallback(),
                    ((RequestParamsJsCallNative) params).getFailCallback());
            // The subscription is handed to the web interface so that it can be disposed along
            // with the page's other work.
            webInterface.addDisposable2Stop(disposable);
        }
    }

    @Override
    public void forward(ParamsJsCallNative params) {
        // forward opens the url in a new web activity, while forwardInside loads it in the current
        // one. An empty or absent url does nothing in either case.
        String url = GsonHelper.getString(params.getData(), "url", "");
        if (webInterface != null && !TextUtils.isEmpty(url)) {
            webInterface.launchNewWebActivity(url);
        }
    }

    @Override
    public void forwardInside(ParamsJsCallNative params) {
        String url = GsonHelper.getString(params.getData(), "url", "");
        if (webInterface != null && !TextUtils.isEmpty(url)) {
            webInterface.loadInside(url);
        }
    }

    @Override
    public void back(ParamsJsCallNative params) {
        if (webInterface != null) {
            JsonElement data = params.getData();
            String targetUrl = GsonHelper.getString(data, "url", "");
            Uri uri = Uri.parse(targetUrl);
            if (!TextUtils.isEmpty(targetUrl)&& TextUtils.isEmpty(uri.getScheme())) {
                targetUrl = H5ResourceManager.getLocalH5Url(webInterface.getModuleName(), targetUrl);
            }
            String backData = GsonHelper.getString(data, "data", "");
            // The target page is resumed with the module, the url being left, the resolved target
            // and the "data" string to hand back.
            TJWebViewHelper.resumeTargetPage(webInterface.getModuleName(), webInterface.getCurrentUrl(), targetUrl, backData);
        }
    }

    /**
     * Supplies the base URL that TJH5RequestHelper.request receives on every request call.
     */
    protected abstract String getBaseUrl();
}
