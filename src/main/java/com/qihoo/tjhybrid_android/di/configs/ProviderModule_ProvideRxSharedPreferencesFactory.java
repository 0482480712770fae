/*
 * Dagger Factory that builds RxSharedPreferences from an Android Context and a
 * SharedPreferenceConfig by calling ProviderModule.provideRxSharedPreferences. Each get resolves
 * both providers and forwards the values, and throws if the module returns null. The static proxy
 * accepts the two values directly.
 */
package com.qihoo.tjhybrid_android.di.configs;

import android.content.Context;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProviderModule_ProvideRxSharedPreferencesFactory
    implements Factory<RxSharedPreferences> {
  private final ProviderModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferenceConfig> configProvider;

  public ProviderModule_ProvideRxSharedPreferencesFactory(
      ProviderModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferenceConfig> configProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override
  public RxSharedPreferences get() {
    // The context is fetched before the config. Both are looked up again on every get call.
    return Preconditions.checkNotNull(
        module.provideRxSharedPreferences(contextProvider.get(), configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxSharedPreferences> create(
      ProviderModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferenceConfig> configProvider) {
    // The static create method only wraps the constructor. It adds no caching of its own.
    return new ProviderModule_ProvideRxSharedPreferencesFactory(
        module, contextProvider, configProvider);
  }

  /**
   * Proxies {@link ProviderModule#provideRxSharedPreferences(Context, SharedPreferenceConfig)}.
   */
  public static RxSharedPreferences proxyProvideRxSharedPreferences(
      ProviderModule instance, Context context, SharedPreferenceConfig config) {
    // Direct call with caller-supplied values. The module's return value is passed through without
    // a null check.
    return instance.provideRxSharedPreferences(context, config);
  }
}
