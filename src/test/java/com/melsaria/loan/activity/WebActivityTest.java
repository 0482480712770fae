/*
 * Exercises WebActivity, QHloanHomeActivity and UrlUtils through LoanPages. Pages are opened as
 * the SDK opens them, and page calls go through the chrome client's prompt. Results are read back
 * as the last loaded URL, the last evaluated script, toasts, or which screens are finishing. Most
 * tests start with LoanPages.setUpSdk so the qihooloan module is installed, and local() maps a
 * page name to its file in that module. The assertions cover several rules. Local addresses get
 * the ENV query. The back target is the newest listed page whose address contains the given URL,
 * and screens above it close. Addresses outside the module or base host are handled apart.
 */
package com.melsaria.loan.activity;

import static com.melsaria.loan.activity.LoanPages.call;
import static com.melsaria.loan.activity.LoanPages.lastLoaded;
import static com.melsaria.loan.activity.LoanPages.lastScript;
import static com.melsaria.loan.activity.LoanPages.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.SDKXMLConfig;
import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.utils.SharedPreferencesUtil;
import com.melsaria.loan.QiHooLoanSDKInitializer;
import com.melsaria.loan.utils.UrlUtils;
import com.melsaria.loan.view.CustomProgress;
import com.qihoo.billkeeper.R;
import com.qihoo.sdk.report.QHStatAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiStandIn;

/** The SDK's screens: web page, home, back stack, refresh/import/reappear/exit; URL and back-target rules. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The query suffix computePath adds in this test environment.
     * computePathBuildsLocalOnlineAndOutsideAddresses shows it joined with & when the page already
     * has a query.
     */
    private static final String ENV = "?serverEnv=STG&serverHttps=N&appChannel=360plugin";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Absolute file path of a page in the current module; it is meaningful only after setup has
     * installed a module.
     */
    private static String local(String page) {
        return ModulesScaner.getInstance().mCurrentModule.getFileAbsolutePath(page);
    }

    @Test
    public void webPageLoadsReportsAndFallsBackToTheNoWifiPage() throws Exception {
        LoanPages.setUpSdk();
        // Set before the first page opens; the load assertions below still expect the ENV suffix.
        QiHooLoanLib.ENV_MODE = "PRD";
        WebActivity index = open(app, "qihooloan", "index.html");
        WebView view = index.getWebView();
        // A page loaded from a local file must not get universal access from file URLs.
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(local("index.html") + ENV, lastLoaded(index));
        // After opening, the last script the page ran is onAppReady with an empty argument.
        assertEquals("window.$$ && window.$$.EventListener && $$.EventListener.onAppReady('')", lastScript(index));
        shadowOf(view).getWebViewClient().onPageFinished(view, lastLoaded(index));
        // onPageFinished records a statistics event; the regex checks only its id and the page
        // field.
        assertTrue(QHStatAgent.EVENTS.get(QHStatAgent.EVENTS.size() - 1).matches("event 1000000000 \\{.*page=index.html.*"));

        // An http address outside the module opens with the CustomProgress dialog showing, and the
        // received title becomes its header.
        WebActivity outside = open(index, "qihooloan", "http://127.0.0.1:18081/help.html");
        view = outside.getWebView();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgress && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "帮助");
        assertEquals("帮助", ((TextView) outside.findViewById(R.id.center_title_loan_textview)).getText().toString());
        // A download address is handed to an ACTION_VIEW intent carrying that URL.
        shadowOf(view).getDownloadListener().onDownloadStart("http://127.0.0.1:18081/a.apk", "", "", "", 1);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://127.0.0.1:18081/a.apk", viewer.getDataString());
        // checkActivities(true) makes starting an intent that no activity resolves throw. The
        // blob: download after it must therefore be handled without a start, and the page stays
        // open.
        shadowOf(app).checkActivities(true);
        shadowOf(view).getDownloadListener().onDownloadStart("blob:http://127.0.0.1:18081/report", "", "", "", 1);
        shadowOf(app).checkActivities(false);
        assertFalse(outside.isFinishing());
        // A load error makes the page load the module's loan_nowifi.html, still with the ENV
        // suffix.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1:18081/help.html");
        assertTrue(lastLoaded(outside).endsWith("/qihooloan/loan_nowifi.html" + ENV));

        // a file outside the webroot is refused
        WebActivity refused = open(index, "qihooloan", "file:///sdcard/evil.html");
        // The refused page finishes at once, and the toast names the URL after the 非法url： prefix.
        assertTrue(refused.isFinishing());
        assertEquals("非法url：file:///sdcard/evil.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTimeoutThreadOfAPageEndsWithThePage() throws Exception {
        LoanPages.setUpSdk();
        WebActivity page = open(app, "qihooloan", "index.html");
        WebView view = page.getWebView();
        // Comparing the thread set before and after onPageStarted isolates the threads that page
        // start created.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://support.lender.example/loan.html", null);
        Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        assertFalse(started.isEmpty());
        // Destroying the page must end each of those threads; each gets 5 s to exit.
        LoanPages.controller(page).pause().stop().destroy();
        for (Thread t : started) {
            t.join(5000);
            assertFalse(t.getName(), t.isAlive());
        }
    }

    @Test
    public void aHostOnlyBeginningWithTheBaseUrlsHostIsOutside() throws Exception {
        LoanPages.setUpSdk();
        // configMap is static and read by reflection. put returns the old base URL, which finally
        // restores, so a failed assertion does not leak the change into other tests.
        Field field = SDKXMLConfig.class.getDeclaredField("configMap");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> config = (Map<String, String>) field.get(null);
        String base = config.put("url_baseUrl", "http://support.example");
        try {
            // support.example.org only begins with the base host, so it counts as outside. Only
            // that page takes the received title as its header; the page under the base URL keeps
            // its own.
            WebActivity own = open(app, "qihooloan", "http://support.example/loan/faq.html");
            WebActivity other = open(app, "qihooloan", "http://support.example.org/faq.html");
            for (WebActivity page : new WebActivity[] {own, other}) {
                shadowOf(page.getWebView()).getWebChromeClient().onReceivedTitle(page.getWebView(), "常见问题");
            }
            assertFalse("常见问题".equals(((TextView) own.findViewById(R.id.center_title_loan_textview)).getText().toString()));
            assertEquals("常见问题", ((TextView) other.findViewById(R.id.center_title_loan_textview)).getText().toString());
        } finally {
            config.put("url_baseUrl", base);
        }
    }

    @Test
    public void fileInputGetsNoFileWhenNoChooserCanStart() throws Exception {
        LoanPages.setUpSdk();
        WebView view = open(app, "qihooloan", "index.html").getWebView();
        // With every chooser start unresolvable, the callback still gets exactly one null answer,
        // so the file input is not left waiting.
        shadowOf(app).checkActivities(true);
        final java.util.List<Uri[]> answers = new java.util.ArrayList<Uri[]>();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, answers::add, null);
        assertEquals(Collections.singletonList(null), answers);
    }

    @Test
    public void homeSetsTheSdkUpWithProgressThenShowsTheModuleIndex() throws Exception {
        // Not set up, so the home screen runs setup itself and installs the module zip with
        // version 20990101000000 from the temp folder.
        LoanPages.freshSdk();
        File folder = tmp.getRoot();
        SdkTestSupport.moduleZip(folder, "20990101000000", "<html>new</html>");
        ApiStandIn server = SdkTestSupport.startStandIn(folder);
        try {
            Activity home = Robolectric.buildActivity(QHloanHomeActivity.class).setup().get();
            // The progress view of the dialog the home shows during setup; it is read now and
            // checked after setup ends.
            TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress);
            // Setup works on other threads; the looper is idled until the home has asked to start
            // the index page.
            LoanPages.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            WebActivity index = LoanPages.started(WebActivity.class);
            assertEquals("100%", progress.getText().toString());
            assertTrue(home.isFinishing());
            assertEquals("20990101000000", FinanceDBController.getInstance().getModuleDao().getModule("qihooloan").getVersion());
            assertEquals(local("index.html") + ENV, lastLoaded(index));
        } finally {
            server.stop();
        }

        // back to "index.html" from a page opened without it: the home, now without a setup, shows the index
        WebActivity other = open(app, "qihooloan", "other.html");
        // Drops the first listed page, so no open page is index.html and back must reach the index
        // through the home screen.
        BaseWebActivity.sListActivity.remove(0);
        call(other, "back", "{\"url\":\"index.html\"}", "");
        assertTrue(other.isFinishing());
        // Moves the last launch back again, so the home's start of the index is not caught by the
        // 800 ms guard.
        BaseWebActivity.lastUrlTime -= 1000;
        LoanPages.started(QHloanHomeActivity.class);
        assertEquals(local("index.html") + ENV, lastLoaded(LoanPages.started(WebActivity.class)));
    }

    @Test
    public void backClosesThePagesAboveTheTargetWhichGetsTheData() throws Exception {
        LoanPages.setUpSdk();
        WebActivity index = open(app, "qihooloan", "index.html");
        WebActivity a = open(index, "qihooloan", "a.html");
        WebActivity b = open(a, "qihooloan", "b.html?from=a");
        // The target gets the data through onBack once it resumes, together with the calling
        // page's URL including its query.
        call(b, "back", "{\"url\":\"index.html\",\"data\":{\"x\":1}}", "");
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(index.isFinishing());
        LoanPages.controller(index).pause().resume();
        assertEquals("window.$$ && window.$$.EventListener && $$.EventListener.onBack('b.html?from=a',{\"x\":1})",
                lastScript(index));

        // backModule names the target by module and page
        WebActivity c = open(index, "qihooloan", "c.html");
        WebActivity d = open(c, "qihooloan", "d.html");
        // Arguments are module, page, data and an empty last one; string data reaches onBack
        // quoted.
        call(d, "backModule", "qihooloan", "index.html", "done", "");
        assertTrue(c.isFinishing() && d.isFinishing());
        LoanPages.controller(index).pause().resume();
        assertEquals("window.$$ && window.$$.EventListener && $$.EventListener.onBack('d.html','done')", lastScript(index));
    }

    @Test
    public void backTargetIsTheNewestPageWhoseAddressContainsTheUrl() throws Exception {
        LoanPages.setUpSdk();
        WebActivity index = open(app, "qihooloan", "index.html");
        WebActivity a1 = open(index, "qihooloan", "a.html?n=1");
        WebActivity a2 = open(a1, "qihooloan", "a.html#top");
        open(a2, "qihooloan", "b.html");
        // numberInActivityList gives the position of the newest listed page whose address contains
        // the text, or -1. Here a2 sits at 2 in a list index 0, a1 1, a2 2, b 3, and index.html is
        // at 0. The texts n=1 and top are not found, so query and fragment are not part of the
        // matched address.
        assertEquals(2, BaseWebActivity.numberInActivityList("a.html"));
        assertEquals(0, BaseWebActivity.numberInActivityList(UrlUtils.getSimpleUrl(UrlUtils.computePath(app, "qihooloan", "index.html"))));
        assertEquals(-1, BaseWebActivity.numberInActivityList("n=1"));
        assertEquals(-1, BaseWebActivity.numberInActivityList("top"));
        assertEquals(-1, BaseWebActivity.numberInActivityList("c.html"));
    }

    @Test
    public void computePathBuildsLocalOnlineAndOutsideAddresses() throws Exception {
        LoanPages.setUpSdk();
        Context c = app;
        // A module page becomes its file path plus the ENV suffix, and a page's own query stays
        // ahead of the suffix.
        assertEquals(local("a.html") + ENV, UrlUtils.computePath(c, "qihooloan", "a.html"));
        assertEquals(local("a.html") + "?x=1&serverEnv=STG&serverHttps=N&appChannel=360plugin", UrlUtils.computePath(c, "qihooloan", "a.html?x=1"));
        // With an unknown module the bare page name only gets the suffix; an address that already
        // names serverEnv is left as it is.
        assertEquals("a.html" + ENV, UrlUtils.computePath(c, "nomodule", "a.html"));
        assertEquals("https://x.example/p?serverEnv=PRD", UrlUtils.computePath(c, "qihooloan", "https://x.example/p?serverEnv=PRD"));
        // Extra name-value pairs follow the ENV suffix.
        assertEquals("http://x.example/p" + ENV + "&k=v", UrlUtils.computePath(c, "qihooloan", "http://x.example/p",
                Collections.singletonList(new org.apache.http.message.BasicNameValuePair("k", "v"))));
        // A null page gives null; with isOnlineForH5 set, module pages are addressed on the online
        // host instead of the file.
        assertNull(UrlUtils.computePath(c, "qihooloan", null));
        SharedPreferencesUtil.setValue(c, "sp_switch", "isOnlineForH5", true);
        assertEquals("http://127.0.0.1:18080/a.html" + ENV, UrlUtils.computePath(c, "qihooloan", "a.html"));
    }

    @Test
    public void pullingTheEnabledPageSendsPullRefresh() throws Exception {
        LoanPages.setUpSdk();
        WebActivity index = open(app, "qihooloan", "index.html");
        android.view.View layout = index.findViewById(R.id.refresh_view);
        // Before setPullUp turns pulling on, a drag loads nothing new: the last load is still the
        // page itself.
        drag(layout, 300);
        assertEquals(local("index.html") + ENV, lastLoaded(index));
        call(index, "setPullUp", "{\"data\":{\"pull\":\"Y\",\"up\":\"Y\"}}");
        drag(layout, 300);
        // A down drag loads pullRefresh('down'), and an up drag loads pullRefresh('up').
        assertEquals("javascript:$$.EventListener.pullRefresh('down')", lastLoaded(index));
        drag(layout, -300);
        assertEquals("javascript:$$.EventListener.pullRefresh('up')", lastLoaded(index));
    }

    /**
     * A down, a move halfway, and an up 100 ms later at x 100 from y 400. A positive dy drags
     * down, so 300 ends at y 700.
     */
    private static void drag(android.view.View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    @Test
    public void importResultReachesTheMoxieCallback() throws Exception {
        LoanPages.setUpSdk();
        WebActivity index = open(app, "qihooloan", "index.html");
        BaseWebActivity.moxieCallback = "moxieDone";
        // The result string becomes the body of a 0000 answer sent to the callback named in
        // moxieCallback.
        index.onActivityResult(351, Activity.RESULT_OK, new Intent().putExtra("result", "{\"code\":1,\"taskId\":\"t1\"}"));
        assertEquals("window.$$ && window.$$.platformAdapter && $$.platformAdapter.callback('moxieDone',null,"
                + "{\"code\":\"0000\",\"msg\":\"\",\"body\":{\"code\":1,\"taskId\":\"t1\"}})", lastScript(index));
        // An empty result gives a toast and no callback.
        index.onActivityResult(351, Activity.RESULT_OK, new Intent().putExtra("result", ""));
        assertEquals("用户没有进行导入操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageShownAgainAfterTheBackgroundHearsPageDidAppear() throws Exception {
        LoanPages.setUpSdk();
        WebActivity index = open(app, "qihooloan", "index.html");
        // While the process list does not mark the app as background, coming back loads nothing
        // new.
        LoanPages.controller(index).pause().stop().restart().start().resume();
        assertEquals(local("index.html") + ENV, lastLoaded(index));

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // Once the app's process reads as background, the next return to the page loads
        // pageDidAppear.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        LoanPages.controller(index).pause().stop().restart().start().resume();
        assertEquals("javascript:$$.EventListener.pageDidAppear()", lastLoaded(index));
    }

    @Test
    public void exitClosesEverySdkScreen() throws Exception {
        LoanPages.setUpSdk();
        WebActivity index = open(app, "qihooloan", "index.html");
        WebActivity a = open(index, "qihooloan", "a.html");
        // Every SDK page that is open must be finishing after exitQiBuLoan.
        QiHooLoanSDKInitializer.getInstance().exitQiBuLoan();
        assertTrue(index.isFinishing() && a.isFinishing());
    }
}
