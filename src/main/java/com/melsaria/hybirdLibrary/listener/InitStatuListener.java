/*
 * Reports how initialization ended: success, failure, or failure that ends the app process.
 */
package com.melsaria.hybirdLibrary.listener;

/**
 * 初始化状态回调接口
 */
public interface InitStatuListener {

    //初始化成功
    public static final int INIT_SUCCESS = 0;

    //初始化失败
    public static final int INIT_FAIL = 1;

    // 初始化失败，App进程终止
    public static final int INIT_FAIL_EIXTAPP = 2;

    public void onInitCompleted(int status);
}
