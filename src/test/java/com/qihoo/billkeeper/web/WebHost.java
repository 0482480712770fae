package com.qihoo.billkeeper.web;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.qihoo.billkeeper.activity.BillKeeperWebActivity;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.tjhybrid_android.Utils.TJConfigHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the host does around the web containers in these tests: page prompts, launches, waiting. */
final class WebHost {
    private WebHost() {
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(com.qihoo.tjhybrid_android.R.id.webView);
    }

    /** A page's prompt(message); true when the chrome client took it and confirmed the result. */
    static boolean prompt(WebView webView, String message) {
        final boolean[] confirmed = {false};
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = r.getResult());
        boolean handled = shadowOf(webView).getWebChromeClient()
                .onJsPrompt(webView, webView.getUrl(), message, "", result);
        return handled && confirmed[0];
    }

    static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** A container of module for url, started with the intent BillKeeperWebActivity.launch builds. */
    static ActivityController<BillKeeperWebActivity> page(String module, String url) {
        final Intent[] launched = new Intent[1];
        BillKeeperWebActivity.launch(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                launched[0] = intent;
            }
        }, module, url);
        return Robolectric.buildActivity(BillKeeperWebActivity.class, launched[0]).setup();
    }

    /** The app's launcher against the API server at baseUrl; returns once the bundled H5 module is in. */
    static ActivityController<BillKeeperWebActivity> launcher(String baseUrl) throws InterruptedException {
        DebugConfigs.setBaseUrl(baseUrl);
        Application app = RuntimeEnvironment.getApplication();
        // storage granted: the launcher's start checks run at once instead of asking first
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<BillKeeperWebActivity> launcher = Robolectric.buildActivity(BillKeeperWebActivity.class, launch).setup();
        waitFor(() -> !"-1".equals(TJConfigHelper.getCurrentH5Version("billkeeper")));
        return launcher;
    }

    /** Runs the main looper until the condition holds (background Rx work posts back to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 10 s");
    }
}
