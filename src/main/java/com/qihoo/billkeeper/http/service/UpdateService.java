/*
 * Declares the Retrofit request that checks for an app update, sending the current app version and
 * app id as query parameters and parsing the reply into PkgUpdateInfo.
 */
package com.qihoo.billkeeper.http.service;

import com.qihoo.billkeeper.http.model.PkgUpdateInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpdateService {

    @GET("https://update.example/upgrade/checkApp")
    Observable<PkgUpdateInfo> getPkgUpdateInfo(
            @Query("app_version") String app_version,
            @Query("app_id") String app_id);
}
