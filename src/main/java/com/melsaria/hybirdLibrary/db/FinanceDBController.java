package com.melsaria.hybirdLibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.melsaria.hybirdLibrary.AppGlobal;

/**
 * SDK数据库：模块表module(mid, version)，配置表finance_config(key, value)
 */
public class FinanceDBController {

    private static final String DB_NAME = "qihoo_finance.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_MODULE = "module";
    static final String TABLE_CONFIG = "finance_config";

    private static FinanceDBController sInstance;
    private static Handler sHandler;

    private ModuleDao mModuleDao;
    private FinanceConfigDao mFinanceConfigDao;

    private FinanceDBController(Context context) {
        DBHelper helper = new DBHelper(context);
        mModuleDao = new ModuleDao(helper, sHandler);
        mFinanceConfigDao = new FinanceConfigDao(helper);
    }

    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    /**
     * 首次调用时用AppGlobal的Context打开（或创建）数据库
     */
    public static synchronized FinanceDBController getInstance() {
        if (sInstance == null) {
            sInstance = new FinanceDBController(AppGlobal.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    public ModuleDao getModuleDao() {
        return mModuleDao;
    }

    public FinanceConfigDao getFinanceConfigDao() {
        return mFinanceConfigDao;
    }

    static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MODULE
                    + " (mid TEXT PRIMARY KEY, version TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG
                    + " (key TEXT PRIMARY KEY, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
