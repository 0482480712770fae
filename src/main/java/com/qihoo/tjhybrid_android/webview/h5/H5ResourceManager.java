/*
 * Builds the on-disk paths and file URLs of H5 resources kept per module under one fixed folder in
 * the app's internal files directory.
 */
package com.qihoo.tjhybrid_android.webview.h5;

import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;

import java.io.File;

public class H5ResourceManager {

    private final static String H5_HOME_DIR_NAME = "h5ResourceHome";

    public static String getH5ResouceHomePath() {
        // Only builds the string; the folder is not created or checked here.
        return TJAppScopeComponents.getAppContext().getFilesDir().getPath() + File.separator + H5_HOME_DIR_NAME;
    }

    public static String getH5ModulePath(String moduleName) {
        return getH5ResouceHomePath() + File.separator + moduleName;
    }

    /**
     * 获取本地h5资源对应的file url
     *
     * @param moduleName h5项目名称
     * @param path       ../index.html 表示index.html在h5项目中的路径
     */
    public static String getLocalH5Url(String moduleName, String path) {
        return "file://" + getH5ModulePath(moduleName) + File.separator + path;
    }
}
