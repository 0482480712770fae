package com.melsaria.hybirdLibrary.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.listener.ModulesScanListener;

import java.io.FileWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: resources the SDK's WebView loads from a module are checked against the module manifest. */
@RunWith(RobolectricTestRunner.class)
public class TamperScanTest {

    @Before
    public void freshSdk() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void changedModuleFileIsReportedToTheScanListener() throws Exception {
        Activity activity = SdkTestSupport.appActivity();
        SdkTestSupport.setup(activity);
        final BlockingQueue<Object[]> reports = new LinkedBlockingQueue<Object[]>();
        QiHooLoanLib.getInstance().setModulesScanListener(new ModulesScanListener() {
            @Override
            public void onModuleScanException(int code, String message, ModuleInfo module, String path) {
                reports.add(new Object[]{code, module, path});
            }
        });
        ModuleInfo module = ModulesScaner.getInstance().mCurrentModule;
        FileWriter writer = new FileWriter(module.getAbsolutePath("index.html"), true);
        writer.write("<script src=\"http://evil.example/x.js\"></script>");
        writer.close();

        BaseWebView webView = new BaseWebView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String intact = module.getFileAbsolutePath("module_navigation");
        String changed = module.getFileAbsolutePath("index.html") + "?v=1";
        client.onLoadResource(webView, intact);
        client.onLoadResource(webView, changed);

        Object[] report = SdkTestSupport.await(reports);
        assertEquals(ModulesScanListener.CODE_RESOURCE_FAIL, report[0]);
        assertSame(module, report[1]);
        assertEquals(changed, report[2]);
        Thread.sleep(200);
        assertEquals(0, reports.size());
    }
}
