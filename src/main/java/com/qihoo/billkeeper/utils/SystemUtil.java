/*
 * Supplies app metadata and small persisted settings for the hybrid web layer: the installed
 * version name and package name from PackageManager, the web bundle version, the web root
 * directory, a stored MD5 of the original web files, a user-agent suffix and the last shown
 * welcome-picture version. Two values, the app version and the bundle version, are cached in
 * static fields. The others read or write the default SharedPreferences of BillApp's context on
 * every call, so BillApp.getAppContext() must be usable before any method runs.
 */
package com.qihoo.billkeeper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.base.BillApp;

import java.io.File;

public class SystemUtil {
    /**
     * Filled by the first getVersion call. A null or empty name does not act as a cache, so the
     * next call repeats the PackageManager lookup.
     */
    private static String mAppVersion = null;
    /**
     * Mirrors the "zip_upgrade_version" preference and is set either by setH5Version or lazily by
     * getH5Version.
     */
    private static String mH5Version = null;

    static public String getVersion() {
        String version = null;
        if (!TextUtils.isEmpty(mAppVersion)) {
            version = mAppVersion;
        } else {
            // Fallback that is returned and cached only when the package lookup throws.
            version = "1.0.5";

            try {
                PackageManager manager = BillApp.getAppContext().getPackageManager();
                PackageInfo info = manager.getPackageInfo(BillApp.getAppContext().getPackageName(), 0);
                version = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAppVersion = version;
        }
        return version;
    }

    static public String getPackageName() {
        // Fallback used only if the lookup throws; the result is not cached, so each call asks
        // PackageManager again.
        String pkgStr = "com.qihoo.billkeeper";
        try {
            Context context = BillApp.getAppContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            pkgStr = info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgStr;
    }

    static public void setH5Version(String version) {
        mH5Version = version;
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in the same process see the new value.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BillApp.getAppContext()).edit();
        editor.putString("zip_upgrade_version", version);
        editor.apply();
    }

    static public String getH5Version() {

        if (TextUtils.isEmpty(mH5Version)) {
            String ver = PreferenceManager.getDefaultSharedPreferences(BillApp.getAppContext()).getString("zip_upgrade_version", "");
            if (TextUtils.isEmpty(ver)) {
                // Built-in default used when no bundle version was ever stored; once chosen it
                // stays cached until setH5Version replaces it.
                ver = "20170623144609";
            }
            mH5Version = ver;
        }
        return mH5Version;
    }

    public static String getH5RootDir() {
        return AppGlobal.getInstance().getWebroot() + File.separator + "qihooloan";
    }

    public static void setOriH5MD5(String md5Str) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BillApp.getAppContext()).edit();
        editor.putString("ori_h5_file_md5", md5Str);
        editor.apply();
    }

    public static String getOriH5MD5( ) {
        return PreferenceManager.getDefaultSharedPreferences(BillApp.getAppContext()).getString("ori_h5_file_md5", "");
    }

    public static String getUAPlus() {
        // The app-version segment is the fixed literal "1.0.5 " rather than getVersion(). The
        // bundle segment comes from getH5Version(), so storing a new bundle version changes the
        // result.
        return CommonUtils.getString(R.string.h5_user_agent_p1) + "1.0.5 " + CommonUtils.getString(R.string.h5_user_agent_p2) + getH5Version() + " PDLH5ENV_PRD";
    }

    public static void setShownWelcomePicsVersion(String ver) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BillApp.getAppContext()).edit();
        editor.putString("welcome_pics_ver", ver);
        editor.apply();
    }

    public static String getShownWelcomePicsVersion() {
        // Returns "" when no version was ever recorded.
        return PreferenceManager.getDefaultSharedPreferences(BillApp.getAppContext()).getString("welcome_pics_ver", "");
    }
}
