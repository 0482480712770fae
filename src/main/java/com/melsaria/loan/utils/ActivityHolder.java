package com.melsaria.loan.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录SDK打开的页面，退出SDK时全部关闭
 */
public class ActivityHolder {

    private static ActivityHolder sInstance;
    private final List<Activity> mActivities = new ArrayList<Activity>();

    private ActivityHolder() {
    }

    public static synchronized ActivityHolder getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityHolder();
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
