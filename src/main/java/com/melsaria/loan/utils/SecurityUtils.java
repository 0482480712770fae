// Stands in for the app's encryption toward the server (the RSA-wrapped key at the head of each
// log file); SERVICE_PUBLIC_KEY is the stand-in server's public key.
package com.melsaria.loan.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SecurityUtils {
    /** X.509 (SubjectPublicKeyInfo) Base64 of the server's 1024-bit RSA public key. */
    public static final String SERVICE_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCD1YlsVOtbZRnC78rakEXCjoKFaLv8NjMycKPYOLsD22Iwr9EAbrM6pJl/c6ngW2pFy5PKgfowHgsz7O6d8L0SwhM2Rh9dEr0DGkH5hR99fkUUuk6p8ehq8Ggq8rXHgo3oqfS9qOZeenQeMJ7EHEoi4UrmrYvDULA8+gHaNxcYZwIDAQAB";

    /**
     * Encrypts the UTF-8 bytes with RSA/ECB/PKCS1Padding under publicKey (X.509 Base64) in chunks
     * of at most 117 bytes; returns Base64 (NO_WRAP) of the concatenated blocks.
     */
    public static String RSAEncodeSection(String data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += 117) {
            out.write(cipher.doFinal(bytes, i, Math.min(117, bytes.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
