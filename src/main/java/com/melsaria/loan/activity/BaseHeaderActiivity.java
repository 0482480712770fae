package com.melsaria.loan.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.melsaria.loan.MResource;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.UHandlerUtils;
import com.melsaria.loan.view.HeadView;

/**
 * 带头部的页面基类：加载子类的布局，绑定头部控件，处理启动参数中的标题和透明头部
 */
public abstract class BaseHeaderActiivity extends AppCompatActivity implements UHandlerUtils.MessageListener {
	private static final String TAG = "BaseHeaderActiivity";

	/**
	 * 布局资源找不到时为true，子类跳过页面初始化
	 */
	protected boolean isNameNotFoundException;
	protected HeadView headView;
	protected InputMethodManager inputMethodManager;
	protected boolean isDestroy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		int layoutResID = getLayoutResID();
		if (layoutResID == 0) {
			LogControler.e(TAG, "页面布局资源不存在");
			isNameNotFoundException = true;
			finish();
			return;
		}
		setContentView(layoutResID);
		headView = findViewById(MResource.getIdByName(this, "id", "head_view"));
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			setHeaderTitle(title);
		}
		if (headView != null && getIntent().getBooleanExtra("useTransHeader", false)) {
			headView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		LogControler.d(TAG, "handleMessage: " + msg.what);
	}

	public abstract String getUrl();

	protected abstract int getLayoutResID();

	protected void setHeaderTitle(String title) {
		if (headView != null) {
			headView.setTitle(title);
		}
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}
}
