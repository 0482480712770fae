/*
 * Maps the app update-check reply on top of BaseResponse and exposes the nested data entry
 * read-only; getData may return null when no data block was filled in, so callers must check it.
 */
package com.qihoo.billkeeper.model;


public class CheckAppResult extends BaseResponse {


    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String version;
        private String download_url;
        private String upgrade_desc;
        /**
         * Kept as a raw string; this class applies no meaning to it, unlike PkgUpdateInfo, which
         * treats "1" as forced.
         */
        private String force_upgrade;

        public String getForce_upgrade() {
            return force_upgrade;
        }

        public String getVersion() {
            return version;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getUpgrade_desc() {
            return upgrade_desc;
        }

    }

}
