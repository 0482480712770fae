/*
 * Drives the debug settings activity under Robolectric: its base URL buttons, its switch for APK
 * and H5 upgrades, its entry to another screen, and loading an H5 zip picked through a chooser.
 * Each test resets the SDK and the app, then opens the screen by class name, so each test also
 * proves the manifest declares the activity. A picked zip is accepted only when DebugConfigs finds
 * a 14-digit run in its file name. That run becomes the version SystemUtil reports and the screen
 * shows. Results come back as toasts, which the tests wait for instead of reading at once.
 */
package com.qihoo.billkeeper.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.melsaria.SdkTestSupport;
import com.qihoo.billkeeper.AppTestSupport;
import com.qihoo.billkeeper.MoXie.MoXieActivity;
import com.qihoo.billkeeper.R;
import com.qihoo.billkeeper.net.RetrofitBase;
import com.qihoo.billkeeper.utils.SystemUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.ApiStandIn;

/** The debug settings screen, and the 14-digit version rule of picked H5 zips. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The application resolves the intent against the merged manifest.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        // Both the SDK and the app are reset before any screen is built, because the screen reads
        // its texts at setup.
        SdkTestSupport.resetSdk();
        AppTestSupport.resetApp();
    }

    /** Started by intent, as a tester would (nothing in the app opens it). */
    private DebugSettingActivity screen() {
        // The intent is built from a class name string, so resolveActivity returns null and the
        // assertion fails if the activity isn't declared for this package.
        Intent intent = new Intent().setClassName(app, "com.qihoo.billkeeper.test.DebugSettingActivity");
        assertTrue(app.getPackageManager().resolveActivity(intent, 0) != null);
        // setup() runs the lifecycle through resume, so the views already hold their first texts
        // when the assertions run.
        return Robolectric.buildActivity(DebugSettingActivity.class, intent).setup().get();
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks item in the screen's chooser. */
    private static void pick(DebugSettingActivity screen, Uri item) {
        // The load entry starts a chooser for a result. The test answers it with RESULT_OK and
        // item, as a user would, so the screen receives the picked Uri.
        screen.findViewById(R.id.tv_press_to_load_h5).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(item));
    }

    @Test
    public void baseUrlButtonsAndUpgradeSwitchAreStoredAndUsed() {
        DebugSettingActivity screen = screen();
        // The label joins a fixed prefix with the default base URL.
        assertEquals("当前环境：https://api.ledger.example/", text(screen, R.id.tv_base_url));
        assertEquals(SystemUtil.getH5Version(), text(screen, R.id.tv_current_h5_version));

        // Each button relabels the screen and changes the base URL that RetrofitBase.retrofit()
        // builds with, so later calls go to the chosen server.
        screen.findViewById(R.id.tv_base_url_online_test).performClick();
        assertEquals("当前环境：http://test.example/xdmapi/", text(screen, R.id.tv_base_url));
        assertEquals("http://test.example/xdmapi/", RetrofitBase.retrofit().baseUrl().toString());
        screen.findViewById(R.id.tv_base_url_debug).performClick();
        assertEquals("https://debug.example/", RetrofitBase.retrofit().baseUrl().toString());

        // Upgrades start enabled. Each click flips DebugConfigs, the switch and the status text
        // together.
        SwitchCompat upgrade = screen.findViewById(R.id.sw_check_apk_upgrade);
        assertTrue(upgrade.isChecked());
        upgrade.performClick();
        assertFalse(DebugConfigs.isOpenApkAndH5Upgrade());
        assertFalse(upgrade.isChecked());
        assertEquals("apk,h5资源更新已关闭", text(screen, R.id.tv_is_open_upgrade));
        upgrade.performClick();
        assertTrue(DebugConfigs.isOpenApkAndH5Upgrade());
        assertEquals("apk,h5资源更新已打开", text(screen, R.id.tv_is_open_upgrade));

        // the native test entry opens the data import screen
        screen.findViewById(R.id.tv_press_to_enter_native_test).performClick();
        // The click starts an activity without a result, and its component names the target class.
        assertEquals(MoXieActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedZipIsInstalledIntoTheSdkModuleAndItsVersionShown() throws Exception {
        // The module zip holds a single index.html and is named with a 14-digit version.
        File src = tmp.newFolder("src");
        Files.write(new File(src, "index.html").toPath(), "<p>picked</p>".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "qihooloan_20990101000000.zip");
        ApiStandIn.buildModuleZip(src, zip);
        DebugSettingActivity screen = screen();

        pick(screen, Uri.fromFile(zip));
        // The shown version changes only after the install finishes, so the test waits on that
        // text.
        AppTestSupport.waitFor(() -> "20990101000000".equals(text(screen, R.id.tv_current_h5_version)));
        // Installing both stores the version and unpacks the zip's files into the H5 root
        // directory.
        assertEquals("20990101000000", SystemUtil.getH5Version());
        assertEquals("<p>picked</p>", new String(Files.readAllBytes(new File(SystemUtil.getH5RootDir(), "index.html").toPath()),
                StandardCharsets.UTF_8));
        assertEquals("h5资源已更新为version: 20990101000000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void h5VersionIsTheFirst14DigitRunOfTheFileName() throws Exception {
        // In "ab123456789012345.zip" the 15 digits form one run; the first 14 of them,
        // 12345678901234, are saved.
        DebugConfigs.saveH5VersionFromFileName("ab123456789012345.zip");
        assertEquals("12345678901234", SystemUtil.getH5Version());
        // A valid name needs 14 adjacent digits. Thirteen fail, and two 7-digit runs split by an
        // underscore fail too.
        assertTrue(DebugConfigs.isFileNameValid("qihooloan_20180102030405.zip"));
        assertFalse(DebugConfigs.isFileNameValid("qihooloan_2018010203040.zip"));
        assertFalse(DebugConfigs.isFileNameValid("1234567_1234567.zip"));
        // null is turned away with false, not an exception.
        assertFalse(DebugConfigs.isFileNameValid(null));

        // the screen turns a badly named zip away and keeps the version
        File zip = tmp.newFile("qihooloan.zip");
        // The version saved above must survive every rejected pick below.
        DebugSettingActivity screen = screen();
        // This name has no digits at all, so it is refused before any install.
        pick(screen, Uri.fromFile(zip));
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择正确h5资源文件！", ShadowToast.getTextOfLatestToast());
        assertEquals("12345678901234", text(screen, R.id.tv_current_h5_version));

        // so does an item without a file path, and a zip that can't be read is told as failed
        pick(screen, Uri.parse("content://com.example.files/1"));
        // The text matches the previous toast, so the test waits on the toast count instead.
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请选择正确h5资源文件！", ShadowToast.getTextOfLatestToast());
        // The name is valid but no file exists at that path, so the install itself fails with a
        // different toast and the old version stays.
        pick(screen, Uri.fromFile(new File(tmp.getRoot(), "qihooloan_20990101000000.zip")));
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("h5资源更新失败", ShadowToast.getTextOfLatestToast());
        assertEquals("12345678901234", text(screen, R.id.tv_current_h5_version));
    }
}
