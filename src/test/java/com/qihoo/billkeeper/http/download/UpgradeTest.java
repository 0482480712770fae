/*
 * Covers what the launcher does at start: the storage permission, folder setup, then an APK
 * version check against the local API server followed by an H5 module check for the SDK. Each test
 * first resets the SDK's and the app's static state. It then starts the server over a temporary
 * folder, points the base URL at it, and stops it afterwards. The packages and module zips a test
 * writes into that folder are what the server offers. Asynchronous results are awaited with
 * AppTestSupport.waitFor, which idles the main looper until a condition holds.
 */
package com.qihoo.billkeeper.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.ModulesScaner;
import com.melsaria.loan.activity.LoanPages;
import com.melsaria.loan.activity.QHloanHomeActivity;
import com.qihoo.billkeeper.AppTestSupport;
import com.qihoo.billkeeper.activity.BillKeeperWebActivity;
import com.qihoo.billkeeper.activity.CheckPermissionActivity;
import com.qihoo.billkeeper.test.DebugConfigs;
import com.qihoo.billkeeper.utils.PathUtils;
import com.qihoo.billkeeper.utils.StringUtils;
import com.qihoo.billkeeper.utils.SystemUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import standin.ApiStandIn;

/** The launcher's start checks, the APK upgrade and the H5 upgrade of the SDK's module. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Folder the server offers packages and modules from; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiStandIn api;

    /**
     * Static caches outlive each Robolectric test, so both the SDK and the app are reset before a
     * new server is started.
     */
    @Before
    public void startApi() throws Exception {
        SdkTestSupport.resetSdk();
        AppTestSupport.resetApp();
        api = AppTestSupport.startApi(tmp.getRoot());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private ActivityController<BillKeeperWebActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(BillKeeperWebActivity.class, launch).setup();
    }

    /**
     * Returns the latest dialog only if it is a MaterialDialog that is showing, otherwise null;
     * tests poll this for the upgrade offer.
     */
    private static MaterialDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    @Test
    public void launchAsksForStorageThenPreparesFoldersAndChecksForUpgrade() throws Exception {
        // A 1.0.6 package is offered, so an upgrade dialog follows the start.
        AppTestSupport.apk(tmp.getRoot(), "1.0.6", new byte[10]);
        ActivityController<BillKeeperWebActivity> launcher = launch();
        // Without the storage permission, the launcher first starts CheckPermissionActivity for a
        // result, and no external path is set yet.
        ShadowActivity.IntentForResult ask = shadowOf(launcher.get()).getNextStartedActivityForResult();
        assertEquals(CheckPermissionActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertNull(PathUtils.getExternalPath());

        // the permission screen closes back to the launcher once the user has answered
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the grant in place, the returned result leads the launcher to set the external path
        // and create bill_keeper with image, log and tmp inside it.
        shadowOf(launcher.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        File base = new File(Environment.getExternalStorageDirectory(), "bill_keeper");
        assertEquals(base.getPath(), PathUtils.getExternalPath());
        assertTrue(new File(base, "image").isDirectory() && new File(base, "log").isDirectory()
                && new File(base, "tmp").isDirectory());
        // After that the upgrade check runs and offers a dialog, and the launcher stays open.
        AppTestSupport.waitFor(() -> shownDialog() != null);
        assertFalse(launcher.get().isFinishing());
    }

    @Test
    public void newerApkIsOfferedDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // 200000 bytes from a fixed seed: the offer shows this size, and the saved file can be
        // compared byte for byte.
        byte[] content = new byte[200000];
        new Random(7).nextBytes(content);
        AppTestSupport.apk(tmp.getRoot(), "1.0.6", content);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();

        AppTestSupport.waitFor(() -> shownDialog() != null);
        MaterialDialog offer = shownDialog();
        assertEquals("Version 1.0.6 (200000 bytes)", offer.getContentView().getText().toString());
        assertEquals("暂不更新", offer.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // Accepting replaces the offer with a progress dialog whose text starts with the download
        // message.
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = shownDialog();
        assertTrue(progress.getContentView().getText().toString().startsWith("下载中"));

        // When the download is done, the installer intent is started. It is ACTION_VIEW for the
        // package mime type, uses a FileProvider content URI and grants read permission. The file
        // is saved as bill_keeper/file/tmp.apk, and the progress dialog is dismissed.
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.qihoo.billkeeper.provider/bill_keeper_file/tmp.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Environment.getExternalStorageDirectory(), "bill_keeper/file/tmp.apk");
        assertArrayEquals(content, Files.readAllBytes(apk.toPath()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void apkBelowTheMinimumVersionIsOfferedOnlyAsAForcedUpgrade() throws Exception {
        AppTestSupport.apk(tmp.getRoot(), "1.0.6", new byte[10]);
        // A min-version of 1.0.6 makes the offer a forced one: no negative button and not
        // cancelable.
        Files.write(new File(tmp.getRoot(), "apk/min-version").toPath(), "1.0.6".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();

        AppTestSupport.waitFor(() -> shownDialog() != null);
        MaterialDialog forced = shownDialog();
        assertEquals("立即更新", forced.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals(View.GONE, forced.getActionButton(DialogAction.NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());

        // a failed download is told and the forced upgrade is offered again
        Files.delete(new File(tmp.getRoot(), "apk/billkeeper-1.0.6.apk").toPath());
        forced.getActionButton(DialogAction.POSITIVE).performClick();
        // Removing the package makes the download fail; a network error toast appears and the same
        // forced dialog is showing again.
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertSame(forced, shownDialog());
    }

    @Test
    public void theStartSetsUpTheSdkFirstSoEnteringItKeepsTheNewerModule() throws Exception {
        LoanPages.freshSdk();
        File index = new File(SystemUtil.getH5RootDir(), "index.html");
        SdkTestSupport.moduleZip(tmp.getRoot(), "20990101000000", "<p>v2</p>");
        // the stand-in on the SDK's module-check address answers the app's checks too
        ApiStandIn both = SdkTestSupport.startStandIn(tmp.getRoot());
        try {
            // The app's base URL points at the same server, so the app's checks and the SDK's
            // module check both reach it.
            DebugConfigs.setBaseUrl(both.baseUrl());
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            launch();
            // Waits until both the stored H5 version and the module's index.html show the new
            // module.
            AppTestSupport.waitFor(() -> "20990101000000".equals(SystemUtil.getH5Version()) && index.isFile()
                    && "<p>v2</p>".equals(read(index)));
        } finally {
            both.stop();
        }

        // entering the SDK later (offline) keeps the module the start installed
        ActivityController<QHloanHomeActivity> home = Robolectric.buildActivity(QHloanHomeActivity.class).setup();
        // The SDK's home screen finishes once its own start is done; with the server stopped, it
        // must leave the module that the launcher installed.
        AppTestSupport.waitFor(() -> home.get().isFinishing());
        assertEquals("20990101000000", SystemUtil.getH5Version());
        assertEquals("<p>v2</p>", read(index));
    }

    /**
     * Reads a file as UTF-8 and wraps the checked IOException in an unchecked one, so it can be
     * called inside waitFor lambdas.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void newerH5ModuleIsCheckedUnzippedIntoTheSdkModuleAndItsConfigReloaded() throws Exception {
        // the SDK's own start (its home screen calls setup): bundled module unpacked, config loaded
        SdkTestSupport.setup(SdkTestSupport.appActivity());
        SdkTestSupport.moduleZip(tmp.getRoot(), "20990101000000", "<p>v2</p>");
        // The base URL is set after the SDK's setup, so the module check goes to this test's
        // server.
        DebugConfigs.setBaseUrl(api.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();

        final ModulesScaner scaner = ModulesScaner.getInstance();
        final String index = scaner.mCurrentModule.getFileAbsolutePath("index.html");
        // Done when the saved version is the new one and the index file's computed MD5 equals the
        // one the scanner holds for it.
        AppTestSupport.waitFor(() -> "20990101000000".equals(SystemUtil.getH5Version())
                && scaner.calculationMD5(index).equals(scaner.getFileMD5(index)));
        assertEquals("<p>v2</p>", new String(Files.readAllBytes(new File(SystemUtil.getH5RootDir(), "index.html").toPath()),
                StandardCharsets.UTF_8));
        // The downloaded module zip is kept under PathUtils.getFilePath, and an H5 upgrade shows
        // no dialog.
        assertTrue(new File(PathUtils.getFilePath(), "qihooloan.zip").isFile());
        assertNull(shownDialog());
    }

    @Test
    public void upgradeChecksHonourTheDebugSwitches() throws Exception {
        AppTestSupport.apk(tmp.getRoot(), "1.0.6", new byte[10]);
        SdkTestSupport.moduleZip(tmp.getRoot(), "20990101000000", "<p>v2</p>");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the combined switch off, neither check runs, so only the module unpacked by the
        // SDK's setup is installed.
        DebugConfigs.setOpenApkAndH5Upgrade(false);
        BillKeeperWebActivity launcher = launch().get();
        // the SDK's setup unpacks its bundled module first
        String bundled = "20170623144609";
        AppTestSupport.waitFor(() -> bundled.equals(SystemUtil.getH5Version()));
        // A second of real time and one more idle give any late check the chance to show before
        // asserting nothing happened.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shownDialog());
        assertEquals(bundled, SystemUtil.getH5Version());

        // APK check off: straight to the H5 check
        DebugConfigs.setOpenApkAndH5Upgrade(true);
        // Combined switch on and APK switch off: checkApkUpdate skips the app check and goes to
        // the H5 check, installing the new module without a dialog.
        DebugConfigs.setOpenApkUpgrade(false);
        ApkUpdateHelper.checkApkUpdate(launcher, false);
        AppTestSupport.waitFor(() -> "20990101000000".equals(SystemUtil.getH5Version()));
        assertNull(shownDialog());
    }

    @Test
    public void failedAppCheckGoesOnToTheH5Check() throws Exception {
        // a server that fails every call and notes what it was asked
        final List<String> asked = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port; every request is recorded as method and path
        // and answered 500 with no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            asked.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        try {
            DebugConfigs.setBaseUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            ApkUpdateHelper.checkApkUpdate(Robolectric.setupActivity(Activity.class), false);
            // checkApp is asked first, and its failure still leads on to checkH5.
            AppTestSupport.waitFor(() -> asked.contains("POST /upgrade/checkH5"));
            assertEquals("POST /upgrade/checkApp", asked.get(0));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void h5VersionsCompareAsNumbers() {
        // Versions compare by numeric value and give 1, 0 or -1; a 14-digit version beats "9" even
        // though "9" sorts after "2" as text.
        assertEquals(1, StringUtils.compareStringStringOfDouble("20990101000000", "20170623144609"));
        assertEquals(1, StringUtils.compareStringStringOfDouble("20170623144609", "9"));
        assertEquals(0, StringUtils.compareStringStringOfDouble("20170623144609", "20170623144609"));
        assertEquals(-1, StringUtils.compareStringStringOfDouble("20170623144608", "20170623144609"));
    }
}
