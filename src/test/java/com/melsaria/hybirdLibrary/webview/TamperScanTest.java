/*
 * Checks that the WebView client of BaseWebView checks module files as they load against the
 * current module. A changed file is reported once to the ModulesScanListener with
 * CODE_RESOURCE_FAIL, while an unchanged one is not. On a shown page, a changed index.html is
 * rewritten with the module's served content, and the page is reloaded. Each test edits files of
 * ModulesScaner's current module on disk, then calls the client's onLoadResource directly with
 * their addresses.
 */
package com.melsaria.hybirdLibrary.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.listener.ModulesScanListener;
import com.melsaria.loan.activity.LoanPages;
import com.melsaria.loan.activity.WebActivity;
import com.qihoo.billkeeper.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;

/** Resources the SDK's WebView loads from a module are checked against the module manifest; a changed one is repaired. */
@RunWith(RobolectricTestRunner.class)
public class TamperScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshSdk() throws Exception {
        // Gives each test a fresh SDK, so a module, listener or page from an earlier test is not
        // reused.
        SdkTestSupport.resetSdk();
    }

    @Test
    public void changedModuleFileIsReportedToTheScanListener() throws Exception {
        Activity activity = SdkTestSupport.appActivity();
        SdkTestSupport.setup(activity);
        // A blocking queue lets the test thread wait for a report that may be made off the test
        // thread.
        final BlockingQueue<Object[]> reports = new LinkedBlockingQueue<Object[]>();
        QiHooLoanLib.getInstance().setModulesScanListener(new ModulesScanListener() {
            @Override
            public void onModuleScanException(int code, String message, ModuleInfo module, String path) {
                reports.add(new Object[]{code, module, path});
            }
        });
        ModuleInfo module = ModulesScaner.getInstance().mCurrentModule;
        // Opening in append mode keeps the original content and adds text at the end, so
        // index.html no longer matches the module while module_navigation stays untouched.
        FileWriter writer = new FileWriter(module.getAbsolutePath("index.html"), true);
        writer.write("<script src=\"http://evil.example/x.js\"></script>");
        writer.close();

        BaseWebView webView = new BaseWebView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String intact = module.getFileAbsolutePath("module_navigation");
        // The query suffix shows the check matches the file without its query. The report still
        // carries the address exactly as it was loaded, as the third assertion below requires.
        String changed = module.getFileAbsolutePath("index.html") + "?v=1";
        client.onLoadResource(webView, intact);
        client.onLoadResource(webView, changed);

        // Only the changed file is reported, with the listener given the module object itself.
        // Waiting 200 ms of real time and finding the queue empty shows no second report follows.
        Object[] report = SdkTestSupport.await(reports);
        assertEquals(ModulesScanListener.CODE_RESOURCE_FAIL, report[0]);
        assertSame(module, report[1]);
        assertEquals(changed, report[2]);
        Thread.sleep(200);
        assertEquals(0, reports.size());
    }

    @Test
    public void aTamperedFileThePageLoadsIsReinstalledFromTheModuleCheckAndThePageReloads() throws Exception {
        // The SDK is left not set up, so the setup below installs the module zip written to the
        // temp folder, whose index.html holds <p>served</p>.
        LoanPages.freshSdk();
        SdkTestSupport.moduleZip(tmp.getRoot(), "20990101000000", "<p>served</p>");
        ApiStandIn server = SdkTestSupport.startStandIn(tmp.getRoot());
        try {
            SdkTestSupport.setup(SdkTestSupport.appActivity());
            WebActivity page = LoanPages.open(RuntimeEnvironment.getApplication(), "qihooloan", "index.html");
            LoanPages.controller(page).windowFocusChanged(true); // the shown page has the window's focus
            ModuleInfo module = ModulesScaner.getInstance().mCurrentModule;
            File index = new File(module.getAbsolutePath("index.html"));
            // Overwrites the installed copy so it differs from the served module.
            Files.write(index.toPath(), "<p>changed</p>".getBytes(StandardCharsets.UTF_8));

            WebView view = page.getWebView();
            shadowOf(view).getWebViewClient().onLoadResource(view, module.getFileAbsolutePath("index.html"));
            // The repair runs off the main thread, so await idles the looper until exactly one
            // reload has been made, for up to 20 s.
            LoanPages.await(() -> shadowOf(view).getReloadInvocations() == 1);
            // The file holds the served content again, and the progress dialog reached 100% and
            // was dismissed.
            assertEquals("<p>served</p>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
            assertFalse(progress.isShowing());
        } finally {
            server.stop();
        }
    }
}
