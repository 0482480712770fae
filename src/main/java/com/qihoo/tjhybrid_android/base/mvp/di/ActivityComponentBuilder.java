/*
 * Builder contract: hand over the activity module first, then call build to get component C.
 */
package com.qihoo.tjhybrid_android.base.mvp.di;

public interface ActivityComponentBuilder<M extends ActivityModule, C extends ActivityComponent> {
    ActivityComponentBuilder<M, C> activityModule(M module);

    C build();
}
