/*
 * Single entry point for analytics: init starts both reporting backends and the event methods
 * forward to QHStatAgent. The map-based onEvent, which the two-argument overload and onError also
 * go through, adds the logged-in user's mobile number and the hybrid module version and sends only
 * in production mode; the label, push, page and lifecycle methods pass straight through.
 */
package com.melsaria.loan.report;

import android.app.Activity;
import android.content.Context;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.loan.dto.UserDTO;
import com.melsaria.loan.utils.LoginManager;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

/**
 * 埋点汇总类
 * 
 */
public class Reporter {

	public static void init(Context context, String env, String channel) {

		QihooReporter.init(context, env, channel);
		TalkDataReporter.init(context, env, channel);
	}

	public static void onEvent(Context context, String eventID) {
		onEvent(context, eventID, new HashMap<String, String>());
	}

	public static void onEvent(Context context, String eventID,
			HashMap<String, String> params) {
		// An empty mobile is sent when no user is logged in.
		String mobile = "";
		UserDTO user = LoginManager.getInstance().getLoginUser();
		ModuleInfo hybridModuleInfo = FinanceDBController.getInstance()
				.getModuleDao().getModule("qihooloan");
		if (user != null) {
			mobile = user.getMobileNo();
		}
		// The caller's map is changed in place, and both keys are added only when the module
		// record for "qihooloan" exists; a null params map gets nothing added and is forwarded as
		// null.
		if (params != null && hybridModuleInfo != null) {
			params.put("mobile", mobile);
			params.put("h5ResourceVersion", hybridModuleInfo.getVersion());
		}

		// A null context falls back to the application context, so callers without one can still
		// report.
		if (context==null) {
			context = AppGlobal.getInstance().getApplicationContext();
		}
		if (context != null && QiHooLoanLib.isProductionMode()) {
			QHStatAgent.onEvent(context, eventID, params);
		}

	}

	public static void onEvent(Context context, String eventID, String label) {
		// Sends with count 1 regardless of production mode and without the mobile and version
		// fields.
		QHStatAgent.onEvent(context, eventID, label, 1);
	}

	public static void onEventToLPS(Context context, String eventID,
			HashMap<String, String> params) {
	}

	public static void onPushEvent(Context context, String eventId, long count) {
		QHStatAgent.onPushEvent(context, eventId, count);
	}

	public static void onPushEvent(Context context, String eventId, long count,
			String label) {
		QHStatAgent.onPushEvent(context, eventId, count, label);
	}

	/**
	 * 错误统计
	 * 
	 * @param context
	 * @param page
	 * @param error
	 */
	public static void onError(Context context, String page, String error) {

		if (context != null && QiHooLoanLib.isProductionMode()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page", page);
			params.put("error", error);
			// Goes through onEvent, which adds the user fields and checks production mode again.
			onEvent(context, "2301", params);
		}
	}

	/**
	 * 在 Activity onResume 时 调用
	 * 
	 * @param context
	 */
	public static void onResume(Activity context) {
		QHStatAgent.onResume(context);
	}

	/**
	 * 在 Activity onPause 时 调用
	 * 
	 * @param context
	 */
	public static void onPause(Activity context) {
		QHStatAgent.onPause(context);
	}

	/**
	 * 用来统计Fragment页面 页面的结束事件
	 * 
	 * @param context
	 * @param pageName
	 *            页面名
	 */
	public static void onPageEnd(Context context, String pageName) {
		QHStatAgent.onPageEnd(context, pageName);
	}

	/**
	 * 用来统计Fragment页面 页面开始事件
	 * 
	 * @param context
	 * @param pageName
	 *            页面名
	 */
	public static void onPageStart(Context context, String pageName) {
		QHStatAgent.onPageStart(context, pageName);
	}

}
