package com.melsaria.loan.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.listener.BaseStatuListener;
import com.melsaria.loan.MResource;
import com.melsaria.loan.utils.ActivityHolder;
import com.melsaria.loan.utils.CommonUtil;
import com.melsaria.loan.utils.CustomDialogFactory;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.view.CustomDialog;

import org.json.JSONObject;

/**
 * SDK入口及首页：本进程第一次打开时先执行QiHooLoanLib.setup（显示资源更新进度），完成后打开模块首页index.html
 */
public class QHloanHomeActivity extends AppCompatActivity {
	private static final String TAG = "QHloanHomeActivity";
	private static final String HOME_MODULE = "qihooloan";
	private static final String HOME_PAGE = "index.html";

	/**
	 * 本进程内setup是否已成功完成
	 */
	private static boolean sSetupDone;
	private CustomDialog mProgressDialog;
	private TextView mProgressTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHolder.getInstance().addActivity(this);
		if (sSetupDone) {
			showHome();
			return;
		}
		mProgressDialog = CustomDialogFactory.createProgressTip(this);
		mProgressTv = mProgressDialog.findViewById(MResource.getIdByName(this, "id", "tv_progress"));
		mProgressDialog.show();
		QiHooLoanLib.getInstance().setup(new JSONObject(), this, new BaseStatuListener() {
			@Override
			public void initComplete(final int result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onSetupFinished(result);
					}
				});
			}

			@Override
			public void onUpgradeProgress(final float progress) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressTv.setText((int) progress + "%");
					}
				});
			}
		});
	}

	private void onSetupFinished(int result) {
		LogControler.d(TAG, "setup finished: " + result);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (isFinishing()) {
			return;
		}
		if (result == BaseStatuListener.succeed) {
			sSetupDone = true;
			showHome();
		} else {
			CommonUtil.tip(this, "资源加载失败，请稍后重试");
			finish();
		}
	}

	private void showHome() {
		WebActivity.actionStart(this, HOME_MODULE, HOME_PAGE);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		ActivityHolder.getInstance().removeActivity(this);
	}
}
