/*
 * Generic form of the callback payloads, with the login customisation typed by T and an added
 * agreement holding text and a URL. getData returns the raw DataEntity type, so T is lost at that
 * call and callers must cast the result of getLoginCustom.
 */
package com.qihoo.billkeeper.model;


public class MoXieCommon<T> {


    private DataEntity<T> data;
    private String callback;

    public DataEntity getData() {
        return data;
    }

    public String getCallback() {
        return callback;
    }

    /**
     * This T shadows the outer class's T; the two are separate type variables that the field
     * declaration links.
     */
    public class DataEntity<T> {
        private String encry_user_id;
        private String type;

        private MoxieAgreement agreement;
        private T loginCustom;

        public String getEncry_user_id() {
            return encry_user_id;
        }

        public String getType() {
            return type;
        }

        public MoxieAgreement getAgreement() {
            return agreement;
        }

        public T getLoginCustom() {
            return loginCustom;
        }

    }


    public class MoxieAgreement {
        private String text;
        private String url;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
