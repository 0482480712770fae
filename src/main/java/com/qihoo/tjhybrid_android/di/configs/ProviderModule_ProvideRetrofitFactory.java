/*
 * Dagger Factory that builds a Retrofit instance from three inputs, a RetrofitConfig, an
 * OkHttpClient and a Gson. Each input comes from its own provider. On every get, all three
 * providers are called and their values passed to ProviderModule.provideRetrofit. A null result is
 * turned into an exception. The static proxy takes ready-made values instead and does no null
 * check.
 */
package com.qihoo.tjhybrid_android.di.configs;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ProviderModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ProviderModule module;

  private final Provider<RetrofitConfig> configProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public ProviderModule_ProvideRetrofitFactory(
      ProviderModule module,
      Provider<RetrofitConfig> configProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    // Checked only when Java assertions are enabled. With assertions off, a null provider fails
    // later, inside get.
    assert module != null;
    this.module = module;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates the arguments left to right, so the config provider is asked first, then the
    // client provider, then the Gson provider. If any of them throws, the later ones are never
    // called.
    return Preconditions.checkNotNull(
        module.provideRetrofit(
            configProvider.get(), okHttpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      ProviderModule module,
      Provider<RetrofitConfig> configProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    // Arguments keep the constructor's order, config then client then Gson. Swapping two Provider
    // arguments of different types would not compile.
    return new ProviderModule_ProvideRetrofitFactory(
        module, configProvider, okHttpClientProvider, gsonProvider);
  }

  /** Proxies {@link ProviderModule#provideRetrofit(RetrofitConfig, OkHttpClient, Gson)}. */
  public static Retrofit proxyProvideRetrofit(
      ProviderModule instance, RetrofitConfig config, OkHttpClient okHttpClient, Gson gson) {
    // Calls the module as is, with no provider lookup and no null check on the returned Retrofit.
    return instance.provideRetrofit(config, okHttpClient, gson);
  }
}
