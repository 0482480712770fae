package com.qihoo.billkeeper.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.qihoo.billkeeper.activity.BillKeeperWebActivity;
import com.qihoo.billkeeper.h5.BillKeeperH5UpgradeHelper;
import com.qihoo.billkeeper.thirdparty.ThirdPartySecurityHelper;
import com.qihoo.tjhybrid_android.Utils.CacheHelper;
import com.qihoo.tjhybrid_android.Utils.GsonHelper;
import com.qihoo.tjhybrid_android.Utils.TJConfigHelper;
import com.qihoo.tjhybrid_android.http.SimpleRetrofitFactory;
import com.qihoo.tjhybrid_android.model.RequestParamsJsCallNative;
import com.qihoo.tjhybrid_android.webview.TJWebViewHelper;
import com.qihoo.tjhybrid_android.webview.base.js.JsCallNativeBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiStandIn;

/** The rules the container's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerRulesTest {

    @Test
    public void callMessagesParseIntoMethodAndParams() {
        // Spaces around the message and parentheses inside a JSON string do not break the split
        // into method name and params.
        JsCallNativeBundle header = JsCallNativeBundle.create(" call://setHeader('{\"data\":{\"title\":\"a(b)\"}}') ");
        assertTrue(header.isBundleValid());
        assertEquals("setHeader", header.getMethodName());
        assertEquals("a(b)", GsonHelper.getString(header.getParams().getData(), "title", ""));

        JsCallNativeBundle request = JsCallNativeBundle.create("call://request('{\"successCallback\":\"ok\",\"failCallback\":\"ko\"}')");
        // For request, the params come back as RequestParamsJsCallNative, which carries the
        // success and fail callback names.
        assertEquals("ko", ((RequestParamsJsCallNative) request.getParams()).getFailCallback());

        JsCallNativeBundle noParams = JsCallNativeBundle.create("call://back()");
        // Empty parentheses still make a valid call, but getParams() is then null, so callers must
        // check for null.
        assertTrue(noParams.isBundleValid());
        assertNull(noParams.getParams());

        assertFalse(JsCallNativeBundle.create("what is your name?").isBundleValid());
        assertFalse(JsCallNativeBundle.create("call://back").isBundleValid());
    }

    @Test
    public void backClosesOnlyWithinTheModule() {
        // The four containers are stacked in this order, with the other module's page between list
        // and detail.
        BillKeeperWebActivity home = WebHost.page("billkeeper", "index.html").get();
        BillKeeperWebActivity list = WebHost.page("billkeeper", "list.html").get();
        BillKeeperWebActivity other = WebHost.page("other", "index.html").get();
        BillKeeperWebActivity detail = WebHost.page("billkeeper", "detail.html").get();

        // the search stops at another module's page: only the caller closes
        TJWebViewHelper.resumeTargetPage("billkeeper", detail.getCurrentUrl(), home.getCurrentUrl(), "");
        assertTrue(detail.isFinishing());
        assertFalse(other.isFinishing());
        assertFalse(list.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void backWithoutMatchFallsToTheDeepestPageOfTheModule() {
        BillKeeperWebActivity home = WebHost.page("billkeeper", "index.html").get();
        BillKeeperWebActivity list = WebHost.page("billkeeper", "list.html").get();
        BillKeeperWebActivity detail = WebHost.page("billkeeper", "detail.html").get();

        // With a target URL that no page has, every billkeeper page above the first one finishes:
        // detail and list close, and home stays.
        TJWebViewHelper.resumeTargetPage("billkeeper", detail.getCurrentUrl(), "file:///nowhere/missing.html", "");
        assertTrue(detail.isFinishing());
        assertTrue(list.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void onlyANewerModuleVersionIsInstalled() {
        BillKeeperH5UpgradeHelper helper = new BillKeeperH5UpgradeHelper("http://127.0.0.1:9/", ok -> { });
        assertTrue(helper.isVersionLargerThenCurrentH5Version("20260801000000")); // nothing installed yet

        // Once billkeeper has a stored version, only a strictly larger version string counts as
        // newer. One higher in the last digit passes, while the same string, an older one and the
        // empty string all fail.
        TJConfigHelper.saveCurrentH5Version("billkeeper", "20260801000000");
        assertTrue(helper.isVersionLargerThenCurrentH5Version("20260801000001"));
        assertFalse(helper.isVersionLargerThenCurrentH5Version("20260801000000"));
        assertFalse(helper.isVersionLargerThenCurrentH5Version("20260731235959"));
        assertFalse(helper.isVersionLargerThenCurrentH5Version(""));

        // Saving a version under another module name registers that name as well. The set holds
        // each name once, although billkeeper was saved before.
        TJConfigHelper.saveCurrentH5Version("bill_keeper", "20260801000000");
        assertEquals(new HashSet<>(Arrays.asList("billkeeper", "bill_keeper")), TJConfigHelper.getRegisteredModuleSet());
    }

    @Test
    public void eachRequestTimeoutGetsItsOwnClient() {
        // Both clients use the same base URL but different timeouts, and each must keep its own
        // read timeout. One shared client would give the second call the first call's timeout.
        OkHttpClient quick = (OkHttpClient) SimpleRetrofitFactory.get("http://127.0.0.1:9/", 1000).callFactory();
        OkHttpClient slow = (OkHttpClient) SimpleRetrofitFactory.get("http://127.0.0.1:9/", 60000).callFactory();
        assertEquals(1000, quick.readTimeoutMillis());
        assertEquals(60000, slow.readTimeoutMillis());
    }

    @Test
    public void cacheChecksAndImageLoadsLeaveNoFileOpen() throws Exception {
        File folder = Files.createTempDirectory("api").toFile();
        // A 2 by 2 PNG written at h5/logo.png in the server's folder is served at
        // download/h5/logo.png.
        File png = new File(folder, "h5/logo.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ApiStandIn api = ApiStandIn.start(0, folder);
        String url = api.baseUrl() + "download/h5/logo.png";
        try {
            assertNotNull(CacheHelper.cacheImage(url, "images").blockingFirst());
            // The descriptor count is taken after the first load has filled the cache, so only the
            // 20 rounds of checks and reloads below are measured.
            int open = openFiles();
            for (int i = 0; i < 20; i++) {
                assertTrue(CacheHelper.isFileCached(url, "images"));
                CacheHelper.cacheImage(url, "images").blockingFirst();
            }
            // A margin of fewer than 5 extra descriptors after 20 rounds allows for noise. Leaving
            // one file open per check and per load would add about 40.
            assertTrue("files left open: " + (openFiles() - open), openFiles() - open < 5);
        } finally {
            api.stop();
        }
    }

    private static int openFiles() {
        // /proc/self/fd lists one entry per open descriptor of this process. Where that folder
        // does not exist, list() returns null and this throws.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void downloadsArePermittedOnlyForWhitelistedHosts() {
        ThirdPartySecurityHelper.saveDownloadPermittedHosts(Arrays.asList("127.0.0.1"));
        assertTrue(ThirdPartySecurityHelper.isDownloadUrlPermitted("http://127.0.0.1:8080/app.apk"));
        assertFalse(ThirdPartySecurityHelper.isDownloadUrlPermitted("http://localhost/app.apk"));
        // A string that is not a URL is refused rather than throwing.
        assertFalse(ThirdPartySecurityHelper.isDownloadUrlPermitted("not a url"));
    }
}
