/*
 * Fetches, unpacks and records the version of one module's H5 offline package in a per-module
 * folder under the app's files directory. Subclasses supply the module name, the app version, and
 * the asset path, MD5 and version, and they receive the start, progress and finish callbacks.
 * updateFromServerIfNeeded asks the check service for update info and hands any needed update to
 * updateH5Resourse, which downloads the archive, unzips it and saves the new version.
 * unzipH5FromAssets unpacks the bundled archive only when its MD5 check passes, and
 * isVersionLargerThenCurrentH5Version compares a candidate version with the saved one.
 */
package com.qihoo.tjhybrid_android.webview.h5;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.tjhybrid_android.Utils.DecompressZip;
import com.qihoo.tjhybrid_android.Utils.FileUtils;
import com.qihoo.tjhybrid_android.Utils.TJConfigHelper;
import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;
import com.qihoo.tjhybrid_android.http.SimpleRetrofitFactory;
import com.qihoo.tjhybrid_android.http.download.DownloadHelper;
import com.qihoo.tjhybrid_android.http.download.DownloadListener;
import com.qihoo.tjhybrid_android.http.download.ResourceCheckUpgradeService;
import com.qihoo.tjhybrid_android.model.upgrade.H5UpgradeInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;

import timber.log.Timber;

/**
 * H5离线包相关逻辑服务类
 */
public abstract class BaseH5UpgradeHelper {
    /**
     * Downloaded archives land here, in the app cache folder. The path is built when the class
     * loads, so the app context must already be set up.
     */
    private static final String H5_DOWNLOAD_CACHE_PATH = TJAppScopeComponents.getAppContext().getCacheDir() + File.separator + "download" + File.separator + "h5Resource";

    /**
     * 提供更新进度
     */
    public interface DownloadProgressHandler {
        void onProgress(long byteHasBeenRead, long byteTotal);
    }

    /**
     * 提供更新完成
     */
    public interface UpgradeFinishHandler {
        void onFinish(boolean result);
    }

    protected String baseUrl;
    private String targetPath; //下载好的模块解压后的目标文件夹路径

    /**
     * getModuleName is called from this base constructor, so a subclass's version of it must not
     * rely on fields set in the subclass's own constructor.
     */
    public BaseH5UpgradeHelper(String baseUrl) {
        this.baseUrl = baseUrl;
        this.targetPath = H5ResourceManager.getH5ModulePath(getModuleName());
    }

    /**
     * 获取APP版本号
     */
    protected abstract String getAppVersion();

    /**
     * 模块名称
     */
    protected abstract String getModuleName();

    /**
     * 下载开始的回调
     */
    protected abstract void onDownloadStart();

    /**
     * 下载进度的回调
     */
    protected abstract void onDownloadProgress(long byteHasBeenRead, long byteTotal);

    /**
     * 读取assets中保存的h5资源的保存路径
     */
    protected abstract String getH5AssetsPath(String moduleName);

    /**
     * 获取用于判断assets中h5资源是否被篡改的md5
     */
    protected abstract String getAssetH5Md5(String moduleName);

    /**
     * 获取assets中h5资源对应的版本号
     */
    protected abstract String getAssetH5Version(String moduleName);

    /**
     * 模块升级完成的回调
     */
    protected abstract void onUpgradeFinish(boolean isSucceed);

    /**
     * The check runs on an IO thread and the result is handled on the main thread, so
     * onDownloadStart is called on the main thread. A failed check is only logged: onUpgradeFinish
     * is not called for it.
     */
    public void updateFromServerIfNeeded(String currentH5Version, String appId) {
        SimpleRetrofitFactory.get(baseUrl, 30000L).create(ResourceCheckUpgradeService.class)
                .getH5UpdateInfo(getAppVersion(), currentH5Version, appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(h5UpgradeInfo -> {
                    if (h5UpgradeInfo.isNeed2Update()) {
                        onDownloadStart();
                        updateH5Resourse(h5UpgradeInfo);
                        if (TJAppScopeComponents.isDebug())
                            Timber.d("fetch h5 update info success! Start to download h5 now!");
                    } else {
                        Timber.d("fetch h5 update info success! No need to update!");
                    }
                }, (@NonNull Throwable throwable) -> {
                    Timber.e("fetch h5 update info error: " + throwable.getMessage());
                });
    }

    /**
     * Each later step runs only if the one before it succeeded. Any error in the download or the
     * unzip goes to the error branch, which calls onUpgradeFinish(false) and leaves the saved
     * version unchanged.
     */
    protected void updateH5Resourse(H5UpgradeInfo h5UpdgradeInfo) {
        Observable.just(h5UpdgradeInfo)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<H5UpgradeInfo, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@NonNull H5UpgradeInfo h5UpgradeInfo) throws Exception {
                        return DownloadHelper.create(new DownloadListener() {
                            @Override
                            public void onProgress(long byteHasBeenRead, long byteTotal) {
                                onDownloadProgress(byteHasBeenRead, byteTotal);
                            }
                        }).download(h5UpgradeInfo.getUpdateUrl(), H5_DOWNLOAD_CACHE_PATH);
                    }

                }).doOnNext(file -> {
            if (TJAppScopeComponents.isDebug())
                Timber.d("h5 resource download finish and cached in " + H5_DOWNLOAD_CACHE_PATH + ", now start to unzip!");
            // This runs on the IO thread because observeOn comes after it. The archive is unpacked
            // into the module folder.
            new DecompressZip(file.getPath(), H5ResourceManager.getH5ModulePath(getModuleName())).unzip();
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // The saved version is the server's version, and it is written only after the
                    // unzip has finished.
                    TJConfigHelper.saveCurrentH5Version(getModuleName(), h5UpdgradeInfo.getVersion());
                    onUpgradeFinish(true);
                    if (TJAppScopeComponents.isDebug())
                        Timber.d("h5 update succeed!");
                }, throwable -> {
                    onUpgradeFinish(false);
                    if (TJAppScopeComponents.isDebug())
                        Timber.e("h5 update failed :" + throwable.getMessage());
                });
    }

    /**
     * The stream is cold, so no work happens until it is subscribed. It emits false when the MD5
     * check fails and true after a finished unzip. With no observeOn, the result arrives on a
     * background thread.
     */
    public Observable<Boolean> unzipH5FromAssets(Activity activity) {
        return isSafe2UnzipH5ResourceFromAssets(activity)
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Boolean isNeededAndSafe) throws Exception {
                        return isNeededAndSafe ?
                                unzipH5ResourceFromAssets(activity) :
                                Observable.just(false);
                    }
                });

    }

    /**
     * The asset is opened on an IO thread and hashed against the MD5 from the subclass. A missing
     * asset throws when it is opened and ends as an error rather than false.
     */
    private Observable<Boolean> isSafe2UnzipH5ResourceFromAssets(Context context) {
        return Observable.just(getH5AssetsPath(getModuleName()))
                .subscribeOn(Schedulers.io())
                .map(assetPath -> context.getAssets().open(assetPath))
                .flatMap(new Function<InputStream, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull InputStream inputStream) throws Exception {
                        return Observable.just(FileUtils.checkMD5(getAssetH5Md5(getModuleName()), inputStream));
                    }
                });
    }

    /**
     * The unzip runs on the computation scheduler. The asset's version is saved only after the
     * unzip has returned, and the last step turns the unpacked folder into the value true.
     */
    private Observable<Boolean> unzipH5ResourceFromAssets(Context context) {
        return Observable.just(getH5AssetsPath(getModuleName()))
                .subscribeOn(Schedulers.computation())
                .map(assetPath -> context.getAssets().open(assetPath))
                .flatMap(new Function<InputStream, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@NonNull InputStream inputStream) throws Exception {
                        new DecompressZip(inputStream, H5ResourceManager.getH5ModulePath(getModuleName())).unzip();
                        return Observable.just(new File(H5ResourceManager.getH5ModulePath(getModuleName())));
                    }
                })
                .doOnNext(file -> {
                    TJConfigHelper.saveCurrentH5Version(getModuleName(), getAssetH5Version(getModuleName()));
                })
                .flatMap(new Function<File, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull File file) throws Exception {
                        return Observable.just(true);
                    }
                });
    }

    /**
     * 逐字符比较版本号；当前版本不存在或长度不同时视为更大
     */
    public boolean isVersionLargerThenCurrentH5Version(String h5Version) {
        boolean result;
        if (TextUtils.isEmpty(h5Version) || TextUtils.isEmpty(getModuleName())) {
            return false;
        }
        String currentH5version = TJConfigHelper.getCurrentH5Version(getModuleName());
        // A saved value of "-1", an empty saved value or a different length all count as larger.
        // For example, "1.10.0" against a saved "1.9.0" returns true whatever the characters are.
        if (currentH5version.equals("-1") || TextUtils.isEmpty(currentH5version) || currentH5version.length() != h5Version.length()) {
            result = true;
        } else {
            result = false;
            int length = h5Version.length();
            // The loop compares character codes in order. For example, "1.3.0" against "1.2.5"
            // differs first at index 2, and since '3' > '2' the result is true. Equal strings
            // return false.
            for (int i = 0; i < length; i++) {
                if (h5Version.charAt(i) != currentH5version.charAt(i)) {
                    if (h5Version.charAt(i) > currentH5version.charAt(i)) {
                        result = true;
                    }
                    // The first differing character decides the result, and the characters after
                    // it are ignored.
                    break;
                }
            }
        }
        return result;
    }
}
