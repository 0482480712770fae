/*
 * Holds the result of an H5 resource upgrade check, read through null-tolerant getters that fall
 * back to false or an empty string.
 */
package com.qihoo.tjhybrid_android.model.upgrade;

import android.text.TextUtils;

import com.qihoo.tjhybrid_android.model.Data;

public class H5UpgradeInfo implements Data {

    private String errno;
    private String msg;
    private DataEntity data;

    /**
     * An update is needed only when force_upgrade is "1" and the download URL is non-empty, so a
     * non-forced newer version reports false.
     */
    public boolean isNeed2Update() {
        return data != null && TextUtils.equals("1", data.force_upgrade) && !TextUtils.isEmpty(data.download_url);
    }

    public String getUpdateUrl() {
        return data != null && data.download_url != null ? data.download_url : "";
    }

    public String getVersion() {
        return data != null && data.version != null ? data.version : "";
    }

    /**
     * Returns the md5 field exactly as received, without any decoding.
     */
    public String getUndecodedMd5() {
        return data != null && data.md5 != null ? data.md5 : "";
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
         * 未解码的下载包md5值
         */
        private String md5;
        /**
         * 版本更新描述信息
         */
        private String upgrade_desc;
    }
}
