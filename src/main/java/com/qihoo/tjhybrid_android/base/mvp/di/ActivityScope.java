/*
 * Runtime-retained javax.inject scope annotation for activity-level bindings.
 */
package com.qihoo.tjhybrid_android.base.mvp.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {
}
