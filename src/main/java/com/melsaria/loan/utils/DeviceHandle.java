package com.melsaria.loan.utils;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.http.util.ApplicationUtil;

/**
 * 宿主应用与设备信息
 */
public class DeviceHandle {

    private static DeviceHandle sInstance;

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
}
