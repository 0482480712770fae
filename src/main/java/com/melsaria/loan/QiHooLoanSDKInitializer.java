/*
 * Lazily created singleton that starts resource initialization and turns its completion status
 * into a succeed or fail call on the caller's listener. initialize must run first: it stores the
 * activity, listener and application context, then registers this object as the init callback. On
 * failure it also marks resources as modified and reports an event before dropping the activity
 * reference.
 */
package com.melsaria.loan;

import android.app.Activity;
import android.content.Context;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.listener.BaseStatuListener;
import com.melsaria.hybirdLibrary.listener.InitStatuListener;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.ActivityHolder;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.PluginUtil;

import java.util.HashMap;

/**
 * SDK启动相关类
 */
public class QiHooLoanSDKInitializer implements InitStatuListener{
    public final String TAG = "QiHooLoanSDKInitializer";

    private static QiHooLoanSDKInitializer qiHooLoanSDKInitializer;
    private BaseStatuListener mBaseStatuListener;
    private Activity mActivity;
    private Context applicationContext;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized QiHooLoanSDKInitializer getInstance(){
        if (qiHooLoanSDKInitializer == null){
            qiHooLoanSDKInitializer = new QiHooLoanSDKInitializer();
        }
        return qiHooLoanSDKInitializer;
    }

    private QiHooLoanSDKInitializer() {

    }

    public Context getApplicationContext() {
        // Before initialize runs, this falls back to the global application context.
        return applicationContext == null ? AppGlobal.getInstance().getApplicationContext() : applicationContext;
    }

    /**
     * sdk初始化
     * @param activity
     * @param statusListener
     */
    public void initialize(Activity activity, BaseStatuListener statusListener) {
        // onInitCompleted calls this listener without a null check, so initialize must be called
        // before the init task completes.
        this.mActivity = activity;
        this.mBaseStatuListener = statusListener;
        // The application context is stored separately because it outlives the activity, which is
        // cleared after completion.
        applicationContext = activity.getApplicationContext();

        QiHooLoanLib.getInstance().initRecouseTask(this);
    }


    /**
     * 退出sdk，用户调用
     */
    public void exitQiBuLoan(){
        LogControler.d(TAG, "....exitQiBuLoan()");
        ActivityHolder.getInstance().finishAllActivity();
    }

    @Override
    public void onInitCompleted(int status) {
        LogControler.d(TAG , "onInitCompleted: " + status);
        // Statuses other than INIT_SUCCESS and INIT_FAIL only get logged.
        switch (status) {
            case INIT_SUCCESS:
                mBaseStatuListener.initComplete(BaseStatuListener.succeed);
                break;
            case INIT_FAIL:
                // Resources are flagged as modified before the listener hears of the failure.
                QiHooLoanLib.getInstance().setResourceModified(true);
                mBaseStatuListener.initComplete(BaseStatuListener.fail);
                HashMap<String, String> map = new HashMap<>();
                map.put("sdkVersion", PluginUtil.getSdkVersion());
                map.put("result", "fail");
                // The same event id and map go to both reporting channels, and both use the
                // activity before it is cleared.
                Reporter.onEvent(mActivity, "010501", map);
                Reporter.onEventToLPS(mActivity, "010501", map);
                break;
        }
        // the activity is needed only until this report: the singleton does not keep it
        mActivity = null;
    }
}
