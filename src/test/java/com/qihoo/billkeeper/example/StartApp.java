package com.qihoo.billkeeper.example;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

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
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        ActivityController<?> controller = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup();
        android.app.Activity activity = controller.get();
        WebView webView = activity.findViewById(id.webView);
        TextView title = activity.findViewById(id.tv_title);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity:    " + activity.getClass().getName());
        System.out.println("WebView URL: " + Shadows.shadowOf(webView).getLastLoadedUrl());
        System.out.println("Title:       " + title.getText());
    }
}
