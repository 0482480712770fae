/*
 * Gets the same context, environment and channel arguments as QihooReporter.init when
 * Reporter.init runs.
 */
package com.melsaria.loan.report;

import android.content.Context;

public class TalkDataReporter {

	public static void init(Context context, String env, String channel) {
	}
}
