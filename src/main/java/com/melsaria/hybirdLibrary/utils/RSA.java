// Stands in for the SDK's RSA helper: builds a public key from decimal modulus/exponent strings
// and decrypts Base64 text that the server encrypted with its private key (manifests, md5s).
package com.melsaria.hybirdLibrary.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSA {

    /** Modulus and exponent are decimal strings. */
    public static RSAPublicKey getPublicKey(String modulus, String exponent) throws Exception {
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent));
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /**
     * data: Base64 of concatenated RSA/ECB/PKCS1Padding blocks (one per key length); returns the
     * joined plain bytes as UTF-8 text.
     */
    public static String decryptByPublicKey(String data, RSAPublicKey key) throws Exception {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        int block = (key.getModulus().bitLength() + 7) / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += block) {
            out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
