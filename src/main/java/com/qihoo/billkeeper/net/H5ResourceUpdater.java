/*
 * Checks the server for a newer H5 resource package and, when one is found, downloads it, verifies
 * its hash and unpacks it into the H5 root directory. Control passes from checkH5Update's network
 * callback through downloadH5 and downloadAndUnzipH5 to an RxJava download on the io scheduler,
 * then to unZipH5File on the main thread, which hands the unzip to a thread pool. The target
 * version waits in a static field between the check and the unzip and is saved as the installed
 * version only after a successful unzip.
 */
package com.qihoo.billkeeper.net;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.utils.DecompressZip;
import com.melsaria.hybirdLibrary.utils.ThreadPoolManager;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.RSAUtils;
import com.qihoo.billkeeper.http.download.DownloadHelper;
import com.qihoo.billkeeper.http.download.DownloadListener;
import com.qihoo.billkeeper.model.CheckH5Result;
import com.qihoo.billkeeper.net.api.CheckH5Api;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.billkeeper.utils.ChannelUtil;
import com.qihoo.billkeeper.utils.LogHelper;
import com.qihoo.billkeeper.utils.PathUtils;
import com.qihoo.billkeeper.utils.StringUtils;
import com.qihoo.billkeeper.utils.SystemUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import retrofit2.Call;


public class H5ResourceUpdater {

    private static final String TAG = "H5ResourceUpdater";
    /**
     * Shared between the check callback and the later pool-thread unzip, so it holds the version
     * from whichever check ran last.
     */
    private static String mTargetH5Version;

    public static void checkH5Update(boolean isShowUpdateTip) {
        // Both the combined APK-and-H5 switch and the H5-only switch must be on; if either is off,
        // no request is made.
        if (!DebugConfigs.isOpenApkAndH5Upgrade() || !DebugConfigs.isOpenH5Upgrade()) {
            return;
        }
        CheckH5Api checkH5Api = RetrofitBase.retrofit().create(CheckH5Api.class);
        ArrayMap<String, String> paramMap = new ArrayMap<>();
        // The installed H5 version sent here is also the baseline the reply is compared against
        // below.
        paramMap.put("h5_version", SystemUtil.getH5Version());
        paramMap.put("channel", ChannelUtil.getChannel());

        Call<CheckH5Result> checkH5Call = checkH5Api.postCheckH5(paramMap);
        RetrofitBase.addToEnqueue(checkH5Call, new NetRequestListener<CheckH5Result>() {
            @Override
            public void onRequestSuc(String code, CheckH5Result result) {
                if (result.getData() != null
                        && !TextUtils.isEmpty(result.getData().getVersion())) {
                    mTargetH5Version = result.getData().getVersion();
                    // Only a comparison result of exactly 1 starts a download; any other result
                    // leaves the installed package alone, even though mTargetH5Version has already
                    // been overwritten.
                    if (1 == StringUtils.compareStringStringOfDouble(
                            mTargetH5Version,
                            SystemUtil.getH5Version())) {
                        downloadH5(result.getData().getDownload_url(), result.getData().getMd5());
                    }
                }
            }

            @Override
            public void onRequestFail(String code, String reason) {
                // Failures are only logged; no retry follows and the stored version stays
                // unchanged.
                LogControler.e(TAG, "code: " + code + ", reason: " + reason);
            }
        });
    }

    private static void downloadH5(String h5DownloadUrl, String md5Str) {
        LogControler.i(TAG, "downLoadModle, start: " + h5DownloadUrl);
        // A null or empty URL ends the flow silently.
        if(!TextUtils.isEmpty(h5DownloadUrl))
        {
            downloadAndUnzipH5(h5DownloadUrl, md5Str);
        }
    }

    private static void downloadAndUnzipH5(String h5DownloadUrl, String md5Str) {
        LogControler.d(TAG, "downloadAndUnzipH5");
        Observable<File> downLoadH5Observable = downLoadH5File(h5DownloadUrl);

        // The download runs on an io thread and the file is delivered on the main thread, where
        // unZipH5File hashes it before queuing the unzip; a download error is only logged.
        downLoadH5Observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> unZipH5File(file, md5Str),
                        throwable -> LogControler.e(TAG + ": downloadAndUnzipH5", throwable.getMessage()));
    }


    private static Observable<File> downLoadH5File(String downloadUrl)
    {
        LogControler.d(TAG, "downLoadH5File");

        DownloadListener downLoadPackageListener = new DownloadListener() {
            @Override
            public void onProgress(long byteHasBeenRead, long byteTotal) {
                // A total of -1 is treated as an unknown length, so only an in-progress message is
                // logged.
                if (byteTotal == -1) {
                    LogControler.d(TAG, "download h5 : ing");
                } else {
                    // 512 of 2048 bytes gives 0.25 * 100, logged as 25; the int cast truncates, so
                    // 2047 of 2048 shows 99.
                    int percentage = (int) ((byteHasBeenRead * 1.0 / (byteTotal * 1.0)) * 100);
                    LogControler.d(TAG, "download h5 :" + percentage + "%");
                }
            }
        };
        DownloadHelper helper = DownloadHelper.create(downLoadPackageListener);
        // Every download targets the same file name in the directory from PathUtils.getFilePath().
        return helper.download(downloadUrl, PathUtils.getFilePath(), "qihooloan.zip");
    }

    private static void unZipH5File(File h5File, String rawMd5) {
        LogHelper.d(TAG, "unZipH5File");
        // If decoding throws, realMd5 stays null and the equals check below is false, so the file
        // is not unzipped.
        String realMd5 = null;
        try{
            realMd5 = RSAUtils.RSADecodeSection(rawMd5);
        }catch(Exception e){
            e.printStackTrace();
        }
        String calcMd5 = ModulesScaner.getInstance().calculationMD5(h5File.getPath());
        // Unzipping goes ahead only when the decoded expected hash equals the file's computed
        // hash; a mismatch drops the file without a log line.
        if(calcMd5.equals(realMd5)){
            LogHelper.d(TAG, "unZipH5File: start");
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        String target = SystemUtil.getH5RootDir();
                        DecompressZip dz = new DecompressZip(h5File.getAbsolutePath(),
                                target);
                        String unzipResult = dz.unzip();
                        // The unzip result is a string, and only "0" counts as success; any other
                        // result leaves the stored version and module configuration as they were.
                        if(unzipResult.equals("0")){
                            LogControler.d(TAG, "unZipH5File, to: " + target);
                            if(!TextUtils.isEmpty(mTargetH5Version)){
                                // Saved only after extraction succeeds, so after a failed unzip
                                // the next check offers the same package again.
                                SystemUtil.setH5Version(mTargetH5Version);
                            }

                            // Re-initialises the module configuration once the new files are in
                            // place.
                            QiHooLoanLib.getInstance().initCurrentModuleConfig("qihooloan");
                            LogHelper.d(TAG, "unZipH5File: finish");
                        }
                    } catch (Exception e) {
                        // Exceptions from extraction or re-initialisation are logged and swallowed
                        // on the pool thread.
                        LogHelper.d(TAG, "unZipH5File Err: " + e.toString());
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
