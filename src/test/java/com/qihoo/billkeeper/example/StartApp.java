package com.qihoo.billkeeper.example;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.tjhybrid_android.Utils.TJConfigHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;

import static com.qihoo.tjhybrid_android.R.id;

/**
 * Starts the app as its host would: the Application from the manifest, then the MAIN/LAUNCHER
 * activity, and prints what the screen shows. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the API server is the stand-in on this machine (an empty folder: no newer H5 module)
        File folder = Files.createTempDirectory("standin").toFile();
        ApiStandIn standIn = ApiStandIn.start(0, folder);
        DebugConfigs.setBaseUrl(standIn.baseUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        ActivityController<?> controller = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup();
        android.app.Activity activity = controller.get();
        WebView webView = activity.findViewById(id.webView);
        TextView title = activity.findViewById(id.tv_title);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity:    " + activity.getClass().getName());
        System.out.println("WebView URL: " + Shadows.shadowOf(webView).getLastLoadedUrl());
        // the bundled H5 module is installed in the background, then the page reloads
        long end = System.currentTimeMillis() + 10000;
        while ("-1".equals(TJConfigHelper.getCurrentH5Version("billkeeper")) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title:       " + title.getText());
        System.out.println("H5 module:   billkeeper " + TJConfigHelper.getCurrentH5Version("billkeeper")
                + ", page reloads: " + Shadows.shadowOf(webView).getReloadInvocations());
        standIn.stop();
    }
}
