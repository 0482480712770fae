/*
 * Host-facing entry point of the SDK. The static init method sets the shared Context and then
 * starts crash handling, app utilities, the XML config, logging and, in production, reporting.
 * setup chains SDK initialization, then a module resource update, and finally reports success or
 * failure according to whether the "qihooloan" module is in the database or H5 pages run online.
 * initModulesConfig and initCurrentModuleConfig pass core modules from the database to
 * ModulesScaner so that later resource checks have manifest hashes. Config lookups and logging
 * read state set by init, so init has to run before the other methods.
 */
package com.melsaria.hybirdLibrary;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.http.util.ApplicationUtil;
import com.melsaria.hybirdLibrary.listener.BaseStatuListener;
import com.melsaria.hybirdLibrary.listener.InitStatuListener;
import com.melsaria.hybirdLibrary.listener.ModuleUpgradeListener;
import com.melsaria.hybirdLibrary.listener.ModulesScanListener;
import com.melsaria.hybirdLibrary.network.ModulesManager;
import com.melsaria.hybirdLibrary.utils.CrashHandler;
import com.melsaria.hybirdLibrary.utils.MD5;
import com.melsaria.hybirdLibrary.utils.QiHooConfigUtil;
import com.melsaria.hybirdLibrary.utils.SharedPreferencesUtil;
import com.melsaria.loan.QiHooLoanSDKInitializer;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.LogControler;

import java.util.List;

import org.json.JSONObject;

public class QiHooLoanLib {
    private static String TAG = "QiHooLoanLib";
    /**
     * Filled from CONFIG_TAG after SDKXMLConfig.init; while it is still empty, isProductionMode is
     * false.
     */
    public static String ENV_MODE = "";
    public static final String ENV_DEV = "STG";// 研发测试模式
    public static final String ENV_PRD = "PRD";// 正式模式
    private static QiHooLoanLib sInstance;

    public static Context applicationContext;
    private boolean isResourceModified;
    private StringBuilder mUpdateInfiBuilder;
    private InitTask mInitTask;

    private String deviceId;

    private QiHooLoanLib() {
    }

    public static QiHooLoanLib getInstance() {
        synchronized (QiHooLoanLib.class) {
            if (sInstance == null) {
                sInstance = new QiHooLoanLib();
            }
        }
        return sInstance;
    }

    /**
     * The listener receives only the succeed or fail code plus forwarded progress, delivered
     * through the chained callbacks.
     */
    public void setup(JSONObject params, Activity activity, BaseStatuListener sdkInitStatueListener) {
        initAndCheckUpdate(activity, sdkInitStatueListener);
    }

    public static void init(String env, String hostApp, String channel, Context context) {
        // The context is assigned first because initLogControler reads shared preferences through
        // it. SDKXMLConfig.init must run before CONFIG_TAG is read, and a non-empty env overrides
        // the XML value.
        applicationContext = context;
        CrashHandler.getInstance().init(applicationContext);
        ApplicationUtil.init(applicationContext);
        SDKXMLConfig.init(env, applicationContext);
        QiHooLoanLib.ENV_MODE = SDKXMLConfig.getConfig("CONFIG_TAG");
        initLogControler(QiHooLoanLib.ENV_MODE);
        // Reporting is started only when the mode is PRD, compared case-insensitively.
        if(isProductionMode()){
            Reporter.init(applicationContext,QiHooLoanLib.ENV_MODE,channel);
        }
        AppGlobal.getInstance().setApplicationContext(applicationContext);
    }


    public static boolean isProductionMode(){
        return ENV_PRD.equalsIgnoreCase(ENV_MODE);
    }



    /**
     * The update callback ignores its code; the result depends only on whether the module exists
     * in the database afterwards.
     */
    private void initAndCheckUpdate(final Activity activity, final BaseStatuListener sdkInitStatueListener) {
        final BaseStatuListener afterUpdateListener = new BaseStatuListener(){
            @Override
            public void initComplete(int code) {
                // 1为更新成功
                ModuleInfo afterUpdate = FinanceDBController.getInstance().getModuleDao()
                        .getModule("qihooloan");
                // For example, if the update fails but the module is still in the database from an
                // earlier install, the result is succeed.
                if (afterUpdate != null || QiHooConfigUtil.isOnlineForH5()) {
                    // 更新成功
                    if (sdkInitStatueListener != null) {
                        sdkInitStatueListener.initComplete(BaseStatuListener.succeed);
                    }
                } else { // 更新失败
                    if (sdkInitStatueListener != null) {
                        sdkInitStatueListener.initComplete(BaseStatuListener.fail);
                    }
                }
            }

            @Override
            public void onUpgradeProgress(float persent) {
                if (sdkInitStatueListener != null) {
                    sdkInitStatueListener.onUpgradeProgress(persent);
                }
            }
        };
        // 资源初始化完成后检查模块更新，更新结果交给上面的回调
        QiHooLoanSDKInitializer.getInstance().initialize(activity,new BaseStatuListener(){
            @Override
            public void initComplete(int code) {
                // The first stage's code is ignored, so the resource update runs in every case.
                new ModuleResourceUpdater(activity).update(afterUpdateListener);
            }

            @Override
            public void onUpgradeProgress(float persent) {
                // Progress from both stages is forwarded to the caller's listener.
                afterUpdateListener.onUpgradeProgress(persent);
            }
        });
    }
    
    /**
     * For example, env "STG" switches to verbose logging saved to "<package>_log", while "prd"
     * with the switch off leaves LogControler's settings untouched.
     */
    public static void initLogControler(String env) {
        // The switch defaults to false when it has never been stored.
        Boolean isLogcat = (Boolean) SharedPreferencesUtil.getValue(applicationContext,"sp_switch","isLogcat",false);
        // 非正式环境或手动打开日志开关时输出调试日志
        if(!ENV_PRD.equalsIgnoreCase(env) || isLogcat){
            LogControler.IS_SECURITY_LOG = false;
            LogControler.IS_LOG_POSITION = true;
            LogControler.IS_DEBUG = true;
            LogControler.DEBUG_LEVEL = LogControler.LEVEL_V;
            LogControler.setLogSaveLevel(LogControler.LEVEL_V);
            LogControler.SAVE_MODE = LogControler.SAVE_MODE_2;
            LogControler.LOG_DIR = applicationContext.getPackageName() + "_log";
        }
    }

    /**
     * Each call replaces mInitTask with a newly started task, and the earlier task is not stopped
     * here.
     */
    public void initRecouseTask(InitStatuListener listener) {
        mInitTask = new InitTask(listener);
        mInitTask.start();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void persistAppVersion() {
        String curApkVersion = ApplicationUtil.getAppVersion(getApplicationContext());
        String key = "app_version";
        String lastApkVersion = FinanceDBController.getInstance().getFinanceConfigDao().getConfig(key);
        // True when no version is stored or the stored version differs, so the database is written
        // only when the version changes.
        if ((!TextUtils.isEmpty(lastApkVersion) && lastApkVersion.equals(curApkVersion)) == false) {
            FinanceDBController.getInstance().getFinanceConfigDao().updateConfig(key, curApkVersion);
        }
    }

    /**
     * 初始化各个核心模块的配置文件
     * @return boolean
     */
    public static boolean initModulesConfig() {
        // Every core module is processed even after a failure, and a single failure makes the
        // result false. Non-core modules are skipped.
        boolean flag = true;
        List<ModuleInfo> modules = ModulesManager.getInstance().readModulesFromConfig();
        for (ModuleInfo module : modules) {
            if (ModuleInfo.ModuleType.Core.equals(module.getType())) {
                boolean initResult = QiHooLoanLib.initCurrentModuleConfig(module.getMid());
                if (initResult == false) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    public ModuleInfo getModuleInfo(String mid) {
        return FinanceDBController.getInstance().getModuleDao().getModule(mid);
    }
    /**
     * 初始化指定模块的配置文件
     * @param mid
     * @return boolean
     */
    public static boolean initCurrentModuleConfig(String mid) {
        // A module absent from the database counts as success; only an exception from loadManifest
        // (reading, decrypting or parsing) gives false.
        boolean flag = false;
        try {
            ModuleInfo module = FinanceDBController.getInstance().getModuleDao().getModule(mid);
            if (module == null) {
                flag = true;
            } else {
                ModulesScaner.getInstance().loadManifest(module);
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return flag;
    }

    private boolean validateFileMD5(byte[] content, String filePath) {
        boolean result = true;
        // When isCheckFileMD5 is not "true", the content is accepted without hashing.
        if ("true".equalsIgnoreCase(SDKXMLConfig.getConfig("isCheckFileMD5"))) {
            String fileUrl = "file://" + filePath;
            boolean flag = false;
            String currentMd5 = MD5.GetMD5Code(content);
            String lastMd5 = ModulesScaner.getInstance().getFileMD5(fileUrl);
            if (currentMd5 != null) {
                if (lastMd5 == null) {
                    flag = false;
                } else {
                    flag = true;
                }
                // The result is true only when a stored hash exists and equals the computed one;
                // for example, a null lastMd5 gives false.
                if (flag & currentMd5.equals(lastMd5)) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
            result = flag;
        }
        return result;
    }

    /**
     * 下载模块
     * @param upgradeListener
     */
    public void downloadModule(ModuleUpgradeListener upgradeListener) {
        ModulesManager.getInstance().downLoadModle(upgradeListener);
    }

    public void setModulesScanListener(ModulesScanListener listener) {
        ModulesScaner.getInstance().setModulesScanListener(listener);
    }

    /**
     * 判断页面是否被篡改
     * @return boolean
     */
    public boolean isResourceModified() {
        return isResourceModified;
    }

    public void setResourceModified(boolean isResourceModified) {
        this.isResourceModified = isResourceModified;
    }

    /**
     * 记录启动更新的信息，也可用此方法记录启动加载的信息
     */
    public void appendUpdateInf(String inf) {
        // The builder is created on first use, and entries are appended with no separator.
        if (mUpdateInfiBuilder == null) {
            mUpdateInfiBuilder = new StringBuilder();
        }
        mUpdateInfiBuilder.append(inf);
    }


}
