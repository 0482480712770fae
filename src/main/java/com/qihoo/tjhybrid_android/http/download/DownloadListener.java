/*
 * Callback receiving bytes downloaded so far and the total size.
 */
package com.qihoo.tjhybrid_android.http.download;

public interface DownloadListener {

    void onProgress(long downloaded, long total);
}
