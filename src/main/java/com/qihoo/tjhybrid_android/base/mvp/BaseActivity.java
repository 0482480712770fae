/*
 * Abstract activity base that fixes the onCreate order for subclasses: the onCreateBegin hook,
 * registration with TJActivityManager, layout from getLayoutResId, a view cache over the decor
 * view, setupDi, then setupView. It unregisters in onDestroy and logs each lifecycle step through
 * Timber, tagged with the runtime class name.
 */
package com.qihoo.tjhybrid_android.base.mvp;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.qihoo.tjhybrid_android.Utils.CacheViewAccessor;
import com.qihoo.tjhybrid_android.base.TJActivityManager;

import timber.log.Timber;

/**
 * activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    private CacheViewAccessor accessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d(getClass().getSimpleName() + "$onCreate");
        onCreateBegin(savedInstanceState);
        TJActivityManager.add(this);
        setContentView(getLayoutResId());
        // Built after setContentView so it wraps the inflated content; setupDi runs before
        // setupView, so view setup can use injected objects.
        accessor = CacheViewAccessor.create(getWindow().getDecorView());
        setupDi();
        setupView(getWindow().getDecorView(), savedInstanceState);
    }

    /**
     * Builds the accessor itself when called before onCreate has set it, for example from
     * onCreateBegin.
     */
    protected CacheViewAccessor getAccessor() {
        if (accessor == null) {
            accessor = CacheViewAccessor.create(getWindow().getDecorView());
        }
        return accessor;
    }

    /**在此创建依赖对象*/
    protected void onCreateBegin(Bundle savedInstanceState){

    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected void setupDi() {
        // can overrite this method to achive Dependency Injection
    }

    /**
     * 在此针对视图的创建
     */
    protected abstract void setupView(View rootView, Bundle savedInstanceState);

    /**
     * Subclasses overriding onDestroy must call super so the activity leaves the shared list.
     */
    @CallSuper
    @Override
    protected void onDestroy() {
        Timber.d(getClass().getSimpleName() + "$onDestroy");
        TJActivityManager.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.d(getClass().getSimpleName() + "$onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Timber.d(getClass().getSimpleName() + "$onReStart");
    }

    @Override
    protected void onStop() {
        Timber.d(getClass().getSimpleName() + "$onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d(getClass().getSimpleName() +  "$onResume");
    }

    @Override
    protected void onPause() {
        Timber.d(getClass().getSimpleName() +  "$onPause");
        super.onPause();
    }
}
