/*
 * Maps a bank login callback payload: a data block with user id, type and login customisation,
 * plus a callback string. The customisation nests a login type and code with credentials, which
 * may in turn hold a separate IDCARD credential pair and a sepwd value. Getters return fields
 * exactly as parsed, so every level may be null and callers walking the chain must check each
 * step.
 */
package com.qihoo.billkeeper.model;


public class MoXieBank {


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

        private MoxieBankCustom loginCustom;


        public String getEncry_user_id() {
            return encry_user_id;
        }

        public String getType() {
            return type;
        }

        public MoxieBankCustom getLoginCustom() {
            return loginCustom;
        }

    }

    public class MoxieBankCustom {


        private String loginType;
        private String loginCode;
        private MailAndCardLoginParam loginParams;


        public String getLoginType() {
            return loginType;
        }

        public String getLoginCode() {
            return loginCode;
        }

        public MailAndCardLoginParam getLoginParams() {
            return loginParams;
        }
    }


    /**
     * Holds both a top-level username and password and a nested IDCARD pair; this class does not
     * choose between them.
     */
    public class MailAndCardLoginParam {
        private String username;
        private String password;

        /**
         * The field name is upper case, so a name-based JSON mapping fills it only from a key
         * spelled the same way.
         */
        private CardLoginParam IDCARD;

        private String sepwd;

        public String getUsername() {
            return username;
        }

        public String getPassword() {

            return password;
        }

        public CardLoginParam getIDCARD() {
            return IDCARD;
        }

        public String getSepwd() {
            return sepwd;
        }
    }

    public class CardLoginParam {

        private String username;
        private String password;


        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

    }

}
