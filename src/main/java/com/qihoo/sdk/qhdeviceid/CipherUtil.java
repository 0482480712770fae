package com.qihoo.sdk.qhdeviceid;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device id file: AES with the MD5 of the key text as the 128-bit key.
 */
class CipherUtil {

    static byte[] encrypt(String key, String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decrypt(String key, byte[] data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(DigestUtil.md5(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return cipher;
    }
}
