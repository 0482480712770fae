/*
 * Keeps debug settings in one named preference store: the API and upload base URLs, plus three
 * upgrade switches that default to on. The store handle is fetched lazily and shared by every
 * getter and setter. It also takes an H5 version from a file name as the first run of 14
 * consecutive digits, which it either checks or saves through SystemUtil.
 */
package com.qihoo.billkeeper.test;

import com.qihoo.billkeeper.utils.LogHelper;
import com.qihoo.tjhybrid_android.Utils.PrefHelper;
import com.qihoo.billkeeper.utils.SystemUtil;

/**
 * debug模式的全局设置帮助类
 */

public class DebugConfigs {
    private static final String TAG = "DebugConfigs";
    private static final String PREF_NAME_DEBUG_CONFIGS = "com_qihoo_miaojie_debug_pref_name_debug_configs";
    private static final String PREF_KEY_BASE_URL = "pref_key_base_url";
    private static final String PREF_KEY_UPLOAD_BASE_URL = "pref_key_upload_base_url";
    private static final String PREF_KEY_OPEN_APK_UPGRADE = "pref_key_open_apk_upgrade";
    private static final String PREF_KEY_OPEN_APK_AND_H5_UPGRADE = "pref_key_open_apk_and_h5_upgrade";
    private static final String PREF_KEY_OPEN_H5_UPGRADE = "pref_key_open_h5_upgrade";
    /**
     * Only getPreHelper touches this field, filling it on first use.
     */
    private static PrefHelper prefHelper;

    private static PrefHelper getPreHelper() {
        if (prefHelper == null) {
            prefHelper = PrefHelper.get(PREF_NAME_DEBUG_CONFIGS);
        }
        return prefHelper;
    }
    public static String getBaseUrl() {
        // RetrofitBase.retrofit compares its cached base URL with this value on each call, so
        // changing it rebuilds the client.
        return getPreHelper().getString(PREF_KEY_BASE_URL, "https://api.ledger.example/");
    }

    public static void setBaseUrl(String baseUrl) {
        getPreHelper().putString(PREF_KEY_BASE_URL, baseUrl);
    }

    /**
     * 日志上传服务器地址
     */
    public static String getUploadBaseUrl() {
        return getPreHelper().getString(PREF_KEY_UPLOAD_BASE_URL, "https://upload.ledger.example/");
    }

    public static void setUploadBaseUrl(String uploadBaseUrl) {
        getPreHelper().putString(PREF_KEY_UPLOAD_BASE_URL, uploadBaseUrl);
    }

    public static boolean isOpenApkAndH5Upgrade() {
        return getPreHelper().getBoolean(PREF_KEY_OPEN_APK_AND_H5_UPGRADE, true);
    }

    public static void setOpenApkAndH5Upgrade(boolean isOpen) {
        getPreHelper().putBoolean(PREF_KEY_OPEN_APK_AND_H5_UPGRADE, isOpen);
    }

    public static boolean isOpenApkUpgrade() {
        return getPreHelper().getBoolean(PREF_KEY_OPEN_APK_UPGRADE, true);
    }

    public static void setOpenApkUpgrade(boolean isOpen) {
        getPreHelper().putBoolean(PREF_KEY_OPEN_APK_UPGRADE, isOpen);
    }

    public static boolean isOpenH5Upgrade() {
        return getPreHelper().getBoolean(PREF_KEY_OPEN_H5_UPGRADE, true);
    }

    public static void setOpenH5Upgrade(boolean isOpen) {
        getPreHelper().putBoolean(PREF_KEY_OPEN_H5_UPGRADE, isOpen);
    }

    public static void saveH5VersionFromFileName(String fileName) {
        String version = parseH5VersionFromFileName(fileName);
        // With no 14-digit run, the stored version becomes the literal "unknown".
        SystemUtil.setH5Version(version);
    }
    public static boolean isFileNameValid(String fileName) {
        // Valid exactly when a 14-digit run exists, since "unknown" is the parser's only failure
        // value.
        return !parseH5VersionFromFileName(fileName).equals("unknown");
    }

    /**
     * 根据文件名字得到h5版本（文件名中连续14位数字），而不是解析html文件得到h5版本
     */
    private static String parseH5VersionFromFileName(String fileName) {
        // A null name, or one shorter than 14 characters, can't hold a version and yields
        // "unknown".
        if (null != fileName && fileName.length() >= 14) {
            int versionStartIndex = -1;
            boolean isFindVersion = false;
            // Starts are tried in order, so the earliest run wins; e.g. "a12345678901234567b"
            // gives "12345678901234", the first 14 digits of the longer run.
            for (int i = 0; i < fileName.length() - 14 + 1; i++) {
                for (int j = i; j <= i + 14; j++) {
                    // The scan stops at the first non-digit or at the 14th digit (j == i + 13), so
                    // j never passes i + 13 and charAt stays in range.
                    if (fileName.charAt(j) >= '0'
                            && fileName.charAt(j) <= '9' && j == i + 13) {
                        versionStartIndex = i;
                        isFindVersion = true;
                        break;
                    } else if (fileName.charAt(j) >= '0'
                            && fileName.charAt(j) <= '9') {
                        if (versionStartIndex == -1) {
                            // This start is only tentative: success overwrites it with i, and a
                            // non-digit resets it.
                            versionStartIndex = j;
                        }
                        LogHelper.d(TAG, fileName.charAt(j)
                                + " is a number, i = " + i + ", j = " + j);
                    } else {
                        LogHelper.d(TAG, fileName.charAt(j)
                                + " isn't number, i = " + i + ", j = " + j);
                        versionStartIndex = -1;
                        break;
                    }
                }
                if (isFindVersion) {
                    break;
                }
            }
            // versionStartIndex stays -1 unless a window completed, because every other exit from
            // the inner loop resets it.
            if (versionStartIndex != -1) {
                return fileName.substring(versionStartIndex, versionStartIndex + 14);
            } else {
                return "unknown";
            }
        } else {
            return "unknown";
        }
    }
}
