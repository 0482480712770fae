package com.qihoo.billkeeper.net.api;

import android.support.v4.util.ArrayMap;

import com.qihoo.billkeeper.model.CheckAppResult;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CheckAppApi {
    /**
     * Relative to the base URL (DebugConfigs.getBaseUrl()); these fields pass through the POST interceptor.
     */
    @FormUrlEncoded
    @POST("upgrade/checkApp")
    Call<CheckAppResult> postCheckVersion(@FieldMap ArrayMap<String, String> diffMap);
}
