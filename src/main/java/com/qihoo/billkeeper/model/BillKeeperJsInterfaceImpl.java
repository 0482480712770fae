package com.qihoo.billkeeper.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.qihoo.billkeeper.activity.BillSafeWebViewActivity;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.tjhybrid_android.Utils.GsonHelper;
import com.qihoo.tjhybrid_android.model.ParamsJsCallNative;
import com.qihoo.tjhybrid_android.webview.base.js.jsinterface.CommonJsInterfaceImpl;
import com.qihoo.tjhybrid_android.widgets.header.TJToolBarNormal;

/**
 * 账单管家页面的JS接口：通用部分由CommonJsInterfaceImpl实现，这里补上安全窗口和接口地址
 */
public class BillKeeperJsInterfaceImpl extends CommonJsInterfaceImpl implements BillKeeperJsInterface {

    private BillKeeperWebInterface webInterface;

    public BillKeeperJsInterfaceImpl(TJToolBarNormal toolbar, BillKeeperWebInterface webInterface) {
        super(toolbar, webInterface);
        this.webInterface = webInterface;
    }

    /**
     * 在安全窗口中打开页面：url、params、type（GET或POST）由页面给出，模块沿用当前页面的
     */
    @Override
    public void openSafeWindow(ParamsJsCallNative p) {
        JsonElement data = p.getData();
        String url = GsonHelper.getString(data, "url", "");
        if (webInterface != null && !TextUtils.isEmpty(url)) {
            BillSafeWebViewActivity.launch(webInterface.getActivityContext(), webInterface.getModuleName(), url,
                    GsonHelper.getString(data, "params", ""), GsonHelper.getString(data, "type", ""));
        }
    }

    @Override
    protected String getBaseUrl() {
        return DebugConfigs.getBaseUrl();
    }

    @Override
    public void getDeviceInfo(ParamsJsCallNative paramsJsCallNative) {
        // 由设备信息相关的后续工作实现
    }

    @Override
    public void getAddressInfo(ParamsJsCallNative paramsJsCallNative) {
        // 由定位相关的后续工作实现
    }

    @Override
    public void startShandianAuth(ParamsJsCallNative paramsJsCallNative) {
        // 由第三方授权相关的后续工作实现
    }

    @Override
    public void onEvent(ParamsJsCallNative paramsJsCallNative) {
        // 由统计相关的后续工作实现
    }

    @Override
    public void showLaunchView(ParamsJsCallNative paramsJsCallNative) {
        // 由启动页相关的后续工作实现
    }

    @Override
    public void getJPushID(ParamsJsCallNative paramsJsCallNative) {
        // 由推送相关的后续工作实现
    }
}
