package com.melsaria.loan.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.melsaria.hybirdLibrary.AppGlobal;

import java.lang.reflect.Field;

/**
 * 低版本宿主中辅助功能开启时WebView会崩溃，此类改写AccessibilityManager的开启状态
 */
public class AccessibilityHelper {

    private static final String TAG = "AccessibilityHelper";
    /**
     * 第一次改写前系统的开启状态，用于恢复
     */
    public static boolean sDefalutEnable = false;
    private static boolean sRecorded = false;

    private static AccessibilityManager getManager() {
        Context context = AppGlobal.getInstance().getApplicationContext();
        return context == null ? null : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public static boolean isEnabled() {
        AccessibilityManager manager = getManager();
        return manager != null && manager.isEnabled();
    }

    public static void hookEnabled(boolean enabled) {
        AccessibilityManager manager = getManager();
        if (manager == null) {
            return;
        }
        if (!sRecorded) {
            sDefalutEnable = manager.isEnabled();
            sRecorded = true;
        }
        try {
            Field field = AccessibilityManager.class.getDeclaredField("mIsEnabled");
            field.setAccessible(true);
            field.setBoolean(manager, enabled);
        } catch (Exception e) {
            LogControler.w(TAG, "hookEnabled: " + e.toString());
        }
    }
}
