// Stand-in for the analytics SDK's configuration class (com.qihoo.sdk.report.QHConfig), which no
// Maven Central artifact serves: it only keeps the values the app sets.
package com.qihoo.sdk.report;

import android.content.Context;

public class QHConfig {
    static String appkey;
    static String versionName;
    static boolean fileNameUseAppkey;

    public static void setAppkey(Context context, String key) {
        appkey = key;
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static void setFileNameUseAppkey(boolean use) {
        fileNameUseAppkey = use;
    }
}
