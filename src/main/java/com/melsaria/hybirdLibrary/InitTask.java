package com.melsaria.hybirdLibrary;

import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.listener.InitStatuListener;
import com.melsaria.hybirdLibrary.network.ModulesManager;

public class InitTask extends Thread {

	private InitStatuListener mInitStatuListener;
	private String[] midArray;

	/**
	 * 流程：
	 * 1.检查有无数据库，没有则创建
	 * 2.检测原始模块包是否释放，没有则释放
	 */

	public InitTask(InitStatuListener listener){
		// Passes a one-element array holding "", not an empty array.
		this(listener, "");
	}

	public InitTask(InitStatuListener listener, String...midArray){
		mInitStatuListener = listener;
		this.midArray = midArray;
	}

	@Override
	public void run() {
		try {
			// The handler is set before the first getInstance(), so it is already in place if the
			// controller is created here.
			FinanceDBController.setHandler(AppGlobal.getInstance().getHandler());
			FinanceDBController.getInstance();
			boolean flag = QiHooLoanLib.initModulesConfig();
			if (!flag) {
				// 1 reports failure and 0 success. Any exception also reports 1, and the listener
				// is called on this worker thread.
				mInitStatuListener.onInitCompleted(InitStatuListener.INIT_FAIL);
				return;
			}
			
			ModulesManager.getInstance().decompressPreInstalledModule();
			mInitStatuListener.onInitCompleted(InitStatuListener.INIT_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			mInitStatuListener.onInitCompleted(InitStatuListener.INIT_FAIL);
		}
	}
}
