/*
 * Immutable HTTP client configuration holding a log switch, built through the AutoValue generated
 * builder.
 */
package com.qihoo.tjhybrid_android.di.configs;

public abstract class HttpClientConfig {
    public abstract boolean enableLog();

    public static abstract class Builder {
        public abstract Builder enableLog(boolean enableLog);

        public abstract HttpClientConfig build();
    }

    public static Builder builder() {
        return new AutoValue_HttpClientConfig.Builder();
    }
}
