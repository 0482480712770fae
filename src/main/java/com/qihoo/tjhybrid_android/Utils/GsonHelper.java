/*
 * Shares one Gson instance for conversions, and reads values from a JsonElement object leniently,
 * falling back to a default for missing, null or non-object input.
 */
package com.qihoo.tjhybrid_android.Utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson 工具
 */
public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getDeserializer() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Casting to Type routes to the overload below, so the empty check applies to both.
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        // null or "" returns null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, type);
    }

    /**
     * 取 data 中 key 的值；字符串原样返回，对象与数组返回其 JSON 文本
     */
    public static String getString(JsonElement data, String key, String defaultValue) {
        if (data == null || !data.isJsonObject()) {
            return defaultValue;
        }
        JsonElement value = data.getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) {
            return defaultValue;
        }
        // {"k":5} gives "5", {"k":{"a":1}} gives "{\"a\":1}"; a JSON null value gives the default.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
