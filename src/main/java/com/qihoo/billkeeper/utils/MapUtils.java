/*
 * Converts between form-style parameter strings and ordered maps, decoding and encoding keys and
 * values as UTF-8 with URLDecoder and URLEncoder.
 */
package com.qihoo.billkeeper.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单参数串与 Map 互转（UTF-8 编码）
 */
public class MapUtils {

    public static Map<String, String> urlParamsToMap(String params) {
        // LinkedHashMap keeps parameter order; a repeated key keeps its first position but takes
        // the last value.
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(params)) {
            return map;
        }
        try {
            // split drops trailing empty pieces and the empty check skips others, so "a=1&&b=2&"
            // gives two entries.
            for (String pair : params.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                // Splits at the first '=' only: "k=a=b" gives k -> "a=b"; a bare "flag" gives flag
                // -> "".
                int index = pair.indexOf('=');
                String key = index < 0 ? pair : pair.substring(0, index);
                String value = index < 0 ? "" : pair.substring(index + 1);
                // '+' decodes to a space; a malformed escape such as "%zz" throws
                // IllegalArgumentException.
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
        return map;
    }

    public static String mapToUrlParams(Map<String, String> map) {
        StringBuilder params = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (params.length() > 0) {
                    params.append('&');
                }
                // A null value is written as empty, so {"a": null} gives "a="; spaces encode as
                // '+', so "x y" becomes "x+y".
                params.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return params.toString();
    }
}
