/*
 * Brings the user back to an earlier web page of the same module by walking the activity stack
 * from the top, finishing the activities above the match and handing the matched page the caller's
 * URL and params. Only UrlResumable activities take part in matching; other activities are
 * skipped, and the first UrlResumable of a different module ends the search.
 */
package com.qihoo.tjhybrid_android.webview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.tjhybrid_android.base.TJActivityManager;

import java.util.List;

public class TJWebViewHelper {

    /**
     * With no activities it does nothing, and with an empty toUrl it only finishes the top
     * activity.
     */
    public static void resumeTargetPage(final String fromModuleName, final String fromUrl, final String toUrl, final String params){
        List<Activity> activities = TJActivityManager.getActivities();

        final int activityCount = activities.size();

        if(activityCount == 0){
            return;
        }

        if(TextUtils.isEmpty(toUrl)){
            final Activity topActivity = activities.get(activityCount - 1);
            topActivity.finish();
            return;
        }

        // Starts at the top index so that, when the top activity is not a same-module
        // UrlResumable, only the top activity is finished below.
        int lastSameModuleUrlResumableIndex = activityCount -1;
        for(int topIndex = activityCount - 1; topIndex >= 0; topIndex--){
            if(!(activities.get(topIndex) instanceof UrlResumable)){
                continue;
            }
            final UrlResumable activity = (UrlResumable) activities.get(topIndex);

            // After this check the index holds the lowest same-module UrlResumable seen so far.
            if(!fromModuleName.equals(activity.getModuleName())){
                break;
            }else{
                lastSameModuleUrlResumableIndex = topIndex;
            }

            // A match registers the bundle, which the activity reads on its next resume, then
            // finishes every activity above it.
            if(activity.isContainTargetUrl(toUrl)){
                final UrlResumable.ResumeCallbackParamBundle paramBundle = new UrlResumable.ResumeCallbackParamBundle() {
                    @Override
                    public String fromUrl() {
                        return fromUrl;
                    }

                    @Override
                    public String params() {
                        return params;
                    }
                };

                activity.registerResumeCallback(paramBundle);

                for(int removeIndex = activityCount - 1; removeIndex > topIndex; removeIndex--){
                    final Activity activityToRemove = TJActivityManager.getActivities().get(removeIndex);
                    activityToRemove.finish();
                }

                return;
            }
        }

        // No match was found; for example, with stack [A other module, B module m, C module m] the
        // loop records index 1, then stops at A, so only C is finished.
        if(lastSameModuleUrlResumableIndex == activityCount - 1){
            final Activity activity = activities.get(activityCount - 1);
            activity.finish();
        }else{
            for(int removeIndex = activityCount - 1; removeIndex > lastSameModuleUrlResumableIndex; removeIndex--){
                final Activity activityToRemove = TJActivityManager.getActivities().get(removeIndex);
                activityToRemove.finish();
            }
        }

    }

    /**
     * Returns the path part of url, or an empty string when Uri.getPath gives null.
     */
    private static String getPathFromUrl(final String url){
        final Uri uri = Uri.parse(url);

        final String path = uri.getPath();

        return path != null ? path : "";
    }

}
