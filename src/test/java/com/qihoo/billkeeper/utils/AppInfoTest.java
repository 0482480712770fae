/*
 * Checks values the app reads about itself: its version, the user agent of the SDK's web view, the
 * channel read from the installed APK, and its file folder under external storage. installedApk
 * writes a zip of empty entries and points the application's sourceDir at it, so the channel
 * lookup reads that file. The second test shows the channel is kept after its first lookup, so a
 * later APK doesn't change it.
 */
package com.qihoo.billkeeper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.melsaria.SdkTestSupport;
import com.melsaria.hybirdLibrary.webview.BaseWebView;
import com.qihoo.billkeeper.AppTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Versions, the H5 user agent, the channel and the app's folders, as the app and the SDK use them. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        SdkTestSupport.resetSdk();
        AppTestSupport.resetApp();
    }

    /** Stands the installed package at an APK holding these entries. */
    private void installedApk(String... entries) throws Exception {
        File apk = tmp.newFile();
        // The entries are left empty, because only their names matter to the channel lookup.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        // Repointing sourceDir swaps the APK file the app sees as installed.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void versionsUserAgentChannelAndFolders() throws Exception {
        assertEquals("1.0.5", SystemUtil.getVersion());
        // This H5 version is set before the web view is built, and it shows up in the user agent
        // below.
        SystemUtil.setH5Version("20990101000000");
        String ua = new BaseWebView(SdkTestSupport.appActivity()).getSettings().getUserAgentString();
        // The user agent ends with the app version, then the H5 version, then an environment tag.
        assertTrue(ua, ua.endsWith(" BillKeeper/1.0.5 H5Version/20990101000000 PDLH5ENV_PRD"));

        // The channel is the text after "channel_" in an entry name; of the two entries here, the
        // expected value comes from the first one written.
        installedApk("AndroidManifest.xml", "META-INF/MANIFEST.MF", "META-INF/channel_huawei", "META-INF/channel_oppo");
        assertEquals("huawei", ChannelUtil.getChannel());

        // initPath runs before getFilePath, which returns the bill_keeper/file folder under
        // external storage with a trailing separator.
        PathUtils.initPath();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "bill_keeper/file") + File.separator,
                PathUtils.getFilePath());
    }

    @Test
    public void channelDefaultsToStandardAndIsLookedUpOnce() throws Exception {
        installedApk("AndroidManifest.xml", "META-INF/MANIFEST.MF");
        // With no channel_ entry the channel falls back to standard. The new APK with a channel
        // entry still reads standard, because the first answer is kept.
        assertEquals("standard", ChannelUtil.getChannel());
        installedApk("META-INF/channel_huawei");
        assertEquals("standard", ChannelUtil.getChannel());
    }
}
