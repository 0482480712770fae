package com.melsaria.hybirdLibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.AppGlobal;
import com.melsaria.hybirdLibrary.QiHooLoanLib;
import com.melsaria.hybirdLibrary.SDKXMLConfig;
import com.melsaria.hybirdLibrary.db.FinanceDBController;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.listener.BaseStatuListener;
import com.melsaria.hybirdLibrary.listener.ModuleUpgradeListener;
import com.melsaria.hybirdLibrary.utils.FileUtil;
import com.melsaria.loan.OnlineUpdate;
import com.melsaria.loan.activity.LoanPages;
import com.qihoo.billkeeper.utils.SystemUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** The module check after start, the download, md5 check, unzip and record; the test package. */
@RunWith(RobolectricTestRunner.class)
public class ModuleUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiStandIn server;

    @Before
    public void freshSdk() throws Exception {
        SdkTestSupport.resetSdk();
        // The fixed port matters because the config's check-upgrade address and the activity's
        // base URL both point at it.
        server = SdkTestSupport.startStandIn(tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the index.html installed now under the web root, which tells which package is in
     * place.
     */
    private static String installedIndex() {
        return FileUtil.readFileToString(AppGlobal.getInstance().getWebroot() + "/qihooloan/index.html");
    }

    @Test
    public void newerModuleIsDownloadedCheckedAndInstalled() throws Exception {
        SdkTestSupport.moduleZip(tmp.getRoot(), "20240101000000", "<p>v2</p>");
        // resetSdk sets ENV_MODE back to STG before each test, so this change does not reach other
        // tests.
        QiHooLoanLib.ENV_MODE = QiHooLoanLib.ENV_PRD; // the md5 of the download is checked in PRD only

        assertEquals(1, SdkTestSupport.setup(SdkTestSupport.appActivity()));

        ModuleInfo m = FinanceDBController.getInstance().getModuleDao().getModule("qihooloan");
        assertEquals("20240101000000", m.getVersion());
        // SystemUtil's cached H5 version follows the update as well; resetSdk clears that cache
        // between tests.
        assertEquals("20240101000000", SystemUtil.getH5Version());
        assertEquals("<p>v2</p>", installedIndex());
    }

    @Test
    public void sameVersionAnswersWithoutDownloading() throws Exception {
        // The version matches the bundled module, so no zip may appear under the cache's download
        // folder and the bundled index must stay in place.
        SdkTestSupport.moduleZip(tmp.getRoot(), "20170623144609", "<p>same</p>");

        assertEquals(1, SdkTestSupport.setup(SdkTestSupport.appActivity()));

        File download = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download/qihooloan.zip");
        assertFalse(download.exists());
        assertTrue(installedIndex().contains("qihooloan"));
    }

    @Test
    public void withTwoModulesConfiguredTheSetupAnswersOnce() throws Exception {
        SdkTestSupport.moduleZip(tmp.getRoot(), "20170623144609", "<p>same</p>");
        // getList hands back the list the config itself holds, so adding a copy gives setup a
        // second configured module. The finally removes it because resetSdk does not reload the
        // config.
        List<HashMap<String, String>> modules = SDKXMLConfig.getList("webresource");
        HashMap<String, String> other = new HashMap<String, String>(modules.get(0));
        other.put("name", "other");
        modules.add(other);
        try {
            BlockingQueue<Integer> result = setup(true);
            assertEquals(1, (int) SdkTestSupport.await(result));
            // The pause gives a second initComplete time to arrive, and the queue must still be
            // empty afterwards.
            Thread.sleep(300);
            assertEquals(0, result.size());
        } finally {
            modules.remove(other);
        }
    }

    @Test
    public void setupWithoutAListenerStillInstallsTheNewerModule() throws Exception {
        SdkTestSupport.moduleZip(tmp.getRoot(), "20240101000000", "<p>v2</p>");
        // With no listener, nothing reports the end, so the test waits until the installed index
        // shows the new contents.
        setup(false);
        LoanPages.await(() -> new File(AppGlobal.getInstance().getWebroot() + "/qihooloan/index.html").isFile()
                && "<p>v2</p>".equals(installedIndex()));
    }

    /** QiHooLoanLib.setup from an app activity, with a listener collecting initComplete's codes or with none. */
    private static BlockingQueue<Integer> setup(boolean listen) {
        final BlockingQueue<Integer> result = new LinkedBlockingQueue<Integer>();
        // Returns at once, without waiting; the caller decides whether and how to wait on the
        // queue.
        QiHooLoanLib.getInstance().setup(new JSONObject(), SdkTestSupport.appActivity(), !listen ? null : new BaseStatuListener() {
            @Override
            public void initComplete(int code) {
                result.add(code);
            }

            @Override
            public void onUpgradeProgress(float progress) {
            }
        });
        return result;
    }

    @Test
    public void testPackageIsFetchedFromTheConfiguredAddress() throws Exception {
        // The zip is built under the module's path and then moved to h5/testpackage/loan_test.zip,
        // where the test package is fetched from. renameTo returns false instead of throwing,
        // hence the assert.
        File pkg = SdkTestSupport.moduleZip(tmp.getRoot(), "20240202000000", "<p>test package</p>");
        File testPackage = new File(tmp.getRoot(), "h5/testpackage/loan_test.zip");
        testPackage.getParentFile().mkdirs();
        assertTrue(pkg.renameTo(testPackage));

        final BlockingQueue<Integer> result = new LinkedBlockingQueue<Integer>();
        OnlineUpdate.updateHtmlResource(RuntimeEnvironment.getApplication(), new ModuleUpgradeListener() {
            @Override
            public void onUpgradeStart() {
            }

            @Override
            public void onUpgradeProgress(float progress, int currentSize, int fileSize) {
            }

            @Override
            public void onUpgradeFinish(int code, String message, ModuleInfo moduleInfo) {
                result.add(code);
            }
        });

        assertEquals(1, (int) SdkTestSupport.await(result));
        // The version recorded is 1010100002, not the version the zip was built under.
        assertEquals("1010100002", FinanceDBController.getInstance().getModuleDao().getModule("qihooloan").getVersion());
        assertEquals("<p>test package</p>", installedIndex());
    }
}
