package com.melsaria.loan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melsaria.loan.MResource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    /**
     * 短时提示
     */
    public static void tip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 页面切换动画：左进右出（返回）
     */
    public static void LeftInReghtOut(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * 页面切换动画：右进左出（前进）
     */
    public static void ReghtInLeftOut(Activity activity) {
        activity.overridePendingTransition(MResource.getIdByName(activity, "anim", "loan_slide_in_right"),
                MResource.getIdByName(activity, "anim", "loan_slide_out_left"));
    }

    /**
     * 本应用是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭软键盘
     */
    public static void closeSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 页面回调的标准格式 {"code":"S"|"F","msg":msg,"result":result}
     */
    public static JSONObject getstandardJSResponse(String code, String msg, JSONObject result) {
        JSONObject response = new JSONObject();
        try {
            response.put("code", code);
            response.put("msg", msg);
            response.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
