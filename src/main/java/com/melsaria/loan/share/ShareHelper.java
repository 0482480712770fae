/*
 * Opens the share screen by starting an activity named by its class in a new task; any failure is
 * logged as a warning and swallowed.
 */
package com.melsaria.loan.share;

import android.content.Context;
import android.content.Intent;

import com.melsaria.loan.utils.LogControler;

public class ShareHelper {

	public static final String TAG = "ShareHelper";

	public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";

	/**
	 * 打开分享页面，分享内容参数当前未使用
	 */
	public static void share(Context context, String title, String desc,
                             String detailUrl, String imgUrl, String weiboDesc, String weiboImgPath, String packname) {

		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			// NEW_TASK lets any context, not only an Activity, start the screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// setClassName(Context, String) takes the package from the context, so the class must
			// exist in that package, or startActivity throws ActivityNotFoundException, which the
			// catch handles.
			intent.setClassName(context,
					"com.qihoo360.mobilesafe.share.ShareActivity");
			context.startActivity(intent);
		} catch (Exception exp) {
			LogControler.w(TAG, "分享异常");
			exp.printStackTrace();
		}
	}
}
