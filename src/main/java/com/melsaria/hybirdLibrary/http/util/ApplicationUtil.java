/*
 * Collects app and device identity and formats it as one string. init reads the package version
 * name, Android release and device model into static fields, then logs them. getAppInfo only joins
 * those fields, so before init runs it yields "null(android;null;null)". getAppVersionCode is
 * separate and queries the package on each call.
 */
package com.melsaria.hybirdLibrary.http.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melsaria.loan.utils.LogControler;

public class ApplicationUtil {

    private static final String TAG = "ApplicationUtil";
    // 应用版本号
    public static String APP_VERSION = null;
    // Android系统版本名称
    public static String SYSTEM_VERSION_NAME = null;
    // 操作系统名称
    public static String SYSTEM_NAME = "android";
    // 手机型号
    public static String DEVICE_NAME = null;

    public static void init(Context applicationContext) {
        APP_VERSION = ApplicationUtil.getAppVersion(applicationContext);
        SYSTEM_VERSION_NAME = ApplicationUtil.getSystemVersionName();
        DEVICE_NAME = ApplicationUtil.getDeviceName();
        LogControler.v(TAG, "应用信息:" + getAppInfo());
    }

    public static String getAppInfo() {
        // With version "1.2.0", release "9" and model "Pixel 3" this gives "1.2.0(android;9;Pixel
        // 3)".
        return APP_VERSION + "(" + SYSTEM_NAME + ";" + SYSTEM_VERSION_NAME + ";" + DEVICE_NAME + ")";
    }

    public static int getAppVersionCode(Context context){
        // Stays 0 when the context is null or the package lookup fails.
        int versionCode = 0;
        if (context != null) {
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                versionCode = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return versionCode;
    }

    // 获取当前客户端版本信息
    public static String getAppVersion(Context context) {
        // 获取packagemanager的实例
        String versionName = "";
        // This method does not check for a null context, so it must be non-null here. A failed
        // lookup returns the empty string.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // 获取 Android 系统版本
    public static String getSystemVersionName() {
        // Concatenating with "" turns a null field into the string "null".
        return Build.VERSION.RELEASE + "";
    }

    // 获取 机型
    public static String getDeviceName() {
        return Build.MODEL + "";

    }

}
