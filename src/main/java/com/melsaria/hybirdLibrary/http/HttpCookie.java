package com.melsaria.hybirdLibrary.http;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

/**
 * 按请求地址的协议+host保存服务端返回的Cookie
 */
public class HttpCookie {

    private static final HashMap<String, String> sCookies = new HashMap<String, String>();

    /**
     * 保存响应头中的Set-Cookie
     */
    public static String getResponseCookies(HttpURLConnection connection, String tag) {
        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        if (cookies == null || cookies.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String cookie : cookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie.split(";")[0]);
        }
        synchronized (sCookies) {
            sCookies.put(HttpHelper.getHostFromUrl(connection.getURL().toString()), sb.toString());
        }
        return sb.toString();
    }

    /**
     * 取出该地址host已保存的Cookie，没有时返回null
     */
    public static Object getRequestCookies(String url, String tag) {
        String host = HttpHelper.getHostFromUrl(url);
        synchronized (sCookies) {
            return host == null ? null : sCookies.get(host);
        }
    }
}
