package com.qihoo.tjhybrid_android.webview.base.js;

import android.text.TextUtils;

import com.qihoo.tjhybrid_android.Utils.GsonHelper;
import com.qihoo.tjhybrid_android.model.Data;
import com.qihoo.tjhybrid_android.model.ParamsJsCallNative;
import com.qihoo.tjhybrid_android.model.RequestParamsJsCallNative;

public class JsCallNativeBundle implements Data {
    private String methodName;
    private ParamsJsCallNative params;
    private boolean isBundleValid;

    private JsCallNativeBundle() {
    }

    /**
     * Parses a message of the form call://methodName('params').
     */
    public static JsCallNativeBundle create(String message){
        JsCallNativeBundle bundle = new JsCallNativeBundle();
        // The message must not be null, because it is trimmed before the empty check.
        message = message.trim();
        if (TextUtils.isEmpty(message)){
            bundle.isBundleValid = false;
            return bundle;
        }
        int indexOfTargetEvent = message.indexOf('(');
        if (!message.startsWith("call://")||indexOfTargetEvent==-1){
            bundle.isBundleValid = false;
            return bundle;
        }
        String methodName = message.substring("call://".length(),indexOfTargetEvent);
        // Drops the last character, taken to be ')', which leaves '{"a":1}' with its quotes.
        String paramsStr = message.substring(indexOfTargetEvent+1,message.length()-1);
        // strip the surrounding quotes of the params
        if (!TextUtils.isEmpty(paramsStr)&&paramsStr.length()>2){
            paramsStr = paramsStr.substring(1,paramsStr.length()-1);
        } else {
            paramsStr = "";
        }
        bundle.methodName = methodName;
        // A request call is parsed as RequestParamsJsCallNative; every other name is parsed as the
        // base ParamsJsCallNative.
        if (methodName.equals("request")){
            bundle.params = GsonHelper.fromJson(paramsStr, RequestParamsJsCallNative.class);
        } else {
            bundle.params = GsonHelper.fromJson(paramsStr, ParamsJsCallNative.class);
        }
        // Only the name decides validity; params can still be whatever GsonHelper returns for
        // empty or bad JSON.
        bundle.isBundleValid = !TextUtils.isEmpty(bundle.methodName);
        return bundle;
    }

    public String getMethodName(){
        return methodName;
    }

    public ParamsJsCallNative getParams(){
        return params;
    }

    public boolean isBundleValid() {
        return isBundleValid;
    }
}
