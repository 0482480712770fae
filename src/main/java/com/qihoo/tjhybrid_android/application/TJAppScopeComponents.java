/*
 * Process-wide static holder for the debug flag, the open-activity list and the Application;
 * TJInitializatior fills the package-private fields, which stay null or false before that.
 */
package com.qihoo.tjhybrid_android.application;

import android.app.Activity;
import android.app.Application;

import java.util.List;

/**
 * app控制的组件句柄
 */

public class TJAppScopeComponents {

    static boolean isDebug;
    static List<Activity> activities;
    static Application appContext;

    public static boolean isDebug() {
        return isDebug;
    }
    public static List<Activity> getActivities() {
        return activities;
    }
    public static Application getAppContext(){
        return appContext;
    }
}
