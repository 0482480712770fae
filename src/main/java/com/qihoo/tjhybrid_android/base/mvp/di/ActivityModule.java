package com.qihoo.tjhybrid_android.base.mvp.di;

/**
 * 向 Activity 子组件提供 Activity 本身（工厂 ActivityModule_ProvideActivityFactory 已生成）
 */
public class ActivityModule<T> {
    protected final T activity;

    public ActivityModule(T activity) {
        this.activity = activity;
    }

    T provideActivity() {
        return activity;
    }
}
