/*
 * Retrofit endpoints for arbitrary URLs that return raw JSON; GET sends the map as query
 * parameters, POST as form-encoded body fields, both as RxJava observables.
 */
package com.qihoo.tjhybrid_android.http;

import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface WebViewService {

    @GET
    Observable<JsonElement> get(@Url String url, @QueryMap Map<String, String> fieldMap);

    @POST
    @FormUrlEncoded
    Observable<JsonElement> post(@Url String url, @FieldMap Map<String, String> fieldMap);
}
