/*
 * Extends WebView so that every instance configures its settings, chrome client, web client and
 * user agent once, from the constructor. It turns script calls into JavaScript strings: callJS
 * wraps data into a `$$.platformAdapter.callback(name, error, payload)` expression, and
 * callJSDirectly wraps arguments into a `$$.EventListener.<event>(...)` call. Both post the string
 * to mHandler, which evaluates it later on the thread that built the view. destroy() sets a flag
 * that makes both loadUrl overloads and script evaluation log and return. onBack, onChange and
 * onForward pass their first-listed string as the event name to callJSDirectly.
 */
package com.melsaria.hybirdLibrary.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melsaria.loan.utils.AccessibilityHelper;
import com.melsaria.loan.utils.DeviceHandle;
import com.melsaria.loan.utils.LogControler;
import com.qihoo.billkeeper.utils.SystemUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView基类
 * 使用本类需
 * 1.initWebView() - 初始化webview配置
 * 2.addJavascriptInterfaceSafe() - webview在加载的页面添加接口
 *
 */

public class BaseWebView extends WebView{
    
    private static final String TAG = "BaseWebView";
    private static final String APP_CACAHE_DIRNAME = "/ff_webcache";
    protected Context context;
    private WebSettings webSettings;
    public BaseWebChromeClient mBaseWebChromeClient;
    /**
     * Created in initWebView with no Looper argument, so it is bound to the constructing thread's
     * looper and every script queued here runs on that thread, whatever thread called callJS.
     */
    private Handler mHandler;
    private final static int HANDLER_WHAT_CALL_JS = 0;
	/**
	 * Set only by destroy() and read by both loadUrl overloads and the private callJS, so work
	 * queued before destroy is still dropped when it comes to run.
	 */
	private boolean isDestory = false;
    
    public BaseWebView(Context context) {
        super(context);
        this.context = context;
        initWebView();
    }
    
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    /**
     * 初始化webview配置
     */
    @SuppressLint("NewApi")
    public void initWebView() {
        webSettings = getSettings();
        if(AccessibilityHelper.isEnabled() && DeviceHandle.getInstance().getAppIntVersion() < 720){
            AccessibilityHelper.hookEnabled(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportZoom(false);
        // 增加调用JS中localStorage功能
        webSettings.setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
        	 webSettings.setTextZoom(100);//防止安卓修改系统字体导致测试无效
         } else {
        	 webSettings.setTextSize(WebSettings.TextSize.NORMAL);
         }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try{
                // Any exception here is printed and configuration carries on, so a failed layer
                // change never stops the constructor.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // 缓存相关设置
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存
        webSettings.setSaveFormData(true);
        webSettings.setAppCacheMaxSize(5120L);
        // App cache and database share this one directory under the app-private "cache" dir
        // obtained through getDir, with "/ff_webcache" appended.
        String dir = context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath() + APP_CACAHE_DIRNAME;
        webSettings.setAppCachePath(dir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dir);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        
        // Kept in a field because both addJavascriptInterface methods delegate to it, so they work
        // only after initWebView has run, which both constructors ensure.
        mBaseWebChromeClient = new BaseWebChromeClient(context, this);
        setWebChromeClient(mBaseWebChromeClient);
        setWebViewClient(new BaseWebViewClient(context, this));
        // Appends to the default user agent with a space separator rather than replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " "
                + SystemUtil.getUAPlus());
      

        //Android3.0以上以下有对应方法removeJavascriptInterface让我们进行js／android接口的控制，
        // 3.0以下需通过WebSettings属性控制js直接与android的交互。
        //接口没实现的地方调用接口会崩溃，这里屏蔽掉下面三个接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Images load automatically only from KitKat on; older versions get false here.
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        
        // The Handler no-arg constructor throws if the current thread has no Looper, so the view
        // must be constructed on a looper thread such as the main thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case HANDLER_WHAT_CALL_JS:
                        // Concatenating with "" turns the message object into a String; a null
                        // object becomes the text "null".
                        callJS(msg.obj + "");
                        break;
                    default:
                        break;
                }
            }
        };
    }
    
    @Override
    public int getProgress() {
        return super.getProgress();
    }

	@Override
	public void destroy() {
		super.destroy();
		// The flag is set after the platform destroy, and from then on loads and queued scripts
		// are refused.
		isDestory = true;
	}

	@Override
	public void loadUrl(String url, Map<String, String> extraHeaders) {
		if(isDestory) {
			LogControler.w(TAG,"webview已经销毁，无法执行该操作");
			return;
		}
		super.loadUrl(url, extraHeaders);
	}

	@Override
	public void loadUrl(String url) {
		if(isDestory) {
			LogControler.w(TAG,"webview已经销毁，无法执行该操作");
			return;
		}
		super.loadUrl(url);
	}

	/**
     * 防止js de安全的添加js接口
     * @param object
     */
    public void addJavascriptInterfaceSafe(Object object) {
        // Delegates to the chrome client created in initWebView.
        mBaseWebChromeClient.addJavascriptInterfaceSafe(object);
    }
    
    /**
     * 添加不太安全的接口，可通过css feature来屏蔽
     * 如：data-features="!qsBasejs"
     * @param object
     * @param classFeature
     */
    public void addOtherJavascriptInterfaceSafe(Object object, String classFeature) {
        mBaseWebChromeClient.addOtherJavascriptInterfaceSafe(object, classFeature);
    }

	public boolean isDestory() {
		return isDestory;
	}

    /********************* 以下跟js有关 ************************/


    public void onBack(String formerPath, String preData, String name) {
        // name becomes the event name and formerPath, preData its two arguments.
        callJSDirectly(name, formerPath, preData);
    }

    public void onChange(String cutPath, String veriPath) {
        // cutPath is the event name and veriPath the only argument.
        callJSDirectly(cutPath, veriPath);
    }

    public void onForward(String sourcePath, String targetPath, String result, String preData) {
        // sourcePath is the event name; the other three strings are passed as arguments in order.
        callJSDirectly(sourcePath,targetPath, result, preData);
    }

    public void callJS(String callBackFuncName ,String data) {
        callJS(callBackFuncName, data, null);
    }
    
    /**
     * 回调js
     * @param callBackFuncName
     * @param data
     * @param errorCode
     */
    public void callJS(String callBackFuncName ,String data, String errorCode) {
        // An empty callback name is logged and nothing is queued.
        if(TextUtils.isEmpty(callBackFuncName)) {
            LogControler.w(TAG, "callJS callback is isEmpty！" + callBackFuncName);
            return;
        }
        JSONObject jsonObject = null;
        String jsString = null;
        	
        String  name = null;
        // Non-empty data that parses as a JSON object is inserted as an object literal; any other
        // text is Uri-encoded and single-quoted, e.g. "a b" becomes 'a%20b'.
        if(!TextUtils.isEmpty(data)) {
        	// Only the first 500 characters are logged, so long payloads do not flood the log.
        	LogControler.d(TAG, "callJS: p1: " + (data.length() > 500 ? data.substring(0, 500) : data));
                name = Uri.encode(data);
                try {
                    jsonObject = new JSONObject(data);
                }catch (Exception e) {
                    LogControler.d(TAG, "not json");
                }
                if(jsonObject != null) {
                    LogControler.d(TAG, "callJS: p2a ");
                    // With no error code getErrorObject returns null, which concatenates as null,
                    // e.g. callJS("done", "{\"a\":1}") yields ...callback('done',null,{"a":1}).
                    jsString = "window.$$ && window.$$.platformAdapter && "
                            + "$$.platformAdapter.callback('" + callBackFuncName + "'," + getErrorObject(errorCode) + "," + jsonObject + ")";
                } else {
                    LogControler.d(TAG, "callJS: p2b ");
                    jsString = "window.$$ && window.$$.platformAdapter && "
                            + "$$.platformAdapter.callback('" + callBackFuncName + "'," + getErrorObject(errorCode) + ",'" + name + "')";
                }
        } else {
        	// Empty data is inserted without encoding, e.g. "" gives callback('cb',null,'').
        	LogControler.d(TAG, "callJS: p2c ");
            jsString = "window.$$ && window.$$.platformAdapter && "
                + "$$.platformAdapter.callback('" + callBackFuncName + "'," + getErrorObject(errorCode) + ",'" + data + "')";
        }
        LogControler.d(TAG, "callJS: p2: " + jsString);
        // obtain(mHandler) sets the target, so sendToTarget queues the script; it runs
        // asynchronously, not before this method returns.
        Message msg = Message.obtain(mHandler);
        msg.what = HANDLER_WHAT_CALL_JS;
        msg.obj = jsString;
        msg.sendToTarget();
    }
    
    private void callJS(String script) {
        // Checked again at run time because the message may have been queued before destroy was
        // called.
        if(isDestory) {
            LogControler.e(TAG, "webview已经销毁，callJS 无法执行该操作 " + script);
            return;
        }
        // Removes CRLF pairs first and then lone LF, so the script is one line, which the
        // javascript: URL path below needs.
        String callbackString = script.replace("\r\n", "").replace("\n", "");
        LogControler.e(TAG, "callJS 执行操作: " + callbackString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
            // No result callback is passed, so the value the script returns is discarded.
            super.evaluateJavascript(callbackString, null); 
        } 
        else { 
            // Calls super.loadUrl directly, skipping this class's override; the destroyed check
            // above already covers it.
            super.loadUrl("javascript:"+callbackString); 
        } 
    }

    /**
     * 前端事件监听通知
     * @param eventName
     */
    public void callJSDirectly(String eventName) {
        // A call with exactly one String resolves to this overload, not the varargs one, so the
        // text is posted as the whole script without any wrapping.
        if(TextUtils.isEmpty(eventName)) {
            return;
        }
        String jsString = eventName;
            LogControler.i(TAG, "callJS: p3: " + jsString);
        Message msg = Message.obtain(mHandler);
        msg.what = HANDLER_WHAT_CALL_JS;
        msg.obj = jsString;
        msg.sendToTarget();
    }

    /**
     * 前端事件监听通知
     * @param eventName
     * @param args
     */
    public void callJSDirectly(String eventName, String... args) {
        if(TextUtils.isEmpty(eventName)) {
            return;
        }
        String jsString = null;
        JSONObject jsonObject = null;
        StringBuilder builder = new StringBuilder();
        // For each argument, a JSON object is inserted as text, an empty or null one becomes '',
        // and other text is escaped and single-quoted; e.g. it's "x" becomes 'it\'s \"x\"'.
        if(args != null && args.length >= 0) {
            for(int i = 0; i < args.length; i++) {
                jsonObject = null;
                if(!TextUtils.isEmpty(args[i])) {
                    try {
                        jsonObject = new JSONObject(args[i]);
                    }catch (Exception e) {
                    }

                    if(jsonObject != null) {
                        builder = builder.append(jsonObject.toString());
                    } else {
                        // Backslashes are doubled first so that the backslashes added by the later
                        // replacements are not doubled again; carriage returns are dropped.
                        String escaped = args[i].replaceAll("\\\\", "\\\\\\\\")
                                .replaceAll("\\\"", "\\\\\\\"")
                                .replaceAll("\\n", "\\\\n")
                                .replaceAll("\\r", "")
                                .replaceAll("\\'", "\\\\\\'");
                        builder.append("'" + escaped + "'");
                    }
                }else {
                    builder.append("''");
                }

                // Adds a comma after every argument except the last (i up to length - 2), so three
                // arguments give a,b,c.
                if(i <= args.length - 1 - 1) {
                    builder.append(",");
                }
            }
        }

        // builder is never null; it is empty only when no arguments were passed, which gives a
        // call with empty parentheses. Example: callJSDirectly("onShow", "{\"a\":1}", "") builds
        // $$.EventListener.onShow({"a":1},'').
        if(builder != null && !TextUtils.isEmpty(builder.toString())) {
            jsString = "window.$$ && window.$$.EventListener && "
                + "$$.EventListener." + eventName + "(" + builder.toString() + ")";
        }else {
            jsString = "window.$$ && window.$$.EventListener && "
                    + "$$.EventListener." + eventName + "()";
        }
        LogControler.i(TAG, "callJS: p4: " + jsString);
        Message msg = Message.obtain(mHandler);
        msg.what = HANDLER_WHAT_CALL_JS;
        msg.obj = jsString;
        msg.sendToTarget();
    }

    
    /**
     * 获取错误信息
     * @return
     */
    private JSONObject getErrorObject(String errorCode) {
        // Returns null for an empty code; otherwise code and msg both hold the code, e.g. "500"
        // gives {"code":"500","msg":"500"}.
        JSONObject errorObject = null;
        if(!TextUtils.isEmpty(errorCode)) {
            errorObject = new JSONObject();
            try {
                errorObject.put("code", errorCode);
                errorObject.put("msg", errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errorObject;
    }
    
    public boolean existVerticalScrollbar() {
        // True when the content is taller than the visible area, so it can scroll vertically.
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    @Override
    protected void onAttachedToWindow() {
        // Unlike initWebView, the hook is turned off here without the app-version check, and
        // before the platform attach runs.
        if(AccessibilityHelper.isEnabled()){
            AccessibilityHelper.hookEnabled(false);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void reload() {
        // The hook is turned off before the platform reload, as in the attach and detach
        // overrides.
        if(AccessibilityHelper.isEnabled()){
            AccessibilityHelper.hookEnabled(false);
        }
        super.reload();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The hook is turned off before the platform detach runs.
        if(AccessibilityHelper.isEnabled()){
            AccessibilityHelper.hookEnabled(false);
        }
        super.onDetachedFromWindow();
    }

    
}
