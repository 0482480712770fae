package com.qihoo.billkeeper.web;

import static com.qihoo.billkeeper.web.WebHost.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.TextView;

import com.qihoo.billkeeper.activity.BillKeeperWebActivity;
import com.qihoo.billkeeper.activity.BillSafeWebViewActivity;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.billkeeper.thirdparty.ThirdPartySecurityHelper;
import com.qihoo.tjhybrid_android.R;
import com.qihoo.tjhybrid_android.Utils.TJConfigHelper;
import com.qihoo.tjhybrid_android.permissions.TJPermissionsRequestActivity;
import com.qihoo.tjhybrid_android.webview.h5.H5ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ApiStandIn;

/** The web container's jobs, each started the way the running app starts it. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Files placed here during a test are served by the API server, as the module zip and the
     * request targets below are.
     */
    private File folder;
    private ApiStandIn api;

    @Before
    public void startApi() throws Exception {
        folder = Files.createTempDirectory("api").toFile();
        api = ApiStandIn.start(0, folder);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void pageCallsReachTheAppInterfaceAndPagesHearOnAppReady() throws Exception {
        BillKeeperWebActivity page = WebHost.launcher(api.baseUrl()).get();
        WebView webView = webView(page);
        // onPageFinished is called by hand on the container's client. The container then tells the
        // page that the app is ready through a guarded javascript URL with null content.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals("javascript:window.$$ && window.$$.platformAdapter && $$.platformAdapter.callback('onAppReady',null,'null')",
                WebHost.lastUrl(page));

        // forwardInside loads the target from the local H5 module path into this same WebView
        // rather than starting an activity.
        assertTrue(WebHost.prompt(webView, "call://forwardInside('{\"data\":{\"url\":\"list.html\"}}')"));
        assertEquals(H5ResourceManager.getLocalH5Url("billkeeper", "list.html"), WebHost.lastUrl(page));
        // a page's own prompt() is left to the WebView
        assertFalse(WebHost.prompt(webView, "Your name?"));
    }

    @Test
    public void setHeaderFillsTheToolbarAndItsButtonCallsThePage() throws Exception {
        BillKeeperWebActivity page = WebHost.launcher(api.baseUrl()).get();
        assertTrue(WebHost.prompt(webView(page), "call://setHeader('{\"data\":{\"title\":\"我的账单\",\"isBack\":\"false\","
                + "\"rightText\":\"保存\",\"rightCallback\":\"onSave\"}}')"));
        assertEquals("我的账单", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // isBack "false" hides the left button with GONE.
        assertEquals(View.GONE, page.findViewById(R.id.iv_left).getVisibility());
        assertEquals("保存", ((TextView) page.findViewById(R.id.tv_right)).getText().toString());
        // A click on the right area calls the page's rightCallback, here onSave, with empty
        // content.
        page.findViewById(R.id.title_area_right).performClick();
        assertTrue(WebHost.lastUrl(page).endsWith("$$.platformAdapter.callback('onSave',null,'')"));
    }

    @Test
    public void requestAnswersTheSuccessOrFailCallback() throws Exception {
        BillKeeperWebActivity page = WebHost.launcher(api.baseUrl()).get();
        // no type: neither get nor post
        WebHost.prompt(webView(page), "call://request('{\"data\":{\"url\":\"bill/list\"},\"successCallback\":\"ok\",\"failCallback\":\"ko\"}')");
        // Without a type the call is answered through the fail callback. The answer arrives from
        // background work, so waitFor runs the main looper until it shows.
        WebHost.waitFor(() -> WebHost.lastUrl(page).contains("callback('ko'"));

        // The params string is split into month and off, and the % in off=5% reaches the server as
        // a literal character. The answer includes the path and query the server got.
        WebHost.prompt(webView(page), "call://request('{\"data\":{\"type\":\"get\",\"url\":\"bill/list\",\"params\":\"month=2026-08&off=5%\"},"
                + "\"successCallback\":\"ok\",\"failCallback\":\"ko\"}')");
        WebHost.waitFor(() -> WebHost.lastUrl(page).contains("callback('ok'"));
        // The answer is URL-encoded inside the callback URL, so it is decoded before the checks.
        String answer = Uri.decode(WebHost.lastUrl(page));
        assertTrue(answer, answer.contains("\"path\":\"/bill/list\"") && answer.contains("\"month\":\"2026-08\"")
                && answer.contains("\"off\":\"5%\""));

        // A post for a file the folder does not hold gets a 404, which reaches the fail callback
        // with the status in its content.
        WebHost.prompt(webView(page), "call://request('{\"data\":{\"type\":\"post\",\"url\":\"download/none.zip\"},"
                + "\"successCallback\":\"ok\",\"failCallback\":\"ko\"}')");
        WebHost.waitFor(() -> WebHost.lastUrl(page).contains("callback('ko'"));
        assertTrue(WebHost.lastUrl(page).contains("404"));
    }

    @Test
    public void forwardOpensAContainerAndBackReturnsWithData() throws Exception {
        // The launcher's controller is kept so its lifecycle can be driven as the system would
        // drive it: paused and stopped while list is open, then restarted after back.
        ActivityController<BillKeeperWebActivity> home = WebHost.launcher(api.baseUrl());
        WebHost.prompt(webView(home.get()), "call://forward('{\"data\":{\"url\":\"list.html\"}}')");
        // forward starts a new container, and that container is built from the intent it started.
        Intent forward = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        BillKeeperWebActivity list = Robolectric.buildActivity(BillKeeperWebActivity.class, forward).setup().get();
        assertEquals(H5ResourceManager.getLocalH5Url("billkeeper", "list.html"), WebHost.lastUrl(list));

        // back names index.html as the target and carries an inner data object for it; list, the
        // caller, finishes.
        WebHost.prompt(webView(list), "call://back('{\"data\":{\"url\":\"index.html\",\"data\":{\"id\":7}}}')");
        assertTrue(list.isFinishing());
        home.restart().start().resume();
        // On resume, home gets onBack with the URL of the page it returned from and the data
        // object, compact as it was sent.
        assertEquals("javascript:window.$$ && window.$$.EventListener && $$.EventListener.onBack('"
                + H5ResourceManager.getLocalH5Url("billkeeper", "list.html") + "',{\"id\":7})", WebHost.lastUrl(home.get()));
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void safeWindowPostsClosesAndOpensOnlyWhitelistedDownloads() throws Exception {
        BillKeeperWebActivity page = WebHost.launcher(api.baseUrl()).get();
        // With type post, the params string becomes the request body that the safe window posts to
        // the given URL.
        WebHost.prompt(webView(page), "call://openSafeWindow('{\"data\":{\"url\":\"" + api.baseUrl() + "pay\","
                + "\"type\":\"post\",\"params\":\"order=9&sum=12.5\"}}')");
        Intent open = shadowOf(page).getNextStartedActivity();
        // The safe window's intent carries the calling page's module name.
        assertEquals("billkeeper", open.getStringExtra("moduleName"));
        BillSafeWebViewActivity safe = Robolectric.buildActivity(BillSafeWebViewActivity.class, open).setup().get();
        // With the @Config shadow in place, the URL and body passed to postUrl can be read back.
        PostingWebView safeView = Shadow.extract(webView(safe));
        assertEquals(api.baseUrl() + "pay", safeView.postedUrl);
        assertEquals("order=9&sum=12.5", new String(safeView.postedData));

        ThirdPartySecurityHelper.saveDownloadPermittedHosts(Arrays.asList("127.0.0.1"));
        safeView.getDownloadListener().onDownloadStart("http://elsewhere.example/a.apk", "", "", "", 1);
        assertNull(shadowOf(safe).getNextStartedActivity());
        safeView.getDownloadListener().onDownloadStart(api.baseUrl() + "download/a.apk", "", "", "", 1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(safe).getNextStartedActivity().getAction());

        // closeSafeWindow finishes the safe window even with an empty argument.
        assertTrue(WebHost.prompt(webView(safe), "call://closeSafeWindow('')"));
        assertTrue(safe.isFinishing());
    }

    @Test
    public void bundledModuleIsInstalledThenANewerOneFromTheServer() throws Exception {
        // The zip is named with the module and a version above the bundled one, and it sits in the
        // server's folder under h5/billkeeper.
        File module = new File(folder, "h5/billkeeper/billkeeper_20990101000000.zip");
        module.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(module))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>newer</p>".getBytes(StandardCharsets.UTF_8));
        }
        // upgrades switched off in the debug settings: only the bundled module is installed
        DebugConfigs.setOpenApkAndH5Upgrade(false);
        BillKeeperWebActivity off = WebHost.launcher(api.baseUrl()).get();
        // With upgrades off there is no condition to wait for, so a short sleep and a looper run
        // give any stray background work a chance to show before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the bundled version is current.
        assertEquals("20260801000000", TJConfigHelper.getCurrentH5Version("billkeeper"));

        DebugConfigs.setOpenApkAndH5Upgrade(true);
        // With upgrades on, a second launcher picks up the zip, and waitFor returns once its
        // version is stored.
        BillKeeperWebActivity page = WebHost.launcher(api.baseUrl()).get();
        WebHost.waitFor(() -> "20990101000000".equals(TJConfigHelper.getCurrentH5Version("billkeeper")));
        File index = new File(H5ResourceManager.getH5ModulePath("billkeeper"), "index.html");
        // The installed module's index.html now holds the zip's content.
        assertEquals("<p>newer</p>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        // the page reloads after each install: the bundled one and the server's
        assertEquals(1, shadowOf(webView(off)).getReloadInvocations());
        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
    }

    @Test
    public void failedLoadShowsNetworkErrorAndRefreshReloads() {
        BillKeeperWebActivity activity = WebHost.page("billkeeper", "list.html").get();
        WebView webView = webView(activity);
        String url = webView.getUrl();
        // An error on the main frame is handed straight to the container's WebViewClient. The
        // client swaps the WebView for the network error view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(url), error(-6));
        View errorView = activity.findViewById(R.id.container_network_error);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Refresh hides the error view, shows the WebView again and reloads it exactly once.
        activity.findViewById(R.id.tv_refresh).performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void aDownloadNoAppCanOpenLeavesThePageOpen() {
        BillKeeperWebActivity page = WebHost.page("billkeeper", "index.html").get();
        // With checkActivities(true), starting an intent that no activity handles throws, as it
        // does on a device. The blob: download has no handler, yet the page stays open.
        shadowOf(app).checkActivities(true);
        shadowOf(webView(page)).getDownloadListener().onDownloadStart("blob:file:///2f1c", "", "", "", 1);
        assertFalse(page.isFinishing());
    }

    @Test
    public void fileChooserAsksCameraPermissionThenHandsThePickedFile() {
        // as on a device, the public DCIM folder lies in external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // In the safe window, the file chooser first starts the permission activity, and only
        // after the grant starts a chooser for result.
        BillSafeWebViewActivity safe = safeWindow().get();
        // The one-element array lets the lambda store the picked URIs.
        final Uri[][] picked = {null};
        shadowOf(webView(safe)).getWebChromeClient().onShowFileChooser(webView(safe), v -> picked[0] = v, chooserParams());

        TJPermissionsRequestActivity ask = askedPermissions(safe);
        // Camera and storage are both granted app-wide, and the request is answered with every
        // permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(ask, true);

        ShadowActivity.IntentForResult chooser = shadowOf(safe).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        // The chooser's result carries one photo URI, which reaches the page's callback as a
        // one-element array.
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
        // A denied location request shows a dialog, and its negative button ends the ask.
        answer(ask, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's effects are posted to the main looper, so it is run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, allowed[0]);
        // After the denial the page hears false, and the permission activity finishes.
        assertTrue(ask.isFinishing());
    }

    @Test
    public void anAskWhileOneIsPendingAndAnInterruptedAskAreAnswered() {
        BillSafeWebViewActivity safe = safeWindow().get();
        WebChromeClient chrome = shadowOf(webView(safe)).getWebChromeClient();
        // The chooser's permission activity is started but never built, so that ask stays pending
        // when the location prompt arrives.
        chrome.onShowFileChooser(webView(safe), v -> { }, chooserParams());
        shadowOf(safe).getNextStartedActivity(); // that ask is left pending
        final Boolean[] allowed = {null};
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1", (origin, allow, retain) -> allowed[0] = allow);

        // Because the first ask's intent was taken above, the next started intent belongs to the
        // location prompt.
        TJPermissionsRequestActivity ask = askedPermissions(safe);
        // the system dialog was interrupted: no results, so nothing was granted
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // Empty results count as a denial but do not finish the ask at once. The denial dialog's
        // negative button then answers the location prompt with false.
        assertFalse(ask.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    // ---- host side ----

    private ActivityController<BillSafeWebViewActivity> safeWindow() {
        // The safe window is opened directly with url and moduleName extras rather than through a
        // page call.
        Intent intent = new Intent(app, BillSafeWebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/form").putExtra("moduleName", "billkeeper");
        return Robolectric.buildActivity(BillSafeWebViewActivity.class, intent).setup();
    }

    private static TJPermissionsRequestActivity askedPermissions(Activity from) {
        // This takes the next started intent, so intents started earlier must already have been
        // taken, and it must name TJPermissionsRequestActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TJPermissionsRequestActivity.class.getName(), intent.getComponent().getClassName());
        TJPermissionsRequestActivity ask = Robolectric.buildActivity(TJPermissionsRequestActivity.class, intent).setup().get();
        shadowOf(ask).getNextStartedActivityForResult(); // the system's permission dialog
        // The returned activity has already made its permission request, which answer() reads
        // through getLastRequestedPermission.
        return ask;
    }

    /** The system permission dialog's answer. */
    private static void answer(TJPermissionsRequestActivity ask, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // Every requested permission gets the same result: 0 when granted and -1 when denied, the
        // values of PERMISSION_GRANTED and PERMISSION_DENIED. For two permissions denied, results
        // is {-1, -1}.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? 0 : -1);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static WebResourceRequest mainFrame(String url) {
        // The request is a main-frame GET for the page's own URL, so the error counts against the
        // page itself rather than a sub-resource.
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
        // The error code is the one passed in, and the description is always the same text.
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        };
    }

    private static WebChromeClient.FileChooserParams chooserParams() {
        // This is a single-file image chooser with no capture, title or hint. createIntent returns
        // null, so the ACTION_CHOOSER intent seen in the test is built by the container.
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
