/*
 * Hooks dependency injection into the safe web activity: setupDi goes through
 * setupActivityComponent, which hands the subclass's subcomponent-builder source to the subclass's
 * injectMembers.
 */
package com.qihoo.tjhybrid_android.webview.base.common;

import com.qihoo.tjhybrid_android.base.mvp.di.HasActivitySubcomponentBuilders;
import com.qihoo.tjhybrid_android.webview.base.safe.CommonSafeWebAcivity;

public abstract class CommonSafeDiWebActivity extends CommonSafeWebAcivity {

    @Override
    protected void setupDi() {
        setupActivityComponent();
    }

    protected void setupActivityComponent() {
        injectMembers(getHasActivitySubcomponentBuilders());
    }

    protected abstract HasActivitySubcomponentBuilders getHasActivitySubcomponentBuilders();

    protected abstract void injectMembers(HasActivitySubcomponentBuilders hasComponentBuilders);
}
