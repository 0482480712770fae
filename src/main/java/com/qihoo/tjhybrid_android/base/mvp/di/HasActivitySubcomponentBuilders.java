/*
 * Returns the activity component builder that matches a given activity class.
 */
package com.qihoo.tjhybrid_android.base.mvp.di;

import android.app.Activity;

public interface HasActivitySubcomponentBuilders {
    ActivityComponentBuilder getActivityComponentBuilder(
            Class<? extends Activity> activityClass);
}
