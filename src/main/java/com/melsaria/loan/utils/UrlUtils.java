/*
 * Turns a page path into the URL a web view loads: absolute and external URLs are kept, relative
 * paths get the online base URL or the module's local file path, and appendEnv then adds
 * environment and channel query parameters. The other helpers sort URLs into local files inside
 * the webroot, the configured base site, white-listed pages and outside links. LOCAL_DIR and
 * serverEnv are read once, at class load.
 */
package com.melsaria.loan.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.SDKXMLConfig;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.utils.QiHooConfigUtil;
import com.melsaria.loan.web.CustomWebViewClient;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UrlUtils {

    private static String TAG = "UrlUtils";
    public static final String LOCAL_DIR = "file://" + AppGlobal.getInstance().getWebroot();
    private static String serverEnv = SDKXMLConfig.getConfig("CONFIG_TAG"); //当前服务器环境配置


    /**
     * Appends nameValuePairs, URL-encoded as UTF-8, after the computed path; an empty computed
     * path gets nothing added.
     */
    public static String computePath(Context context, String moduleId, String url, List<NameValuePair> nameValuePairs) {
        String finishUrl = computePath(context, moduleId, url);
        if (nameValuePairs != null && nameValuePairs.size() > 0 && !TextUtils.isEmpty(finishUrl)) {
            // A "?" only counts past index 0. appendEnv has usually already added one, so pairs
            // are then joined with "&", e.g. "...&appChannel=X" plus [id=3] gives
            // "...&appChannel=X&id=3".
            if (finishUrl.indexOf("?") > 0) { //之前页面有带参数跳转,此处使用&拼接
                finishUrl += "&";
            } else {
                finishUrl += "?";
            }
            finishUrl += URLEncodedUtils.format(nameValuePairs, "utf-8");
        }
        return finishUrl;
    }

    /**
     * 计算出最终访问的完整路径
     *
     * @param moduleId  模块id
     * @param url     相对路径,本地目录url或者标准的http/https链接
     * @return 最终路径(包括线上路径,也包括绝对本地路径)
     */
    public static String computePath(Context context, String moduleId, String url) {
        // A null or empty url is returned as is, without environment parameters.
        if (!TextUtils.isEmpty(url)) {
            //已经是完整链接则不做拼接
            if (url.startsWith("Http://") || url.startsWith("Https://") || url.startsWith("http://") || url.startsWith("https://")
                    || url.startsWith("file://") || isOutWebUrl(url)) {
                //走外部加载流程
            } else if (QiHooConfigUtil.isOnlineForH5()) { //需要拼接自定义baseUrl----线上模式
                // Online mode: a relative path such as "home/index.html" becomes the base url
                // followed by "/home/index.html".
                url = QiHooConfigUtil.getBaseUrl() + "/" + url;
            } else {//需要拼接loal协议，使用file:// 请求本地资源
                // Offline mode maps the path into the module's local files; an unknown moduleId
                // leaves the path relative.
                ModuleInfo moduleInfo = QiHooLoanLib.getInstance().getModuleInfo(moduleId);
                if (moduleInfo == null) {
                    //当前url可能为异常,直接放回即可
                } else {
                    url = moduleInfo.getFileAbsolutePath(url);
                }
            }
            //附加360环境和channel到URL里
            url = appendEnv(url);
            LogControler.i(TAG, url);
        }
        return url;
    }


    /**
     * 添加公共参数到链接url中
     * 已带serverEnv参数的链接原样返回
     */
    private static String appendEnv(String thisUrl) {
        String envUrl = thisUrl;
        // In production only appChannel is added; in other environments serverEnv and
        // serverHttps=N come first.
        if ("prd".equalsIgnoreCase(serverEnv)) {
        } else {
            // Outside production, a url that already carries serverEnv= comes back with nothing
            // added, not even appChannel.
            if (thisUrl.contains("serverEnv=")) {
                return thisUrl;
            } else {
                String tag = "?";
                if (thisUrl.indexOf(tag) > 0) {
                    tag = "&";
                }
                // Example with serverEnv "test": "a.html" becomes
                // "a.html?serverEnv=test&serverHttps=N", and then "&appChannel=" with APPCHANNEL
                // follows.
                envUrl = thisUrl + tag + "serverEnv=" + serverEnv + "&serverHttps=N";  //url增加禁止https参数
            }
        }
        String tempUrl;
        if (envUrl.indexOf("?") > 0) {
            tempUrl = envUrl + "&appChannel=" + PluginUtil.APPCHANNEL;
        } else {
            // Reached only when no environment parameters were added, so thisUrl and envUrl are
            // the same string here.
            tempUrl = thisUrl + "?appChannel=" + PluginUtil.APPCHANNEL;
        }
        return tempUrl;
    }

    public static boolean isUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("://");
    }

    public static String getSimpleUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Cuts off the query, but a "?" at index 0 is kept; null or empty input returns "".
            int index = url.indexOf("?");
            if (index > 0) {
                url = url.substring(0, index);
            }
        } else {
            url = "";
        }
        return url;
    }

    /**
     * 是否是本地Url
     */
    public static boolean isQiHooLocalUrl(String url) {
        // The prefix check alone would accept paths that climb out of the webroot with "../", so
        // those are rejected. The webroot is read at each call, like the module pages' own paths.
        return url != null && url.startsWith(AppGlobal.getInstance().getFileWebroot()) && !url.contains("../");
    }

    public static boolean checkIfLocalUrl(String url) {
        // Returns false only for file URLs outside the webroot or containing "../"; every non-file
        // URL, http included, returns true.
        return !URLUtil.isFileUrl(url) || isQiHooLocalUrl(url);
    }

    /**
     * 判断是否是外网域名
     *
     * @return true 外网domian非QiHoo应用域名
     */
    public static boolean isOutWebUrl(String url) {
        boolean result = false;
        // Strings without "://" are never treated as external.
        if (isUrl(url)) {
            String baseUrl = SDKXMLConfig.getConfig("url_baseUrl");
            // The base url is read from config on each call. It counts only when followed by a path,
            // query or fragment, not by more host or port text.
            boolean onBaseUrl = url.startsWith(baseUrl) && (url.length() == baseUrl.length() || "/?#".indexOf(url.charAt(baseUrl.length())) >= 0);
            // Passing any one of these four inside checks keeps the result false.
            if (isQiHooLocalUrl(url) || onBaseUrl || ModulesScaner.getInstance().whiteListOnLinePage(url)
                    || CustomWebViewClient.URL_NO_WIFI.equalsIgnoreCase(url)) {
                //内部链接,包括离线H5页面,360H5页面
            } else {
                result = true;
            }
        }
        return result;
    }
}
