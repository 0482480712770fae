package com.melsaria.hybirdLibrary.http.util;

import android.os.StatFs;

/**
 * 网络框架使用的路径与空间工具
 */
public class FileUtil {

    /**
     * 拼接路径，两段之间只保留一个"/"
     */
    public static String splitJointPath(String first, String second) {
        if (first == null || first.length() == 0) {
            return second;
        }
        if (second == null || second.length() == 0) {
            return first;
        }
        boolean end = first.endsWith("/");
        boolean start = second.startsWith("/");
        if (end && start) {
            return first + second.substring(1);
        } else if (end || start) {
            return first + second;
        }
        return first + "/" + second;
    }

    /**
     * 目录所在分区的可用字节数
     */
    public static long getSDFreeSize(String dir) {
        StatFs stat = new StatFs(dir);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
