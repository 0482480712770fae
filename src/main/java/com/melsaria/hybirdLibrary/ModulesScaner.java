/*
 * Holds per-module verification data and checks loaded resources against it. loadManifest reads
 * the module's manifest, decrypts it with an RSA public key built from the configured modulus and
 * exponent, and stores each listed file's expected MD5 under its absolute path. It then parses the
 * navigation config into transparent-header pages, an online whitelist and a page-title map.
 * onLoadResource posts each loaded URL to a background HandlerThread, where the file's MD5 is
 * recomputed and compared, and a mismatch is reported to the registered ModulesScanListener. The
 * lookup methods strip the query string before matching and rely on loadManifest having run first.
 */
package com.melsaria.hybirdLibrary;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.listener.ModulesScanListener;
import com.melsaria.hybirdLibrary.utils.FileUtil;
import com.melsaria.hybirdLibrary.utils.MD5;
import com.melsaria.hybirdLibrary.utils.QiHooConfigUtil;
import com.melsaria.hybirdLibrary.utils.RSA;
import com.melsaria.loan.utils.LogControler;

import java.io.IOException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对各个模块内容就行安全校验
 */
public class ModulesScaner {
    private static final String TAG = "ModulesScaner";
    /**
     * The shared instance is created lazily by getInstance and cleared by close.
     */
    private static ModulesScaner sInstance;
    private Looper mScanerLooper;
    private ScanerHandler mScanerHandler;
    /**
     * Keys are absolute paths from module.getFileAbsolutePath and values are expected MD5 strings.
     * The map is only added to, never replaced, so entries from earlier loadManifest calls remain
     * and a repeated path overwrites the older hash.
     */
    public HashMap<String, String> manifestMD5Map = new HashMap<String, String>(); //存放MD5信息
    /**
     * Replaced by a new map on each navigation parse; its keys are the last path segment of a page
     * URL.
     */
    public HashMap<String, String> headerInforMap = new HashMap<String, String>();    //页面标题栏对应信息
    public ModuleInfo mCurrentModule;  //当前模块信息
    public List<String> navigationTransList;  //导航配置，哪些页面需要使用trans header
    /**
     * Stays null until a navigation config has been parsed, and while it is null
     * whiteListOnLinePage allows every URL.
     */
    private ArrayList<Object> onLineWhiteUrlList; //白名单 在线使用地址
    private ModulesScanListener modulesScanListener;

    /**
     * getLooper waits until the new thread has prepared its looper, so the handler is bound to a
     * running message queue.
     */
    private ModulesScaner(){
        HandlerThread thread = new HandlerThread("ModulesScaner");
        thread.setName("ModulesScaner");
        thread.start();
        mScanerLooper = thread.getLooper();
        mScanerHandler = new ScanerHandler(mScanerLooper);
    }

    /**
     * Synchronizing on the class makes concurrent first calls share one instance and one scanner
     * thread.
     */
    public static ModulesScaner getInstance() {
        synchronized (ModulesScaner.class) {
            if (sInstance == null) {
                sInstance = new ModulesScaner();
            }
        }
        return sInstance;
    }

    /**
     * Quitting the looper drops any resource checks still queued. Clearing sInstance makes the
     * next getInstance build a new scanner with a fresh thread and empty maps.
     */
    public void close(){
        if(mScanerLooper != null){
            mScanerLooper.quit();
            mScanerLooper = null;
        }
        sInstance = null;
    }

    /**
     * The current module is stored first so later tamper reports can name it. If the manifest step
     * throws, the navigation config is not loaded.
     */
    public void loadManifest(ModuleInfo module) throws Exception {
        mCurrentModule = module;
        doLoadManifest(module);
        doLoadNavigationConfig(module);
    }

    /**
     * ScanerHandler acts on HANDLER_DO_ONLOADRESOURCE, and any other code falls to its default
     * branch.
     */
    private static final int HANDLER_DO_LOADMANIFEST = 0;
    private static final int HANDLER_DO_ONLOADRESOURCE = 1;
    /**
     * The file path comes from the config key module_navigation resolved inside the module. Read
     * and parse failures are printed and swallowed, so loadManifest does not fail because of this
     * step.
     */
    private void doLoadNavigationConfig(ModuleInfo module){
        String configFilePath = module.getAbsolutePath(SDKXMLConfig.getConfig("module_navigation"));
        try {
            String config = FileUtil.readFileToString(configFilePath);
            parseNavigationConfig(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an object with string arrays "transparent" and "whiteList" and an object "mapping".
     * Each list is replaced by a new one before it is filled.
     */
    private void parseNavigationConfig(String config){
        try {
            JSONObject configJson = new JSONObject(config);
            JSONArray arrayTransparent = configJson.optJSONArray("transparent");
            navigationTransList = new ArrayList<>();
            for(int i = 0; i < arrayTransparent.length(); i ++){
                navigationTransList.add(arrayTransparent.getString(i));
            }

            //添加设置读取配置文件初始url白名单
            JSONArray whiteListArray = configJson.optJSONArray("whiteList");
            onLineWhiteUrlList = new ArrayList<Object>();
            for(int i = 0; i < whiteListArray.length(); i ++){
                onLineWhiteUrlList.add(whiteListArray.getString(i));
            }

            // A missing "mapping" throws JSONException, which is caught below, and the two lists
            // built above are kept.
            JSONObject titleInfo = configJson.getJSONObject("mapping");
            headerInforMap = new HashMap<String, String>();
            Iterator<?> it = titleInfo.keys();
            if(it != null){
                while(it.hasNext()){
                    String key = "" + it.next();
                    String value = titleInfo.optString(key);
                    headerInforMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *  判断是否需要使用
     * @param url
     * @return
     */
    public boolean useTransHeader(String url){
        if(url.contains("?")){
            url = url.substring(0, url.indexOf("?"));
        }
        if(navigationTransList != null && navigationTransList.contains(url)){
            return true;
        }
        return false;
    }

    /**
     * 判断是否需要在线使用
     * @return
     */
    public boolean whiteListOnLinePage(String url) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        // The online-H5 switch or a URL under the support origin returns true without consulting
        // the whitelist.
        if (QiHooConfigUtil.isOnlineForH5() || (!TextUtils.isEmpty(url) && isSupportPage(url, "http://support.lender.example"))) {
            return true;
        }
        // When a whitelist is loaded, only URLs in it pass; when none is loaded, every URL passes.
        if (onLineWhiteUrlList != null
                && !onLineWhiteUrlList.contains(url)) {
            return false;
        }
        return true;
    }

    private static boolean isSupportPage(String url, String origin) {
        return url.equals(origin) || url.startsWith(origin + "/");
    }

    /**
     * 获取页面标题名称
     * @param url
     * @return
     */
    public String getTitleInfo(String url){
        // Stays "" only when no lookup happens; a lookup for a segment that is not in the map
        // returns null.
        String titleInfo = "";
        if(url.contains("?")){
            url = url.substring(0, url.indexOf("?"));
        }
        url = url.substring(url.lastIndexOf("/") + 1);
        if(headerInforMap != null && !TextUtils.isEmpty(url)){
            titleInfo = headerInforMap.get(url);
        }
        return titleInfo;
    }

    public void onLoadResource(String url){
        // Message.obtain with the handler sets the message's target. The check runs later on the
        // scanner thread, so the caller returns immediately.
        Message msg = Message.obtain(mScanerHandler);
        msg.what = HANDLER_DO_ONLOADRESOURCE;
        msg.obj = url;
        msg.sendToTarget();
    }

    public ModulesScanListener getModulesScanListener() {
        return modulesScanListener;
    }

    public void setModulesScanListener(ModulesScanListener modulesScanListener) {
        this.modulesScanListener = modulesScanListener;
    }

    private void doLoadManifest(ModuleInfo module) throws Exception{
        String manifestPath = module.getAbsolutePath(SDKXMLConfig.getConfig("module_manifest"));
        long time = System.currentTimeMillis();
        String data = readManifest(manifestPath);
        LogControler.i(TAG, "readManifest time:" + (System.currentTimeMillis() - time) + "  " + manifestPath);
        // readManifest returns null for an empty file, in which case no hashes are added.
        if(data != null){
            parseManifest(data, module);
        }
    }

    /**
     * 读取索引文件信息
     * @param manifestPath
     * @return
     */
    private String readManifest(String manifestPath) throws Exception{
        try {
            String data = FileUtil.readFileToString(manifestPath);
            if(!TextUtils.isEmpty(data)){
                String modulus = SDKXMLConfig.getConfig("rsa_modulus");
                String exponent = SDKXMLConfig.getConfig("rsa_exponent");
                RSAPublicKey publickey = RSA.getPublicKey(modulus, exponent);
                // Trimming removes surrounding whitespace, such as a trailing newline, before the
                // payload is decrypted.
                return RSA.decryptByPublicKey(data.trim(), publickey);
            }
        } catch (Exception e) {
            // Rethrowing passes read and decrypt failures up to loadManifest's caller.
            throw e;
        }
        return null;
    }

    /**
     * 解析文件索引文件信息并保存于Map中
     * @param data
     */
    private void parseManifest(String data, ModuleInfo module) throws Exception{
        try {
            JSONObject json = new JSONObject(data);
            Iterator<?> it = json.keys();
            if(it != null){
                while(it.hasNext()){
                    String key = "" + it.next();
                    String value = json.optString(key);
                    // Each relative key is turned into the module's absolute form so it can be
                    // compared with loaded URLs once their query string is removed.
                    manifestMD5Map.put(module.getFileAbsolutePath(key), value);
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 校验文件信息
     * @param url
     */
    private void doOnLoadResource(String url){
        // The original URL is kept for the report, and the version without its query string is
        // used for the lookup.
        String checkedUrl = url;
        if(checkedUrl.contains("?")){
            checkedUrl = checkedUrl.substring(0, checkedUrl.indexOf("?"));
        }
        String md5 = manifestMD5Map.get(checkedUrl);

        // Files missing from the manifest, or listed with an empty hash, are not checked.
        if(!TextUtils.isEmpty(md5)){
            String localFileMD5 = calculationMD5(checkedUrl);
            // An unreadable file yields "" from calculationMD5, which does not match the manifest
            // hash, so it is reported as modified.
            if(!md5.equals(localFileMD5)){
                LogControler.w(TAG, "资源被篡改：" + url);
                if (null != modulesScanListener) {
                    // The current module is attached only when the URL lies under that module's
                    // root; other URLs are reported with a null module.
                    if (url.startsWith(mCurrentModule.getFileAbsolutePath(""))) {
                        modulesScanListener.onModuleScanException(ModulesScanListener.CODE_RESOURCE_FAIL, "资源被篡改", mCurrentModule, url);
                    } else {
                        modulesScanListener.onModuleScanException(ModulesScanListener.CODE_RESOURCE_FAIL, "资源被篡改", null, url);
                    }
                }
            } else {
                LogControler.i(TAG, "资源扫描安全：" + url);
            }
        }
    }

    public String calculationMD5(String filePath) {
        if (filePath.startsWith("file://")) {
            filePath = filePath.replaceFirst("file://", "");
        }

        String md5 = "";
        try {
            byte[] bytes = FileUtil.readStream(FileUtil.readFile(filePath));
            md5 = MD5.GetMD5Code(bytes);
        } catch (IOException e) {
            // An I/O failure leaves the result as "".
            e.printStackTrace();
        }
        return md5;
    }

    public String getFileMD5(String filePath){
        // Matches the path exactly, with no stripping of the query string or scheme.
        return manifestMD5Map == null ? null : manifestMD5Map.get(filePath);
    }

    public final class ScanerHandler extends Handler {

        public ScanerHandler(Looper loop){
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_DO_ONLOADRESOURCE:
                    // Runs on the scanner thread. The concatenation converts obj to a String, and
                    // a null obj becomes "null".
                    doOnLoadResource(msg.obj + "");
                    break;

                default:
                    break;
            }
        }

    }

}
