/*
 * Application subclass that stores the application Context in a static field, then initialises the
 * hybrid framework with a debug flag and the H5 module library with its environment, host and
 * channel.
 */
package com.qihoo.billkeeper.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.loan.utils.PluginUtil;
import com.qihoo.billkeeper.utils.ChannelUtil;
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
        // Set before any initialisation so code run from the init calls can use getAppContext; it
        // stays null until this point.
        appContext = getApplicationContext();
        // Taken from the manifest's debuggable flag, not from a build constant.
        boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        TJInitializatior.onApplicationCreate(this, isDebug);
        // H5模块SDK：崩溃处理、配置、日志开关、Context
        QiHooLoanLib.init(QiHooLoanLib.ENV_DEV, PluginUtil.HOST_APP, ChannelUtil.getChannel(), this);
    }
}
