/*
 * Builds request URLs and query strings for HttpCore. initURL validates a URL with the
 * java.net.URL parser and, when parameters are given, appends "?" plus a query made from a Map, a
 * JSONObject or a ready-made String. Map and JSONObject keys and values are URL-encoded as UTF-8,
 * and a failed encoding makes initURL return null instead of throwing. getHostFromUrl and
 * hasProtocol both rely on the same parser and log a malformed URL instead of throwing.
 */
package com.melsaria.hybirdLibrary.http;

import com.melsaria.loan.utils.LogControler;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpHelper {
	private final static String TAG = "HttpHelper";

	/**
	 * 初始化GET url，将请求参数拼接到url后
	 * 
	 * @param url
	 * @param paramData
	 * @param tagType
	 * @return url不合法或参数非法时返回null
	 */
	public static String initURL(String url, Object paramData, String tagType) {


		try {
			boolean isValidUrl = hasProtocol(url);
			if (isValidUrl) {
				// A non-null paramData always adds a "?", so an empty parameter string still
				// leaves a URL ending in "?".
				if (paramData != null) {
					// A paramData type that is not a Map, JSONObject or String fails inside
					// getRequestURLParam with a ClassCastException, which is not caught here and
					// goes up to the caller.
					String paramUrl = getRequestURLParam(paramData);
					url = url + "?" + paramUrl;
				}
			} else {
				url = null;
			}
		} catch (UnsupportedEncodingException e) {
			LogControler.e(TAG, "httpFrame  " + tagType + " threadName:" + Thread.currentThread().getName()+ " initURL HttpHelper initURL  存在非法的传参  " + paramData);
			e.printStackTrace();
			url = null;
		}

		return url;

	}

	/**
	 * 讲Map/JSONObject转为对应的参数Get字符串形态
	 * 
	 * @param paramData
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getRequestURLParam(Object paramData) throws UnsupportedEncodingException {
		String returnStr = "";
		if (paramData == null) {
			returnStr = "";
		} else {
			if (paramData instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, String> paramMap = (Map<String, String>) paramData;
				returnStr = getRequestURLParam(paramMap);

			} else if (paramData instanceof JSONObject) {
				JSONObject paramJson = (JSONObject) paramData;
				returnStr = getRequestURLParam(paramJson);
			} else {
				// Any other object is taken as an already encoded query string and is not encoded
				// again.
				returnStr = (String) paramData;
			}
		}
		return returnStr;
	}

	/**
	 * 讲Map转为对应的参数Get字符串形态
	 * 
	 * @param paramMap
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static String getRequestURLParam(Map<String, String> paramMap) throws UnsupportedEncodingException {
		StringBuffer queryBuffer = new StringBuffer();
		if (paramMap == null) {
			return queryBuffer.toString();
		}
		Iterator<String> it = paramMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// Values are read as Object, so a raw map holding byte[] values is still handled; they
			// are decoded with the platform default charset.
			Object value = paramMap.get(key);
			String valueText = "";
			
			if (value instanceof byte[]) {
				byte[] data = (byte[]) value;

				valueText = new String(data);
				
			} else {
				// A null value becomes the text "null", which is encoded as "null".
				valueText = value + "";
			}

			// An "&" goes before every pair but the first, so there is no trailing separator.
			if (!"".equals(queryBuffer.toString())) {
				queryBuffer.append("&");
			}
			
			queryBuffer.append(URLEncoder.encode(key, "UTF-8"));
			queryBuffer.append("=");
			queryBuffer.append(URLEncoder.encode(valueText, "UTF-8"));
		}
		return queryBuffer.toString();
	}

	/**
	 * 讲JSONObject转为对应的参数Get字符串形态
	 * 
	 * @param jsonObj
	 * @return
	 */
	private static String getRequestURLParam(JSONObject jsonObj) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			Iterator<String> iterator = jsonObj.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();

				encodedParams.append(URLEncoder.encode(key, "UTF-8"));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode("" + jsonObj.opt(key), "UTF-8"));
				// Unlike the Map version, an "&" follows every pair, so {"a":1} gives "a=1&".
				encodedParams.append('&');
			}
			return encodedParams.toString();
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Encoding not supported: " + jsonObj, uee);
		}
	}
	
	/**
	 * get host from url
	 * 
	 * @param urlString
	 *            url to get
	 * @return return null is url is invalid
	 */
	public static String getHostFromUrl(String urlString) {
		String hostString = null;
		try {
			URL url = new URL(urlString);
			hostString = url.getProtocol() + "://" + url.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogControler.e(TAG, "httpFrame  " + "threadName:" + Thread.currentThread().getName()+ " getHostFromUrl "+e.getMessage());
		}
		return hostString;
	}

	/**
	 * url 是否有合法协议
	 * 
	 * @param sendURL
	 *            url 字符
	 * @return
	 */
	public static boolean hasProtocol(String sendURL) {
		boolean has = false;
		try {
			// The URL constructor throws when the scheme is missing or has no handler, which is
			// the only case that makes this return false; host and path are not checked.
			URL url = new URL(sendURL);
			url.getProtocol();
			has = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogControler.e(TAG, "httpFrame  " + "threadName:" + Thread.currentThread().getName()+ " hasProtocol " + e.getMessage());
		}
		return has;
	}
}
