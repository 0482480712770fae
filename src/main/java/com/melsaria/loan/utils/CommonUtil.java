package com.melsaria.loan.utils;

import android.content.Context;
import android.widget.Toast;

public class CommonUtil {

    /**
     * 短时提示
     */
    public static void tip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
