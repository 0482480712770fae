/*
 * Result callback whose success and failure share one value type.
 */
package com.qihoo.tjhybrid_android.base;

/**
 * 默认的请求回调
 */

public interface Callback<T> {
    void onSuccess(T result);

    void onFailed(T error);
}
