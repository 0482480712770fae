/*
 * Checks the app's launcher start: the Application from the manifest is the one BillApp hands out,
 * and the launcher intent opens the installed module's index page under a white toolbar with the
 * blue back icon.
 */
package com.qihoo.billkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.qihoo.billkeeper.activity.BillKeeperWebActivity;
import com.qihoo.billkeeper.base.BillApp;
import com.qihoo.billkeeper.test.DebugConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensModuleIndexUnderItsToolbar() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BillApp);
        assertEquals(app, BillApp.getAppContext());

        DebugConfigs.setBaseUrl("http://127.0.0.1:9/"); // the H5 module check stays on this machine
        // Uses the launcher intent the package manager resolves, as the system would at start;
        // setup drives the activity to resumed, and try-with-resources closes the controller
        // afterwards.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try (ActivityController<BillKeeperWebActivity> controller =
                     Robolectric.buildActivity(BillKeeperWebActivity.class, launch).setup()) {
            BillKeeperWebActivity activity = controller.get();
            WebView webView = activity.findViewById(com.qihoo.tjhybrid_android.R.id.webView);
            // The page loads from the h5ResourceHome/billkeeper folder under the app's files
            // directory.
            assertEquals("file://" + app.getFilesDir().getAbsolutePath() + "/h5ResourceHome/billkeeper/index.html",
                    shadowOf(webView).getLastLoadedUrl());

            View toolbar = activity.findViewById(com.qihoo.tjhybrid_android.R.id.tool_bar);
            // The toolbar background must be a ColorDrawable for this cast; its color is compared
            // with the app's white.
            assertEquals(app.getColor(R.color.white), ((ColorDrawable) toolbar.getBackground()).getColor());
            ImageView back = activity.findViewById(com.qihoo.tjhybrid_android.R.id.iv_left);
            assertEquals(R.drawable.nav_back_blue, shadowOf(back.getDrawable()).getCreatedFromResId());
        }
    }
}
