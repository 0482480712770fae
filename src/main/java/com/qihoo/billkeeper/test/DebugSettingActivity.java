/*
 * Provides a debug screen that switches the stored API base URL, toggles the APK-and-H5 upgrade
 * flag, opens a native test screen, and installs an H5 resource zip picked from the device. Each
 * setting change is written through DebugConfigs and then read back by one of the update methods,
 * so the labels show the stored values rather than the literals that were clicked. Loading H5 runs
 * as a chain: the system chooser returns a Uri to onActivityResult, getPath turns it into a file
 * path on a computation thread, the file name is checked, and unzipSelectedH5 extracts the archive
 * on an io thread before reporting on the main thread. choosenH5FileName carries the checked name
 * from the picking step into the extraction step.
 */
package com.qihoo.billkeeper.test;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.utils.DecompressZip;
import com.melsaria.loan.utils.CommonUtil;
import com.qihoo.billkeeper.MoXie.MoXieActivity;
import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.utils.LogHelper;
import com.qihoo.billkeeper.utils.SystemUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URISyntaxException;

public class DebugSettingActivity extends
        com.qihoo.tjhybrid_android.base.mvp.BaseActivity {

    private static final String TAG = "DebugSettingActivity";

    /**
     * Assigned in setupView before updateCheckUpdate runs, because that method calls setChecked on
     * it.
     */
    private SwitchCompat openUpgradeSc;
    /**
     * Set only after the name passes DebugConfigs.isFileNameValid; read inside the extraction
     * chain to record the version, then reset to null.
     */
    private String choosenH5FileName;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_debug_setting;
    }

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        // Has to be bound before updateCheckUpdate below, which uses the switch.
        openUpgradeSc = findViewById(R.id.sw_check_apk_upgrade);

        // Labels are filled from the stored config before any listener is attached.
        updateEnv();
        updateCheckUpdate();
        updateH5Version();

        // Each base-URL click stores a new URL and then calls updateEnv, which reads the URL back
        // from DebugConfigs.
        getAccessor().setOnClickListener(R.id.tv_base_url_debug,
                view -> {
                    DebugConfigs.setBaseUrl("https://debug.example/");
                    updateEnv();
                })
                .setOnClickListener(R.id.tv_base_url_online_test,
                        view -> {
                            DebugConfigs.setBaseUrl("http://test.example/xdmapi/");
                            updateEnv();
                        })
                .setOnClickListener(R.id.tv_base_url_online,
                        view -> {
                            DebugConfigs.setBaseUrl("https://online.example/");
                            updateEnv();
                        })
                .setOnClickListener(R.id.tv_press_to_enter_native_test,
                        view -> {
                            MoXieActivity.launch(DebugSettingActivity.this);
                        })
                .setOnClickListener(R.id.tv_press_to_load_h5, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picked file comes back through onActivityResult under
                        // FILE_SELECT_CODE.
                        showFileChooser();
                    }
                });

        openUpgradeSc.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DebugConfigs.setOpenApkAndH5Upgrade(true);
            } else {
                DebugConfigs.setOpenApkAndH5Upgrade(false);
            }
            // Refreshes the label from the stored flag; the switch already shows it, so setChecked
            // does not fire this listener again.
            updateCheckUpdate();

        });
    }

    private void updateEnv() {
        getAccessor().setText(R.id.tv_base_url, "当前环境：" + DebugConfigs.getBaseUrl());
    }

    private void updateCheckUpdate() {
        // The flag is read once and drives both the label and the switch, so the two show the same
        // state.
        boolean isOpen = DebugConfigs.isOpenApkAndH5Upgrade();
        getAccessor().setText(R.id.tv_is_open_upgrade, isOpen ? "apk,h5资源更新已打开" : "apk,h5资源更新已关闭");
        openUpgradeSc.setChecked(isOpen);
    }

    private void updateH5Version() {
        getAccessor().setText(R.id.tv_current_h5_version, SystemUtil.getH5Version());
    }

    private void handleUriFromFileChooser(Uri uri) {
        // The Uri is resolved off the main thread and the name is checked back on the main thread;
        // only a valid name leads to extraction.
        getFileFromUri(uri)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    if (DebugConfigs.isFileNameValid(file.getName())) {
                        choosenH5FileName = file.getName();
                        unzipSelectedH5(file);
                    } else {
                        CommonUtil.tip(this, "请选择正确h5资源文件！");
                    }

                }, throwable -> {
                    // no path could be read from the picked item
                    CommonUtil.tip(this, "请选择正确h5资源文件！");
                });
    }

    private void unzipSelectedH5(File file) {
        showProgress();

        Observable
                .just(file)
                .subscribeOn(Schedulers.io())
                .map(zipFile -> new FileInputStream(zipFile))
                .flatMap(new Function<InputStream, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@NonNull InputStream inputStream) throws Exception {
                        // The archive is extracted into the SDK's module folder, which is emitted
                        // downstream; the module config is then reloaded from it.
                        DecompressZip decompressZip = new DecompressZip(inputStream, SystemUtil.getH5RootDir());
                        decompressZip.unzip();

                        // The version comes from the picked file's name, so it is saved before the
                        // field is cleared.
                        DebugConfigs.saveH5VersionFromFileName(choosenH5FileName);
                        choosenH5FileName = null;
                        QiHooLoanLib.initCurrentModuleConfig("qihooloan");
                        return Observable.just(new File(SystemUtil.getH5RootDir()));
                    }
                })
                .flatMap(new Function<File, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull File file) throws Exception {
                        // The extracted folder is turned into true, so the subscriber only learns
                        // that the chain succeeded.
                        return Observable.just(true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // The version label and the tip both read the version again after the save
                    // above.
                    updateH5Version();
                    hideProgress();
                    CommonUtil.tip(this, "h5资源已更新为version: " + SystemUtil.getH5Version());
                }, throwable -> {
                    // An exception from opening the stream, unzipping or reloading the config ends
                    // up here.
                    LogHelper.e(TAG, "exc: " + throwable.getMessage());
                    hideProgress();
                    CommonUtil.tip(this, "h5资源更新失败");
                });

    }

    private void showProgress() {
    }

    private void hideProgress() {
    }

    private Observable<File> getFileFromUri(Uri uri) {
        // Nothing runs until subscribe; path lookup then happens on the computation scheduler.
        return Observable.just(uri)
                .subscribeOn(Schedulers.computation())
                .map(pickedUri -> {
                    String path = getPath(DebugSettingActivity.this, pickedUri);
                    return new File(path);
                });
    }

    /**
     * Matches the chooser result in onActivityResult; any other request code is passed to super.
     */
    private static final int FILE_SELECT_CODE = 10001;

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            // If no app can handle the chooser, only a log entry is written.
            LogHelper.e(TAG, "exc: " + ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_SELECT_CODE:
                // A cancelled pick (result other than RESULT_OK) is ignored without a message.
                if (resultCode == RESULT_OK) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    handleUriFromFileChooser(uri);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 通过Intent URI获取到对应文件的path
     */
    private String getPath(Context context, Uri uri) throws URISyntaxException {

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            String path = null;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null,
                        null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                    return path;
                }
            } catch (Exception e) {
                return null;
            } finally {
                // Runs on every path, including the early returns above, so the cursor is closed
                // whenever one was opened.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
}
