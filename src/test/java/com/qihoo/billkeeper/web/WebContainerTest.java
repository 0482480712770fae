package com.qihoo.billkeeper.web;

import static com.qihoo.billkeeper.web.WebHost.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.qihoo.billkeeper.activity.BillKeeperWebActivity;
import com.qihoo.billkeeper.activity.BillSafeWebViewActivity;
import com.qihoo.tjhybrid_android.R;
import com.qihoo.tjhybrid_android.permissions.TJPermissionsRequestActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The web container's jobs, each started the way the running app starts it. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void failedLoadShowsNetworkErrorAndRefreshReloads() {
        BillKeeperWebActivity activity = WebHost.page("billkeeper", "list.html").get();
        WebView webView = webView(activity);
        String url = webView.getUrl();
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(url), error(-6));
        View errorView = activity.findViewById(R.id.container_network_error);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        activity.findViewById(R.id.tv_refresh).performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void fileChooserAsksCameraPermissionThenHandsThePickedFile() {
        // as on a device, the public DCIM folder lies in external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        BillSafeWebViewActivity safe = safeWindow().get();
        final Uri[][] picked = {null};
        shadowOf(webView(safe)).getWebChromeClient().onShowFileChooser(webView(safe), v -> picked[0] = v, chooserParams());

        TJPermissionsRequestActivity ask = askedPermissions(safe);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(ask, true);

        ShadowActivity.IntentForResult chooser = shadowOf(safe).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(safe).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    @Test
    public void deniedLocationIsAnsweredToThePage() {
        BillSafeWebViewActivity safe = safeWindow().get();
        final Boolean[] allowed = {null};
        shadowOf(webView(safe)).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("http://127.0.0.1", (origin, allow, retain) -> allowed[0] = allow);

        TJPermissionsRequestActivity ask = askedPermissions(safe);
        answer(ask, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, allowed[0]);
        assertTrue(ask.isFinishing());
    }

    // ---- host side ----

    private ActivityController<BillSafeWebViewActivity> safeWindow() {
        Intent intent = new Intent(app, BillSafeWebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/form").putExtra("moduleName", "billkeeper");
        return Robolectric.buildActivity(BillSafeWebViewActivity.class, intent).setup();
    }

    private static TJPermissionsRequestActivity askedPermissions(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TJPermissionsRequestActivity.class.getName(), intent.getComponent().getClassName());
        TJPermissionsRequestActivity ask = Robolectric.buildActivity(TJPermissionsRequestActivity.class, intent).setup().get();
        shadowOf(ask).getNextStartedActivityForResult(); // the system's permission dialog
        return ask;
    }

    /** The system permission dialog's answer. */
    private static void answer(TJPermissionsRequestActivity ask, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? 0 : -1);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        };
    }

    private static WebChromeClient.FileChooserParams chooserParams() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
