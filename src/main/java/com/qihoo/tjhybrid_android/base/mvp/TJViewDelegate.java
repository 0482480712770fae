/*
 * Holds a presenter and an attached view across lifecycle calls: onCreate creates the presenter,
 * onStart attaches the view, onStop clears it, and onDestroy drops the presenter. getView returns
 * null outside onStart-onStop, and getPresenter returns null before onCreate and after onDestroy.
 */
package com.qihoo.tjhybrid_android.base.mvp;

import android.os.Bundle;

/**
 * 把 View 的生命周期交给 Presenter 的委托；子类给出 createPresenter
 */
public abstract class TJViewDelegate<V extends TJView, P extends TJPresenter<V>> {
    private P presenter;
    private V view;

    protected abstract P createPresenter();

    public void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
    }

    public void onStart(V view) {
        this.view = view;
    }

    public void onStop() {
        view = null;
    }

    public void onDestroy() {
        presenter = null;
    }

    public P getPresenter() {
        return presenter;
    }

    public V getView() {
        return view;
    }
}
