package com.melsaria.hybirdLibrary.entity;

/**
 * 服务端返回的模块更新信息
 */
public class ModuleVersionEntity {

    private String modulesName;
    private String updateUrl;
    private String lastVersion;
    private String md5;
    private String localPath;

    public ModuleVersionEntity() {
    }

    /**
     * @param modulesName 模块名
     * @param currentVersion 本地版本，未知时为""
     * @param updateUrl 下载地址
     * @param lastVersion 最新版本
     * @param md5 模块包的md5
     */
    public ModuleVersionEntity(String modulesName, String currentVersion, String updateUrl, String lastVersion, String md5) {
        this.modulesName = modulesName;
        this.updateUrl = updateUrl;
        this.lastVersion = lastVersion;
        this.md5 = md5;
    }

    public String getModulesName() {
        return modulesName;
    }

    public void setModulesName(String modulesName) {
        this.modulesName = modulesName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public String getMd5() {
        return md5;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * 下载完成后写入数据库的模块记录
     */
    public ModuleInfo getModuleInfo() {
        ModuleInfo info = new ModuleInfo();
        info.setMid(modulesName);
        info.setVersion(lastVersion);
        return info;
    }
}
