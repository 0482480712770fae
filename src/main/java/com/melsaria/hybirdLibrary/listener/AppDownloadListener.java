package com.melsaria.hybirdLibrary.listener;

/**
 * App下载回调
 */
public interface AppDownloadListener {

    /**
     * 当前应用开始下载
     */
    public void onDownloadStart();

    /**
     * 当前应用下载进度回调
     */
    public void onDownloadProgress(float progress, long currentSize, long fileSize);

    /**
     * 当前应用下载完成时的回调
     */
    public void onDownloadFinish(int result, String flieUri, String ErrorStr);
}
