/*
 * Fragment base that hands presenter lifecycle to a TJViewDelegate: onCreate builds the delegate,
 * whose createPresenter forwards to this fragment's abstract createPresenter, and onStart, onStop
 * and onDestroy forward after the framework call.
 */
package com.qihoo.tjhybrid_android.base.mvp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 继承TJMvpFragment的类须在创建时给出具体的TJPresenter实现
 */

public abstract class TJMvpFragment<V extends TJView, P extends TJPresenter<V>> extends Fragment implements TJView {
    private TJViewDelegate<V, P> viewDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDelegate = new TJViewDelegate<V, P>() {
            @Override
            protected P createPresenter() {
                return TJMvpFragment.this.createPresenter();
            }
        };
        viewDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast to V is unchecked; it holds only if the subclass implements V.
        viewDelegate.onStart((V) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewDelegate.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewDelegate.onDestroy();
    }

    protected abstract P createPresenter();
}
