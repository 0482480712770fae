/*
 * Holds the result of an app-package upgrade check; the getters read the nested data entry and
 * return false or an empty string when it or a field is missing.
 */
package com.qihoo.tjhybrid_android.model.upgrade;

import android.text.TextUtils;

import com.qihoo.tjhybrid_android.model.Data;

public class ApkUpgradeInfo implements Data {

    private String errno;
    private String msg;
    private DataEntity data;

    /**
     * An update is forced only when force_upgrade is exactly "1" and a download URL is present;
     * "0", null or an empty URL give false.
     */
    public boolean isForseUpdate() {
        return data != null && TextUtils.equals("1", data.force_upgrade) && !TextUtils.isEmpty(data.download_url);
    }

    /**
     * A new version counts as available whenever a non-empty download URL is present, whatever
     * force_upgrade says.
     */
    public boolean isNewVersionAvailable() {
        return data != null && !TextUtils.isEmpty(data.download_url);
    }

    public String getUpdateUrl() {
        return data != null && data.download_url != null ? data.download_url : "";
    }

    public String getVersion() {
        return data != null && data.version != null ? data.version : "";
    }

    public String getUpgradeDescription() {
        return data != null && data.upgrade_desc != null ? data.upgrade_desc : "";
    }

    public static class DataEntity implements Data {
        /**
         * 是否强制更新，"1"：需要强制更新
         */
        private String force_upgrade;
        /**
         * 需要更新的版本号
         */
        private String version;
        /**
         * 下载包地址
         */
        private String download_url;
        /**
         * 版本更新描述信息
         */
        private String upgrade_desc;
    }
}
