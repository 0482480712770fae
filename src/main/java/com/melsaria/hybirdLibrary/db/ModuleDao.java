package com.melsaria.hybirdLibrary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.melsaria.hybirdLibrary.entity.ModuleInfo;

import java.util.ArrayList;

/**
 * 模块信息表操作
 */
public class ModuleDao {

    private SQLiteOpenHelper mHelper;
    private Handler mHandler;

    public ModuleDao(Context context, Handler handler) {
        this(new FinanceDBController.DBHelper(context), handler);
    }

    ModuleDao(SQLiteOpenHelper helper, Handler handler) {
        mHelper = helper;
        mHandler = handler;
    }

    public ArrayList<ModuleInfo> queryModule() {
        ArrayList<ModuleInfo> list = new ArrayList<ModuleInfo>();
        Cursor cursor = mHelper.getReadableDatabase().query(FinanceDBController.TABLE_MODULE,
                new String[]{"mid", "version"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(toModule(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 没有该模块时返回null
     */
    public ModuleInfo getModule(String mid) {
        Cursor cursor = mHelper.getReadableDatabase().query(FinanceDBController.TABLE_MODULE,
                new String[]{"mid", "version"}, "mid = ?", new String[]{mid}, null, null, null);
        try {
            return cursor.moveToFirst() ? toModule(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 按mid插入或更新
     */
    public void updateModule(ModuleInfo module) {
        ContentValues values = new ContentValues();
        values.put("mid", module.getMid());
        values.put("version", module.getVersion());
        mHelper.getWritableDatabase().insertWithOnConflict(FinanceDBController.TABLE_MODULE, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ModuleInfo toModule(Cursor cursor) {
        ModuleInfo module = new ModuleInfo();
        module.setMid(cursor.getString(0));
        module.setVersion(cursor.getString(1));
        return module;
    }
}
