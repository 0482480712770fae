package com.melsaria.hybirdLibrary.http.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(ECB)解密
 */
public class QiHoo3DesCoder {

    /**
     * @param data 密文
     * @param key 秘钥（至少24字节）
     * @return 明文的十六进制字符串
     */
    public static String decryptThreeDESECB(byte[] data, String key) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
        return Hex.bytesToHex(cipher.doFinal(data));
    }
}
