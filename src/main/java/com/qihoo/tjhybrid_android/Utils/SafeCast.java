/*
 * Parses strings to long, returning a default instead of throwing.
 */
package com.qihoo.tjhybrid_android.Utils;

/**
 * 安全的类型转换
 */
public class SafeCast {
    public static long getLong(String value, long defaultValue) {
        try {
            // " 42 " parses after trim; null, "4.2" or an overflowing value give the default.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
