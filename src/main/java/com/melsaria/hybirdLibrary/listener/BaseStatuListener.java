package com.melsaria.hybirdLibrary.listener;

/**
 * 基础初始化回调
 */
public interface BaseStatuListener {
	//失败
	public final static int fail = 0;
	//成功
	public final static int succeed = 1;
	/**
	 * 初始化信息回调
	 * @param result
	 */
	public void initComplete(int result);
	
	//进度回调
	public void onUpgradeProgress(float progress);
}
