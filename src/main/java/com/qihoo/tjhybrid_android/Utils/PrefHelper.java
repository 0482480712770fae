/*
 * Wraps a named private SharedPreferences file of the application Context for string and boolean
 * values. get creates a new wrapper per call, looking the context up through TJAppScopeComponents;
 * writes use apply, so they reach disk asynchronously.
 */
package com.qihoo.tjhybrid_android.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;

import java.util.Set;

/**
 * 以应用 Context 的 SharedPreferences 存取配置
 */
public class PrefHelper {
    private final SharedPreferences preferences;

    private PrefHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PrefHelper get(String file) {
        return new PrefHelper(TJAppScopeComponents.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE));
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public Set<String> getKeySet() {
        // Reads all entries first, so the cost grows with the file's size.
        return preferences.getAll().keySet();
    }
}
