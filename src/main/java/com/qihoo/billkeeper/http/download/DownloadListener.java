package com.qihoo.billkeeper.http.download;

public interface DownloadListener {
    /**
     * @param byteHasBeenRead      the bytes has been read at the moment
     * @param byteTotal -1 if unknown
     */
    void onProgress(long byteHasBeenRead, long byteTotal);
}
