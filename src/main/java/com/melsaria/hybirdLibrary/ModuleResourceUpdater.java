package com.melsaria.hybirdLibrary;

import android.app.Activity;

import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.listener.BaseStatuListener;
import com.melsaria.hybirdLibrary.listener.ModuleUpgradeListener;
import com.melsaria.hybirdLibrary.listener.ModulesRequestListener;
import com.melsaria.hybirdLibrary.network.ModulesManager;
import com.melsaria.loan.MResource;
import com.melsaria.loan.QiHooLoanSDKInitializer;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.CommonUtil;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.PluginUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 该类主要用于实现webview加载页面时资源的更新
 */
public class ModuleResourceUpdater {

    private static String TAG = "ModuleResourceUpdater";
    private BaseStatuListener mSkipListener;
    private Activity mActivity;

    private ModuleInfo moduleInDb;
    /**
     * Static and overwritten on every checkModule() with the number of configured modules.
     */
    public static int size=0;

    public ModuleResourceUpdater(Activity activity){
        mActivity = activity;
    }

    public void update(BaseStatuListener listener) {
        mSkipListener = listener;
        checkModule();
    }

    /**
     * checkResult values are 0 for no update, 1 or 2 for a download, and -1 for failure; other
     * values are ignored.
     */
    ModulesRequestListener mModulesRequestListener = new ModulesRequestListener() {
        // 完成模块包JSon升级检查，给出当前情况：是否需要更新，告知最新的模块信息
        @Override
        public void onCheckFinish(int checkResult, String result) {
            LogControler.d(TAG, "ModulesRequestListener: " + checkResult);
            switch (checkResult) {
                case ModulesRequestListener.NO_NEW_MODULE_UPDATE:
                    // 不需要更新
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSkipListener != null) {
                                mSkipListener.initComplete(BaseStatuListener.succeed);
                            }
                        }
                    });
                    break;
                case ModulesRequestListener.SUGGEST_MODULE_UPDATE:
                    // 模块包有升级
                    downModuleInfo();
                    break;
                case ModulesRequestListener.NET_EXCEPTION_MODULE_UPDATE:
                    // 模块升级检查失败,或者当前模块信息保存异常
                    // 如果资源资源有修改，不跳转到h5页面，否则会出现白屏或者死循环
                    if(QiHooLoanLib.getInstance().isResourceModified()){
                        // Clearing the flag also stops checkModule() from forcing version "0000"
                        // on later checks.
                        QiHooLoanLib.getInstance().setResourceModified(false);
                        if (null != mActivity) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.tip(mActivity, "程序文件缺失，请重新启动");
                                }
                            });
                        }
                        // The SDK exits instead of calling initComplete, so the listener gets no
                        // result on this path.
                        QiHooLoanSDKInitializer.getInstance().exitQiBuLoan();
                        Reporter.onError(mActivity, "资源升级失败", "程序文件缺失");
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Reporter.onError(mActivity, "资源升级失败", "NET_EXCEPTION_MODULE_UPDATE");
                                if (mSkipListener != null) {
                                    // With no modified resources, the failure is reported and the
                                    // caller still gets initComplete(0).
                                    mSkipListener.initComplete(BaseStatuListener.fail);
                                }
                            }
                        });
                    }
                    break;
                case ModulesRequestListener.FORCE_MODULE_UPDATE:
                    // 模块包内容有升级
                    downModuleInfo();
                    break;
                default:
                    break;
            }
        }
    };

    ModuleUpgradeListener mModuleUpgradeListener = new ModuleUpgradeListener() {

        @Override
        public void onUpgradeStart() {

        }

        @Override
        public void onUpgradeProgress(float percent,
                                      int updateFileTotal, int totalFile) {
            if (mSkipListener != null)
                mSkipListener.onUpgradeProgress(percent);
        }

        @Override
        public void onUpgradeFinish(int result, String msg, ModuleInfo newModuleInfo) {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            // Reporting is wrapped so that a failure here cannot stop initComplete below. A result
            // of 1 is logged as success; anything else is logged as fail with msg as the reason.
            try {
                if (result == 1) {
                    eventMap.put("result", "success");
                } else {
                    eventMap.put("result", "fail");
                    eventMap.put("reason", msg);
                }
                eventMap.put("sdkVersion", PluginUtil.getSdkVersion());
                Reporter.onEvent(mActivity, mActivity.getString(MResource.getIdByName(mActivity, "string", "loan_event_update_recouse_finish")), eventMap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mSkipListener != null) {
                // Passes the upgrade result through unchanged. Unlike onCheckFinish, this call is
                // not posted to the UI thread.
                mSkipListener.initComplete(result);
            }

        }
    };

    private void checkModule() {
        LogControler.d(TAG, "checkModule");
        List<ModuleInfo> resourceData = ModulesManager.getInstance().readModulesFromConfig();
        size = resourceData.size();
        // Every module's check reports to the same mModulesRequestListener. moduleInDb keeps only
        // the last module's record.
        for(int i = 0; i< resourceData.size(); i++){
            moduleInDb = FinanceDBController.getInstance().getModuleDao().getModule(resourceData.get(i).getMid());
            // With no stored record, or when resources were flagged as modified, the stored
            // version is ignored and "0000" is sent instead.
            if(null == moduleInDb || QiHooLoanLib.getInstance().isResourceModified()){
                moduleInDb = new ModuleInfo();
                moduleInDb.setMid(resourceData.get(i).getMid());
                moduleInDb.setVersion("0000");
            }
            ModulesManager.getInstance().getModuleJSonInfo(mModulesRequestListener, moduleInDb);
        }
    }

    private void downModuleInfo() {
        LogControler.d(TAG, "downModuleInfo");
        QiHooLoanLib.getInstance().downloadModule(mModuleUpgradeListener);
    }
}
