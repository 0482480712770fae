package com.qihoo.sdk.qhdeviceid;

import android.content.Context;

/**
 * The shared (single sign-on) store of device ids, kept apart from the app's own preferences.
 * Returns null for an absent key.
 */
class SsoStore {
    private static final String SSO_NAME = "qh_device_id_sso";

    static String get(Context context, String key) {
        return context.getSharedPreferences(SSO_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    static void put(Context context, String key, String value) {
        context.getSharedPreferences(SSO_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
