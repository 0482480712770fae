/*
 * Immutable value class behind BriteDbConfig that holds a logging flag and a SQLiteOpenHelper.
 * Instances come only from the nested Builder, because the constructor is private. The builder's
 * build method checks that both properties were set, so neither field is ever null. equals accepts
 * any BriteDbConfig, not just this class, and compares values through its accessor methods.
 */
package com.qihoo.tjhybrid_android.di.configs;

import android.database.sqlite.SQLiteOpenHelper;

final class AutoValue_BriteDbConfig extends BriteDbConfig {

  private final boolean enableLogging;

  private final SQLiteOpenHelper sqliteOpenHelper;

  private AutoValue_BriteDbConfig(
      boolean enableLogging,
      SQLiteOpenHelper sqliteOpenHelper) {
    this.enableLogging = enableLogging;
    this.sqliteOpenHelper = sqliteOpenHelper;
  }

  @Override
  public boolean enableLogging() {
    return enableLogging;
  }

  @Override
  public SQLiteOpenHelper sqliteOpenHelper() {
    return sqliteOpenHelper;
  }

  @Override
  public String toString() {
    return "BriteDbConfig{"
        + "enableLogging=" + enableLogging + ", "
        + "sqliteOpenHelper=" + sqliteOpenHelper
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BriteDbConfig) {
      BriteDbConfig that = (BriteDbConfig) o;
      // Calling equals on sqliteOpenHelper cannot hit null, because build rejects a missing
      // helper.
      return (this.enableLogging == that.enableLogging())
           && (this.sqliteOpenHelper.equals(that.sqliteOpenHelper()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XOR-ing. The boolean uses
    // Boolean.hashCode values, 1231 for true and 1237 for false. For example, 1 * 1000003 ^ 1231
    // gives 1001100 before the helper's hash is added.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= enableLogging ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= sqliteOpenHelper.hashCode();
    return h$;
  }

  static final class Builder extends BriteDbConfig.Builder {
    /**
     * Stored as a boxed Boolean so that null can mean "never set", which build can then detect.
     */
    private Boolean enableLogging;
    private SQLiteOpenHelper sqliteOpenHelper;
    Builder() {
    }
    Builder(BriteDbConfig source) {
      this.enableLogging = source.enableLogging();
      this.sqliteOpenHelper = source.sqliteOpenHelper();
    }
    @Override
    public BriteDbConfig.Builder enableLogging(boolean enableLogging) {
      this.enableLogging = enableLogging;
      return this;
    }
    @Override
    public BriteDbConfig.Builder sqliteOpenHelper(SQLiteOpenHelper sqliteOpenHelper) {
      this.sqliteOpenHelper = sqliteOpenHelper;
      return this;
    }
    @Override
    public BriteDbConfig build() {
      // Names of unset properties are gathered so one exception lists them all. With neither
      // property set, the message reads "Missing required properties: enableLogging
      // sqliteOpenHelper".
      String missing = "";
      if (this.enableLogging == null) {
        missing += " enableLogging";
      }
      if (this.sqliteOpenHelper == null) {
        missing += " sqliteOpenHelper";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BriteDbConfig(
          this.enableLogging,
          this.sqliteOpenHelper);
    }
  }

}
