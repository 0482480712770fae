package com.melsaria.loan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melsaria.hybirdLibrary.http.util.ApplicationUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面获取的设备信息
 */
public class DeviceInfoUtils {

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            info.put("platform", "android");
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("systemVersion", Build.VERSION.RELEASE);
            info.put("appVersion", ApplicationUtil.getAppVersion(context));
            info.put("sdkVersion", PluginUtil.getSdkVersion());
            info.put("screenWidth", metrics.widthPixels);
            info.put("screenHeight", metrics.heightPixels);
            info.put("networkType", getNetworkType(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * wifi、mobile或none
     */
    private static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return "none";
        }
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
