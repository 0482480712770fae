package com.melsaria.loan.utils;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.http.util.ApplicationUtil;
import com.qihoo.sdk.qhdeviceid.QHDevice;

/**
 * 宿主应用与设备信息
 */
public class DeviceHandle {

    private static DeviceHandle sInstance;
    /**
     * SDK页面使用的UserAgent，第一个页面创建时设置
     */
    private String userAgent;

    private DeviceHandle() {
    }

    public static synchronized DeviceHandle getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceHandle();
        }
        return sInstance;
    }

    /**
     * 宿主应用的versionCode
     */
    public int getAppIntVersion() {
        return ApplicationUtil.getAppVersionCode(AppGlobal.getInstance().getApplicationContext());
    }

    /**
     * 宿主应用的versionName
     */
    public String getAppVersion() {
        return ApplicationUtil.getAppVersion(AppGlobal.getInstance().getApplicationContext());
    }

    /**
     * 设备的M2标识
     */
    public String getM2() {
        return QHDevice.getDeviceId(AppGlobal.getInstance().getApplicationContext(), QHDevice.DataType.M2);
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
