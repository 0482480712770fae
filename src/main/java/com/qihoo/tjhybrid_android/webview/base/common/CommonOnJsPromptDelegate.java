/*
 * Dispatches prompt() messages from page JavaScript to native code. onJsPrompt parses each message
 * into a JsCallNativeBundle, and handlePromptEvent then looks up a public method of the same name
 * on the object that subclasses return from getJsInterface. That method is called with the parsed
 * params, and any failure to find or run it is only logged.
 */
package com.qihoo.tjhybrid_android.webview.base.common;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.qihoo.tjhybrid_android.model.ParamsJsCallNative;
import com.qihoo.tjhybrid_android.webview.base.js.JsCallNativeBundle;
import com.qihoo.tjhybrid_android.webview.base.webviewclient.WebChromeClientImplDelegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

public abstract class CommonOnJsPromptDelegate<JsInterface> implements WebChromeClientImplDelegate.OnJsPromptDelegate {

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Timber.d("js call native: "+message);
        JsCallNativeBundle jsCallNativeBundle = JsCallNativeBundle.create(message);

        handlePromptEvent(jsCallNativeBundle);

        // The bundle's validity decides the return value, which tells the WebView whether the
        // prompt was handled; a malformed message returns false.
        return jsCallNativeBundle.isBundleValid();
    }


    protected void handlePromptEvent(JsCallNativeBundle jsCallNativeBundle) {
        // invoke the JS interface method of the same name via reflection
        String methodName = jsCallNativeBundle.getMethodName();
        Method method = null;
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is declared exactly as ParamsJsCallNative; an unknown or null name ends in the catch
            // blocks below.
            method = getJsInterface().getClass().getMethod(methodName, ParamsJsCallNative.class);
            method.setAccessible(true);
            // getJsInterface is called a second time here, so it must keep returning the same
            // object. An exception thrown by the target method arrives as
            // InvocationTargetException.
            method.invoke(getJsInterface(), jsCallNativeBundle.getParams());
        } catch (NoSuchMethodException e) {
            Timber.e(e.getMessage());
        } catch (InvocationTargetException e) {
            Timber.e(e.getMessage());
        } catch (IllegalAccessException e) {
            Timber.e(e.getMessage());
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    protected abstract JsInterface getJsInterface();
}
