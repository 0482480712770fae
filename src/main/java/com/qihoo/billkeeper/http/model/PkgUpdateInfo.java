/*
 * Holds a parsed update-check reply and answers update questions from its nested data entry; every
 * getter tolerates a missing data block by returning false or an empty string, so callers need no
 * null checks.
 */
package com.qihoo.billkeeper.http.model;

import android.text.TextUtils;

public class PkgUpdateInfo {

    public PkgUpdateInfo() {
    }


    private String errno;
    private String msg;
    private DataEntity data;

    public boolean isForseUpdate() {
        // A forced update needs force_upgrade to be exactly "1" and a non-empty download URL; "1"
        // with an empty URL yields false.
        return data != null && TextUtils.equals("1", data.force_upgrade) && !TextUtils.isEmpty(data.download_url);
    }

    public boolean isNewVersionAvailable() {
        // Only a non-empty download URL signals a new version; the version field is not consulted.
        return data != null && !TextUtils.isEmpty(data.download_url) ;
    }

    public String getUpdateUrl(){
        return data != null && data.download_url != null ? data.download_url : "";
    }

    public String getVersion() {
        return data != null && data.version != null ? data.version : "";
    }

    public String getUpgradeDescription() {
        return data != null && data.upgrade_desc != null ? data.upgrade_desc : "";
    }

    public static class DataEntity {

        private String version;
        private String download_url;
        private String upgrade_desc;
        private String force_upgrade;

    }
}
