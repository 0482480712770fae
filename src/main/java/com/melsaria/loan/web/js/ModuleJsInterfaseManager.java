/*
 * Keeps a process-wide registry from module names to bridge classes and builds one bridge object
 * per web view by reflection. The registry starts with QiHooLoanAndroidJS under "qihooloan".
 * setMainJs attaches that class directly, while setOtherJs looks the module up and attaches its
 * object under the module name. Registered classes need a public constructor taking
 * BaseWebActivity and CustomPullableWebView.
 */
package com.melsaria.loan.web.js;

import android.text.TextUtils;

import com.melsaria.loan.activity.BaseWebActivity;
import com.melsaria.loan.web.CustomPullableWebView;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleJsInterfaseManager {
    public static final String qihooloan = "qihooloan";

    private static ModuleJsInterfaseManager singleton;

    /**
     * Concurrent map: a null name or class passed to addClassByModule throws NullPointerException,
     * and a repeated name replaces the earlier class.
     */
    private Map<String, Class<?>> moduleJsMap = new ConcurrentHashMap<String, Class<?>>();

    private ModuleJsInterfaseManager() {
        addClassByModule(qihooloan, QiHooLoanAndroidJS.class);
    }

    public static ModuleJsInterfaseManager getInstance() {
        // Lazy creation under the class lock, so concurrent first calls build one instance.
        synchronized (ModuleJsInterfaseManager.class) {
            if (singleton == null) {
                singleton = new ModuleJsInterfaseManager();
            }

            return singleton;
        }
    }

    public Object getObjectByModule(String module, BaseWebActivity baseWebActivity, CustomPullableWebView webview) {
        Object jsObject = null;
        // Null is returned for an empty module, a null activity or web view, or a module with no
        // registered class.
        if (!TextUtils.isEmpty(module) && baseWebActivity != null && webview != null) {
            Class<?> jsClass = moduleJsMap.get(module);
            if (jsClass != null) {
                jsObject = null;
                try {
                    // getConstructor finds only a public constructor with exactly these parameter
                    // types; if there is none or it throws, the exception is printed and null is
                    // returned.
                    Constructor<?> constructor = jsClass.getConstructor(BaseWebActivity.class, CustomPullableWebView.class);
                    jsObject = constructor.newInstance(baseWebActivity, webview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsObject;
    }

    public void addClassByModule(String module, Class<?> jsClass) {
        moduleJsMap.put(module, jsClass);
    }

    /**
     * 将JAVA对象的方法映射到JS中
     */
    public static Object setMainJs(BaseWebActivity baseWebActivity, CustomPullableWebView webview) {
        // Uses QiHooLoanAndroidJS directly, bypassing the registry.
        QiHooLoanAndroidJS jsObject = new QiHooLoanAndroidJS(baseWebActivity, webview);
        //		JS与native交互
        webview.addJavascriptInterfaceSafe(jsObject);
        return jsObject;
    }

    /**
     * 将module对应的JAVA对象映射到JS中, 没有对应对象时返回null
     */
    public static Object setOtherJs(String module, BaseWebActivity baseWebActivity, CustomPullableWebView webview) {
        Object jsObject = ModuleJsInterfaseManager.getInstance().getObjectByModule(module, baseWebActivity, webview);
        if (jsObject != null && webview != null) {
            // Attached under the module name, and only when an object was built.
            webview.addOtherJavascriptInterfaceSafe(jsObject, module);
        }
        return jsObject;

    }
}
