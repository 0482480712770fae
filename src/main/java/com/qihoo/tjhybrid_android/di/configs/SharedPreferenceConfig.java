/*
 * Abstract value type pairing a preferences name with an int mode. builder() returns a Builder
 * that requires both values before build succeeds.
 */
package com.qihoo.tjhybrid_android.di.configs;

public abstract class SharedPreferenceConfig {
  public abstract String name();

  public abstract int mode();

  public static abstract class Builder {
    public abstract Builder name(String name);

    public abstract Builder mode(int mode);

    public abstract SharedPreferenceConfig build();
  }

  public static Builder builder() {
    return new AutoValue_SharedPreferenceConfig.Builder();
  }
}
