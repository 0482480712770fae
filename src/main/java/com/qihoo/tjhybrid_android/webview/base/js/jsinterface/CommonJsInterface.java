/*
 * Declares the native operations that a page's script can call in the hybrid web view. Each
 * operation receives the call's parameters as a ParamsJsCallNative.
 */
package com.qihoo.tjhybrid_android.webview.base.js.jsinterface;

import com.qihoo.tjhybrid_android.model.ParamsJsCallNative;

public interface CommonJsInterface {

    void setHeader(ParamsJsCallNative params);

    void request(ParamsJsCallNative params);

    void forward(ParamsJsCallNative params);

    void forwardInside(ParamsJsCallNative params);

    void back(ParamsJsCallNative params);

    void openSafeWindow(ParamsJsCallNative params);
}
