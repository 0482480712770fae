/*
 * Reads typed values from a Bundle or from Intent extras while tolerating a null container, so
 * calling code can pull arguments without its own null checks. Each getter tests the container
 * first, then either forwards to the matching Bundle or Intent accessor or returns a fallback; the
 * methods share no state and can be called in any order.
 */
package com.qihoo.tjhybrid_android.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

/**
 * Fragment 辅助类，主要用来辅助获取Bundle中的值，防止空指针
 */
@SuppressWarnings("unchecked")
public class ArgumentHelper {

    private static final String LOG_TAG = "ArgumentHelper";

    public static boolean getBoolean(Bundle mBundle,String key,boolean defaultValue)
    {
        return mBundle != null?
                mBundle.getBoolean(key,defaultValue):
                defaultValue;
    }

    public static int getInt(Bundle mBundle,String key,int defaultValue){
        return mBundle != null?
                mBundle.getInt(key,defaultValue):
                defaultValue;
    }

    public static float getFloat(Bundle bundle,String key,float defaultValue){
        return bundle != null ?
                bundle.getFloat(key,defaultValue):
                defaultValue;
    }

    public static String getString(Bundle mBundle,String key,String defaultValue){
        return mBundle != null? mBundle.getString(key,defaultValue):defaultValue;
    }

    public static CharSequence getCharSequence(Bundle mBundle,String key,CharSequence defaultValue){
        return mBundle != null? mBundle.getCharSequence(key,defaultValue) :defaultValue;
    }

    /**
     * Any exception thrown while reading the entry is logged and swallowed, so the result is null
     * for a null bundle, a missing key or a failed read.
     */
    public static <T> T getSerializable(Bundle bundle, String key) {
        Serializable serializable = null;
        if (bundle != null) {
            try {
                serializable = bundle.getSerializable(key);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
        // The cast is unchecked, so a stored value of another type is not caught here; the
        // ClassCastException appears where the caller assigns the result.
        return (T) serializable;
    }

    public static boolean getBoolean(Intent mIntent,String key,boolean defaultValue)
    {
        return mIntent != null?
                mIntent.getBooleanExtra(key,defaultValue):
                defaultValue;
    }

    public static int getInt(Intent mIntent,String key,int defaultValue){
        return mIntent != null?
                mIntent.getIntExtra(key,defaultValue):
                defaultValue;
    }

    public static float getFloat(Intent mIntent,String key,float defaultValue){
        return mIntent != null?
                mIntent.getFloatExtra(key,defaultValue):
                defaultValue;
    }

    /**
     * Only a null Intent yields the empty string; with an Intent present and the key absent, the
     * value comes straight from getStringExtra and can be null.
     */
    public static String getString(Intent mIntent,String key){
        return mIntent == null?"":mIntent.getStringExtra(key);
    }

    public static CharSequence getCharSequence(Intent mIntent,String key){
        return mIntent == null?"":mIntent.getCharSequenceExtra(key);
    }

    /**
     * A null Intent gives a zero-length array, but a missing key on a present Intent passes
     * through whatever getStringArrayExtra returns.
     */
    public static String[] getStringArrayExtra(Intent mIntent,String key){
        return mIntent == null?new String[]{}:mIntent.getStringArrayExtra(key);
    }

    /**
     * Like the Bundle version, a null Intent, an absent key or a logged read failure all give
     * null, and the result is cast unchecked to the caller's type.
     */
    public static <T> T getSerializable(Intent mIntent,String key){
        Serializable serializable = null;
        if (mIntent != null) {
            try {
                serializable = mIntent.getSerializableExtra(key);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
        return (T) serializable;
    }
}
