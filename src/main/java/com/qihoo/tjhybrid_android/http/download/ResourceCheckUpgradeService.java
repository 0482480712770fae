/*
 * Retrofit endpoints, relative to the caller's base URL, that ask the server whether newer H5
 * resources or a newer app package exist. Two methods hit the same H5 path with different query
 * parameters. Each emits the parsed upgrade info as an observable.
 */
package com.qihoo.tjhybrid_android.http.download;

import com.qihoo.tjhybrid_android.model.upgrade.ApkUpgradeInfo;
import com.qihoo.tjhybrid_android.model.upgrade.H5UpgradeInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * app升级接口
 *
 */

public interface ResourceCheckUpgradeService {

    @GET("upgrade/checkH5")
    Observable<H5UpgradeInfo> getBillkeeperH5UpdateInfo(@Query("h5_version") String h5Version, @Query("channel") String channel);
    @GET("upgrade/checkH5")
    Observable<H5UpgradeInfo> getH5UpdateInfo(@Query("app_version") String appVersion, @Query("h5_version") String h5Version, @Query("app_id") String appId);

    @GET("upgrade/checkApp")
    Observable<ApkUpgradeInfo> getPkgUpdateInfo(@Query("app_version") String appVersion, @Query("app_id") String appId, @Query("src") String src);
}
