package com.melsaria.loan;

import android.content.Context;

/**
 * 按名称查找资源id，找不到时返回0
 */
public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
