package com.melsaria.hybirdLibrary.http.listener;

import com.melsaria.hybirdLibrary.http.HttpResponse;

/**
 * 请求结束回调
 */
public interface HttpSimpleListener {
    void onHttpFinish(HttpResponse response);
}
