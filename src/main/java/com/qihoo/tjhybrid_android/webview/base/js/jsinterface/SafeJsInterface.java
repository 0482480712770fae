/*
 * Declares the one script call a safe window allows, which is closing it.
 */
package com.qihoo.tjhybrid_android.webview.base.js.jsinterface;

import com.qihoo.tjhybrid_android.model.ParamsJsCallNative;

public interface SafeJsInterface {

    void closeSafeWindow(ParamsJsCallNative params);
}
