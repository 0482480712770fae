/*
 * Finds the Activity behind a view's Context.
 */
package com.qihoo.tjhybrid_android.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * View 工具
 */
public class ViewHelper {
    /**
     * View 所在的 Activity，找不到时返回 null
     */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers, as with a themed wrapper around an Activity; a context
        // that is not a wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
