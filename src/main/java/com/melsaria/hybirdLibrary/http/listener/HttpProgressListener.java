package com.melsaria.hybirdLibrary.http.listener;

import com.melsaria.hybirdLibrary.http.HttpRequest;

/**
 * 带进度的请求回调（下载/上传）
 */
public interface HttpProgressListener extends HttpListener {
    /**
     * @param percent 百分比 0-100
     * @param excuteLength 已完成字节数
     * @param sumLength 总字节数
     */
    void onProgress(HttpRequest request, float percent, long excuteLength, long sumLength);
}
