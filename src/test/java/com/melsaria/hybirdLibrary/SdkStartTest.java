/*
 * End-to-end start checks. Each test resets the SDK's singletons, builds the app's web activity
 * through Robolectric and runs setup. On a first launch, setup unpacks the bundled module into the
 * web root, records it in the database and loads its manifest and navigation into ModulesScaner.
 * The last test uses AppGlobal and the config DAO without calling setup.
 */
package com.melsaria.hybirdLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.utils.FileUtil;
import com.melsaria.hybirdLibrary.utils.MD5;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts the SDK, its first launch unpacks the bundled module, its config loads. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Before
    public void freshSdk() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void setupUnpacksAndRecordsTheBundledModule() throws Exception {
        // The first-launch flag is true before setup and false after it, so the test exercises the
        // unpack path.
        assertTrue(AppGlobal.getInstance().isFirstLaunch());

        // setup blocks through await until initComplete delivers its code, and 1 is the code
        // expected here.
        assertEquals(1, SdkTestSupport.setup(SdkTestSupport.appActivity()));

        ModuleInfo m = FinanceDBController.getInstance().getModuleDao().getModule("qihooloan");
        assertEquals("20170623144609", m.getVersion());
        File dir = new File(AppGlobal.getInstance().getWebroot(), "qihooloan");
        assertTrue(new File(dir, "index.html").isFile());
        assertTrue(new File(dir, "loan_nowifi.html").isFile());
        assertTrue(new File(dir, "loan_no_wifi.png").isFile());
        assertFalse(AppGlobal.getInstance().isFirstLaunch());
    }

    @Test
    public void setupLoadsTheModuleManifestAndNavigation() throws Exception {
        SdkTestSupport.setup(SdkTestSupport.appActivity());

        ModulesScaner scaner = ModulesScaner.getInstance();
        assertEquals("qihooloan", scaner.mCurrentModule.getMid());
        String index = scaner.mCurrentModule.getFileAbsolutePath("index.html");
        // The query string does not hide the entry: index.html?from=home still finds the title
        // stored for index.html.
        assertEquals("{\"title\":\"借款\"}", scaner.getTitleInfo(index + "?from=home"));
        // Whitelisting depends on the host: the same path on another host is refused.
        assertTrue(scaner.whiteListOnLinePage("http://support.example/loan/help.html"));
        assertFalse(scaner.whiteListOnLinePage("http://other.example/loan/help.html"));
        // The MD5 the scanner holds for index.html must equal the MD5 of the file's current bytes
        // on disk.
        assertEquals(MD5.GetMD5Code(FileUtil.readStream(FileUtil.readFile(scaner.mCurrentModule.getAbsolutePath("index.html")))),
                scaner.getFileMD5(index));
    }

    @Test
    public void appStateKeepsDataPathsAndAppVersion() throws Exception {
        AppGlobal global = AppGlobal.getInstance();
        assertTrue(global.setData("token", "abc"));
        assertEquals("abc", global.getData("token"));
        // A key that was never set gives an empty string, not null.
        assertEquals("", global.getData("missing"));
        assertEquals(global.getApplicationContext().getFilesDir().getAbsolutePath() + "/cache_dir/webroot",
                global.getWebroot());

        assertNull(FinanceDBController.getInstance().getFinanceConfigDao().getConfig("app_version"));
        // persistAppVersion fills the config table's app_version, which was empty before, with
        // 1.0.5, the same version that getAppInfo starts with.
        QiHooLoanLib.getInstance().persistAppVersion();
        assertEquals("1.0.5", FinanceDBController.getInstance().getFinanceConfigDao().getConfig("app_version"));
    }
}
