/*
 * Stores device id strings in this app's private qh_device_id preferences file, with the caller
 * giving the fallback for a missing key.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;

/**
 * Device ids cached in this app's own preferences.
 */
class PrefsStore {
    private static final String PREFS_NAME = "qh_device_id";

    static String get(Context context, String key, String def) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    static void put(Context context, String key, String value) {
        // apply writes to disk asynchronously; the new value is readable through get at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
