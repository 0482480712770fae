/*
 * Component contract whose only duty is injecting members into an activity of type A.
 */
package com.qihoo.tjhybrid_android.base.mvp.di;

import android.app.Activity;

import dagger.MembersInjector;

public interface ActivityComponent<A extends Activity> extends MembersInjector<A> {
}
