/*
 * Callback for an app update check; the result code reports no update, a suggested update, a
 * forced update, or a network or invalid-data failure.
 */
package com.melsaria.hybirdLibrary.listener;

/**
 * App检测升级 回调
 */
public interface AppUpgradeListener {

    //App无更新
    public static final int NO_NEW_APP_UPDATE = 0;
    //App有更新(建议)
    public static final int SUGGEST_APP_UPDATE = 1;
    //App有更新(强制)
    public static final int FORCE_APP_UPDATE = 2;
    //网络异常/请求数据无效
    public static final int NET_EXCEPTION_APP_UPDATE = -1;

    public void onCheckFinish(int result, String version, String versionCode, String AppLog);
}
