package com.melsaria.hybirdLibrary.listener;

/**
 * 模块请求升级 回调
 */
public interface ModulesRequestListener {

    //无更新
    public static final int NO_NEW_MODULE_UPDATE = 0;
    //有更新(建议)
    public static final int SUGGEST_MODULE_UPDATE = 1;
    //有更新(强制)
    public static final int FORCE_MODULE_UPDATE = 2;
    //网络异常/请求数据无效
    public static final int NET_EXCEPTION_MODULE_UPDATE = -1;

    /**
     * 升级请求回调
     *
     * @param result 升级请求结果
     * @param data   请求数据
     */

    public void onCheckFinish(int result, String data);
}
