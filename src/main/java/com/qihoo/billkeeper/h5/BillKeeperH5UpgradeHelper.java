/*
 * Installs and upgrades the offline package of the billkeeper H5 module. upgrade first checks
 * whether the package bundled in assets is newer than the installed one and unpacks it if so,
 * then, on the main thread, asks the server for a newer version when both debug switches allow it.
 * The base class drives the download and install and calls back through the overridden hooks for
 * module name, asset path, checksum, version and progress. Finish results go to the supplied
 * UpgradeFinishHandler, which can therefore be called twice: once for the asset install and once
 * for the server upgrade.
 */
package com.qihoo.billkeeper.h5;

import android.app.Activity;

import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.billkeeper.utils.SystemUtil;
import com.qihoo.tjhybrid_android.Utils.TJConfigHelper;
import com.qihoo.tjhybrid_android.webview.h5.BaseH5UpgradeHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * 账单管家H5模块（billkeeper）的离线包：先装assets里自带的包，再向服务器检查新版本
 */
public class BillKeeperH5UpgradeHelper extends BaseH5UpgradeHelper {
    private static final String MODULE_NAME = "billkeeper";
    private static final String APP_ID = "credit_android";

    // assets中自带的离线包及其md5、版本号，换包时一起改
    private static final String ASSET_H5_PATH = "h5/billkeeper.zip";
    /**
     * Checked against the bundled zip before it is installed; it has to change together with the
     * zip and ASSET_H5_VERSION.
     */
    private static final String ASSET_H5_MD5 = "e9bc9262cb234aa7453dd2d311902cb5";
    private static final String ASSET_H5_VERSION = "20260801000000";

    private UpgradeFinishHandler upgradeFinishHandler;

    public BillKeeperH5UpgradeHelper(String baseUrl, UpgradeFinishHandler upgradeFinishHandler) {
        super(baseUrl);
        this.upgradeFinishHandler = upgradeFinishHandler;
    }

    /**
     * assets中的包比已装的新就先解压安装，装好后通知一次；然后（更新开关打开时）按当前版本向服务器检查更新
     */
    public void upgrade(Activity activity) {
        // When the bundled package is not newer, just(false) still emits, so the chain below
        // reaches the server check without installing anything.
        Observable<Boolean> installFromAssets = isVersionLargerThenCurrentH5Version(ASSET_H5_VERSION) ?
                unzipH5FromAssets(activity) :
                Observable.just(false);
        installFromAssets
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isInstalled -> {
                    // The handler hears about the asset install only when something was actually
                    // installed.
                    if (isInstalled) {
                        upgradeFinishHandler.onFinish(true);
                    }
                    // Runs after the asset step, so the version sent to the server is the one just
                    // installed from assets when that happened.
                    updateFromServerIfOpen();
                }, throwable -> {
                    // A failed unpack is only logged; the server check still runs so the module
                    // can still be upgraded.
                    Timber.e("unzip h5 from assets failed: " + throwable.getMessage());
                    updateFromServerIfOpen();
                });
    }

    /**
     * debug设置里关掉了apk/h5更新时不向服务器检查
     */
    private void updateFromServerIfOpen() {
        // Both the combined apk/H5 switch and the H5 switch must be on.
        if (DebugConfigs.isOpenApkAndH5Upgrade() && DebugConfigs.isOpenH5Upgrade()) {
            updateFromServerIfNeeded(TJConfigHelper.getCurrentH5Version(MODULE_NAME), APP_ID);
        }
    }

    @Override
    protected String getAppVersion() {
        return SystemUtil.getVersion();
    }

    @Override
    protected String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    protected void onDownloadStart() {
        Timber.d("download h5 module " + MODULE_NAME);
    }

    @Override
    protected void onDownloadProgress(long byteHasBeenRead, long byteTotal) {
        // Skips the log when the total size is unknown or zero, which also avoids dividing by
        // zero; 512 of 2048 bytes logs 25%.
        if (byteTotal > 0) {
            Timber.d("download h5 : " + (byteHasBeenRead * 100 / byteTotal) + "%");
        }
    }

    @Override
    protected String getH5AssetsPath(String moduleName) {
        return ASSET_H5_PATH;
    }

    @Override
    protected String getAssetH5Md5(String moduleName) {
        return ASSET_H5_MD5;
    }

    @Override
    protected String getAssetH5Version(String moduleName) {
        return ASSET_H5_VERSION;
    }

    @Override
    protected void onUpgradeFinish(boolean isSucceed) {
        upgradeFinishHandler.onFinish(isSucceed);
    }
}
