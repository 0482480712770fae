/*
 * Manages the hybrid library's local web resource modules. It reads module entries from the SDK
 * XML config and unpacks the bundled zip assets into the web root on first launch. Later it asks a
 * configured URL for a newer package, downloads it, checks its MD5 and unpacks it. One shared
 * instance acts as its own HTTP listener, and element 0 of each request's data array
 * (MODULE_UPDATE or GET_MODULE_JSON_INFO) routes every callback. The usual order is
 * getModuleJSonInfo, which fills mVersionEntities and reports through ModulesRequestListener, then
 * downLoadModle, which ends in decompressModuleZip reporting through ModuleUpgradeListener.
 * Counters and lists held in fields carry progress across these asynchronous callbacks.
 */
package com.melsaria.hybirdLibrary.network;

import android.text.TextUtils;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.ModuleResourceUpdater;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.SDKXMLConfig;
import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.entity.ModuleVersionEntity;
import com.melsaria.hybirdLibrary.http.HttpConnector;
import com.melsaria.hybirdLibrary.http.HttpRequest;
import com.melsaria.hybirdLibrary.http.HttpResponse;
import com.melsaria.hybirdLibrary.http.action.HttpActionRequest;
import com.melsaria.hybirdLibrary.http.action.HttpActionResponse;
import com.melsaria.hybirdLibrary.http.download.HttpDownloadRequest;
import com.melsaria.hybirdLibrary.http.download.HttpDownloadResponse;
import com.melsaria.hybirdLibrary.http.listener.HttpProgressListener;
import com.melsaria.hybirdLibrary.listener.ModuleUpgradeListener;
import com.melsaria.hybirdLibrary.listener.ModulesRequestListener;
import com.melsaria.hybirdLibrary.utils.DecompressZip;
import com.melsaria.hybirdLibrary.utils.FileUtil;
import com.melsaria.hybirdLibrary.utils.ThreadPoolManager;
import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.RSAUtils;
import com.qihoo.billkeeper.utils.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 该类有以下功能：
 * 1、解析apk中配置文件，获取模块信息
 * 2、初次启动时，应用解压moudles
 * 3、模块更新时，下载更新包，解压，解析新的模块信息
 */
public class ModulesManager implements HttpProgressListener{
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ModulesManager mModulesManager;

    private AppGlobal mAppGlobal;
    /**
     * Cache filled by the first readModulesFromConfig call; it stays null until then and is never
     * rebuilt afterwards.
     */
    private ArrayList<ModuleInfo> modulesInConfig;

    private static final String TAG = "ModulesManager";

    /**
     * 模块升级接口
     */
    private ModuleUpgradeListener mModuleUpgradeListener;

    // 所有更新的资源包
    public static List<ModuleVersionEntity> mVersionEntities = new ArrayList<ModuleVersionEntity>();
    /**
     * Number of download callbacks finished in the current round, success or not.
     */
    private int count = 0;
    /**
     * Downloads that reached STATE_SUCCESS and passed the MD5 rule in onHttpFinish; it is compared
     * with mVersionEntities.size() to decide when to unpack.
     */
    private int successLoadCount = 0;
    /**
     * Check responses received so far; once it equals ModuleResourceUpdater.size the combined
     * result is reported and it goes back to 0.
     */
    private int checkedModule = 0;

    //模块检测结果状态
    private static int checkedStatue = 0;
    /**
     * Set by getModuleJSonInfo and called from onHttpFinish once every check response has arrived.
     */
    private ModulesRequestListener mModulesRequestListener;

    //网络请求标示
    private static final int MODULE_UPDATE = 0;//模块更新

    /**
     * Both request types are stored as element 0 of the request data, so their values must stay
     * distinct.
     */
    private static final int GET_MODULE_JSON_INFO = 1;//获取模块信息

    //懒人模式的标示，现在均需要网络请求
    private boolean isCalled;

    //异常标志，如果异常，对外统一回调模块解析异常
    private boolean exception;

    //所有下载成功的资源包
    private List<ModuleVersionEntity> mDownloadedModules = new ArrayList<ModuleVersionEntity>();

    private ModulesManager() {
        mAppGlobal = AppGlobal.getInstance();
    }

    /**
     * The null check and the creation both run inside a lock on the class, so concurrent first
     * calls still share one instance.
     */
    public static ModulesManager getInstance() {
        synchronized (ModulesManager.class) {
            if (mModulesManager == null) {
                mModulesManager = new ModulesManager();
            }
        }
        return mModulesManager;
    }

    /**
     * 直接读取apk中的配置文件，解析模块信息
     * @return 配置中的模块列表
     */
    public List<ModuleInfo> readModulesFromConfig(){
        // Only the first call parses the config; later calls return the same list object, so
        // changes a caller makes to it are seen by everyone.
        if(null == modulesInConfig){
            LogControler.i(TAG,"开始读取apk配置文件，解析模块信息");
            modulesInConfig = new ArrayList<ModuleInfo>();

            // Each "webresource" entry is a map read with the keys name, version, isModule and
            // path.
            List<HashMap<String, String>> listMap=SDKXMLConfig.getList("webresource");
            for(int i=0;i<listMap.size();i++){
                HashMap<String, String> map = listMap.get(i);
                ModuleInfo module = new ModuleInfo();
                module.setMid(map.get("name"));
                module.setVersion(map.get("version"));
                // The isModule key must be present, because equals is called on its value; exactly
                // "Y" gives App type and any other value gives Core.
                if(map.get("isModule").equals("Y")){
                    module.setType(ModuleInfo.ModuleType.App);
                }else{
                    module.setType(ModuleInfo.ModuleType.Core);
                }

                //assets目录路径
                module.setAssestPath(map.get("path"));
                modulesInConfig.add(module);
                LogControler.i(TAG,"成功读取："+module.getMid());
            }
            LogControler.i(TAG,"开始读取apk配置文件，完成");
        }

        return modulesInConfig;
    }

    /**
     * 解压模块
     * @param entities 待解压的模块
     */
    public void decompressModuleZip(final List<ModuleVersionEntity> entities){
        // The work runs on a pool thread, so the upgrade listener is called from that thread
        // rather than the caller's.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                boolean finish=false;
                try {
                    DecompressZip unZip;
                    int size=0;

                    AppGlobal appGlobal = AppGlobal.getInstance();
                    for (ModuleVersionEntity entity: entities){

                        // Each package unpacks into a folder named after the module under the web
                        // root, for example webroot/qihooloan for the module "qihooloan".
                        String target=appGlobal.getWebroot()+ File.separator+entity.getModulesName();
                        unZip=new DecompressZip(entity.getLocalPath(), target);
                        // The code counts a returned "0" from unzip as a successful extraction.
                        if(unZip.unzip().equals("0")){
                            LogControler.i(TAG,"成功解压Modules到"+target);
                            size=size+1;
                        }
                    }
                    // Versions and database rows are written only when every entry unpacked; with
                    // two entries and one success, size is 1, not 2, so finish stays false and the
                    // listener gets 0, while the files already extracted stay on disk.
                    if(size==entities.size()){
                        for (ModuleVersionEntity entity:entities){
                            LogControler.i(TAG,"解压 Modules Suc");
                            //更新H5版本号
                            if(!TextUtils.isEmpty(entity.getLastVersion())) {
                                // An empty lastVersion leaves the stored H5 version as it was.
                                SystemUtil.setH5Version(entity.getLastVersion());
                            }
                            FinanceDBController.getInstance().getModuleDao().updateModule(entity.getModuleInfo());
                            QiHooLoanLib.getInstance().initCurrentModuleConfig(entity.getModulesName());
                        }
                        finish=true;
                    }

                } catch (Exception e) {
                    // An exception leaves finish false; the finally block still reports, so
                    // mModuleUpgradeListener must already have been set by downLoadModle.
                    e.printStackTrace();
                }finally {
                    //回调升级结果
                    mModuleUpgradeListener.onUpgradeFinish(finish?1:0, "", null);
                }
            }
        });
    }

    /**
     * 下载最新的模块包
     */
    public void downLoadModle(ModuleUpgradeListener upgradeListener) {
        // This listener is also used by onProgress, onHttpFinish and decompressModuleZip. The
        // counters restart here, but mDownloadedModules is cleared only by reset.
        mModuleUpgradeListener = upgradeListener;
        count = 0;
        successLoadCount = 0;
        // An empty list sends no request and calls no listener.
        if (mVersionEntities != null && mVersionEntities.size() > 0) {
            for (int i = 0; i < mVersionEntities.size(); i++) {
                ModuleVersionEntity entity = mVersionEntities.get(i);
                downLoadModle(entity);
            }
        }
    }

    private void downLoadModle(ModuleVersionEntity moduleVersionEntity) {
        AppGlobal appGlobal = AppGlobal.getInstance();
        // Packages go to a "download" folder in the app cache directory, which is created if it is
        // missing.
        String savePath = appGlobal.getApplicationContext().getCacheDir().getAbsolutePath() + File.separator+ "download";
        File saveDir = new File(savePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        HttpDownloadRequest downloadRequest = new HttpDownloadRequest(
                appGlobal.getApplicationContext(), moduleVersionEntity.getUpdateUrl(), savePath);
        LogControler.i(TAG, "downLoadModle, start: " + moduleVersionEntity.getUpdateUrl());

        String zipPackageVersion = moduleVersionEntity.getLastVersion();
        // 资源被篡改时同版本也要重新下载修复
        if (zipPackageVersion.equals(SystemUtil.getH5Version()) && !QiHooLoanLib.getInstance().isResourceModified()) {
            LogControler.i(TAG, "downLoadModle: have this: " + zipPackageVersion + ", return");
            mModuleUpgradeListener.onUpgradeFinish(1, "", null);
        } else {
            downloadRequest.setHttpListener(this);
            String downloadFileName = moduleVersionEntity.getModulesName()+".zip";
            File file = new File(savePath + "/" + downloadFileName);
            // Any leftover file with the same name is removed first, so the new download is not
            // mixed with an old copy.
            if(file.exists()){
                file.delete();
            }
            downloadRequest.setSaveFileName(downloadFileName);
            // Callbacks read this back as an array: index 0 is the request type and index 1 is the
            // entity that onHttpFinish updates.
            downloadRequest.setData(MODULE_UPDATE, moduleVersionEntity);
            // Timeouts are in milliseconds: 5 seconds to connect and 10 seconds to read.
            downloadRequest.setConnectTimeOut(5000);
            downloadRequest.setReadTimeOut(10000);
            HttpConnector.sendHttpRequest(downloadRequest);
            LogControler.i(TAG,"下载最新资源-----savePath："+ savePath);
            LogControler.i(TAG,"下载最新资源-----UpdateUrl："+moduleVersionEntity.getUpdateUrl());
        }
    }

    @Override
    public void onHttpBegin(HttpRequest request) {

        // The begin callback only decodes the type; neither type triggers any action.
        Object[] requestData = (Object[])request.getData();
        Integer requestType = (Integer) requestData[0];

        switch (requestType) {
            case MODULE_UPDATE:
                break;
            case GET_MODULE_JSON_INFO:
                break;
            default:
                break;
        }

    }

    @Override
    public void onHttpFinish(HttpResponse response) {

        Object[] requestData = (Object[])response.getHttpRequest().getData();
        Integer requestType = (Integer) requestData[0];
        switch (requestType) {
            case MODULE_UPDATE:
                //更新模块
                LogControler.i(TAG,"onHttpFinish-----更新资源包 ："+response);
                // The cast holds because only downLoadModle sends MODULE_UPDATE, and it always
                // sends an HttpDownloadRequest.
                HttpDownloadResponse downloadResponse = (HttpDownloadResponse)response;
                ModuleVersionEntity versionEntity = (ModuleVersionEntity)requestData[1];

                if (downloadResponse.getStateCode() == HttpResponse.STATE_SUCCESS) {
                        versionEntity.setLocalPath(downloadResponse.getFilePath());
                        // The entity is queued for unpacking on any HTTP success, before the MD5
                        // check, and only the counter reflects whether the check passed.
                        mDownloadedModules.add(versionEntity);

                        /**开始校验,只在PRD模式校验*/
                        String target = versionEntity.getLocalPath();
                        String calculationMD5 = ModulesScaner.getInstance().calculationMD5(target);
                        String md5FromJson = versionEntity.getMd5();
                        // Outside the "PRD" mode any downloaded file counts; in PRD the computed
                        // MD5 must be non-empty and equal, ignoring case, to the decrypted value
                        // from the server.
                        if (!"PRD".equals(QiHooLoanLib.ENV_MODE) || ( !TextUtils.isEmpty(calculationMD5) && calculationMD5.equalsIgnoreCase(md5FromJson))) {
                            successLoadCount++;
                        }
                }
                count++;
                // With two entries that both succeed, successLoadCount reaches 2 and unpacking
                // starts. If one fails, count reaches 2 while successLoadCount stays 1, so failure
                // is reported with the state code of the last response and reset clears both
                // lists.
                if (successLoadCount == mVersionEntities.size()) {
                    successLoadCount = 0;
                    count = 0;
                    // The list is passed by reference and not cleared here, so it must not change
                    // until the pool task has finished with it.
                    decompressModuleZip(mDownloadedModules);
                } else if (count == mVersionEntities.size()) {
                    mModuleUpgradeListener.onUpgradeFinish(0, "资源包下载失败" + response.getStateCode(),
                            null);
                    reset();
                }
                break;
            case GET_MODULE_JSON_INFO:
                //获取模块数据信息
                LogControler.i(TAG,"onHttpFinish-----获取模块json信息 ："+response);
                HttpActionResponse moduleJsonInfo = (HttpActionResponse)response;
                try {
                    if(moduleJsonInfo.getStateCode() == HttpResponse.STATE_SUCCESS) {
                        // A flag of "1" means a package is offered; any other flag leaves
                        // checkedStatue unchanged.
                        JSONObject responseJson = (JSONObject) moduleJsonInfo.getResponseData();
                        if(responseJson.optString("flag").equals("1")){

                            JSONObject dataJson=responseJson.getJSONObject("data");
                            String updateUrl=dataJson.getString("updateUrl");
                            String rawMd5=dataJson.getString("md5");
                            // The server sends the MD5 RSA-encrypted, and it is decrypted here so
                            // that onHttpFinish can compare it with the hash of the downloaded
                            // file.
                            String md5 = RSAUtils.RSADecodeSection(rawMd5);
                            String pkgVersion=dataJson.getString("pkgVersion");

                            // The module name is fixed as "qihooloan", and pkgVersion becomes
                            // lastVersion, which downLoadModle compares with the stored H5
                            // version.
                            ModuleVersionEntity moduleEntity= new ModuleVersionEntity("qihooloan","",updateUrl,pkgVersion,md5);

                            // 每个模块的检测回答的都是同一个模块包，只记录一次，避免重复下载和回调
                            if (mVersionEntities.isEmpty()) {
                                mVersionEntities.add(moduleEntity);
                            }
                            checkedStatue=ModulesRequestListener.SUGGEST_MODULE_UPDATE;
                        }
                    }else{
                        checkedStatue=ModulesRequestListener.NET_EXCEPTION_MODULE_UPDATE;
                    }

                }catch (Exception e){
                    // Any parse or decrypt failure sets exception, which stays set until the final
                    // report, so one bad response makes the whole check report NET_EXCEPTION.
                    e.printStackTrace();
                    checkedStatue=ModulesRequestListener.NET_EXCEPTION_MODULE_UPDATE;
                    exception=true;
                }finally {
                    checkedModule++;
                    // With ModuleResourceUpdater.size equal to 3, the listener is called only
                    // after the third response, with the status left by the last response that
                    // changed it.
                    if(checkedModule == ModuleResourceUpdater.size){
                        //多个模块检测,则要判断最后一个的状态
                        checkedModule=0;
                        if(exception){
                            mModulesRequestListener.onCheckFinish(ModulesRequestListener.NET_EXCEPTION_MODULE_UPDATE, "");
                        }else{
                            mModulesRequestListener.onCheckFinish(checkedStatue, "");
                        }
                        // Clearing the status and the flag here keeps one round's result from
                        // reaching the next round.
                        checkedStatue=ModulesRequestListener.NO_NEW_MODULE_UPDATE;
                        exception=false;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns "0000" when no database record exists or the resources are marked modified, and
     * otherwise the stored version.
     */
    private String getCurrentVersion(String modulesName) {
        if(modulesName.equals("loan")){
            SDKXMLConfig.getConfig("app_name");
        }
        ModuleInfo module = FinanceDBController.getInstance().getModuleDao().getModule(modulesName);

        if(module==null||QiHooLoanLib.getInstance().isResourceModified()){
            return "0000";
        }else{
            return module.getVersion();
        }
    }

    /**
     * A config name of "loan" is mapped to the configured app_name. A missing key or a decrypt
     * failure is printed, and null is returned.
     */
    private ModuleVersionEntity parseUpdateVersion(JSONObject updateInfo) {
        ModuleVersionEntity entity=null;
        try {
            String updateUrl=updateInfo.getString("updateUrl");
            String modulesName=updateInfo.getString("modulesName");
            if(modulesName.equalsIgnoreCase("loan")){
                modulesName = SDKXMLConfig.getConfig("app_name");
            }

            String rawMd5=updateInfo.getString("md5");
            String md5 = RSAUtils.RSADecodeSection(rawMd5);
            String lastVersion=updateInfo.getString("lastVersion");
            entity = new ModuleVersionEntity(modulesName,"",updateUrl,lastVersion,md5);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return entity;
    }

    @Override
    public void onProgress(HttpRequest request, float percent, long excuteLength, long sumLength) {
        // Progress from either request type is forwarded; the byte counts are cast to int for the
        // listener.
        Object[] requestData = (Object[])request.getData();
        Integer requestType = (Integer) requestData[0];

        switch (requestType) {
            case MODULE_UPDATE:
                break;
            case GET_MODULE_JSON_INFO:
                break;
            default:
                break;
        }
        if (mModuleUpgradeListener != null) {
            mModuleUpgradeListener.onUpgradeProgress(percent, (int)excuteLength, (int)sumLength);
        }
    }

    /**
     * Clears only the download counters and both entity lists; checkedModule, checkedStatue and
     * exception are reset in onHttpFinish.
     */
    public void reset(){
        count = 0;
        successLoadCount = 0;
        if(mVersionEntities != null){
            mVersionEntities.clear();
        }

        if(mDownloadedModules != null){
            mDownloadedModules.clear();
        }
    }

    /**
     * Always returns false. The module is only tested for null, and one fixed check URL is
     * requested whatever module is passed.
     */
    public boolean getModuleJSonInfo(ModulesRequestListener listener, ModuleInfo moduleInfo) {
        if(null!= moduleInfo){
            // Clearing the previous round first lets the isEmpty test in onHttpFinish record the
            // new package.
            reset();

            mModulesRequestListener = listener;

            /**每次都请求网络，获取数据*/
            String url = SDKXMLConfig.getConfig("url_module_check_upgrade");
            HttpActionRequest actionRequest = new HttpActionRequest(url,"get");
            actionRequest.setConnectTimeOut(5000);
            actionRequest.setData(GET_MODULE_JSON_INFO,"defalut");
            actionRequest.setHttpListener(this);
            HttpConnector.sendHttpRequest(actionRequest);
        }else {
            LogControler.w(TAG, "要检测更新的模块为空,不需要更新");
            // With no module, NO_NEW_MODULE_UPDATE is reported at once to the given listener or,
            // if that is null, to the previous one.
            if (listener != null) {
                listener.onCheckFinish(ModulesRequestListener.NO_NEW_MODULE_UPDATE, "");
            } else if (mModulesRequestListener != null) {
                mModulesRequestListener.onCheckFinish(ModulesRequestListener.NO_NEW_MODULE_UPDATE, "");
            }
        }
        return false;
    }

    /**
     * 初次安装，解压初始化h5包
     * @throws Exception
     */
    public void decompressPreInstalledModule() throws Exception{
        LogControler.i(TAG,"开始解压");
        // Bundled packages are unpacked only while isFirstLaunch is true, and setLaunched below
        // turns that off.
        if (mAppGlobal.isFirstLaunch()) {
            LogControler.i(TAG,"初次启动，开始解压全部的资源包");
            InputStream zipFile = null;
            try {
                List<HashMap<String, String>> listMap=SDKXMLConfig.getList("webresource");
                int size=0;
                for(int i=0;i<listMap.size();i++){
                    HashMap<String, String> map = listMap.get(i);
                    String mid =map.get("name");
                    // Each entry's zip is opened from the APK assets at the entry's configured
                    // path.
                    zipFile= mAppGlobal.getApplicationContext().getAssets().open(map.get("path"));
                    LogControler.i(TAG,"初次启动,开始解压"+mid);
                    String target=mAppGlobal.getWebroot()+File.separator+map.get("name");
                    DecompressZip unZip=new DecompressZip(zipFile, target);
                    if(unZip.unzip().equals("0")){
                        LogControler.i(TAG,"解压成功---"+" "+target);
                        size=size+1;
                    }
                }
                // Success needs at least one entry and every entry unpacked. Otherwise it throws
                // before setLaunched, so the next launch tries again.
                if(size==listMap.size()&&size>0){
                    // For each entry the database row and module config are written, and the
                    // no-wifi assets are copied again each time.
                    for(int i=0;i<listMap.size();i++) {
                        HashMap<String, String> map = listMap.get(i);
                        ModuleInfo moduleInfo=new ModuleInfo();
                        String mid=map.get("name");
                        String version=map.get("version");
                        String isMiodule=map.get("isModule");
                        moduleInfo.setMid(mid);
                        moduleInfo.setVersion(version);
                        FinanceDBController.getInstance().getModuleDao().updateModule(moduleInfo);
                        QiHooLoanLib.getInstance().initCurrentModuleConfig(mid);

                        //拷贝no_wifi资源
                        copyNowifiRecouses();
                    }
                    LogControler.i(TAG,"初次启动解压成功");

                    // A fixed version string is stored after the bundled unpack, and downLoadModle
                    // later compares the server's package version against it.
                    String waitToSetVersion = "20170623144609";
                    //自动解压后手动设置版本号
                    SystemUtil.setH5Version(waitToSetVersion);
                    mAppGlobal.setLaunched();
                }else{
                    LogControler.i(TAG,"初始化解压缩失败");
                    throw new Exception("初始化解压缩失败");
                }
            } catch (IOException e) {
                // A failure to read the bundled assets is logged and rethrown to the caller.
                LogControler.i(TAG,"初始化解压缩失败，内置压缩包文件读取异常");
                throw e;
            }
        } else {
            LogControler.i(TAG,"非初次初次启动无需解压");
        }
    }

    /**
     * 拷贝no_wifi的资源
     */
    private void copyNowifiRecouses() {
        try{
            // Both files go into the qihooloan folder under the web root; an IOException is
            // reported through Reporter and not rethrown.
            InputStream htmlIn= mAppGlobal.getApplicationContext().getAssets().open("loan_nowifi.html");
            String des = mAppGlobal.getWebroot() + File.separator + "qihooloan/";
            FileUtil.saveFile2SDCard(des+"loan_nowifi.html", htmlIn);

            htmlIn= mAppGlobal.getApplicationContext().getAssets().open("loan_no_wifi.png");
            FileUtil.saveFile2SDCard(des+"loan_no_wifi.png", htmlIn);
        }catch (IOException e){
            e.printStackTrace();
            Reporter.onError(mAppGlobal.getApplicationContext(),"启动解压","复制no_wifi资源出错");
        }
    }
}
