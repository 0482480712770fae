package com.melsaria.loan.view;

import android.app.Dialog;
import android.content.Context;

import com.melsaria.loan.MResource;

/**
 * SDK通用对话框：loan_custom_dialog样式，内容为指定名称的布局
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, String layoutName) {
		super(context, MResource.getIdByName(context, "style", "loan_custom_dialog"));
		setContentView(MResource.getIdByName(context, "layout", layoutName));
	}
}
