package com.melsaria.hybirdLibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.utils.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * 记录APP状态
 */

public class AppGlobal {

    /**
     * volatile makes the double-checked locking in getInstance() work: without it, another thread
     * could see a non-null sInstance before its constructor has finished.
     */
    private volatile static AppGlobal sInstance;
    private Context applicationContext;
    private HashMap<String, ModuleInfo> serverModulesVersion;
    private HashMap<String,String> h5DataMap = new HashMap<>();
    private String baseUrl;
    private Handler handler;

    public static AppGlobal getInstance() {
        if (sInstance == null) {
            synchronized (AppGlobal.class) {
                if (sInstance == null)
                    sInstance = new AppGlobal();
            }
        }
        return sInstance;
    }

    /**
     * Must be called before getHandler() is used; until then the handler is null.
     */
    public void setApplicationContext(Context context) {
        this.applicationContext = context;
        // The handler is bound to the main looper, so anything posted through it runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Returns true unless the stored value is "true" (case-insensitive). A missing value also
     * counts as a first launch, because parseBoolean(null) is false.
     */
    public boolean isFirstLaunch() {
        String isFirstLaunch = FinanceDBController.getInstance().getFinanceConfigDao().getConfig("first_launch");
        return !Boolean.parseBoolean(isFirstLaunch);
    }

    public void setLaunched() {
        FinanceDBController.getInstance().getFinanceConfigDao().updateConfig("first_launch", Constant.TRUE);
    }

    public void resetLaunched() {
        FinanceDBController.getInstance().getFinanceConfigDao().updateConfig("first_launch", "false");
    }

    private AppGlobal() {
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Falls back to the library's context if setApplicationContext() was never called. The result
     * looks like <filesDir>/cache_dir.
     */
    public String getCachePath() {
        if (applicationContext == null)
            applicationContext = QiHooLoanLib.getInstance().getApplicationContext();
        return applicationContext.getFilesDir().getAbsolutePath()+ "/" + Constant.CACHE_DIR;
    }

    /**
     * For example <filesDir>/cache_dir/webroot.
     */
    public String getWebroot() {
        return getCachePath() + "/" + Constant.WEBROOT;
    }

    public String getFileWebroot(){
        return "file://" + getWebroot();
    }

    public String getCacheTempPath() {
        return getCachePath() + "/" + Constant.TEMP;
    }

    public void cacheServerModulesVersion(HashMap<String, ModuleInfo> serverModulesVersion) {
        this.serverModulesVersion = serverModulesVersion;
    }

    /**
     * Values go to the "360loan" preferences file; getData() reads the same file.
     */
    public boolean setData(String key,String value){
        if (applicationContext == null)
            applicationContext = QiHooLoanLib.getInstance().getApplicationContext();
        return SharedPreferencesUtil.setValue(applicationContext, "360loan", key, value);
    }

    public String getData(String key){
        if (applicationContext == null)
            applicationContext = QiHooLoanLib.getInstance().getApplicationContext();
        // Returns "" when the key has never been stored.
        return (String)SharedPreferencesUtil.getValue(applicationContext, "360loan", key, "");
    }

}
