package com.qihoo.tjhybrid_android.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * 存储系统配置信息的工具类
 */

public class TJConfigHelper {
    private static final String PREF_NAME_TJ_CONFIGS = "pref_name_tj_configs";

    private static final String PREF_KEY_MODULE_VERSION_PREFIX = "pref_key_h5_module_version_of_";
    /**
     * Keys take the form pref_key_h5_module_version_of_<module>, and getRegisteredModuleSet
     * depends on this shape.
     */
    private static String getH5VersionPrefKey(String moduleName){
        return PREF_KEY_MODULE_VERSION_PREFIX + moduleName;
    }

    /**
     * 保存当前h5模块版本号
     * @param moduleName 模块
     * @param version 当前版本号
     */
    public static void saveCurrentH5Version(String moduleName, String version) {
        getConfigPreHelper().putString(getH5VersionPrefKey(moduleName), version);
    }

    /**
     * 获取当前H5模块的版本号。
     * 未保存过版本号时会获取到默认版本号"-1"
     * @param moduleName 模块
     * @return 当前模块版本号
     */
    public static String getCurrentH5Version(String moduleName){
        return getConfigPreHelper().getString(getH5VersionPrefKey(moduleName),"-1");
    }

    private static PrefHelper getConfigPreHelper(){
        return PrefHelper.get(PREF_NAME_TJ_CONFIGS);
    }

    public static Set<String> getRegisteredModuleSet(){
        Set<String> keySet = getConfigPreHelper().getKeySet();
        Set<String> moduleNameSet = new HashSet<>();
        for(String key : keySet){
            // Every key in the prefs file is read as a version key. The module name is all the
            // text after the prefix, underscores included.
            String moduleName = key.substring(PREF_KEY_MODULE_VERSION_PREFIX.length(),key.length());
            moduleNameSet.add(moduleName);
        }
        return moduleNameSet;
    }
}
