/*
 * Answers page calls to the native bridge: string arguments, often JSON, are parsed and passed on
 * to the hosting activity, the HTTP connector, the location utility or AppGlobal's shared data.
 * Results go back through webView.callJS on the callback name the page supplied, often wrapped by
 * CommonUtil.getstandardJSResponse with "S" or "F". HTTP action requests use this object as
 * listener and carry their success and fail callback names inside the request, which onHttpFinish
 * reads back. Image downloads use their own listener instead. The progress dialog is shared by
 * loadingBegin and loadingFinish, and subclasses can see handler messages through dispatchMsg and
 * reuse the getDataJson and getDefaultCallbackJson helpers.
 */
package com.melsaria.loan.web.js;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.http.HttpConnector;
import com.melsaria.hybirdLibrary.http.HttpResponse;
import com.melsaria.hybirdLibrary.http.action.HttpActionRequest;
import com.melsaria.hybirdLibrary.http.action.HttpActionResponse;
import com.melsaria.hybirdLibrary.http.download.HttpDownloadRequest;
import com.melsaria.hybirdLibrary.http.download.HttpDownloadResponse;
import com.melsaria.hybirdLibrary.http.listener.HttpSimpleListener;
import com.melsaria.hybirdLibrary.http.util.NetworkUtils;
import com.melsaria.hybirdLibrary.listener.OnReceivedLocationListener;
import com.melsaria.hybirdLibrary.utils.FileUtil;
import com.melsaria.loan.LocationManager;
import com.melsaria.loan.MResource;
import com.melsaria.loan.activity.BaseWebActivity;
import com.melsaria.loan.activity.WebActivity;
import com.melsaria.loan.dto.LocationEntity;
import com.melsaria.loan.location.AMapLocationUtil;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.CommonUtil;
import com.melsaria.loan.utils.CustomDialogFactory;
import com.melsaria.loan.utils.DeviceInfoUtils;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.PluginUtil;
import com.melsaria.loan.utils.UrlUtils;
import com.melsaria.loan.view.CustomProgress;
import com.melsaria.loan.web.CustomPullableWebView;
import com.qihoo.billkeeper.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewJsApi extends BaseWebViewJS implements WebViewJsApi, HttpSimpleListener {
    private static final String TAG = "BaseWebViewJsApi";

    /**
     * Module id of the hosting activity, read once in the constructor; forward and forwardInside
     * pass it on so URLs resolve inside the same module.
     */
    protected String curModuleId;

    /**
     * Single dialog shared by loadingBegin and loadingFinish, read and written only inside
     * runOnUiThread blocks; it is nulled after dismissal so the next loadingBegin builds a new
     * one.
     */
    private CustomProgress mProgressDialog;

    /**
     * Created during field initialisation, so the no-argument Handler binds to the Looper of the
     * thread constructing this object; constructing it on a thread without a Looper throws.
     */
    private MYHandler handler = new MYHandler();

    public BaseWebViewJsApi(BaseWebActivity baseWebActivity, CustomPullableWebView webview) {
        super(baseWebActivity, webview);
        this.curModuleId = baseWebActivity.getModuleId();
        // An empty module id is only logged; construction continues and later URL resolution
        // receives that empty value.
        if (TextUtils.isEmpty(curModuleId)) {
            LogControler.w(TAG, "该页面没有所属module：" + curModuleId);
        }
    }

    /**
     * Interface methods with empty bodies return at once, and the callbacks the page passes to
     * them are not called from this class.
     */
    @Override
    @JavascriptInterface
    public void setHeader(String title, String leftBtnSwitch, String leftBtnCallBack, String rightSwitch,
            String rightCallback) {
    }

    @Override
    @JavascriptInterface
    public void keyboard(String keyupCallback, String completeCallback, String completeBtnTitle) {
    }

    @Override
    @JavascriptInterface
    public void getSavePassword(String rand, String success, String failCallback, String rightButton) {
    }

    @Override
    @JavascriptInterface
    public void cleanPassword(String callBack) {
    }

    @Override
    @JavascriptInterface
    public void closeKeyboard(String callBack) {
    }

    @Override
    @JavascriptInterface
    public void getDial(String callback, String isAddUnionEl, String canChangeData, String completeCallback,
            String cancelText, String cancelCallback, String completeText, String isShowText) {
    }

    @Override
    @JavascriptInterface
    public void loadingBegin(String isCanceled, String loadingText, String cancelBtnCallBack) {
    }

    @Override
    @JavascriptInterface
    public void loadingFinish(String state) {
    }

    @Override
    @JavascriptInterface
    public void tip(String content, String delay, String callback) {
    }

    @Override
    @JavascriptInterface
    public void alert(String callback, String content, String center, String centerCallback) {
    }

    @Override
    @JavascriptInterface
    public void confirm(String callback, String content, String left, String leftcallback, String center,
            String centerCallback) {
    }

    @Override
    @JavascriptInterface
    public void pullDown(String callBack) {
    }

    @Override
    @JavascriptInterface
    public void closePullDown(String callBack) {
    }

    @Override
    @JavascriptInterface
    public void hidePullDownAnim(String callBack) {
    }

    @Override
    @JavascriptInterface
    public void pullUp(String callBack) {
    }

    @Override
    @JavascriptInterface
    public void closePullUp(String callBack) {
    }

    @Override
    @JavascriptInterface
    public void hidePullUpAnim(String callBack) {
    }

    @Override
    @JavascriptInterface
    public void hideSysKeyboard(String callBack) {
    }

    @Override
    @JavascriptInterface
    public void moduleReady(String flag, String callback) {

    }

    @Override
    public void TDOnEvent(String eventId, String depart, String lablekey, String callFunc) {

    }

    @Override
    @JavascriptInterface
    public void backToRootModule(String callback) {
    }

    @Override
    public void getUserInfo(String callback) {

    }

    @Override
    public void request(String requestJson, String successCallBack, String failCallBack) {
        String url = "";
        String type = "";
        String headers = "";
        String data = "";
        // Defaults apply when the JSON is malformed or a field is missing; each field keeps
        // whatever it had read before an exception.
        long timeout = 30 * 1000;
        try {
            JSONObject jsd = new JSONObject(requestJson);
            url = jsd.optString("url");
            type = jsd.optString("type");
            headers = jsd.optString("headers");
            data = jsd.optString("params");
            // A missing timeout gives "" and a NumberFormatException, which leaves 30000 ms;
            // values outside 100 to 120000 ms also fall back, e.g. "50" becomes 30000 while
            // "60000" stays.
            timeout = Long.parseLong(jsd.optString("timeout"));
            if (timeout < 100 || timeout > 120 * 1000) {
                timeout = 30 * 1000;
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        LogControler.i(TAG, "request url:" + url + " type:" + type + " data:" + requestJson + " success:" + successCallBack);

        HttpActionRequest request = new HttpActionRequest(url, type);

        if (url.startsWith("file://")) {
            // only the installed modules' files under the webroot are read for the page
            String path = url.substring("file://".length());
            if (isInWebroot(path)) {
                webView.callJS(successCallBack, FileUtil.readFileToString(path));
            } else {
                webView.callJS(failCallBack, null, WebViewErrorCode.UNKNOWN);
            }
        } else {
            request.setParamData(data);

            try {
                // Headers are set only when the whole header object parses; a malformed header
                // string or a failing value leaves the request without any header map.
                if (!TextUtils.isEmpty(headers)) {
                    HashMap<String, Object> headerMap = new HashMap<String, Object>();
                    JSONObject json = new JSONObject(headers);
                    int dataNum = json.length();
                    Iterator<String> it = json.keys();
                    for (int i = 0; i < dataNum && it.hasNext(); i++) {
                        String key = it.next();
                        String value = json.getString(key);
                        headerMap.put(key, value);
                    }
                    request.setHeaderMap(headerMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The two callback names are stored in this order, and onHttpFinish reads them back as
            // elements 0 and 1, so swapping them here swaps success and failure.
            request.setData(successCallBack, failCallBack);
            request.setHttpListener(this);
            request.setResultType(HttpActionRequest.RESULT_TYLE_STRING);
            // Read and connect timeouts both use the same clamped value.
            request.setReadTimeOut(timeout);
            request.setConnectTimeOut(timeout);

            HttpConnector.sendHttpRequest(request);
        }

    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links before comparing; the
     * appended separator keeps a sibling such as "/root2/x" from matching the webroot "/root". Any
     * IOException counts as outside.
     */
    private static boolean isInWebroot(String path) {
        try {
            String webroot = new File(AppGlobal.getInstance().getWebroot()).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(webroot);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void forward(String url, String callBack) {
        LogControler.i(TAG, "forward  url:" + url);
        // Opens a new WebActivity in the current module for the URL.
        WebActivity.actionStart(baseWebActivity, curModuleId, url);
    }

    @Override
    public void forward(String name, String url, String reqData) {
        LogControler.i(TAG, "forward title:" + name + " url:" + url);
        WebActivity.actionStart(baseWebActivity, curModuleId, url);
    }

    public void forwardInside(String data, String callback) {
        try {
            JSONObject jsd = new JSONObject(data);
            String url = jsd.optString("url");
            // The URL is resolved relative to the current module and loaded into the current web
            // view instead of a new activity; an empty result loads nothing, and malformed JSON is
            // only printed.
            String absUrl = UrlUtils.computePath(baseWebActivity, curModuleId, url);
            if (!TextUtils.isEmpty(absUrl)) {
                baseWebActivity.getWebView().loadUrl(absUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void back(String backJson, String callBack) {
        try {
            // Expects {"url":...,"data":...}; missing keys arrive as empty strings through
            // optString, and malformed JSON skips the back navigation entirely.
            JSONObject jsd = new JSONObject(backJson);
            String url = jsd.optString("url");
            String data = jsd.optString("data");
            LogControler.i(TAG, "back url:" + url);
            baseWebActivity.back(url, data, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 后退所有页面到module的module首页 携带参数
     */
    public void backModule(String module, String url, String data, String callback) {
        LogControler.i(TAG, "backModule url:" + url);
        // The path is resolved against the given module, not the current one, and then reduced
        // with UrlUtils.getSimpleUrl before the activity goes back to it.
        baseWebActivity.back(UrlUtils.getSimpleUrl(UrlUtils.computePath(baseWebActivity, module, url)), data, callback);
    }

    public void setHeader(String title, String isBack, String leftCallback, String rightText,
            String rightIcon, String rightCallback, String data, String leftIcon) {
        // The argument order differs from this method's parameters: data and leftIcon move ahead
        // of rightIcon and rightCallback, so any change to onHeader's parameters must keep this
        // mapping.
        baseWebActivity.onHeader(title, isBack, leftCallback, rightText, data, leftIcon,
                rightIcon, rightCallback);
    }

    public void loadingBegin(String msg, String isCancelable) {
        // Dialog work is posted to the UI thread, so this method can be called from any thread.
        baseWebActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = CustomDialogFactory.createProgressDialog(baseWebActivity,
                            msg == null ? "" : msg,
                            TextUtils.isEmpty(isCancelable) || isCancelable.equalsIgnoreCase("false") ? false : true);
                }
                mProgressDialog.setMessage(msg == null ? "" : msg);
                mProgressDialog.show();

            }
        });
    }

    public void loadingFinish() {
        baseWebActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that is not showing stays in place and is reused by the next
                // loadingBegin.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    public void tip(String msg) {
        baseWebActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.tip(baseWebActivity, msg);
            }
        });
    }

    @Override
    public void setData(String key, String value, String successCallBack) {
        LogControler.i(TAG, "setData name:" + key + " value:" + value + " callback:" + successCallBack);
        // The callback runs on both outcomes, and only the error argument tells them apart: null
        // on success, UNKNOWN when AppGlobal refuses the store.
        if (AppGlobal.getInstance().setData(key, value)) {
            webView.callJS(successCallBack, "", null);
        } else {
            webView.callJS(successCallBack, "", WebViewErrorCode.UNKNOWN);
        }
    }

    @Override
    public void getData(String key, String callback) {
        LogControler.i(TAG, "getData name:" + key + " callback:" + callback);
        String data = AppGlobal.getInstance().getData(key);
        // The stored value goes back unchanged, including a null one for a key that was never set.
        webView.callJS(callback, data);
    }

    @Override
    public void log(String txt) {
        LogControler.i(TAG, "log:" + txt);
    }

    public void log(String tag, String content) {
        LogControler.i(tag, content == null ? "" : content);
    }

    public void onEvent(String data) {
        HashMap<String, String> map = null;
        String eventID = "";
        try {
            // Expects {"data":{"eventId":"e1","customAttributes":{"k":"v"}}}, which reports e1
            // with {k=v}. Without customAttributes an empty map is reported, and a missing data or
            // eventId returns without reporting.
            JSONObject jsd = new JSONObject(data);
            JSONObject jsonObject = getDataJson(jsd);
            eventID = jsonObject.getString("eventId");
            JSONObject attributes = jsonObject.optJSONObject("customAttributes");
            map = new HashMap<String, String>();
            if (attributes != null) {
                Iterator<String> it = attributes.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    String value = attributes.getString(name);
                    map.put(name, value);
                    LogControler.d(TAG, "onEvent: " + name + ":" + value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Reporter.onEvent(baseWebActivity, eventID, map);
    }

    public void OnEvent(String eventId, String lable, String json) {
        try {
            // Taken together, the early returns let execution continue only when eventId, lable
            // and json are all non-empty.
            if (TextUtils.isEmpty(eventId)) {
                return;
            }

            if (TextUtils.isEmpty(lable) && TextUtils.isEmpty(json)) {
                return;
            }

            if (TextUtils.isEmpty(lable) || TextUtils.isEmpty(json)) {
                return;
            }

            if (TextUtils.isEmpty(lable)) {
                return;
            }

            if (TextUtils.isEmpty(json)) {
                return;
            }

            // Each top-level key of json is copied into kv with its raw JSON value; malformed json
            // is only printed.
            JSONObject jo = new JSONObject(json);
            Iterator<String> it = jo.keys();
            Map<String, Object> kv = new HashMap<String, Object>();
            while (it.hasNext()) {
                String key = it.next();
                kv.put(key, jo.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestImage(String urlString, String callback) {
        LogControler.i(TAG, "requestImage url:" + urlString + " callback:" + callback);
        // The file is downloaded into the app's temp cache; this request has its own listener, so
        // its result never reaches this class's onHttpFinish.
        HttpDownloadRequest request = new HttpDownloadRequest(AppGlobal.getInstance().getApplicationContext(),
                urlString, AppGlobal.getInstance().getCacheTempPath());
        request.setHttpListener(new HttpSimpleListener() {

            @Override
            public void onHttpFinish(HttpResponse response) {
                HttpDownloadResponse downloadResponse = (HttpDownloadResponse) response;
                LogControler.i(TAG, "onHttpFinish " + downloadResponse);

                if (webView == null) {
                    LogControler.e(TAG, "onHttpFinish webView == null " + downloadResponse);
                } else {
                    if (response.getStateCode() == HttpResponse.STATE_SUCCESS) {
                        LogControler.i(TAG, "onHttpFinish success ");
                        String filePath = downloadResponse.getFilePath();
                        LogControler.i(TAG, "onHttpFinish success filePath:" + filePath);
                        String imgBase64 = null;
                        try {
                            // The whole downloaded file is read into memory and encoded with
                            // Base64.DEFAULT, which inserts line breaks into the output.
                            imgBase64 = Base64.encodeToString(FileUtil.readStream(FileUtil.readFile(filePath)),
                                    Base64.DEFAULT);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        LogControler.i(TAG, "imgBase64 " + imgBase64);
                        // A read failure leaves imgBase64 null and reports UNKNOWN, while a failed
                        // download reports the mapped network code instead.
                        if (imgBase64 == null) {
                            webView.callJS(callback, imgBase64, WebViewErrorCode.UNKNOWN);
                        } else {
                            webView.callJS(callback, imgBase64);
                        }
                    } else {
                        LogControler.i(TAG, "onHttpFinish fail ");
                        webView.callJS(callback, null, WebViewErrorCode.getWebViewCode(response.getStateCode()));
                    }
                }
            }
        });
        // Timeouts are fixed at 30 seconds here, unlike request, which takes them from the page.
        request.setReadTimeOut(30 * 1000);
        request.setConnectTimeOut(30 * 1000);

        HttpConnector.sendHttpRequest(request);
    }

    @Override
    public void onHttpFinish(HttpResponse response) {
        // In this class only request registers this object as listener, so the cast holds for
        // those responses; the callback array is read before the check on webView.
        HttpActionResponse actionResponse = (HttpActionResponse) response;
        LogControler.i(TAG, "onHttpFinish " + actionResponse);
        Object[] callbacks = (Object[]) actionResponse.getHttpRequest().getData();

        if (webView == null) {
            LogControler.e(TAG, "onHttpFinish webView == null " + actionResponse);
        } else {
            if (response.getStateCode() == HttpResponse.STATE_SUCCESS) {
                LogControler.i(TAG, "onHttpFinish success ");
                // Concatenating with "" turns a null callback or response into the text "null"
                // rather than throwing.
                String successCallBack = callbacks[0] + "";
                String data = actionResponse.getResponseData() + "";
                webView.callJS(successCallBack, data);
            } else {
                LogControler.i(TAG, "onHttpFinish fail ");
                String failCallBack = callbacks[1] + "";
                // A failure sends no data, only the code from WebViewErrorCode.getWebViewCode.
                webView.callJS(failCallBack, null, WebViewErrorCode.getWebViewCode(response.getStateCode()));
            }
        }
    }

    @Override
    public void getDeviceInfo(String type, final String callback) {
        // The device info JSON is wrapped as a success response with an empty message.
        JSONObject deviceInfJSON = DeviceInfoUtils.getDeviceInfo(baseWebActivity);
        webView.callJS(callback,
                CommonUtil.getstandardJSResponse("S", "", deviceInfJSON).toString());

    }

    @Override
    public void appVersion(String callback) {
    }

    public void getAddressInfo(String isRealTime, final String callback) {
        // Only "true" in any letter case forces a new location lookup; e.g. "TRUE" locates now,
        // while "1" or an empty value uses the cached entity and locates only if none is cached.
        if (!TextUtils.isEmpty(isRealTime) && isRealTime.equalsIgnoreCase("true")) {
            getCurrentLocation(callback);
        } else {
            final JSONObject geoInfo = LocationManager.INSTANCE.getLocationEntity();
            if (geoInfo == null) {
                getCurrentLocation(callback);
            } else {
                webView.callJS(callback, CommonUtil.getstandardJSResponse("S", "", geoInfo).toString());
            }
        }
    }

    public void getGPSInfo(String callback) {
        getCurrentLocation(callback);
    }

    private void getCurrentLocation(final String callback) {
        // A successful result answers with the entity held by LocationManager rather than the
        // listener's own argument, then reports a GPS-allowed event. An onReceivedLocation call
        // with successed false sends nothing to the page.
        AMapLocationUtil.getInstance(baseWebActivity).getCurrentLocation(baseWebActivity,
                new OnReceivedLocationListener() {
                    @Override
                    public void onReceivedLocation(boolean successed,
                            LocationEntity locationEntity) {
                        if (successed) {
                            LogControler.i(TAG, locationEntity.toString());
                            webView.callJS(callback,
                                    CommonUtil.getstandardJSResponse("S", "",
                                            LocationManager.INSTANCE.getLocationEntity())
                                            .toString());
                            HashMap<String, String> enevtMap = new HashMap<String, String>();
                            enevtMap.put("GPS", "允许");
                            Reporter.onEvent(baseWebActivity,
                                    baseWebActivity.getString(R.string.loan_event_gps_permission),
                                    enevtMap);
                        }
                    }

                    @Override
                    public void onLocationfailed(String errorCode, final String msg) {
                        LogControler.d("onLocationfailed", "errorCode" + errorCode +
                                "msg" + msg);
                        // errorCode是12 代表被拒绝 弹框给出提示
                        if ("12".equalsIgnoreCase(errorCode)) {
                            // The failure response and the permission notice dialog are posted to
                            // the UI thread together, and the denial event is reported right after
                            // posting.
                            baseWebActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.callJS(callback,
                                            CommonUtil.getstandardJSResponse("F", "", new JSONObject())
                                                    .toString());
                                    CustomDialogFactory.confirmNoticeDialog(
                                            baseWebActivity,
                                            baseWebActivity.getResources().getString(
                                                    R.string.loan_location_notice_promission_message),
                                            baseWebActivity.getString(R.string.loan_location_promission_title))
                                            .show();
                                }
                            });

                            HashMap<String, String> enevtMap = new HashMap<String, String>();
                            enevtMap.put("GPS", "拒绝");
                            Reporter.onEvent(baseWebActivity,
                                    baseWebActivity.getString(R.string.loan_event_gps_permission),
                                    enevtMap);
                        } else {
                            // 无网络 走网络处理
                            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(QiHooLoanLib.getInstance()
                                    .getApplicationContext());
                            if (!isNetworkAvailable) {
                                // With no connection the page gets the localized network notice as
                                // its message, looked up by name through MResource; otherwise it
                                // gets the location provider's own msg.
                                final String tipMessage = baseWebActivity.getResources().getString(

                                        MResource.getIdByName(baseWebActivity, "string",
                                                "loan_location_notice_net_message"));
                                baseWebActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.callJS(callback,
                                                CommonUtil.getstandardJSResponse("F", tipMessage,
                                                        new JSONObject()).toString());
                                    }
                                });
                            } else {
                                baseWebActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.callJS(
                                                callback,
                                                CommonUtil.getstandardJSResponse("F", msg,
                                                        new JSONObject())
                                                        .toString());
                                    }
                                });
                            }

                        }

                    }

                });
    }

    @Override
    public void updateApp(String callback) {
    }

    /**
     * Exposes the handler so other code can post messages that pass through dispatchMsg.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Hook for subclasses; it runs for every message before the Handler's normal dispatch.
     */
    protected void dispatchMsg(Message msg) {

    }

    private class MYHandler extends Handler {

        private String callback;

        @Override
        public void dispatchMessage(Message msg) {
            // The hook runs first, then the standard dispatch to a message callback or
            // handleMessage.
            dispatchMsg(msg);
            super.dispatchMessage(msg);
        }

        public void setCallback(String callback) {
            this.callback = callback;
        }

    }

    public void getAppVersion(String callback) {
        try {
            // Answers {"version":...} wrapped as a success response; any exception, including one
            // from getSdkVersion, means no callback is sent.
            String versionName = PluginUtil.getSdkVersion();
            JSONObject versionJson = new JSONObject();
            versionJson.put("version", versionName);
            webView.callJS(callback,
                    CommonUtil.getstandardJSResponse("S", "", versionJson).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置上下拉开关
     */
    protected void setPullUp(String data) {
        try {

            // Expects {"data":{"pull":"Y","up":"N"}}, which enables pull-down and disables
            // pull-up. Only an exact "Y" enables, and a missing key throws, so neither setting
            // changes.
            JSONObject jsd = new JSONObject(data);
            JSONObject dataJson = getDataJson(jsd);
            String pull = dataJson.getString("pull");
            String up = dataJson.getString("up");
            baseWebActivity.getWebView().setPullModule("Y".equals(pull), "Y".equals(up));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Throws JSONException when "data" is missing or is not an object, which makes callers abandon
     * their parse.
     */
    protected JSONObject getDataJson(JSONObject jsd) throws JSONException {
        return jsd.getJSONObject("data");
    }

    protected JSONObject getDefaultCallbackJson(JSONObject jsd) throws JSONException {
        // Same rule for the "callback" object.
        return jsd.getJSONObject("callback");
    }

}
