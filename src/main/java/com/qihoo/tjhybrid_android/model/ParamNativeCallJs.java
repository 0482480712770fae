/*
 * Builds the result payload that native code returns to JS: a status code plus a JSON data object,
 * serialized through GsonHelper by getFormatedString. Callers start with create and chain the
 * field setters.
 */
package com.qihoo.tjhybrid_android.model;

import com.google.gson.JsonObject;
import com.qihoo.tjhybrid_android.Utils.GsonHelper;

import java.util.Map;

/**
 * 参数 - 供原生回调给js方的参数
 *
 */

public class ParamNativeCallJs implements Data {

    private String flag;
    private JsonObject data;
    private Map<String, String> fields;

    private ParamNativeCallJs(String flag) {
        this.flag = flag;
        this.data = new JsonObject();
    }

    public String getFormatedString() {
        return GsonHelper.toJson(this);
    }

    /**
     * Each state maps to a one-letter code: success becomes "S", fail "F", cancel "C".
     */
    public static ParamNativeCallJs create(ResultState flag) {
        return new ParamNativeCallJs(flag.code);
    }

    public ParamNativeCallJs addField(String key, String value) {
        this.data.addProperty(key, value);
        return this;
    }

    /**
     * Replaces the data object, discarding fields added earlier; later addField calls write into
     * the new object.
     */
    public ParamNativeCallJs setDataDirectly(JsonObject data) {
        this.data = data;
        return this;
    }

    public enum ResultState {
        success("S"),
        fail("F"),
        cancel("C");

        private String code;

        ResultState(String code) {
            this.code = code;
        }
    }

}
