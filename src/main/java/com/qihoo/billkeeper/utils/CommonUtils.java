/*
 * Looks up string resources through the application context held by BillApp.
 */
package com.qihoo.billkeeper.utils;

import com.qihoo.billkeeper.base.BillApp;

public class CommonUtils {

    public static String getString(int resId) {
        return BillApp.getAppContext().getString(resId);
    }
}
