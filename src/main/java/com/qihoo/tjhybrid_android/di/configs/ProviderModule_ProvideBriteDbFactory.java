/*
 * Dagger Factory that turns a BriteDbConfig into a BriteDatabase through
 * ProviderModule.provideBriteDb. Each get asks the provider for a config and then calls the
 * module. It throws if the module returns null. The static proxy calls the module directly with a
 * config the caller already has.
 */
package com.qihoo.tjhybrid_android.di.configs;

import com.squareup.sqlbrite.BriteDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProviderModule_ProvideBriteDbFactory implements Factory<BriteDatabase> {
  private final ProviderModule module;

  private final Provider<BriteDbConfig> configProvider;

  public ProviderModule_ProvideBriteDbFactory(
      ProviderModule module, Provider<BriteDbConfig> configProvider) {
    // These asserts only run when Java assertions are enabled. Otherwise a null argument is stored
    // without complaint.
    assert module != null;
    this.module = module;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override
  public BriteDatabase get() {
    // The config is fetched on every call, so a scoped or unscoped config provider decides whether
    // the same config is reused.
    return Preconditions.checkNotNull(
        module.provideBriteDb(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BriteDatabase> create(
      ProviderModule module, Provider<BriteDbConfig> configProvider) {
    return new ProviderModule_ProvideBriteDbFactory(module, configProvider);
  }

  /** Proxies {@link ProviderModule#provideBriteDb(BriteDbConfig)}. */
  public static BriteDatabase proxyProvideBriteDb(ProviderModule instance, BriteDbConfig config) {
    // Unlike get, this path applies no null check to the module's result.
    return instance.provideBriteDb(config);
  }
}
