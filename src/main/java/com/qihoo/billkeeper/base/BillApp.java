package com.qihoo.billkeeper.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.qihoo.tjhybrid_android.application.TJInitializatior;

/**
 * 应用入口：保存全局 Context，初始化各模块
 */
public class BillApp extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        TJInitializatior.onApplicationCreate(this, isDebug);
    }
}
