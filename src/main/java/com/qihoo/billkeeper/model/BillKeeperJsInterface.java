/*
 * Lists the native actions a web page can invoke through the hybrid bridge on top of the common
 * set, each receiving the call's arguments as one ParamsJsCallNative object.
 */
package com.qihoo.billkeeper.model;

import com.qihoo.tjhybrid_android.model.ParamsJsCallNative;
import com.qihoo.tjhybrid_android.webview.base.js.jsinterface.CommonJsInterface;


public interface BillKeeperJsInterface extends CommonJsInterface {
    void getDeviceInfo(ParamsJsCallNative paramsJsCallNative);

    void getAddressInfo(ParamsJsCallNative paramsJsCallNative);

    void startShandianAuth(ParamsJsCallNative paramsJsCallNative);

    void onEvent(ParamsJsCallNative paramsJsCallNative);

    void showLaunchView(ParamsJsCallNative paramsJsCallNative);

    void getJPushID(ParamsJsCallNative paramsJsCallNative);
}
