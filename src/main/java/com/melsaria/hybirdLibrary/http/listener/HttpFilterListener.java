package com.melsaria.hybirdLibrary.http.listener;

import com.melsaria.hybirdLibrary.http.HttpRequest;
import com.melsaria.hybirdLibrary.http.HttpResponse;

/**
 * 全局请求过滤：开始、结束时通知，并决定是否重新请求
 */
public interface HttpFilterListener {
    /**
     * @return true 重新请求一次
     */
    boolean onRepeatFilter(HttpRequest request, HttpResponse response);

    void onBeginFilter(HttpRequest request);

    void onFinishFilter(HttpRequest request);
}
