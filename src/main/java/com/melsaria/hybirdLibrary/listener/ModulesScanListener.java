/*
 * Receives errors found while scanning a module, with a code telling whether its manifest or its
 * resources failed.
 */
package com.melsaria.hybirdLibrary.listener;

import com.melsaria.hybirdLibrary.entity.ModuleInfo;

/**
 * 模块扫描异常信息回调
 */
public interface ModulesScanListener {
	
	//Manifest.xml异常
	public final static int CODE_MANIFEST_FAIL = 1;
	//Resource异常
	public final static int CODE_RESOURCE_FAIL = 2;

	public void onModuleScanException(int resultCode, String resultMessage,ModuleInfo moduleInfo,String filePath);
}
