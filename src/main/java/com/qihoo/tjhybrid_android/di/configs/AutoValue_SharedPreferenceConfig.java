/*
 * Immutable value class behind SharedPreferenceConfig that holds a name string and an int mode.
 * The nested Builder must receive both values before build succeeds. equals and hashCode use both
 * fields, so two configs with the same name and different modes are different.
 */
package com.qihoo.tjhybrid_android.di.configs;

final class AutoValue_SharedPreferenceConfig extends SharedPreferenceConfig {

  private final String name;

  private final int mode;

  private AutoValue_SharedPreferenceConfig(
      String name,
      int mode) {
    this.name = name;
    this.mode = mode;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public int mode() {
    return mode;
  }

  @Override
  public String toString() {
    return "SharedPreferenceConfig{"
        + "name=" + name + ", "
        + "mode=" + mode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SharedPreferenceConfig) {
      SharedPreferenceConfig that = (SharedPreferenceConfig) o;
      return (this.name.equals(that.name()))
           && (this.mode == that.mode());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    // The int mode is XOR-ed in directly without boxing. A mode of 0 leaves the hash unchanged at
    // this step.
    h$ ^= mode;
    return h$;
  }

  static final class Builder extends SharedPreferenceConfig.Builder {
    private String name;
    /**
     * Integer rather than int, so that a mode never set (null) can be told apart from an explicit
     * 0.
     */
    private Integer mode;
    Builder() {
    }
    Builder(SharedPreferenceConfig source) {
      this.name = source.name();
      this.mode = source.mode();
    }
    @Override
    public SharedPreferenceConfig.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public SharedPreferenceConfig.Builder mode(int mode) {
      this.mode = mode;
      return this;
    }
    @Override
    public SharedPreferenceConfig build() {
      // A builder with only the name set fails with "Missing required properties: mode".
      String missing = "";
      if (this.name == null) {
        missing += " name";
      }
      if (this.mode == null) {
        missing += " mode";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SharedPreferenceConfig(
          this.name,
          this.mode);
    }
  }

}
