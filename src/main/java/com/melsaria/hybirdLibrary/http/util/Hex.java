/*
 * Converts between byte arrays and lowercase hex strings, two digits per byte with the high nibble
 * first. Both methods return null for null or empty input.
 */
package com.melsaria.hybirdLibrary.http.util;

public abstract class Hex {

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        char[] byteStr = new char[bytes.length << 1];
        int index = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Masking before the shift keeps a negative byte's sign bits out, so 0xFA gives
            // nibbles 15 and 10, later written "f" and "a".
            byteStr[index++] = (char) ((0xF0 & b) >> 4);
            byteStr[index++] = (char) (0x0F & b);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteStr.length; i++) {
            String hexChar = Integer.toHexString(byteStr[i]);
            sb.append(hexChar);
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hexStr) {
        if (hexStr == null || hexStr.trim().length() == 0) {
            return null;
        }
        byte[] bytes = new byte[hexStr.length() >> 1];
        // Digits are read in pairs, so even length is expected: "3a" gives high 3, low 10, byte
        // 0x3A.
        for (int i = 0, index = 0; i < hexStr.length(); i++) {
            byte high = (byte)Character.digit(hexStr.charAt(i), 16);
            i++;
            byte low = (byte)Character.digit(hexStr.charAt(i), 16);
            byte b = (byte) ((high << 4) | low);
            bytes[index++] = b;
        }
        return bytes;
    }
}
