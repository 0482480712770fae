package com.melsaria.hybirdLibrary.utils;

import com.melsaria.hybirdLibrary.http.util.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 小写十六进制的md5
     */
    public static String GetMD5Code(byte[] data) {
        try {
            return Hex.bytesToHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
