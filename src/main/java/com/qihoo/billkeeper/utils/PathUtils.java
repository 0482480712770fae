/*
 * Sets up the app's storage layout. initPath creates a bill_keeper directory, normally on external
 * storage, adds file, image, log and tmp subdirectories, and stores the base path in a static
 * field. The getters only join strings onto that stored path. initPath must therefore run first,
 * or their results begin with "null".
 */
package com.qihoo.billkeeper.utils;

import android.os.Environment;

import com.qihoo.billkeeper.base.BillApp;

import java.io.File;

public class PathUtils {

    private static String BASE_PATH = "bill_keeper";
    private static String BASE_FILE_PATH = "file";
    private static String BASE_IMG_PATH = "image";
    private static String BASE_LOG_PATH = "log";
    private static String BASE_TMP_PATH = "tmp";



    private static String mExternalPath;

    /**
     * 初始化存储地址,依赖外存
     */
    public static void initPath() {

        File dir = Environment.getExternalStorageDirectory();

        // The internal cache directory is used only when storage is mounted, the external root is
        // null and there is no external cache directory. In every other case the external root is
        // used as it is.
        if (Environment
                .getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)
                && dir == null
                && BillApp.getAppContext().getExternalCacheDir() == null) {
            dir = BillApp.getAppContext().getCacheDir();
        }

        File file = new File(dir, BASE_PATH);

        // mkdir creates only this one level, so the parent must already exist.
        if (!file.exists()) {
            boolean isSuccess = file.mkdir();

            LogHelper.i("PathUtils", "mkdir = " + isSuccess);
        }

        mExternalPath = file.getPath();
        makeDir(mExternalPath + File.separator + BASE_FILE_PATH);
        makeDir(mExternalPath + File.separator + BASE_IMG_PATH);
        makeDir(mExternalPath + File.separator + BASE_LOG_PATH);
        makeDir(mExternalPath + File.separator + BASE_TMP_PATH);
    }

    /**
     * 取得应用内部文件目录，应用卸载会被清除
     */
    public static File getInternalFileDir(){
        return BillApp.getAppContext().getFilesDir();
    }

    /**
     * 取得应用内部文件目录路径，应用卸载会被清除
     */
    public static String getInternalFileDirStr(){
        return BillApp.getAppContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 取得公共目录
     */
    public static File getExternalDir(){
        return new File(mExternalPath);
    }

    /**
     * 公共目录路径，generate by initPath method
     */
    public static String getExternalPath() {
        return mExternalPath;
    }

    /**
     * Deletes only the direct entries of the base directory. File.delete fails on non-empty
     * directories, so subdirectories that still hold files are left in place.
     */
    public static void removeAppDirFiles(){
        File appDirFile = getExternalDir();
        File[] files = appDirFile.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                files[i].delete();
            }
        }
    }

    /**
     * 目录不存在时自动创建
     */
    public static boolean makeDir(String path){
        // Creates only the last path segment. It returns true when the path already exists, even
        // if it is a file.
        File file = new File(path);

        if(!file.exists()){
            return file.mkdir();
        }

        return true;
    }

    public static boolean isExist(String path){
        File file = new File(path);
        return file.exists();
    }

    public static String getFilePath(){
        // The trailing separator lets callers append a file name directly, as LogReporter does for
        // its zip.
        return mExternalPath + File.separator + BASE_FILE_PATH + File.separator;
    }

    public static String getFilePath(String suffix){
        return mExternalPath + File.separator + BASE_FILE_PATH + File.separator + suffix;
    }

    public static String getImagePath(){
        return mExternalPath + File.separator + BASE_IMG_PATH + File.separator;
    }

    public static String getLogPath(){
        return mExternalPath + File.separator + BASE_LOG_PATH + File.separator;
    }

    public static String getTmpPath(){
        return mExternalPath + File.separator + BASE_TMP_PATH + File.separator;
    }

    public static String getDownloadPath(){
        // This path does not depend on initPath and is outside the bill_keeper base directory.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "download";
    }
}
