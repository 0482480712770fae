/*
 * Configures the QHStatAgent statistics SDK at startup: QHConfig settings for app key, version
 * name and appkey-based file names come before QHStatAgent.init, then logging, channel, error
 * capture and report policy are set and automatic activity duration tracking is turned off.
 */
package com.melsaria.loan.report;

import android.content.Context;

import com.qihoo.billkeeper.utils.ChannelUtil;
import com.qihoo.billkeeper.utils.SystemUtil;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;

/**
 * 360报点SDK
 * 
 */
public class QihooReporter {

	public static void init(Context context, String env, String channel) {
		// 设置Application Key
		QHConfig.setAppkey(context, "YOUR_QIHOO_APP_KEY");
		// 设置版本名称
		QHConfig.setVersionName(SystemUtil.getVersion());
		QHConfig.setFileNameUseAppkey(true);
		// 控制是否打开Activity的自动统计功能
		QHStatAgent.openActivityDurationTrack(context, false);
		QHStatAgent.init(context);

		QHStatAgent.setLoggingEnabled(false);

		// 设置渠道号
		String channel_id = ChannelUtil.getChannel();
		QHStatAgent.setChannel(context, channel_id);

		// 错误日志
		QHStatAgent.onError(context);

		QHStatAgent.setDefaultReportPolicy(context, 0);

		// 控制是否打开Activity的自动统计功能
		QHStatAgent.openActivityDurationTrack(context, false);
	}
}
