/*
 * Numeric comparison of digit strings and random alphanumeric strings.
 */
package com.qihoo.billkeeper.utils;

import java.util.Random;

/**
 * 字符串工具
 */
public class StringUtils {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 按数值比较两个数字串（如 14 位版本号）：a 大返回 1，相等返回 0，a 小返回 -1
     */
    public static int compareStringStringOfDouble(String a, String b) {
        // Compares by value, not text: "2" vs "10" gives -1 where a string comparison would put
        // "2" first; non-numeric input throws NumberFormatException.
        return Integer.signum(Double.compare(Double.parseDouble(a), Double.parseDouble(b)));
    }

    /**
     * 指定长度的随机字母数字串
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Draws from 62 letters and digits; length 0 returns "", a negative length throws from
            // the StringBuilder constructor.
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
