package com.melsaria.loan.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.webview.BaseWebView;
import com.melsaria.loan.LocationManager;
import com.melsaria.loan.location.AMapLocationUtil;
import com.melsaria.loan.manager.PluginBroadcastManager;
import com.qihoo.sdk.report.QHStatAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers for the SDK's screens: fresh state, pages opened as the SDK opens them, page calls. */
public final class LoanPages {
    private static final Map<android.app.Activity, ActivityController<?>> CONTROLLERS =
            new HashMap<android.app.Activity, ActivityController<?>>();

    private LoanPages() {
    }

    /** A fresh SDK (see SdkTestSupport.resetSdk) whose bundled module is set up, and no open pages. */
    public static void setUpSdk() throws Exception {
        freshSdk();
        SdkTestSupport.setup(SdkTestSupport.appActivity());
    }

    /** A fresh SDK not yet set up, and no open pages. */
    public static void freshSdk() throws Exception {
        CONTROLLERS.clear();
        SdkTestSupport.resetSdk();
        BaseWebActivity.sListActivity.clear();
        BaseWebActivity.lastUrl = null;
        BaseWebActivity.lastUrlTime = 0;
        BaseWebActivity.moxieCallback = null;
        WebActivity.sLastbackUrl = null;
        setStatic(BaseWebActivity.class, "referer", null);
        setStatic(QHloanHomeActivity.class, "sSetupDone", false);
        setStatic(PluginBroadcastManager.class, "mInstance", null);
        setStatic(AMapLocationUtil.class, "mInstance", null);
        setStatic(LocationManager.class.getDeclaredField("locationEntity"), LocationManager.INSTANCE, null);
        QHStatAgent.EVENTS.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        setStatic(type.getDeclaredField(name), null, value);
    }

    private static void setStatic(Field f, Object owner, Object value) throws Exception {
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** WebActivity.actionStart from the given context (as if a second after the last launch), then the started page. */
    public static WebActivity open(Context from, String mid, String url) {
        allowNextLaunch();
        WebActivity.actionStart(from, mid, url);
        return started(WebActivity.class);
    }

    /** Moves the last launch a second back, past the SDK's 800 ms guard against double taps. */
    public static void allowNextLaunch() {
        BaseWebActivity.lastUrlTime -= 1000;
    }

    /** Creates and resumes the activity the app was last asked to start, which must be of the given type. */
    public static <T extends android.app.Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The controller of a page opened through open/started, to drive its lifecycle. */
    public static ActivityController<?> controller(android.app.Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** A page call as the page makes it: window.prompt("call://method(\"a\"|\"b\")") reaching the SDK's chrome client. */
    public static void call(BaseWebActivity page, String method, String... args) {
        StringBuilder message = new StringBuilder("call://").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            message.append(i == 0 ? "\"" : "\"|\"").append(args[i].replace("|", "||"));
        }
        prompt(page, message.append(args.length == 0 ? ")" : "\")").toString());
    }

    public static void prompt(BaseWebActivity page, String message) {
        BaseWebView webView = page.getWebView();
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result);
        idle();
    }

    /** The last script the SDK ran in the page (callbacks and events), URI-decoded. */
    public static String lastScript(BaseWebActivity page) {
        idle();
        String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        return js == null ? null : Uri.decode(js);
    }

    /** The last URL the page was asked to load. */
    public static String lastLoaded(BaseWebActivity page) {
        idle();
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on SDK worker threads), at most 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // counted in real sleeps: the clock the app sees is Robolectric's
        for (int i = 0; !condition.call(); i++) {
            if (i == 1000) {
                throw new AssertionError("condition not met within 20 s");
            }
            idle();
            Thread.sleep(20);
        }
    }
}
