/*
 * Declares the operations a hybrid H5 page can call on the native side through a WebView
 * JavaScript bridge: dialogs, keyboard, bottom tips, navigation, key-value data, user, device and
 * password data, dialing, loading indicators, header setup, pull-down and pull-up control,
 * analytics events and generic requests. Every argument is a String, so implementers receive
 * flags, times and levels as text and must parse them. Most methods carry @JavascriptInterface;
 * log, appVersion, updateApp, requestImage and TDOnEvent do not.
 */
package com.melsaria.loan.web.js;

import android.webkit.JavascriptInterface;

public interface WebViewJsApi {

    /**
     * Takes separate text and callback strings for the cancel and OK buttons, so each button has
     * its own callback value.
     */
    @JavascriptInterface
    void confirm(String title, String content, String cancelBtnText,
                 String cancelBtnCallBack, String okBtnText, String okBtnCallBack);

    //log信息写入
    void log(String content);

    //键盘
    @JavascriptInterface
    void keyboard(String content, String type, String callback);

    //底部提示信息
    @JavascriptInterface
    void tip(String type, String text, String time);

    //更新信息
    void appVersion(String callback);

    //跳转
    @JavascriptInterface
    void forward(String url, String isInit, String isRight);

    //返回
    @JavascriptInterface
    void back(String type, String data);

    //设置跳转key，保存到本地
    @JavascriptInterface
    void setData(String key, String value, String savedLocal);

    //根据key返回value
    @JavascriptInterface
    void getData(String key,String callback);

    //获取用户信息，返回到callBack中去
    @JavascriptInterface
    void getUserInfo(String callBack);

    //获取安全密码
    @JavascriptInterface
    void getSavePassword(String domain, String urlPre, String urlAfter,String ret);

    //清除密码
    @JavascriptInterface
    void cleanPassword(String callback);

    //获取用户设备信息
    @JavascriptInterface
    void getDeviceInfo(String type,String callback);

    //拨打电话
    @JavascriptInterface
    void getDial(String bizInfo,String appId, String phoneNo,
                 String ordernNo, String source, String name,
                 String callBack, String dialog);

    //更新app
    void updateApp(String callback);


    void requestImage(String imgData, String file);

    //ui loading
    @JavascriptInterface
    void loadingBegin(String type,String showTime,String message);
    //关闭ui loading
    @JavascriptInterface
    void loadingFinish(String endTime);

    //设置头部 后退按钮flag等
    @JavascriptInterface
    void setHeader(String isShow, String backIcon, String isShowClose, String isShowMore, String moreIcon);

    //下拉函数
    @JavascriptInterface
    void pullDown(String data);

    /**
     * The pull-down and pull-up groups mirror each other method for method, so a signature change
     * in one direction usually needs the same change in the other.
     */
    @JavascriptInterface
    void hidePullDownAnim(String data);

    @JavascriptInterface
    void closePullDown(String data);

    @JavascriptInterface
    void pullUp(String data);

    @JavascriptInterface
    void hidePullUpAnim(String data);

    @JavascriptInterface
    void closePullUp(String data);

    @JavascriptInterface
    void moduleReady(String data,String level);

    //App分析
    void TDOnEvent(String eventId, String eventKey, String event, String eventValue);

    //提示对话框
    @JavascriptInterface
    void alert(String title, String content, String buttonText, String callBack);

    @JavascriptInterface
    void hideSysKeyboard(String data);

    @JavascriptInterface
    void closeKeyboard(String data);

    @JavascriptInterface
    void request(String method, String data, String callback);

    @JavascriptInterface
    void backToRootModule(String data);

}
