/*
 * Caches Retrofit instances keyed by base URL plus timeout, so callers share one per pair. get
 * builds one on a miss through createRetrofitWithBaseUrl. That method wires in a Gson converter
 * and an RxJava2 adapter that subscribes calls on the io scheduler. Every built Retrofit gets an
 * OkHttpClient derived from one lazily built base client, and they all share the same lazily built
 * Gson.
 */
package com.qihoo.tjhybrid_android.http;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 简单Retrofit工厂类
 *
 */

public class SimpleRetrofitFactory {

    private static Map<String, Retrofit> retrofitMap;
    private static OkHttpClient okHttpClient;
    private static Gson gson;

    public static Retrofit get(String baseUrl, long timeoutMills) {
        if (!getRetrofitMap().containsKey(baseUrl + timeoutMills)) {
            getRetrofitMap().put(baseUrl + timeoutMills, createRetrofitWithBaseUrl(baseUrl, timeoutMills));
        }
        return getRetrofitMap().get(baseUrl + timeoutMills);
    }

    private static synchronized Map<String, Retrofit> getRetrofitMap() {
        if (retrofitMap == null) {
            retrofitMap = new HashMap<>();
        }
        return retrofitMap;
    }

    private static Retrofit createRetrofitWithBaseUrl(String baseUrl, long timeoutMills) {
        // Retrofit.Builder rejects a base URL that does not end in a slash, so such a value fails
        // here with IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient(timeoutMills))
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    /**
     * Builds one OkHttpClient on first call; every cached Retrofit gets a client derived from it
     * with its own timeout, sharing its connection pool and threads.
     */
    private static OkHttpClient getOkHttpClient(long timeoutMills) {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Stetho network inspection is added only when isDebug reports true.
            if (TJAppScopeComponents.isDebug()) {
                builder.addNetworkInterceptor(new StethoInterceptor());
            }

            okHttpClient = builder.build();
        }
        return okHttpClient.newBuilder()
                .connectTimeout(timeoutMills, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMills, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMills, TimeUnit.MILLISECONDS)
                .build();
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().setPrettyPrinting().create();
        }
        return gson;
    }
}
