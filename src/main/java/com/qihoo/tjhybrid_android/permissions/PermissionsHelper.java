/*
 * Runs a permission check for a caller and hands the outcome to its Callback, either at once or
 * after a request screen reports back. ensurePermissionsAndDo checks each permission against the
 * current context; if none is missing it calls onSuccess directly, otherwise it stores the
 * callback and launches TJPermissionsRequestActivity. That screen posts a success or failure event
 * on EventBus, which the two subscriber methods receive on the main thread and pass to the stored
 * callback. Every caller shares the one singleton and its one stored callback, and get must come
 * before ensurePermissionsAndDo so the instance is registered for those events.
 */
package com.qihoo.tjhybrid_android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.qihoo.tjhybrid_android.base.Callback;
import com.qihoo.tjhybrid_android.eventbus.PermissionRequestResultEvent;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Helper for request permissions.
 */
public class PermissionsHelper {
    /**
     * A weak reference, so the static singleton does not by itself keep the passed context from
     * being collected; get swaps in a new one on each later call.
     */
    private WeakReference<Context> context;
    /**
     * Set only on the path that launches the request screen; both event handlers call it without a
     * check, so it must be set before either event arrives.
     */
    private Callback<List<String>> callback;

    private static volatile PermissionsHelper permissionsHelper;

    private PermissionsHelper(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Double-checked singleton; the volatile field lets a fully built instance be seen without the
     * lock. Registers with EventBus unless a request that is pending, or ended without a result,
     * left it registered; each finishing path unregisters.
     */
    public static PermissionsHelper get(Context context) {
        if (permissionsHelper == null) {
            synchronized (PermissionsHelper.class) {
                if (permissionsHelper == null) {
                    permissionsHelper = new PermissionsHelper(context);
                }
            }
        } else {
            permissionsHelper.context = new WeakReference<>(context);
        }

        if (!EventBus.getDefault().isRegistered(permissionsHelper)) {
            EventBus.getDefault().register(permissionsHelper);
        }

        return permissionsHelper;
    }

    /**
     * 检查并申请清单中的权限，成功回调success
     * @param appName  调用来源
     * @param callback  回调
     * @param permissions  想管理方式申请的权限
     */
    public void ensurePermissionsAndDo(String appName, Callback<List<String>> callback, String... permissions) {
        // A missing or collected context counts as granted. For example, with CAMERA and READ_SMS
        // both granted, onSuccess receives [CAMERA, READ_SMS] in the order passed and no screen is
        // launched.
        if (!lacksPermissions(permissions)
                || context == null || context.get() == null) {
            List<String> permissionsGranted = new LinkedList<>();
            Collections.addAll(permissionsGranted, permissions);
            callback.onSuccess(permissionsGranted);

            // No event will follow this call, so the registration made by get is dropped here.
            EventBus.getDefault().unregister(permissionsHelper);
            return;
        }

        // A second request made before the first one's event arrives replaces this, and both
        // events then reach the newer callback.
        this.callback = callback;
        TJPermissionsRequestActivity.launch(appName, context.get(), permissions);
    }

    /**
     * 判断应用是否缺少list里面的任意一个权限
     */
    private boolean lacksPermissions(String... permissions) {
        boolean lackAnPermission = false;

        // Stops at the first denied permission; an empty array yields false, so the caller
        // succeeds with an empty list.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                lackAnPermission = true;
                break;
            }
        }

        return lackAnPermission;
    }

    /**
     * 是否缺少某一个权限
     */
    private boolean lacksPermission(String permission) {
        if (context == null || context.get() == null) {
            // With no live context nothing is reported as lacking.
            return false;
        }
        // Only PERMISSION_DENIED counts as lacking.
        return ContextCompat.checkSelfPermission(context.get().getApplicationContext(),
                permission) == PackageManager.PERMISSION_DENIED;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionRequestSuccess(PermissionRequestResultEvent.SuccessEvent event) {
        // The list comes from the screen's success event, which is its full required list.
        callback.onSuccess(event.getRequestPermissions());

        EventBus.getDefault().unregister(permissionsHelper);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionRequestFailed(PermissionRequestResultEvent.FailedEvent event) {
        // Receives the permissions the screen still finds ungranted when the user cancels its
        // dialog.
        callback.onFailed(event.getDeniedPermissions());

        EventBus.getDefault().unregister(permissionsHelper);
    }
}
