package com.melsaria.hybirdLibrary.http.listener;

import com.melsaria.hybirdLibrary.http.HttpRequest;

/**
 * 请求开始与结束回调
 */
public interface HttpListener extends HttpSimpleListener {
    void onHttpBegin(HttpRequest request);
}
