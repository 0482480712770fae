/*
 * Treats the shared activity list in TJAppScopeComponents as a back stack: BaseActivity adds each
 * instance in onCreate and removes it in onDestroy. add, remove and clearTopAndResume do nothing
 * while the list is null, before initialization.
 */
package com.qihoo.tjhybrid_android.base;

import android.app.Activity;

import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;

import java.util.LinkedList;
import java.util.List;

/**
 * 负责管理Activity的工具类。
 */

public class TJActivityManager {
    /**
     * Returns the shared list itself, so caller edits change it; the empty fallback is a new list
     * that is not stored.
     */
    public static List<Activity> getActivities(){
        if(TJAppScopeComponents.getActivities() != null){
            return TJAppScopeComponents.getActivities();
        }else{
            return new LinkedList<>();
        }
    }

    public static void add(Activity activity){
        if(TJAppScopeComponents.getActivities() != null){
            TJAppScopeComponents.getActivities().add(activity);
        }
    }

    public static void remove(Activity activity){
        if(TJAppScopeComponents.getActivities() != null){
            TJAppScopeComponents.getActivities().remove(activity);
        }
    }

    public static void clearTopAndResume(Activity activity) {
        if(TJAppScopeComponents.getActivities() != null && !TJAppScopeComponents.getActivities().isEmpty()){
            // lastIndexOf picks the newest entry, e.g. [A, B, C, D] with B finishes and removes D
            // then C, leaving [A, B]; an absent activity changes nothing.
            int index = TJAppScopeComponents.getActivities().lastIndexOf(activity);
            if (index != -1) {
                //从后往前遍历控制Activity层级
                for (int i = TJAppScopeComponents.getActivities().size() - 1; i > index; i--) {
                    TJAppScopeComponents.getActivities().get(i).finish();
                    TJAppScopeComponents.getActivities().remove(i);
                }
            }
        }
    }

    public static void exit(){
        for(Activity activity: TJAppScopeComponents.getActivities()){
            activity.finish();
        }
    }
}
