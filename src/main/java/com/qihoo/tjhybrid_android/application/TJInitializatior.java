/*
 * Stores the application, a fresh empty activity list and the debug flag in TJAppScopeComponents,
 * and plants Timber's debug tree only when isDebug is true.
 */
package com.qihoo.tjhybrid_android.application;

import android.app.Application;

import java.util.LinkedList;

import timber.log.Timber;

/**
 * TJ库初始化工具
 */

public class TJInitializatior {
    public static void onApplicationCreate(Application application,boolean isDebug){
        TJAppScopeComponents.appContext = application;
        TJAppScopeComponents.activities = new LinkedList<>();
        TJAppScopeComponents.isDebug = isDebug;

        if(isDebug){
            Timber.plant(new Timber.DebugTree());
        }
    }
}
