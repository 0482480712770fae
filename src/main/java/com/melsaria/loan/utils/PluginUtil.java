/*
 * Builds JSON payloads for script callbacks and JSON strings from up to two key/value pairs, holds
 * fixed channel and terminal constants, and finds the plugin zip among the assets. addPairsToJson
 * is the shared step: both string builders go through it, and it uses isJson to decide whether a
 * value is stored as a nested object or as plain text.
 */
package com.melsaria.loan.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.melsaria.hybirdLibrary.SDKXMLConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUtil {
    /**
     * 管理插件路径
     */
    private static final String PLUGIN_DIR = "plugins";
    /**
     * face插件名称的开头words
     */
    private static final String FACE_PLUGIN_NAME = "QiHooLoanPlugin";
    private static final String TAG = "PluginUtil";
    public static final String CHANNL_SOURCE = "SDK";
    public static final String TERMINAL_TYPE = "SDK";
    public static final String CHANNL_TYPE = "mobilesafe";
    public static final String APPCHANNEL = "360plugin";
    public static final String HOST_APP = "360MSG";
    /**
     * Read from the SDK config once, when the class is first loaded, so getSdkVersion does not see
     * later config changes.
     */
    private static String sdkVersion = SDKXMLConfig.getConfig("sdk_version");

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Wraps a callback in the standard code/msg/result shape; with org.json, putting a null
     * callBackData removes the mapping, so the reply then has no result key.
     */
    public static JSONObject getstandardJSResponse(String code, String msg, JSONObject callBackData) throws JSONException {
        JSONObject jResponse = new JSONObject();
        jResponse.put("code", code);
        jResponse.put("msg", msg);
        jResponse.put("result", callBackData);
        return jResponse;
    }

    /**
     * 将单个键值对转换成json字符串，方便外界对返回值进行查看
     */
    public static String parseValueParisToJson(String key, String value) {
        // Passing null as the second key makes addPairsToJson skip it, so the output holds one
        // pair, e.g. ("id", "7") gives {"id":"7"}.
        return parseParisToJson(key, value, null, null);
    }

    /**
     * A null or empty key drops its pair; if both keys are equal, the second value overwrites the
     * first.
     */
    public static String parseParisToJson(String firstKey, String firstValue, String secondKey, String secondValue) {
        JSONObject data = new JSONObject();
        addPairsToJson(data, firstKey, firstValue);
        addPairsToJson(data, secondKey, secondValue);
        return data.toString();
    }

    /**
     * 公用方法，将key-value放入到json中，若value为json格式则以json对象形式放入
     */
    public static void addPairsToJson(JSONObject data, String key, String value) {
        // Null data or an empty key is ignored silently. Example: value {"a":1} goes in as a
        // nested object, "abc" as a string, and null as "".
        if (data != null && !TextUtils.isEmpty(key)) {

            try {
                if (isJson(value)) {
                    data.put(key, new JSONObject(value));
                } else {
                    data.put(key, value == null ? "" : value);
                }
            } catch (JSONException e) {
                // Parse errors are only logged, so the caller is left with the object without this
                // pair.
                LogControler.i(TAG, "转换json数据异常" + e.getMessage());
            }
        }
    }

    /**
     * True only for text that parses as a JSON object; a JSON array such as [1,2] fails here and
     * is stored as a plain string.
     */
    private static boolean isJson(String value) {
        boolean result = false;
        if (value != null) {
            try {
                new JSONObject(value);
                result = true;
            } catch (JSONException ignored) {

            }
        }
        return result;
    }

    /**
     * 从assets中获取插件zip文件的名字
     */
    private static String getPluginNameFromAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        String[] assetList = null;
        try {
            // Lists only the top level of the assets, not subfolders.
            assetList = assetManager.list("");
        } catch (IOException e) {
            LogControler.w("APPLuginUtils", "getPluginNameFromAssets e:" + e.getMessage());
        }

        if (assetList != null) {
            String fileName = null;
            // The first name that starts with FACE_PLUGIN_NAME and ends in ".zip" wins, in the
            // order the asset list returns; null comes back when listing fails or nothing matches.
            for (String assetFile : assetList) {
                LogControler.i("APPluginUtils", "assetFile:" + assetFile);
                if (assetFile.startsWith(FACE_PLUGIN_NAME) && assetFile.endsWith(".zip")) {
                    fileName = assetFile;
                    break;
                }
            }
            LogControler.i("APPluginUtils", "fileName:" + fileName);
            return fileName;
        }
        return null;
    }
}
