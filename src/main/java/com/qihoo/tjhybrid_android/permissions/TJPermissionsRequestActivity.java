/*
 * Screen that asks the system for runtime permissions and reports the outcome on EventBus. launch
 * puts an app name and the permission array in the intent; initFields reads them, and each
 * onResume with isRequireCheck set requests those still ungranted, or posts a success event and
 * finishes when none remain. onRequestPermissionsResult either posts success or shows a
 * non-cancelable dialog naming the denied permissions in plain words, offering to cancel, which
 * posts a failure event and finishes, or to open the app's system settings page. isRequireCheck is
 * cleared before that dialog so the onResume after the system prompt closes does not request
 * again; returning from settings then rechecks.
 */
package com.qihoo.tjhybrid_android.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.tjhybrid_android.R;
import com.qihoo.tjhybrid_android.Utils.ArgumentHelper;
import com.qihoo.tjhybrid_android.Utils.ResHelper;
import com.qihoo.tjhybrid_android.base.mvp.BaseActivity;
import com.qihoo.tjhybrid_android.eventbus.PermissionRequestResultEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 动态权限申请
 */

public class TJPermissionsRequestActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult; a result with any other code takes the denial path.
     */
    private static final int PERMISSION_REQUEST_CODE = 101; // 请求码

    /**
     * Result code set when the user cancels the dialog; launch uses startActivity, so on that path
     * the failure event is what carries the outcome.
     */
    public static final int PERMISSIONS_DENIED = 1;

    // Field
    private static final String PARAMS_KEY_PERMISSIONS = "params_key_permissions";
    private static final String PARAMS_APP_NAME = "params_app_name";
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    /**
     * When false, the next onResume skips the check once and sets it back to true.
     */
    private boolean isRequireCheck; // 是否需要检验权限

    /**
     * Filled from the intent by initFields and replaced on each new intent; the success event
     * hands out this same list.
     */
    private List<String> allPermissionsRequired; // 所有需要的权限
    private String appName;  // 应用名

    /**
     * 启动权限请求
     *
     * @param appName     应用名
     * @param context     Context
     * @param permissions Permission
     */
    public static void launch(String appName, Context context, String[] permissions) {
        Intent intent = new Intent(context, TJPermissionsRequestActivity.class);
        // A launch while this activity is already on top reuses it instead of stacking a second
        // one; onNewIntent takes up its permissions.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PARAMS_APP_NAME, appName);
        intent.putExtra(PARAMS_KEY_PERMISSIONS, permissions);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_permissions;
    }

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        initFields();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first launch's extras and initFields
        // would reread the old permissions.
        setIntent(intent);
        initFields();
    }

    private void initFields() {
        // Re-arms the check for the onResume that follows a new intent.
        isRequireCheck = true;
        appName = ArgumentHelper.getString(getIntent(), PARAMS_APP_NAME);
        String[] permissions = ArgumentHelper.getStringArrayExtra(
                getIntent(), PARAMS_KEY_PERMISSIONS);
        allPermissionsRequired = new LinkedList<>();
        // Copied into a LinkedList so the list is independent of the intent's array.
        Collections.addAll(allPermissionsRequired, permissions);
    }

    /**
     * 所有所需要的权限
     */
    private List<String> getAllPermissionsRequired() {
        // Lazy fallback for a call made before initFields has run.
        if (allPermissionsRequired == null) {
            String[] permissions = ArgumentHelper.getStringArrayExtra(getIntent()
                    , PARAMS_KEY_PERMISSIONS);
            allPermissionsRequired = new LinkedList<>();
            Collections.addAll(allPermissionsRequired, permissions);
        }
        return allPermissionsRequired;
    }

    // 重写系统API
    @Override
    protected void onResume() {
        super.onResume();

        if (isRequireCheck) {

            // 获取未被授予的权限
            List<String> permissionsHasNotBeenGranted = getPermissionsHasNotBeenGranted();

            // 权限未被授权
            if (permissionsHasNotBeenGranted != null && !permissionsHasNotBeenGranted.isEmpty()) {
                // Only the missing subset is requested: with CAMERA granted and READ_SMS denied,
                // only READ_SMS reaches the system prompt.
                requestPermissions(permissionsHasNotBeenGranted);
            }
            // 全部授权
            else {
                // Also taken when the required list is empty.
                allPermissionsGranted();
            }

        } else {
            // Consumes the single skip set by a denial, so the following resume, such as returning
            // from settings, checks again.
            isRequireCheck = true;
        }
    }

    /**
     * 获取未被授予的权限
     */
    private List<String> getPermissionsHasNotBeenGranted() {
        List<String> permissionsHasNotBeenGranted = new LinkedList<>();
        for (String permission : getAllPermissionsRequired()) {
            // Any value other than PERMISSION_GRANTED counts as missing.
            if (!isPermissionGranted(permission)) {
                permissionsHasNotBeenGranted.add(permission);
            }
        }

        return permissionsHasNotBeenGranted;
    }

    /**
     * 权限是否已被授予
     */
    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this.getApplicationContext(), permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求权限
     *
     * @param permissions Permissions
     */
    private void requestPermissions(List<String> permissions) {
        String[] permissionArray = permissions.toArray(new String[0]);
        ActivityCompat.requestPermissions(this, permissionArray, PERMISSION_REQUEST_CODE);
    }

    /**
     * 全部权限申请成功
     */
    private void allPermissionsGranted() {
        // getRequestPermissions reads the list when a subscriber calls it, and it is the full
        // required list, not just the permissions granted by the last prompt.
        EventBus.getDefault().post(new PermissionRequestResultEvent.SuccessEvent() {
            @Override
            public List<String> getRequestPermissions() {
                return getAllPermissionsRequired();
            }
        });

        finish();
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array means the request was interrupted: nothing was granted.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && hasAllPermissionsGranted(grantResults)) {
            // Set back to true so that, if the screen is resumed again before it closes, it checks
            // again.
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            // Skips the check in the onResume that follows the system prompt, so the denied
            // permissions are not asked for again while the dialog is up.
            isRequireCheck = false;
            // Only entries whose result is DENIED are named; a mismatched pair of arrays names
            // none.
            showMissingPermissionDialog(getMissingPermissions(permissions, grantResults));
        }
    }

    /**
     * 是否全部被授权
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            // One denial fails the whole request; any other result value counts as granted.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取被拒绝的权限
     */
    private List<String> getMissingPermissions(String[] permissions, int[] grantResults) {
        boolean validResults = permissions != null && grantResults != null &&
                permissions.length == grantResults.length;
        // Null or mismatched arrays yield an empty list, and the dialog then falls back to the
        // generic description.
        if (!validResults) {
            // 错误数据
            return new LinkedList<>();
        }

        int length = permissions.length;
        List<String> missingPermissions = new LinkedList<>();
        // For example, [CAMERA, READ_SMS] with results [GRANTED, DENIED] gives [READ_SMS].
        for (int i = 0; i < length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                missingPermissions.add(permissions[i]);
            }
        }
        return missingPermissions;
    }

    /**
     * 弹出提示弹窗
     */
    private void showMissingPermissionDialog(List<String> missingPermissions) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        List<String> applyDescs = Permission2ApplyDesc.getDescsFromPermissions(missingPermissions);
        String applyDescsString = "";
        // Every description gets a full-width comma prefix and the leading one is then cut:
        // descriptions a and b build "，a，b", which becomes "a，b".
        for (String desc : applyDescs) {
            applyDescsString += ("，" + desc);
        }
        if (!TextUtils.isEmpty(applyDescsString) && applyDescsString.startsWith("，")) {
            applyDescsString = applyDescsString.substring(1, applyDescsString.length());
        }

        // The format string is filled with the app name, or a fixed fallback word when appName is
        // null, and then the joined descriptions.
        String desc = String.format(ResHelper.getString(R.string.please_open_mission_permissions),
                appName == null ? "应用" : appName, applyDescsString);

        builder.setTitle(R.string.lack_of_permission);
        builder.setMessage(desc);

        // 拒绝，通知失败并关闭页面
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(PERMISSIONS_DENIED);
                        EventBus.getDefault().post(new PermissionRequestResultEvent.FailedEvent() {
                            @Override
                            public List<String> getDeniedPermissions() {
                                // Recomputed when read, so it lists every required permission
                                // still ungranted, not only those denied in the last prompt.
                                return getPermissionsHasNotBeenGranted();
                            }
                        });
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.go_to_open,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Settings opens over this screen without finishing it; on return onResume
                        // rechecks and prompts again if anything is still missing.
                        startAppSettings();
                    }
                });
        // Back and taps outside cannot dismiss it, so the user must pick one of the two buttons.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 未被允许的权限对应的申请原因
     */
    private List<String> getApplyDescFromMissingPermissions(List<String> missingPermissions) {
        // Maps one for one, keeping duplicates and unknown entries, unlike
        // getDescsFromPermissions.
        List<String> applyDescs = new LinkedList<>();
        for (String permission : missingPermissions) {
            applyDescs.add(Permission2ApplyDesc.getDescFromPermission(permission));
        }
        return applyDescs;
    }

    // 启动应用的设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own details page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    /**
     * Maps permission names to user-facing reasons; both location permissions share one text,
     * which the set in getDescsFromPermissions merges into one.
     */
    private enum Permission2ApplyDesc {
        camera(Manifest.permission.CAMERA, "使用你的相机"),
        position(Manifest.permission.ACCESS_FINE_LOCATION, "访问位置信息"),
        coarse_position(Manifest.permission.ACCESS_COARSE_LOCATION, "访问位置信息"),

        read_contacts(Manifest.permission.READ_CONTACTS, "读取通信录"),
        read_call_log(Manifest.permission.READ_CALL_LOG, "读取通话记录"),
        read_sms(Manifest.permission.READ_SMS, "读取短信"),
        read_phone_state(Manifest.permission.READ_PHONE_STATE, "读取手机状态"),

        unknow("unknow", "使用必要的权限");


        private String permission;
        private String applyDesc;

        Permission2ApplyDesc(String permission, String applyDesc) {
            this.permission = permission;
            this.applyDesc = applyDesc;
        }

        private static Permission2ApplyDesc parse(String permission) {
            // Linear search by exact string match; any unlisted permission maps to unknow.
            for (Permission2ApplyDesc p2a : values()) {
                if (permission.equals(p2a.permission)) {
                    return p2a;
                }
            }
            return unknow;
        }

        private static String getDescFromPermission(String permission) {
            return parse(permission).applyDesc;
        }

        private static List<String> getDescsFromPermissions(List<String> permissions) {
            List<Permission2ApplyDesc> types = new LinkedList<>();
            for (String permission : permissions) {
                Permission2ApplyDesc type = parse(permission);
                // One unlisted permission replaces the whole list, so [CAMERA, some unlisted
                // permission] yields only the generic text.
                if (type == unknow) {
                    types.clear();
                    types.add(unknow);
                    break;
                }
                types.add(type);
            }

            // The set merges shared texts, but its iteration order is unspecified, so the dialog
            // may list reasons in an order different from the input.
            Set<String> descs = new HashSet<>();
            for (Permission2ApplyDesc type : types) {
                descs.add(type.applyDesc);
            }

            List<String> res = new LinkedList<>();
            for (String desc : descs) {
                res.add(desc);
            }

            if (res.isEmpty()) {
                // An empty input still yields the generic description, so the dialog always names
                // at least one reason.
                res.add(unknow.applyDesc);
            }

            return res;
        }
    }

}
