/*
 * Abstract value type for a Retrofit base URL. builder() returns a Builder that requires the URL
 * before build.
 */
package com.qihoo.tjhybrid_android.di.configs;

public abstract class RetrofitConfig {
    public abstract String baseUrl();

    public static abstract class Builder {
        public abstract Builder baseUrl(String baseUrl);

        public abstract RetrofitConfig build();
    }

    public static Builder builder() {
        return new AutoValue_RetrofitConfig.Builder();
    }
}
