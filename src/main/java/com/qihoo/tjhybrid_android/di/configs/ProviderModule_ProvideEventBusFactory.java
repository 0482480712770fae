/*
 * Dagger Factory that builds an EventBus from an EventBusConfig by calling
 * ProviderModule.provideEventBus. Each get fetches the config from its provider, passes it to the
 * module and rejects a null bus. The static proxy skips the provider and the null check.
 */
package com.qihoo.tjhybrid_android.di.configs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ProviderModule_ProvideEventBusFactory implements Factory<EventBus> {
  private final ProviderModule module;

  private final Provider<EventBusConfig> configProvider;

  public ProviderModule_ProvideEventBusFactory(
      ProviderModule module, Provider<EventBusConfig> configProvider) {
    assert module != null;
    this.module = module;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override
  public EventBus get() {
    // A null EventBus from the module ends in a NullPointerException that carries this message.
    return Preconditions.checkNotNull(
        module.provideEventBus(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventBus> create(
      ProviderModule module, Provider<EventBusConfig> configProvider) {
    return new ProviderModule_ProvideEventBusFactory(module, configProvider);
  }

  /** Proxies {@link ProviderModule#provideEventBus(EventBusConfig)}. */
  public static EventBus proxyProvideEventBus(ProviderModule instance, EventBusConfig config) {
    // The caller supplies the config directly, and whatever the module returns, null included, is
    // passed back unchanged.
    return instance.provideEventBus(config);
  }
}
