/*
 * Wraps android.util.Log so that every call is dropped unless the static isLog flag is true. A
 * null tag is replaced by logTag. The three-argument forms join the title and content with "--->".
 */
package com.qihoo.billkeeper.utils;

import android.util.Log;

public class LogHelper {
    /**
     * Every method checks this flag first, and while it is false nothing reaches Logcat.
     */
    private static boolean isLog = false;
    private static String logTag = "logTag";

    public static void i(String tag, String content) {
        if (isLog) {
            Log.i(tag == null ? logTag : tag, content);
        }
    }

    public static void d(String tag, String content) {
        if (isLog) {
            Log.d(tag == null ? logTag : tag, content);
        }
    }

    public static void d(String tag, String titled, String content) {
        if (isLog) {
            Log.d(tag == null ? logTag : tag, titled + "--->" + content);
        }
    }

    public static void v(String tag, String content) {
        if (isLog) {
            Log.v(tag == null ? logTag : tag, content);
        }
    }

    public static void e(String tag, String content) {
        if (isLog) {
            Log.e(tag == null ? logTag : tag, content);
        }
    }

    public static void e(String tag, String titled, String content) {
        if (isLog) {
            Log.e(tag == null ? logTag : tag, titled + "--->" + content);
        }
    }

    public static void i(String tag, String titled, String content) {
        if (isLog) {
            Log.i(tag == null ? logTag : tag, titled + "--->" + content);
        }
    }
}
