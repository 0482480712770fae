/*
 * Turns the config objects into app-wide components: a BriteDatabase over the given helper, an
 * EventBus with the configured flags, a Retrofit client with Gson conversion and RxJava 2 calls,
 * and RxSharedPreferences over a named preferences file.
 */
package com.qihoo.tjhybrid_android.di.configs;

import android.content.Context;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.gson.Gson;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import org.greenrobot.eventbus.EventBus;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 按各 Config 创建应用级组件（工厂 ProviderModule_Provide*Factory 已生成）
 */
public class ProviderModule {

    BriteDatabase provideBriteDb(BriteDbConfig config) {
        // Queries are observed on RxJava 1's io scheduler, since this SQLBrite version works with
        // RxJava 1 while Retrofit below uses RxJava 2.
        BriteDatabase db = SqlBrite.create().wrapDatabaseHelper(config.sqliteOpenHelper(), rx.schedulers.Schedulers.io());
        db.setLoggingEnabled(config.enableLogging());
        return db;
    }

    EventBus provideEventBus(EventBusConfig config) {
        return EventBus.builder()
                .logNoSubscriberMessages(config.logNoSubscriberMessages())
                .sendNoSubscriberEvent(config.sendNoSubscriberEvent())
                .eventInheritance(config.eventInheritance())
                .throwSubscriberException(config.throwSubscriberException())
                .build();
    }

    Retrofit provideRetrofit(RetrofitConfig config, OkHttpClient client, Gson gson) {
        // Retrofit rejects a base URL whose path does not end in '/', so config.baseUrl must end
        // with one.
        return new Retrofit.Builder()
                .baseUrl(config.baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    RxSharedPreferences provideRxSharedPreferences(Context context, SharedPreferenceConfig config) {
        // The preferences file name and mode come from the config, so different configs give
        // separate stores.
        return RxSharedPreferences.create(context.getSharedPreferences(config.name(), config.mode()));
    }
}
