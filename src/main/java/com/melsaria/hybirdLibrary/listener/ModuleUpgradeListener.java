package com.melsaria.hybirdLibrary.listener;

import com.melsaria.hybirdLibrary.entity.ModuleInfo;

/**
 * 模块增量升级接口回调
 */
public interface ModuleUpgradeListener {


    /**
     * 当前模块开始下载
     */
    public void onUpgradeStart();

    /**
     * 当前模块下载进度回调
     */
    public void onUpgradeProgress(float progress, int currentSize, int fileSize);


    /**
     * 当前模块下载完成时的回调,moduleInfo为升级包详情
     */
    public void onUpgradeFinish(int result, String message, ModuleInfo moduleInfo);
}
