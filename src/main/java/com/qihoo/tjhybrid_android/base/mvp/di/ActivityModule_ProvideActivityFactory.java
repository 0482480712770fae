/*
 * Exposes the activity held by an ActivityModule as a Dagger Factory, asking the module again on
 * every get call and refusing a null result.
 */
package com.qihoo.tjhybrid_android.base.mvp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvideActivityFactory<T> implements Factory<T> {
    private final ActivityModule<T> module;

    public ActivityModule_ProvideActivityFactory(ActivityModule<T> module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public T get() {
        // Preconditions.checkNotNull throws NullPointerException with this message if
        // provideActivity returns null.
        return
                Preconditions.checkNotNull(
                        module.provideActivity(),
                        "Cannot return null from a non-@Nullable @Provides method");
    }

    public static <T> Factory<T> create(ActivityModule<T> module) {
        return new ActivityModule_ProvideActivityFactory<T>(module);
    }
}
