/*
 * Adds dependency injection to the common web activity: setupDi passes the subclass's subcomponent
 * builders to injectMembers, where the subclass builds its component and injects itself.
 */
package com.qihoo.tjhybrid_android.webview.base.common;

import com.qihoo.tjhybrid_android.base.mvp.di.HasActivitySubcomponentBuilders;

public abstract class CommonDiWebActivity<JsInterface> extends CommonBaseWebAcivity<JsInterface> {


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
