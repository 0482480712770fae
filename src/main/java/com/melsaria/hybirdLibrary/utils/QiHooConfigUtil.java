package com.melsaria.hybirdLibrary.utils;

import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.SDKXMLConfig;

/**
 * SDK运行配置
 */
public class QiHooConfigUtil {

    /**
     * H5是否走线上页面：调试开关（sp_switch中的isOnlineForH5），默认使用本地模块
     */
    public static boolean isOnlineForH5() {
        if (QiHooLoanLib.applicationContext == null) {
            return false;
        }
        return (Boolean) SharedPreferencesUtil.getValue(QiHooLoanLib.applicationContext, "sp_switch", "isOnlineForH5", false);
    }

    /**
     * 线上H5页面的根地址
     */
    public static String getBaseUrl() {
        return SDKXMLConfig.getConfig("url_baseUrl");
    }

    /**
     * 当前环境（CONFIG_TAG）
     */
    public static String getEnv() {
        return SDKXMLConfig.getConfig("CONFIG_TAG");
    }
}
