package com.melsaria.hybirdLibrary.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.melsaria.loan.report.Reporter;
import com.melsaria.loan.utils.LogControler;
import com.melsaria.loan.utils.UrlUtils;
import com.melsaria.loan.web.CustomWebViewClient;
import com.qihoo.billkeeper.utils.LogHelper;
import com.qihoo.tjhybrid_android.base.Callback;
import com.qihoo.tjhybrid_android.permissions.PermissionsHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BaseWebChromeClient extends WebChromeClient {

    /**
     * Receives each value from onProgressChanged; while null, progress is not passed on.
     */
    private OnLoadProgressChangeListener mLoadProgressChangeListener;
    private final String TAG = "BaseWebChromeClient";
    /**
     * Name of the one registered module; callNative runs a module call only when the call's prefix
     * equals this name.
     */
    protected String mModule;
    /**
     * Default target object; while it is null, onJsPrompt falls back to the base prompt handling
     * and callNative runs nothing, module calls included.
     */
    private Object android_js;
    public interface OnLoadProgressChangeListener {
        void onProgressChange(int newProgress);
    }


    /**
     * Typed on CustomWebViewClient's listener interface, not on the OnReceivedTitleListener
     * declared in this class.
     */
    private CustomWebViewClient.OnReceivedTitleLisenter mOnReceivedTitleLisenter;
    public interface OnReceivedTitleListener {
        void onReceivedTitle(String title);
    }
    // 宿主Activity
    protected Context context;
    /**
     * Pending callback for the openFileChooser path, answered in onActivityResult.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * File the camera intent writes to, sent back to the page when a result carries no data URI.
     */
    private Uri mCapturedImageURI;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    protected BaseWebView baseWebView;
    /**
     * The host Activity passes these request codes back to onActivityResult to pick which pending
     * callback to answer.
     */
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * context must be an Activity for the file chooser to open; otherwise startFileIntent fails
     * and the page gets a null result.
     */
    public BaseWebChromeClient(Context context, BaseWebView bridgeWebView){
        this.context = context;
        this.baseWebView = bridgeWebView;

    }

    //在该类下加载method
    public void addJavascriptInterfaceSafe(Object service){
        // Replaces the default object and rebuilds mMethodsMap from scratch, so methods of an
        // earlier default object can no longer be called.
        this.android_js = service;
        loadMethodsMap(service);
    }
    //为指定模块加载method
    public void addOtherJavascriptInterfaceSafe(Object service,String module){

        // A null service or an empty module name returns early and keeps the earlier module
        // registration.
        if(service == null||TextUtils.isEmpty(module)){
            return;
        }
        this.mModule = module;
        // Clearing first leaves at most one module object in mClassMap, so a new registration
        // replaces the old one.
        mClassMap.clear();
        mClassMap.put(service,new HashMap<String, Method>());
        loadOtherMethodsMap(service);
    }

    private Object getAndroid_js() {
        return android_js;
    }
    // <方法签名，方法>
    protected HashMap<String, Method> mMethodsMap;
    //<实例，方法>
    protected HashMap<Object, HashMap<String, Method>> mClassMap = new HashMap<Object, HashMap<String, Method>>();
    /**
     * 根据方法名和JS参数类型拼出签名，再从map中查找对应的方法<br>
     * map为null时查找mMethodsMap
     * @param map
     * @param methodName
     * @param paramsType
     * @return
     */
    private Method getMethod(HashMap<String, Method> map, String methodName, String[] paramsType){

        Method method;
        if (TextUtils.isEmpty(methodName)) {
            return null;
        }
        // Builds the same kind of signature genJavaMethodSign makes, e.g. name "pay" with types
        // ["string","number"] gives "pay_S_N"; an unknown type name adds _P.
        String sign = methodName;
        if (paramsType != null && paramsType.length > 0) {
            int len = paramsType.length;
            String tp = null;
            int si = 0;
            for (int i = 0; i < len; i++) {

                tp = paramsType[i];
                if ("string".equals(tp)) {
                    sign += "_S";
                } else if ("number".equals(tp)) {
                    sign += "_N";
                    si = si * 10 + i + 1;
                } else if ("boolean".equals(tp)) {
                    sign += "_B";
                } else if ("object".equals(tp)) {
                    sign += "_O";
                } else if ("function".equals(tp)) {
                    sign += "_F";
                } else {
                    sign += "_P";
                }
            }
        }
        // A null map selects the default object's table.
        if(map == null){
            method = mMethodsMap.get(sign);
        }else{
            method = map.get(sign);
        }

        return method;
    }

    /**
     * 加载对象的公有函数（含继承的）
     */
    private void loadMethodsMap(Object service) {
        if (service == null) {
            return;
        }

        // A new map on each call, so signatures from an earlier object do not remain.
        mMethodsMap = new HashMap<String, Method>();

        Class<?> clazz = service.getClass();
        // getMethods returns all public methods, inherited ones included, Object's among them.
        // Methods whose signatures collide, such as foo(int) and foo(long) both giving foo_N, keep
        // whichever comes later in the array.
        Method[] methods = clazz.getMethods();
        int len = methods.length;
        String methodSign;
        Method m;
        for (int i = 0; i < len; i++) {
            m = methods[i];
            methodSign = genJavaMethodSign(m);
            if (methodSign != null) {
                mMethodsMap.put(methodSign, m);
            }
        }
    }
    /**
     * 加载指定模块的函数
     */
    private void loadOtherMethodsMap(Object service) {
        if (service == null) {
            return;
        }

        // Needs the caller to have put an empty map for this service into mClassMap first, as
        // addOtherJavascriptInterfaceSafe does.
        HashMap<String, Method> methodsMap =  mClassMap.get(service);

        Class<?> clazz = service.getClass();
        Method[] methods = clazz.getMethods();
        int len = methods.length;
        String methodSign;
        Method m;
        for (int i = 0; i < len; i++) {
            m = methods[i];
            methodSign = genJavaMethodSign(m);
            if (methodSign != null) {
                methodsMap.put(methodSign, m);
            }
        }
    }
    /**
     * 根据method的参数类型生成签名
     *
     */
    private String genJavaMethodSign(Method method) {

        // For example login(String, int, JSONObject) becomes "login_S_N_O".
        String sign = method.getName();
        Class<?>[] argsTypes = method.getParameterTypes();
        int len = argsTypes.length;
        Class<?> tp;
        for (int i = 0; i < len; i++) {
            tp = argsTypes[i];
            if (tp == String.class) {
                sign += "_S";
            } else if (tp == Integer.TYPE || tp == Long.TYPE
                    || tp == Float.TYPE || tp == Double.TYPE) {
                sign += "_N";
            } else if (tp == Boolean.TYPE) {
                sign += "_B";
            } else if (tp == JSONObject.class) {
                sign += "_O";
            } else {
                sign += "_P";
            }
        }

        return sign;
    }
    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                         WebStorage.QuotaUpdater quotaUpdater) {

        // Grants twice the space just asked for, e.g. a request for 5 MB raises the quota to 10
        // MB.
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        LogControler.i(TAG, "h5调用native的onJsPrompt方法， 传入的url是:" + url +" 传入的message是:"+message);
        // message是调函数时候传的参数
        // 只要先执行过addJavascriptInterfaceSafe,就走这个分支；只有模块本地页面和配置的域名可以调用native
        if(getAndroid_js()!=null){
            // The page gets callNative's string as the prompt's answer. If UrlUtils does not
            // accept the url as a URL, or isOutWebUrl is true for it, the answer is empty and
            // nothing is run. Returning true stops WebView from showing a prompt dialog.
            result.confirm(UrlUtils.isUrl(url) && !UrlUtils.isOutWebUrl(url) ? callNative(view,message) : "");
            return true;
        }
        // With no default object registered, prompts behave as in the base WebChromeClient.
        return super.onJsPrompt(view, url, message, defaultValue, result);

    }
    /**
     * 解析 call://[module.]method("a"|"b") 形式的调用并通过反射执行对应方法
     */
    public String callNative(WebView view, String url) {

        // Every path returns an empty string; return values of the called methods are dropped.
        LogControler.i(TAG, "callNative url: " + url);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1){
            if(url.startsWith("call://") && getAndroid_js() != null){
                LogControler.i(TAG, "call method p1 :"+url);

                String method = null;
                String[] params = null;
                String module = null;
                String paramString = null;
                String[] paramsType = null;
                Object[] paramsValue = null;

                try {
                    method = url.substring(url.indexOf("call://")+"call://".length(), url.indexOf("("));
                    if(method.indexOf(".")>0){
                        module = method.substring(0,method.indexOf("."));
                        method = method.substring(method.indexOf(".")+1,method.length());
                    }
                    // Takes the text between the first '(' and the last ')', so parentheses inside
                    // arguments are kept.
                    paramString = url.substring(url.indexOf("(")+1, url.lastIndexOf(")"));

                    if(paramString!=null && paramString.length()>0){
                        // Splits on the three characters "|" between arguments, so "a"|"b" gives
                        // the pieces "a and b". The leading quote of the first piece and the
                        // trailing quote of the last piece are then cut off; a single argument
                        // loses both of its quotes.
                        params = paramString.split("\"\\|\"");
                        if(params.length==1){
                            params[0] = params[0].substring(params[0].indexOf("\"")+1, params[0].lastIndexOf("\""));

                        }else{
                            String first = params[0];
                            String last = params[params.length -1];

                            params[0] = first.substring(first.indexOf("\"")+1);
                            params[params.length -1] =last.substring(0, last.lastIndexOf("\""));
                        }
                    }
                    if (params != null) {
                        // Every argument is typed "string", so only methods whose parameters are
                        // all String can match; two arguments look up name_S_S.
                        paramsType = new String[params.length];
                        paramsValue = new Object[params.length];
                        int length = paramsValue.length;
                        for (int i = 0; i < length; i++) {
                            paramsType[i] = "string";

                            try {
                                // Turns a doubled bar into one, so an argument written "a||b"
                                // arrives as a|b.
                                paramsValue[i] = params[i].replaceAll("\\|\\|", "\\|");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Malformed input, such as a missing '(', throws here; the error is reported
                    // and nothing is run.
                    e.printStackTrace();
                    Reporter.onError(context, method+"", "H5调用失败:"+e);
                    return "";
                }

                if(module==null){


                    // With no arguments paramsType is null, so the signature is the bare name.
                    // invoke then gets a null argument array, which reflection treats as no
                    // arguments.
                    Method m = getMethod(null, method, paramsType);
                    LogControler.i(TAG, "call method p2 :"+method+" : "+m);
                    if (m == null) {
                        LogControler.i(TAG, "not method :"+method);
                    } else {
                        try {
                            // An exception thrown inside the called method arrives wrapped in
                            // InvocationTargetException; it is logged and reported, not thrown
                            // back into WebView.
                            m.invoke(getAndroid_js(), paramsValue);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            LogHelper.e(TAG, "H5 Call Err p1: " + e.toString());
                            Reporter.onError(context, method+"", "H5调用失败:"+e);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            LogHelper.e(TAG, "H5 Call Err p2: " + e.toString());
                            Reporter.onError(context, method+"", "H5调用失败:"+e);
                        }
                    }
                }else if(mClassMap!=null&&!TextUtils.isEmpty(mModule)){
                    // After registration mClassMap holds at most one entry, so the loop sees that
                    // single object. A module name that differs from mModule runs nothing.
                    Set<Map.Entry<Object,HashMap<String,Method>>> set = mClassMap.entrySet();
                    Iterator<Map.Entry<Object, HashMap<String, Method>>> iterator = set.iterator();
                    while(iterator.hasNext()){
                        Map.Entry<Object,HashMap<String,Method>> next = iterator.next();
                        Object object =  next.getKey();
                        if(mModule.equals(module)){
                            HashMap<String, Method>  methodsMap = next.getValue();
                            Method m = getMethod(methodsMap, method, paramsType);
                            LogControler.i(TAG, "call method p3 :"+method+":"+m);
                            if (m == null) {
                                LogControler.i(TAG, "not method :"+method);
                            } else {
                                try {
                                    m.invoke(object, paramsValue);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                    Reporter.onError(context, method+"", "H5调用失败:"+e);
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                    Reporter.onError(context, method+"", "H5调用失败:"+e);
                                }
                            }
                            // Returns after the first matching entry, whether or not a method was
                            // found.
                            return "";
                        }
                    }
                }
            } else {
                LogControler.i(TAG, "no call :"+url);
            }
        }
        return "";
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        //Notice Event of Progress Refresh
        if(mLoadProgressChangeListener != null){
            // The listener hears each progress value before the base class handles it.
            mLoadProgressChangeListener.onProgressChange(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    // <input type=file> support:
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Older WebViews call these overloads by name rather than through an override. All three
        // go to openFileChooserImpl, and the capture argument is ignored.
        openFileChooserImpl(uploadMsg, acceptType);
    }

    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooserImpl(uploadMsg, null);
    }

    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooserImpl(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
            // Returning true means this client will answer filePathCallback, either in
            // onActivityResult or in the catch block of startFileIntent.
            openFileChooserImplForAndroid5(filePathCallback, fileChooserParams);

            return true;
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg,
                                     String acceptType) {
        // Replaces any callback still pending; onActivityResult answers only the latest one.
        mUploadMessage = uploadMsg;
        startFileIntent(acceptType, FILECHOOSER_RESULTCODE);
    }

    private void startFileIntent(String acceptType, int requestCode) {
        try {
            // The camera saves its photo as DCIM/browser-photos/<current millis>.jpg; the URI is
            // kept so that a result with no data can still be answered.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File externalDataDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath()
                    + File.separator + "browser-photos");
            cameraDataDir.mkdirs();
            String cameraFilePath = cameraDataDir.getAbsolutePath()
                    + File.separator + System.currentTimeMillis() + ".jpg";
            mCapturedImageURI = Uri.fromFile(new File(cameraFilePath));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // An empty accept type opens the picker to every MIME type.
            contentIntent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            Intent chooserIntent = Intent.createChooser(contentIntent, "File Chooser");
            // The camera is offered as an extra entry beside the content picker in the same
            // chooser.
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    new Parcelable[] { cameraIntent });
            // A Context that is not an Activity throws here and goes to the catch below.
            Activity activity = (Activity) context;
            activity.startActivityForResult(Intent.createChooser(chooserIntent,
                    "File Chooser"), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            // 选择器打不开时回调空值，页面的文件选择才能结束
            onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    @SuppressLint("NewApi")
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg,
                                                FileChooserParams fileChooserParams) {

        mUploadMessageForAndroid5 = uploadMsg;

        String acceptType = "";
        if(fileChooserParams!=null && fileChooserParams.getAcceptTypes()!=null && fileChooserParams.getAcceptTypes().length>0){
            acceptType = fileChooserParams.getAcceptTypes()[0];
        }
        startFileIntent(acceptType, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);

    }

    /**
     * 需要在宿主Activity的onActivityResult中调用本方法处理返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 1 and 2 are handled; any other code changes nothing.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            if (resultCode != Activity.RESULT_OK) {
                mUploadMessage.onReceiveValue(null);
                return;
            }
            // A result without a data URI is taken as a camera capture, and the prepared photo URI
            // is sent.
            Uri result = data == null ? null : data.getData();
            if (result == null) {
                mUploadMessage.onReceiveValue(mCapturedImageURI);
            } else {
                mUploadMessage.onReceiveValue(result);
            }
            // Cleared after a successful answer, so a later result cannot reach the same callback.
            mUploadMessage = null;
        }
        if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;

            if (resultCode != Activity.RESULT_OK) {
                mUploadMessageForAndroid5.onReceiveValue(null);
                return;
            }
            Uri result = data == null ? null : data.getData();
            if (result != null) {
                // The newer callback takes an array, so the single URI is wrapped in a one-element
                // array.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[] { mCapturedImageURI });
            }
            mUploadMessageForAndroid5 = null;
        }
    }
    /***
     * Set OnReceivedTitle Listener
     */
    public void setOnReceivedTitleListener(CustomWebViewClient.OnReceivedTitleLisenter onReceivedTitleLisenter){
        // Stores the listener that onReceivedTitle passes each page title to.
        this.mOnReceivedTitleLisenter = onReceivedTitleLisenter;
    }
    public void setLoadProgressChangeListener(OnLoadProgressChangeListener listener) {
        this.mLoadProgressChangeListener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if(mOnReceivedTitleLisenter !=null){
            mOnReceivedTitleLisenter.onReceivedTitle(title);
        }
        super.onReceivedTitle(view, title);
    }
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        LogHelper.d(TAG, "onGeolocationPermissionsShowPrompt");
        // Asks only for coarse location. On success the origin is allowed and, with retain false,
        // WebView does not remember the choice, so the prompt can come again.
        PermissionsHelper.get(context)
                .ensurePermissionsAndDo(null, new Callback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> res) {
                        LogHelper.d(TAG, "GeolocationPermissions, Suc");
                        // 定位权限已经拿到
                        callback.invoke(origin, true, false);
                    }

                    @Override
                    public void onFailed(List<String> res) {
                        LogHelper.d(TAG, "GeolocationPermissions, Fail");
                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

}
