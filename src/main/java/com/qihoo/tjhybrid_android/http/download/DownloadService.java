/*
 * Streaming GET of any URL, so large bodies are read incrementally rather than buffered in memory.
 */
package com.qihoo.tjhybrid_android.http.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
