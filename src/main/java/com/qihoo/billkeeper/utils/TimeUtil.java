/*
 * Formats the current time with a caller-given pattern.
 */
package com.qihoo.billkeeper.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 按 pattern 格式化的当前时间
     */
    public static String getNowDate(String pattern) {
        // Uses the default locale; an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
