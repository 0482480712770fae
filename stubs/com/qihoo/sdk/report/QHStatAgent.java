// Stand-in for the analytics SDK's reporting agent (com.qihoo.sdk.report.QHStatAgent), which no
// Maven Central artifact serves: events are written to logcat (when logging is enabled) and kept
// in memory instead of being sent.
package com.qihoo.sdk.report;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QHStatAgent {
    private static final String TAG = "QHStatAgent";
    /** Recorded events, one "<kind> <id> <details>" line each, newest last. */
    public static final List<String> EVENTS = new ArrayList<String>();
    private static boolean loggingEnabled = true;
    private static String channel;

    private static synchronized void record(String line) {
        EVENTS.add(line);
        if (loggingEnabled) {
            Log.i(TAG, line);
        }
    }

    public static void init(Context context) {
        record("init " + QHConfig.appkey + " " + QHConfig.versionName);
    }

    public static void openActivityDurationTrack(Context context, boolean open) {
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setChannel(Context context, String channelId) {
        channel = channelId;
    }

    public static void onError(Context context) {
    }

    public static void setDefaultReportPolicy(Context context, int policy) {
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        record("event " + eventId + " " + params + " channel=" + channel);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        record("event " + eventId + " " + label + " x" + count);
    }

    public static void onPushEvent(Context context, String eventId, long count) {
        record("push " + eventId + " x" + count);
    }

    public static void onPushEvent(Context context, String eventId, long count, String label) {
        record("push " + eventId + " " + label + " x" + count);
    }

    public static void onResume(Activity activity) {
        record("resume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        record("pause " + activity.getClass().getName());
    }

    public static void onPageStart(Context context, String page) {
        record("pageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        record("pageEnd " + page);
    }
}
