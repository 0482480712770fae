package com.qihoo.tjhybrid_android.base.mvp;

/**
 * MVP 中的 Presenter，持有 TJView
 */
public interface TJPresenter<V extends TJView> {
}
