/*
 * Checks whether a stream's content has an expected MD5.
 */
package com.qihoo.tjhybrid_android.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtils {
    /**
     * 流内容的 MD5 是否与 expectedMd5 相同（不区分大小写）；流读完不关闭
     */
    public static boolean checkMD5(String expectedMd5, InputStream in) {
        if (expectedMd5 == null || in == null) {
            return false;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // BigInteger drops leading zeros, so %032x pads the hex back to 32 digits; without it
            // a digest starting with 0 would never match.
            String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
            // The expected value is trimmed and compared ignoring case, so " ABC... " matches
            // "abc...".
            return md5.equalsIgnoreCase(expectedMd5.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            // A read error gives false, the same as a mismatch.
            return false;
        }
    }
}
