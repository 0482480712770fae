package com.melsaria.loan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melsaria.loan.MResource;
import com.melsaria.loan.view.CustomDialog;
import com.melsaria.loan.view.CustomProgress;

/**
 * SDK对话框工厂
 */
public class CustomDialogFactory {

	/**
	 * 加载框，message为空时不显示文字
	 */
	public static CustomProgress createProgressDialog(Context context, String message, boolean cancelable) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 资源下载进度框，进度显示在tv_progress中
	 */
	public static CustomDialog createProgressTip(Activity activity) {
		CustomDialog dialog = new CustomDialog(activity, "loan_progress_tip");
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 只有确定按钮的提示框
	 */
	public static Dialog confirmNoticeDialog(Activity activity, String msg, String title) {
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.create();
	}

	/**
	 * 信息框，gravity为"center"时文字居中，否则靠左
	 */
	public static CustomDialog createInfoDialog(Activity activity, String text, String title, String gravity) {
		final CustomDialog dialog = new CustomDialog(activity, "loan_info_dialog");
		((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "dialog_title"))).setText(title);
		TextView message = dialog.findViewById(MResource.getIdByName(activity, "id", "dialog_message"));
		message.setText(text);
		message.setGravity("center".equalsIgnoreCase(gravity) ? Gravity.CENTER : Gravity.START);
		dialog.findViewById(MResource.getIdByName(activity, "id", "dialog_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
