/*
 * Checks the server for a newer app build, lets the user start the download, and hands the
 * downloaded APK to the system installer. Whenever no APK upgrade follows, it falls back to
 * H5ResourceUpdater.checkH5Update. These cases are: the debug switches are off, the version
 * matches, the data is empty, the request fails or the user declines. Once the user accepts,
 * downloadAndUpgradeApk shows one progress dialog held in a static field. DownloadHelper's
 * progress callback then updates that dialog on the main thread. On success the dialog closes and
 * installApk runs; on error the upgrade dialog is shown again.
 */
package com.qihoo.billkeeper.http.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsaria.loan.utils.LogControler;
import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.base.BillApp;
import com.qihoo.billkeeper.model.CheckAppResult;
import com.qihoo.billkeeper.net.H5ResourceUpdater;
import com.qihoo.billkeeper.net.NetRequestListener;
import com.qihoo.billkeeper.net.RetrofitBase;
import com.qihoo.billkeeper.net.api.CheckAppApi;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.billkeeper.utils.ChannelUtil;
import com.qihoo.billkeeper.utils.CommonUtils;
import com.qihoo.billkeeper.utils.PathUtils;
import com.qihoo.billkeeper.utils.SystemUtil;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import retrofit2.Call;

public class ApkUpdateHelper {

    private static final String TAG = "ApkUpdateHelper";

    /**
     * Shared by the show, update and dismiss helpers; it holds only the dialog from the latest
     * download and is set to null once dismissed.
     */
    private static MaterialDialog downloadProgressDialog;

    public static void checkApkUpdate(Activity activity, boolean isTipIfLatest) {
        // debug设置里关掉的检查不做；H5检查自己再看它的开关
        if (!DebugConfigs.isOpenApkAndH5Upgrade() || !DebugConfigs.isOpenApkUpgrade()) {
            H5ResourceUpdater.checkH5Update(isTipIfLatest);
            return;
        }
        CheckAppApi checkAppApi = RetrofitBase.retrofit().create(CheckAppApi.class);

        ArrayMap<String, String> paramMap = new ArrayMap<String, String>();
        // The server picks the upgrade answer by distribution channel, so the channel is the only
        // parameter sent.
        paramMap.put("channel", ChannelUtil.getChannel());
        Call<CheckAppResult> checkVersionCall = checkAppApi.postCheckVersion(paramMap);
        RetrofitBase.addToEnqueue(checkVersionCall, new NetRequestListener<CheckAppResult>() {
            @Override
            public void onRequestSuc(String code, CheckAppResult response) {
                if (response.getData() != null) {
                    // Versions are compared as exact strings, so any difference from the local
                    // version, including an older server version, counts as an upgrade.
                    if (SystemUtil.getVersion().equals(response.getData().getVersion())) {
                        LogControler.d(TAG, "checkUpdate, same version");
                        H5ResourceUpdater.checkH5Update(isTipIfLatest);
                        if (isTipIfLatest) {
                            Toast.makeText(activity, CommonUtils.getString(R.string.app_is_already_latest_version), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!TextUtils.isEmpty(response.getData().getVersion())) {
                        LogControler.d(TAG, "checkUpdate, not this version");
                        // Only the exact string "1" forces the upgrade; null or any other value
                        // gives the dialog that can be skipped.
                        if ("1".equals(response.getData().getForce_upgrade())) {
                            showForceUpgradeDialog(activity, response.getData().getUpgrade_desc(), response.getData().getDownload_url());
                        } else {
                            showUpdateOrIgnoreDialog(activity, response.getData().getUpgrade_desc(), response.getData().getDownload_url());
                        }
                    } else {
                        LogControler.d(TAG, "checkUpdate, version info null");
                        // false is passed here and on the other fallback paths, so no "already
                        // latest" toast is shown when nothing was checked.
                        H5ResourceUpdater.checkH5Update(false);
                    }
                } else {
                    LogControler.d(TAG, "checkUpdate, data info null");
                    H5ResourceUpdater.checkH5Update(false);
                }
            }

            @Override
            public void onRequestFail(String code, String reason) {
                LogControler.e(TAG, "checkUpdate, code: " + code + ", reason: " + reason);
                H5ResourceUpdater.checkH5Update(false);
            }
        });
    }

    /**
     * 弹出强制升级的提示框
     *
     * @param activity
     * @param desc        更新内容
     * @param apkUrl      下载地址
     */
    private static void showForceUpgradeDialog(final Activity activity, final String desc, final String apkUrl) {
        LogControler.d(TAG, "showForceUpgradeDialog");
        // Not cancelable and no negative button, so the only way out is to download.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title("升级")
                .content(desc)
                .positiveText("立即更新")
                .onPositive((upgradeDialog, which) -> {
                    upgradeDialog.dismiss();
                    // The dismissed dialog is passed on so the error path can show it again for
                    // another try.
                    downloadAndUpgradeApk(activity, apkUrl, upgradeDialog);
                })
                .build();
        dialog.show();
    }

    /**
     * 弹出可升级/暂不升级的提示框
     *
     * @param activity
     */
    private static void showUpdateOrIgnoreDialog(final Activity activity, final String desc, final String apkUrl) {
        LogControler.d(TAG, "showUpdateOrIgnoreDialog");
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title("升级")
                .content(desc)
                .positiveText("立即更新")
                .negativeText("暂不更新")
                .onPositive((upgradeDialog, which) -> {
                    upgradeDialog.dismiss();
                    downloadAndUpgradeApk(activity, apkUrl, upgradeDialog);
                })
                .onNegative((upgradeDialog, which) -> {
                    upgradeDialog.dismiss();
                    // Declining the APK upgrade still lets H5 resources update.
                    H5ResourceUpdater.checkH5Update(false);
                })
                .build();
        dialog.show();
    }

    private static void showApkDownloadProgressDialog(Activity activity) {
        downloadProgressDialog = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .content("下载中： 0%")
                .build();
        downloadProgressDialog.show();
    }

    /**
     * Android views must be changed on the main thread, so the percentage is delivered there
     * through a Single before the dialog text is set.
     */
    private static void updateDownloadProgressDialog(final int percentage) {
        Single.just(percentage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                            // The dialog may already be dismissed and nulled by the time a queued
                            // update runs, so stale updates are dropped.
                            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                                downloadProgressDialog.setContent(String.format("下载中：%d%%", percentage));
                            }
                        },
                        throwable -> {
                            LogControler.e("ApkUpdateHelper: updateDownloadProgressDialog", throwable.getMessage());
                        });
    }

    /**
     * Used when the total size is unknown, so a fixed waiting message replaces the percentage.
     */
    private static void showDownloadProgressing() {
        Single.just("更新中，请耐心等待...")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                                downloadProgressDialog.setContent(s);
                            }
                        },
                        throwable -> {
                            LogControler.e("ApkUpdateHelper: showDownloadProgressing", throwable.getMessage());
                        });
    }

    /**
     * Nulling the field stops later queued progress updates from touching a closed dialog.
     */
    private static void dismissDownloadProgressDialog() {
        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }
    }

    private static void downloadAndUpgradeApk(Activity activity, String apkUrl, MaterialDialog upgradeDialog) {
        LogControler.d(TAG, "downloadAndUpgradeApk");
        // The progress dialog must exist before the download starts, because progress callbacks
        // only write to the static field.
        showApkDownloadProgressDialog(activity);
        ApkUpdateHelper.downLoadApk(apkUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                            dismissDownloadProgressDialog();
                            // The application context is used here, which is why installApk adds
                            // FLAG_ACTIVITY_NEW_TASK.
                            ApkUpdateHelper.installApk(BillApp.getAppContext(), file);
                        },
                        throwable -> {
                            dismissDownloadProgressDialog();
                            LogControler.e("ApkUpdateHelper: downloadAndUpgradeApk", throwable.getMessage());
                            // 提示后重新弹出升级框，强制升级不能跳过
                            Toast.makeText(activity, CommonUtils.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            upgradeDialog.show();
                        });
    }

    private static Observable<File> downLoadApk(String downloadUrl) {
        LogControler.d(TAG, "downLoadApk");
        // Every download writes to the same name, tmp.apk, under PathUtils.getFilePath(), so it
        // replaces the previous download.
        return DownloadHelper.create((byteHasBeenRead, byteTotal) -> {
            if (byteTotal == -1) {
                showDownloadProgressing();
            } else {
                // For example, 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25; the doubles
                // avoid integer division, which would give 0 until done.
                final int percentage = (int) ((byteHasBeenRead * 1.0 / (byteTotal * 1.0)) * 100);
                updateDownloadProgressDialog(percentage);
                LogControler.d(TAG, "download apk :" + percentage + "%");
            }
        }).download(downloadUrl, PathUtils.getFilePath(), "tmp.apk");
    }

    /**
     * 安装apk
     *
     * @return void
     * @Title: installApk()
     * @param context
     * @param apkFile
     */
    private static void installApk(Context context, File apkFile) {
        LogControler.d(TAG, "installApk, start: " + apkFile.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        } else {
            // The authority must match a FileProvider declared with packageName + ".provider", or
            // getUriForFile throws.
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", apkFile);
            // The installer gets temporary read access to the content URI only through this flag.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
