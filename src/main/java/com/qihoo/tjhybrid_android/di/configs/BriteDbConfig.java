/*
 * Immutable configuration for the SQLBrite database: the SQLiteOpenHelper and a logging switch.
 * builder returns the AutoValue generated builder, which fills both values before build.
 */
package com.qihoo.tjhybrid_android.di.configs;

import android.database.sqlite.SQLiteOpenHelper;

public abstract class BriteDbConfig {
    public abstract boolean enableLogging();

    public abstract SQLiteOpenHelper sqliteOpenHelper();

    public static abstract class Builder {
        public abstract Builder enableLogging(boolean enableLogging);

        public abstract Builder sqliteOpenHelper(SQLiteOpenHelper sqliteOpenHelper);

        public abstract BriteDbConfig build();
    }

    public static Builder builder() {
        return new AutoValue_BriteDbConfig.Builder();
    }
}
