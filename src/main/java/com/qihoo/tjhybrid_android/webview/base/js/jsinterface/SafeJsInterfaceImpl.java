/*
 * Closes the hosting activity when a page in a safe window asks for it. The activity is held only
 * through a weak reference, so this object does not keep it alive.
 */
package com.qihoo.tjhybrid_android.webview.base.js.jsinterface;

import android.app.Activity;

import com.qihoo.tjhybrid_android.model.ParamsJsCallNative;

import java.lang.ref.WeakReference;

public class SafeJsInterfaceImpl implements SafeJsInterface {

    private WeakReference<Activity> activityWR;

    public SafeJsInterfaceImpl(Activity activity) {
        activityWR = new WeakReference<>(activity);
    }

    @Override
    public void closeSafeWindow(ParamsJsCallNative params) {
        // If the activity has already been collected, the call does nothing.
        if (activityWR != null && activityWR.get() != null) {
            activityWR.get().finish();
        }
    }
}
