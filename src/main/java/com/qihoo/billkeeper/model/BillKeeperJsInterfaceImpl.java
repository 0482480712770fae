/*
 * Handles the JS calls of the bill keeper pages on top of CommonJsInterfaceImpl. Each handler
 * reads its arguments from the call's JSON data through GsonHelper.getString, does its native work
 * through the BillKeeperWebInterface, and replies through answer, which calls the page back only
 * when it named a callback. Replies are mostly built by CommonUtil.getstandardJSResponse with "S"
 * or "F"; the location handler may answer later from a listener instead of within the call.
 * getBaseUrl takes the API address from DebugConfigs.
 */
package com.qihoo.billkeeper.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.melsaria.hybirdLibrary.listener.OnReceivedLocationListener;
import com.melsaria.loan.LocationManager;
import com.melsaria.loan.activity.QHloanHomeActivity;
import com.melsaria.loan.dto.LocationEntity;
import com.melsaria.loan.location.AMapLocationUtil;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.CommonUtil;
import com.melsaria.loan.utils.DeviceInfoUtils;
import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.activity.BillSafeWebViewActivity;
import com.qihoo.billkeeper.net.NetConnectUtil;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.tjhybrid_android.Utils.GsonHelper;
import com.qihoo.tjhybrid_android.model.ParamsJsCallNative;
import com.qihoo.tjhybrid_android.webview.base.js.jsinterface.CommonJsInterfaceImpl;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 账单管家页面的JS接口：通用部分由CommonJsInterfaceImpl实现，这里补上安全窗口、接口地址和应用自己的调用
 */
public class BillKeeperJsInterfaceImpl extends CommonJsInterfaceImpl implements BillKeeperJsInterface {

    /**
     * Kept as the app-specific type for getActivityContext, getModuleName and callJs, which this
     * class needs beyond what it passes to the super constructor.
     */
    private BillKeeperWebInterface webInterface;

    public BillKeeperJsInterfaceImpl(TJToolBarNormal toolbar, BillKeeperWebInterface webInterface) {
        super(toolbar, webInterface);
        this.webInterface = webInterface;
    }

    /**
     * 在安全窗口中打开页面：url、params、type（GET或POST）由页面给出，模块沿用当前页面的
     */
    @Override
    public void openSafeWindow(ParamsJsCallNative params) {
        JsonElement data = params.getData();
        String url = GsonHelper.getString(data, "url", "");
        // Nothing opens when the page sends no url; the call is not answered either way.
        if (webInterface != null && !TextUtils.isEmpty(url)) {
            // params and type reach the activity as raw strings, "" when missing; params that is a
            // JSON object arrives as its JSON text.
            BillSafeWebViewActivity.launch(webInterface.getActivityContext(), webInterface.getModuleName(), url,
                    GsonHelper.getString(data, "params", ""), GsonHelper.getString(data, "type", ""));
        }
    }

    @Override
    protected String getBaseUrl() {
        return DebugConfigs.getBaseUrl();
    }

    /**
     * 设备信息：SDK页面所用的设备信息，加上设备M2标识和本机IP
     */
    @Override
    public void getDeviceInfo(ParamsJsCallNative paramsJsCallNative) {
        Activity activity = webInterface.getActivityContext();
        JSONObject info = DeviceInfoUtils.getDeviceInfo(activity);
        try {
            // m2 and ip are added to the object from DeviceInfoUtils; if a put throws, the info
            // gathered so far is still answered with "S".
            info.put("m2", QHDevice.getDeviceId(activity, QHDevice.DataType.M2));
            info.put("ip", NetConnectUtil.getLocalIpAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(paramsJsCallNative, CommonUtil.getstandardJSResponse("S", "", info).toString());
    }

    /**
     * 位置信息：isRealTime为"true"或还没有定位结果时重新定位，否则用上次的定位结果
     */
    @Override
    public void getAddressInfo(ParamsJsCallNative paramsJsCallNative) {
        String isRealTime = GsonHelper.getString(paramsJsCallNative.getData(), "isRealTime", "");
        JSONObject geoInfo = LocationManager.INSTANCE.getLocationEntity();
        // Cached location is used unless isRealTime is "true" (any case); with no cached entry a
        // new lookup runs even when it is not requested.
        if (!"true".equalsIgnoreCase(isRealTime) && geoInfo != null) {
            answer(paramsJsCallNative, CommonUtil.getstandardJSResponse("S", "", geoInfo).toString());
            return;
        }
        Activity activity = webInterface.getActivityContext();
        // Asynchronous: the page is answered from one of the listener methods, after this method
        // has returned.
        AMapLocationUtil.getInstance(activity).getCurrentLocation(activity, new OnReceivedLocationListener() {
            @Override
            public void onReceivedLocation(boolean successed, LocationEntity locationEntity) {
                // Answers from whatever LocationManager holds after the lookup, regardless of the
                // successed flag or the entity passed in.
                answer(paramsJsCallNative, CommonUtil.getstandardJSResponse("S", "",
                        LocationManager.INSTANCE.getLocationEntity()).toString());
            }

            @Override
            public void onLocationfailed(String errorCode, String msg) {
                // Failure reply is "F" with the provider's message and an empty object.
                answer(paramsJsCallNative, CommonUtil.getstandardJSResponse("F", msg, new JSONObject()).toString());
            }
        });
    }

    /**
     * 进入借款SDK：打开SDK首页，首页会先完成SDK的初始化
     */
    @Override
    public void startShandianAuth(ParamsJsCallNative paramsJsCallNative) {
        Activity activity = webInterface.getActivityContext();
        activity.startActivity(new Intent(activity, QHloanHomeActivity.class));
        // Answers with empty content at once, without waiting for the SDK home page.
        answer(paramsJsCallNative, "");
    }

    /**
     * 统计事件：{eventId, customAttributes}
     */
    @Override
    public void onEvent(ParamsJsCallNative paramsJsCallNative) {
        JsonElement data = paramsJsCallNative.getData();
        // Data that is missing or not an object gives no attributes, but the event is still
        // reported with the eventId found, "" here.
        JsonElement customAttributes = data != null && data.isJsonObject()
                ? data.getAsJsonObject().get("customAttributes") : null;
        HashMap<String, String> attributes = new HashMap<String, String>();
        if (customAttributes != null && customAttributes.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : customAttributes.getAsJsonObject().entrySet()) {
                // Values go through getString, so {"n":1} yields "1" and a nested object is stored
                // as its JSON text.
                attributes.put(entry.getKey(), GsonHelper.getString(customAttributes, entry.getKey(), ""));
            }
        }
        Reporter.onEvent(webInterface.getActivityContext(), GsonHelper.getString(data, "eventId", ""), attributes);
        answer(paramsJsCallNative, "");
    }

    /**
     * isShow为"true"或没给时显示页面上的启动图，其他值隐藏（页面准备好后隐藏）
     */
    @Override
    public void showLaunchView(ParamsJsCallNative paramsJsCallNative) {
        // Boolean.valueOf ignores case and treats anything other than "true" as false: the default
        // "TRUE" shows the view, "yes" hides it.
        boolean isShow = Boolean.valueOf(GsonHelper.getString(paramsJsCallNative.getData(), "isShow", "TRUE"));
        webInterface.getActivityContext().findViewById(R.id.iv_launch_view)
                .setVisibility(isShow ? View.VISIBLE : View.GONE);
        answer(paramsJsCallNative, "");
    }

    /**
     * 推送注册ID
     */
    @Override
    public void getJPushID(ParamsJsCallNative paramsJsCallNative) {
        JSONObject result = new JSONObject();
        try {
            // A failed put leaves the result object empty but still answers "S".
            result.put("jpushId", JPushInterface.getRegistrationID(webInterface.getActivityContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(paramsJsCallNative, CommonUtil.getstandardJSResponse("S", "", result).toString());
    }

    /**
     * 页面给了回调名时回调页面
     */
    private void answer(ParamsJsCallNative paramsJsCallNative, String content) {
        // With no callback name the work is still done and the result is dropped.
        if (!TextUtils.isEmpty(paramsJsCallNative.getCallback())) {
            webInterface.callJs(paramsJsCallNative.getCallback(), content);
        }
    }
}
