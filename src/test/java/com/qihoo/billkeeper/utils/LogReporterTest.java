/*
 * Tests LogReporter's encrypted log files in the folder PathUtils.getLogPath() reports: writing
 * lines, rotating and capping files, and zipping and uploading them to an ApiStandIn server.
 * INSTANCE is cleared before each test, so getInstance builds a fresh reporter inside that test.
 * Each log file opens with a key line holding an RSA-encrypted AES key and an encrypted device
 * marker, and every later line is AES-encrypted with that key. An upload zips the log folder into
 * the file folder, and once the server accepts it both folders end up empty.
 */
package com.qihoo.billkeeper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsaria.loan.utils.AESUtils;
import com.melsaria.loan.utils.DeviceHandle;
import com.qihoo.billkeeper.AppTestSupport;
import com.qihoo.billkeeper.test.DebugConfigs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiStandIn;

/** The encrypted log and its upload, and the rules of its files. */
@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The tests count the files in this folder directly.
     */
    private File logDir;

    @Before
    public void fresh() throws Exception {
        AppTestSupport.resetApp();
        // Clearing INSTANCE makes getInstance build a new reporter, and the rotation test depends
        // on that to prune files when the reporter is created.
        AppTestSupport.setStatic(LogReporter.class, "INSTANCE", null);
        PathUtils.initPath();
        logDir = new File(PathUtils.getLogPath());
    }

    @Test
    public void logFilesAreZippedUploadedToTheStandInAndThenRemoved() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, tmp.getRoot());
        try {
            // Uploads use their own base URL setting, separate from the API client's.
            DebugConfigs.setUploadBaseUrl(api.baseUrl());
            LogReporter log = LogReporter.getInstance();
            log.WriteLog("bill", "saved");
            log.zipAndUploadLogFiles();
            // the success callback removes the logs, then the zip
            AppTestSupport.waitFor(() -> logDir.list().length == 0
                    && new File(PathUtils.getFilePath()).list().length == 0);
            // The server stores each upload under tmp's uploads folder; one upload gives one zip,
            // which holds the log file under its own name.
            File[] stored = new File(tmp.getRoot(), "uploads").listFiles();
            assertEquals(1, stored.length);
            try (ZipFile zip = new ZipFile(stored[0])) {
                assertNotNull(zip.getEntry(log.getCurrentLogFile()));
            }

            // lines after an upload go to a new file, which the next upload takes
            LogReporter.getInstance().WriteLog("later");
            // The earlier file was deleted by the upload, so this name differs from the first one.
            String later = LogReporter.getInstance().getCurrentLogFile();
            LogReporter.getInstance().zipAndUploadLogFiles();
            AppTestSupport.waitFor(() -> new File(tmp.getRoot(), "uploads").list().length == 2
                    && new File(PathUtils.getFilePath()).list().length == 0);
            stored = new File(tmp.getRoot(), "uploads").listFiles();
            // Sorting by name puts the second upload at index 1, which is the one checked.
            Arrays.sort(stored);
            try (ZipFile zip = new ZipFile(stored[1])) {
                String text = new String(zip.getInputStream(zip.getEntry(later)).readAllBytes(), StandardCharsets.UTF_8);
                // The file has two lines, the key line and the single entry, so nothing written
                // before the upload was carried over.
                assertEquals(2, text.split("\n").length);
            }
        } finally {
            api.stop();
        }
    }

    @Test
    public void zippingKeepsItsSourceAndAnEmptyLogFolderGivesAnEmptyZip() throws Exception {
        File log = new File(logDir, "kept");
        Files.write(log.toPath(), new byte[]{1, 2});
        File zip = new File(PathUtils.getFilePath(), "android_1");
        // Given a single file, zipFolder stores it under its bare name and leaves the source file
        // in place.
        FileUtils.zipFolder(log.getPath(), zip.getPath());
        assertTrue(log.isFile());
        try (ZipFile z = new ZipFile(zip)) {
            assertNotNull(z.getEntry("kept"));
        }

        assertTrue(log.delete());
        // With its only file deleted, the folder zips to an archive with no entries, and the
        // folder itself is kept.
        FileUtils.zipFilesInSimpleFolder(PathUtils.getLogPath(), zip.getPath());
        assertTrue(logDir.isDirectory());
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(0, z.size());
        }
    }

    @Test
    public void aFileOver1MiBRotatesAndAt31FilesTheOldestGoes() throws Exception {
        for (int i = 0; i < 30; i++) {
            File old = new File(logDir, "old" + i);
            Files.write(old.toPath(), new byte[]{1});
            // Modification times run from 1 to 30 seconds, so old0 is the oldest file and old1 the
            // next.
            old.setLastModified(1000L * (i + 1));
        }
        // The new reporter's own file makes 31, so the oldest file, old0, is deleted to keep the
        // count at 30.
        LogReporter log = LogReporter.getInstance();
        assertEquals(30, logDir.list().length);
        assertFalse(new File(logDir, "old0").exists());

        String first = log.getCurrentLogFile();
        // 1 << 20 chars gives 1 MiB of 'x', and encrypted it exceeds 1 MiB, so the next write
        // starts a new file.
        char[] big = new char[1 << 20];
        Arrays.fill(big, 'x');
        log.WriteLog(new String(big));
        // files are named to the second
        while (TimeUtil.getNowDate("yyyyMMddHHmmss").equals(first)) {
            // File names are yyyyMMddHHmmss, so the test polls until the clock leaves the first
            // file's second; otherwise the new file would get the same name.
            Thread.sleep(50);
        }
        log.WriteLog("next");
        assertNotEquals(first, log.getCurrentLogFile());
        // The new file makes 31 again, so old1, now the oldest, is removed.
        assertEquals(30, logDir.list().length);
        assertFalse(new File(logDir, "old1").exists());
    }

    @Test
    public void eachLineDecryptsWithTheKeyAtTheTopOfItsFile() throws Exception {
        LogReporter log = LogReporter.getInstance();
        log.WriteLog("账单", "已保存");
        log.WriteLog("second");
        List<String> lines = Files.readAllLines(new File(logDir, log.getCurrentLogFile()).toPath());
        // The file has three lines: the key line and one per WriteLog call.
        assertEquals(3, lines.size());

        // The key line is two parts split by a dot: the Base64 RSA-encrypted AES key, then the
        // AES-encrypted m2 marker.
        String[] head = lines.get(0).split("\\.");
        String privateKey = new String(Files.readAllBytes(Paths.get("stubs/standin/stand-in-private.key")),
                StandardCharsets.US_ASCII).replaceAll("\\s", "");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
        // The private key, in PKCS#8 Base64 with whitespace stripped, recovers the AES key as
        // UTF-8 text.
        String key = new String(rsa.doFinal(Base64.getDecoder().decode(head[0])), StandardCharsets.UTF_8);

        assertEquals("m2:" + DeviceHandle.getInstance().getM2(), AESUtils.decrypt(key, head[1]));
        String line = AESUtils.decrypt(key, lines.get(1));
        // A call with two arguments is written as a timestamp, then the first argument, " -> " and
        // the second.
        assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 账单 -> 已保存"));
        assertTrue(AESUtils.decrypt(key, lines.get(2)).endsWith(" second"));
    }
}
