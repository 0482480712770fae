package com.melsaria.hybirdLibrary.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 键值配置表操作（first_launch、app_version等）
 */
public class FinanceConfigDao {

    private SQLiteOpenHelper mHelper;

    FinanceConfigDao(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    /**
     * 没有该配置时返回null
     */
    public String getConfig(String key) {
        Cursor cursor = mHelper.getReadableDatabase().query(FinanceDBController.TABLE_CONFIG,
                new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean updateConfig(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        return mHelper.getWritableDatabase().insertWithOnConflict(FinanceDBController.TABLE_CONFIG, null,
                values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
