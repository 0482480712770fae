package com.qihoo.billkeeper.http.download;

public interface DownloadListener extends com.qihoo.tjhybrid_android.http.download.DownloadListener {
    /**
     * @param byteHasBeenRead      the bytes has been read at the moment
     * @param byteTotal -1 if unknown
     */
    void onProgress(long byteHasBeenRead, long byteTotal);
}
