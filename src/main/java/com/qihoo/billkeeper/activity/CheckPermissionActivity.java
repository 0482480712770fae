/*
 * Asks the user for runtime permissions, by default write access to external storage or the array
 * passed in the "permissions_array" extra, and finishes once the first one is granted or the user
 * gives up. On Android M and later a missing permission leads to an explanation dialog, then the
 * system request; a denial marked never ask again leads to a dialog that opens the app's settings
 * page, and each return from settings rechecks and asks again until it is granted or cancelled.
 * When the permission is already held or the SDK is below M, onCreate only shows the layout.
 */
package com.qihoo.billkeeper.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.qihoo.billkeeper.R;
import com.qihoo360.mobilesafe.loan.BaseLoaderActivity;

/**
 * Description: 检测权限，提供动态请求权限的能力
 */

public class CheckPermissionActivity extends BaseLoaderActivity {

    private final String TAG = CheckPermissionActivity.class.getSimpleName();

    /**
     * Request codes for the system prompt and the settings screen; they differ from each other and
     * from the 0x67 that BillKeeperWebActivity uses to start this activity.
     */
    private final int REQUEST_GRANT_PERMISSION = 0x65;
    private final int REQUEST_APP_SETTING = 0x66;

    private AlertDialog mDialog;

    private String[] mPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_require_permission);

        // A null or empty extra keeps the default storage permission.
        String[] permissions = getIntent().getStringArrayExtra("permissions_array");
        if ((permissions != null && permissions.length > 0)) {
            mPermissions = permissions;
        }

        //如果版本是23及以上，启动的时候检测权限，并且在启动页面中请求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission decides whether to ask; later entries are requested with
            // it but never checked on their own.
            int granted = ContextCompat.checkSelfPermission(this, mPermissions[0]);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            }
        }

    }

    /**
     * 显示提示用户申请权限对话框
     */
    private void showDialogTipUserRequestPermission() {

        // Not cancelable, so the user must pick: confirm starts the system request, cancel
        // finishes without it.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_not_granted))
                .setMessage(getString(R.string.permission_require_intro))
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                startRequestPermission();
                            }
                        }).setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();

                    }
                }).setCancelable(false).show();
    }

    /**
     * 开始提交请求权限
     */
    private void startRequestPermission() {

        // Requests every permission in the array; the answer arrives in onRequestPermissionsResult
        // under REQUEST_GRANT_PERMISSION.
        ActivityCompat.requestPermissions(this, mPermissions, REQUEST_GRANT_PERMISSION);
    }

    /**
     * 用户权限处理,
     * 如果获取成功, 直接关闭页面
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_GRANT_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //用户勾选了不再询问
                //提示用户手动打开权限
                boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (!showRationale) {
                    // 提示用户去应用设置界面手动开启权限
                    showDialogTipUserGoToAppSettting();
                } else
                    finish();
            } else {
                Toast.makeText(this, getString(R.string.permission_grant_suc), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void showDialogTipUserGoToAppSettting() {

        // Kept in mDialog so onActivityResult can dismiss it once the permission arrives.
        mDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_not_granted))
                .setMessage(getString(R.string.permission_by_setting))
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                goToAppSetting();
                            }
                        }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                finish();
                            }
                        }).setCancelable(false).show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI for this app, which ACTION_APPLICATION_DETAILS_SETTINGS opens on
        // its details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);

        // onActivityResult ignores the result code from settings and checks the permission itself
        // on return.
        startActivityForResult(intent, REQUEST_APP_SETTING);

    }

    /**
     * 从设置界面到应用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_APP_SETTING && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int granted = ContextCompat.checkSelfPermission(this, mPermissions[0]);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                // Still denied: another settings dialog is shown, so the user loops between it and
                // settings until granting or cancelling.
                showDialogTipUserGoToAppSettting();
            } else {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Toast.makeText(this, getString(R.string.permission_grant_suc), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
