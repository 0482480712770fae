/*
 * Robolectric tests of QHDevice.getDeviceId and its three stores: preferences, SSO and a file
 * under external storage. The first test puts an Android id into secure settings and expects the
 * call to return DigestUtil.digest of it and to write that digest to every store. The second test
 * seeds the stores with different values and expects the lookup order preferences, then SSO, then
 * file, with a hit from a later store copied into the stores checked before it.
 */
package com.qihoo.sdk.qhdeviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QHDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountExternalStorage() {
        // Runs before every test, because both tests read or write the device-id file under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void androidIdIsDigestedAndCachedInEveryStore() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        String id = QHDevice.getDeviceId(app, QHDevice.DataType.AndroidID);

        assertEquals(DigestUtil.digest("a1b2c3"), id);
        assertEquals(id, PrefsStore.get(app, "AndroidID", null));
        assertEquals(id, SsoStore.get(app, "AndroidID"));
        File file = new File(Environment.getExternalStorageDirectory(), "360/.deviceId");
        assertEquals(id, DeviceFileStore.readDeviceValue(app, "AndroidID"));
        // ISO-8859-1 maps each byte to one character, so the check below sees the file's exact
        // bytes: the key name must not appear there as plain text, though the store still returns
        // the value for that key.
        String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(raw.contains("AndroidID"));
    }

    @Test
    public void lookupPrefersPrefsThenSsoThenFileAndCopiesHitsBack() {
        PrefsStore.put(app, "MAC", "from-prefs");
        SsoStore.put(app, "MAC", "from-sso");
        assertEquals("from-prefs", QHDevice.getDeviceId(app, QHDevice.DataType.MAC));

        // SerialNo is put in SSO and the file but not in preferences, so the SSO value must win
        // and then appear in preferences.
        SsoStore.put(app, "SerialNo", "from-sso");
        DeviceFileStore.writeDeviceValue(app, "SerialNo", "from-file");
        assertEquals("from-sso", QHDevice.getDeviceId(app, QHDevice.DataType.SerialNo));
        assertEquals("from-sso", PrefsStore.get(app, "SerialNo", null));

        // IMEI exists only in the file, the last store checked, so the hit must be copied into
        // both SSO and preferences.
        DeviceFileStore.writeDeviceValue(app, "IMEI", "from-file");
        assertEquals("from-file", QHDevice.getDeviceId(app, QHDevice.DataType.IMEI));
        assertEquals("from-file", SsoStore.get(app, "IMEI"));
        assertEquals("from-file", PrefsStore.get(app, "IMEI", null));
    }
}
