/*
 * Base JS-to-native parameters: a JSON data payload and a callback name, with getCallback
 * returning an empty string when absent.
 */
package com.qihoo.tjhybrid_android.model;

import com.google.gson.JsonElement;

/**
 * 参数 - js请求及回调交互的基础参数
 */

public class ParamsJsCallNative implements Data {

    private JsonElement data;
    private String callback;

    public JsonElement getData() {
        return data;
    }

    public String getCallback() {
        return callback != null ? callback : "";
    }
}
