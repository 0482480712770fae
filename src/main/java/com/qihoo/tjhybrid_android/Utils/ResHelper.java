/*
 * Static helpers that read colors, strings, drawables and the Resources object through the
 * application context held by TJAppScopeComponents, so callers need no Context of their own.
 */
package com.qihoo.tjhybrid_android.Utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;

/**
 * 资源文件读取
 */

public class ResHelper {
    /**
     * Valid only after TJInitializatior.onApplicationCreate has stored the application; before
     * that the stored context is null.
     */
    public static Resources getResources(){
        return TJAppScopeComponents.getAppContext().getResources();
    }

    public static int getColor(@ColorRes int resColor){
        return ContextCompat.getColor(TJAppScopeComponents.getAppContext(),resColor);
    }

    public static String getString(@StringRes int resId){
        return TJAppScopeComponents.getAppContext().getString(resId);
    }

    public static Drawable getDrawable(@DrawableRes int drawableResId) {
        return ContextCompat.getDrawable(TJAppScopeComponents.getAppContext(), drawableResId);
    }
}
