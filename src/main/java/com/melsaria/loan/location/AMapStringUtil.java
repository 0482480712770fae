package com.melsaria.loan.location;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果转成日志文字
 */
public class AMapStringUtil {

    public static String getLocationStr(AMapLocation location) {
        if (location == null) {
            return "定位结果为空";
        }
        StringBuilder sb = new StringBuilder();
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            sb.append("定位成功\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经度: " + location.getLongitude() + "\n");
            sb.append("纬度: " + location.getLatitude() + "\n");
            sb.append("精度: " + location.getAccuracy() + "米\n");
            sb.append("海拔: " + location.getAltitude() + "\n");
            sb.append("提供者: " + location.getProvider() + "\n");
            sb.append("国家: " + location.getCountry() + "\n");
            sb.append("省: " + location.getProvince() + "\n");
            sb.append("市: " + location.getCity() + "\n");
            sb.append("区: " + location.getDistrict() + "\n");
            sb.append("地址: " + location.getAddress() + "\n");
        } else {
            sb.append("定位失败\n");
            sb.append("错误码: " + location.getErrorCode() + "\n");
            sb.append("错误信息: " + location.getErrorInfo() + "\n");
            sb.append("错误描述: " + location.getLocationDetail() + "\n");
        }
        return sb.toString();
    }
}
