/*
 * Immutable value class behind RetrofitConfig that holds a single base URL string. Instances come
 * only from the nested Builder, whose build rejects a null URL. An empty string passes that check.
 */
package com.qihoo.tjhybrid_android.di.configs;

final class AutoValue_RetrofitConfig extends RetrofitConfig {

  private final String baseUrl;

  private AutoValue_RetrofitConfig(
      String baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public String baseUrl() {
    return baseUrl;
  }

  @Override
  public String toString() {
    return "RetrofitConfig{"
        + "baseUrl=" + baseUrl
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RetrofitConfig) {
      RetrofitConfig that = (RetrofitConfig) o;
      // baseUrl cannot be null at this point, since build refuses a null URL.
      return (this.baseUrl.equals(that.baseUrl()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= baseUrl.hashCode();
    return h$;
  }

  static final class Builder extends RetrofitConfig.Builder {
    private String baseUrl;
    Builder() {
    }
    Builder(RetrofitConfig source) {
      this.baseUrl = source.baseUrl();
    }
    @Override
    public RetrofitConfig.Builder baseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
      return this;
    }
    @Override
    public RetrofitConfig build() {
      String missing = "";
      // Only null is rejected here. The URL text itself is not validated.
      if (this.baseUrl == null) {
        missing += " baseUrl";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RetrofitConfig(
          this.baseUrl);
    }
  }

}
