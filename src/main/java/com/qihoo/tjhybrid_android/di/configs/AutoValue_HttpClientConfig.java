/*
 * Immutable value class behind HttpClientConfig that carries a single enableLog flag. It is built
 * through the nested Builder, which refuses to build until the flag has been set.
 */
package com.qihoo.tjhybrid_android.di.configs;

final class AutoValue_HttpClientConfig extends HttpClientConfig {

  private final boolean enableLog;

  private AutoValue_HttpClientConfig(
      boolean enableLog) {
    this.enableLog = enableLog;
  }

  @Override
  public boolean enableLog() {
    return enableLog;
  }

  @Override
  public String toString() {
    return "HttpClientConfig{"
        + "enableLog=" + enableLog
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HttpClientConfig) {
      HttpClientConfig that = (HttpClientConfig) o;
      return (this.enableLog == that.enableLog());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashing one boolean gives exactly two possible results: 1000003 ^ 1231 = 1001100 for true
    // and 1000003 ^ 1237 = 1001110 for false.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= enableLog ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends HttpClientConfig.Builder {
    /**
     * Null here means the flag was never set, which makes build throw.
     */
    private Boolean enableLog;
    Builder() {
    }
    Builder(HttpClientConfig source) {
      this.enableLog = source.enableLog();
    }
    @Override
    public HttpClientConfig.Builder enableLog(boolean enableLog) {
      this.enableLog = enableLog;
      return this;
    }
    @Override
    public HttpClientConfig build() {
      // With enableLog unset, the exception message is "Missing required properties: enableLog".
      String missing = "";
      if (this.enableLog == null) {
        missing += " enableLog";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HttpClientConfig(
          this.enableLog);
    }
  }

}
