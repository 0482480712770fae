/*
 * Describes an HTTP request sent from JavaScript: method type, url, params as a query-style
 * string, and timeout. Gson fills it by field name, and getParams turns the params string into a
 * map of decoded values on first use.
 */
package com.qihoo.tjhybrid_android.webview.base.js.helper;

import com.qihoo.tjhybrid_android.Utils.SafeCast;
import com.qihoo.tjhybrid_android.model.Data;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class JsHttpRequest implements Data {
    private String type;
    private String url;
    private String params;
    /**
     * Cache for getParams. It is built from params on the first call and reused after that, so
     * later changes to params would not show.
     */
    private Map<String, String> paramsMap;
    private String timeout;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getParamsString() {
        return params != null ? params : "";
    }

    public Map<String, String> getParams() {
        if (paramsMap == null) {
            paramsMap = parseParamsFromString(params);
        }

        return paramsMap;
    }

    public long getTimeOut() {
        // timeout arrives as text. 30000L is the fallback passed in for when it cannot be read as
        // a long.
        return SafeCast.getLong(timeout, 30000L);
    }

    private Map<String, String> parseParamsFromString(String params) {
        Map<String, String> res;

        if (params == null || params.trim().length() == 0) {
            res = new HashMap<>();
        } else {
            res = new HashMap<>();
            // For example, a=1&b=x%20y gives {a: "1", b: "x y"}; a repeated key keeps its last
            // value.
            String[] paramsPair = params.split("&");
            for (String pair : paramsPair) {
                int dividerIndex = pair.indexOf("=");
                // Skips pairs that have no '=' or nothing after it, such as flag or a=.
                if (dividerIndex != -1 && dividerIndex != pair.length() - 1) {
                    String key = pair.substring(0, dividerIndex);
                    // Only the first '=' splits the pair, so a=b=c gives key a and value b=c. The
                    // key is used as written and is not decoded.
                    String val = pair.substring(dividerIndex + 1, pair.length());

                    String decodeString = null;
                    try {
                        // URLDecoder also turns '+' into a space. UTF-8 is always supported, so
                        // the encoding exception does not arise.
                        decodeString = URLDecoder.decode(val, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        // not percent-encoded (e.g. a bare '%'): sent as written
                        decodeString = val;
                    }
                    res.put(key, decodeString);
                }
            }
        }
        return res;
    }
}
