/*
 * Maps a callback payload carrying a user id, a type and a login customisation block whose
 * parameters are a map of maps of strings, plus a callback string. Getters return fields as parsed
 * with no defaults, so any level may be null.
 */
package com.qihoo.billkeeper.model;

import java.util.HashMap;


public class MoXieAccumulation {

    private DataEntity data;
    private String callback;

    public DataEntity getData() {
        return data;
    }

    public String getCallback() {
        return callback;
    }

    public class DataEntity {
        private String encry_user_id;
        private String type;

        private MoXieAccCustom loginCustom;

        public String getEncry_user_id() {
            return encry_user_id;
        }

        public String getType() {
            return type;
        }

        public MoXieAccCustom getLoginCustom() {
            return loginCustom;
        }
    }

    public class MoXieAccCustom {

        private String loginCode;
        /**
         * Outer keys select a group and each inner map holds string name-value pairs; the getter
         * hands back this same map, so edits by callers change this object.
         */
        private HashMap<String, HashMap<String, String>> loginParams;

        private String loginOthersHide;

        public String getLoginCode() {
            return loginCode;
        }


        public String getLoginOthersHide() {
            return loginOthersHide;
        }

        public HashMap<String, HashMap<String, String>> getLoginParams() {
            return loginParams;
        }

    }
}
