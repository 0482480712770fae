/*
 * Adds separate success and failure callback names to the base parameters; each getter returns an
 * empty string instead of null.
 */
package com.qihoo.tjhybrid_android.model;

/**
 * 参数 - js请求的参数，含成功及失败回调
 *
 */

public class RequestParamsJsCallNative extends ParamsJsCallNative {

    private String successCallback;
    private String failCallback;

    public String getSuccessCallback() {
        return successCallback != null ? successCallback : "";
    }

    public String getFailCallback() {
        return failCallback != null ? failCallback : "";
    }
}
