package com.qihoo.sdk.qhdeviceid;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of a raw device id: lower-case hex MD5 of its UTF-8 bytes.
 */
class DigestUtil {

    static String digest(String value) {
        return String.format("%032x", new BigInteger(1, md5(value.getBytes(StandardCharsets.UTF_8))));
    }

    static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
