package com.melsaria.hybirdLibrary.entity;

import com.melsaria.hybirdLibrary.AppGlobal;

/**
 * 模块信息：模块id、版本、类型及其在webroot下的目录
 */
public class ModuleInfo {

    /**
     * Core：核心模块，启动时加载配置；App：业务模块
     */
    public enum ModuleType {
        Core, App
    }

    private String mid;
    private String version;
    private ModuleType type;
    private String assestPath;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ModuleType getType() {
        return type;
    }

    public void setType(ModuleType type) {
        this.type = type;
    }

    /**
     * apk assets中的模块包路径
     */
    public void setAssestPath(String assestPath) {
        this.assestPath = assestPath;
    }

    /**
     * 模块内文件的本地路径，如 <webroot>/qihooloan/index.html
     */
    public String getAbsolutePath(String relativePath) {
        return AppGlobal.getInstance().getWebroot() + "/" + mid + "/" + relativePath;
    }

    /**
     * 模块内文件的file://地址
     */
    public String getFileAbsolutePath(String relativePath) {
        return "file://" + getAbsolutePath(relativePath);
    }
}
