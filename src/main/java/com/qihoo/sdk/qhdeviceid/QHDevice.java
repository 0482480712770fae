/*
 * Produces hashed device identifiers of five kinds: IMEI, Android ID, serial number, Wi-Fi MAC,
 * and M2, a digest of the first three joined together. getDeviceId first looks in PrefsStore;
 * unless limited to local data it then checks the "at_m2" secure setting (for M2 only), SsoStore
 * and DeviceFileStore's external file, and copies a hit from a later store back into the earlier
 * ones. Only when every store misses is the raw value read from the system, digested with
 * DigestUtil and written to all stores through saveDeviceId, persistToSsoAndPrefs and
 * saveToSettings. A static flag switches the diagnostic logging used here and in DeviceFileStore.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QHDevice {
    public static final String sdkVersion = "1.0.1";

    /**
     * Each constant's name() is the key its value is stored under in every store.
     */
    public enum DataType {IMEI, AndroidID, SerialNo, MAC, M2}

    private final static String TAG = "QHDevice";

    /**
     * Off by default. When on, raw identifiers and decrypted file contents are written to the log.
     */
    private static boolean loggingEnabled = false;

    public static String getDeviceId(Context context, DataType type) {
        // Same as the three-argument form with mustLocal false, so every store is searched and a
        // computed value is saved.
        return getDeviceId(context, type, false);
    }

    /**
     * Returns the cached or freshly computed identifier of the given type, or "" on failure.
     * With mustLocal set, only the local cache is consulted and a computed value is not saved.
     */
    public static String getDeviceId(Context context, DataType type, boolean mustLocal) {
        String deviceId = "";
        String serialNo = "";
        String logLine = "";
        try {
            String key = type.name();
            if (isLoggingEnabled()) Log.i(TAG, "get:" + key);
            // Any non-null value in PrefsStore, an empty one included, is returned without
            // checking the other stores.
            if ((deviceId = PrefsStore.get(context, key, null)) != null) return deviceId;
            if (!mustLocal) {
                if (type == DataType.M2) {
                    // Only M2 is also kept in a system-wide secure setting, and a hit there is
                    // copied into PrefsStore alone.
                    if (!TextUtils.isEmpty(deviceId = Settings.Secure.getString(context.getContentResolver(), "at_m2"))) {
                        if (isLoggingEnabled()) Log.i(TAG, "save(from settings):" + deviceId);
                        PrefsStore.put(context, key, deviceId);
                        return deviceId;
                    }
                }
                if ((deviceId = SsoStore.get(context, key)) != null) {
                    if (isLoggingEnabled()) Log.i(TAG, "save(from sso):" + deviceId);
                    // Copies the value into the settings and PrefsStore; SsoStore already holds
                    // it.
                    saveToSettings(context, type, deviceId);
                    return deviceId;
                }
                if ((deviceId = DeviceFileStore.readDeviceValue(context, key)) != null) {
                    if (isLoggingEnabled()) Log.i(TAG, "save(from sd):" + deviceId);
                    // A value recovered from the external file is pushed into SsoStore, the
                    // settings and PrefsStore, so the next call stops at PrefsStore.
                    persistToSsoAndPrefs(context, type, deviceId);
                    return deviceId;
                }
            }
            // Reset because the failed lookups above can leave deviceId null.
            deviceId = "";
            switch (type) {
                case IMEI:
                    try {
                        deviceId = getImei(context);
                        if (!TextUtils.isEmpty(deviceId)) {
                            deviceId = DigestUtil.digest(deviceId);
                        } else if (SystemClock.elapsedRealtime() < 600000) {
                            throw new Exception("获取失败");
                        }
                        // With mustLocal set, the computed value is returned without saving, so
                        // each such call computes it again.
                        if (mustLocal) return deviceId;
                        if (isLoggingEnabled())
                            Log.i(TAG, "save:" + deviceId);
                        saveDeviceId(context, type, deviceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AndroidID:
                    try {
                        deviceId = getAndroidId(context);
                        if (!TextUtils.isEmpty(deviceId)) {
                            deviceId = DigestUtil.digest(deviceId);
                        } else if (SystemClock.elapsedRealtime() < 600000) {
                            throw new Exception("获取失败");
                        }
                        if (mustLocal) return deviceId;
                        if (isLoggingEnabled())
                            Log.i(TAG, "save:" + deviceId);
                        saveDeviceId(context, type, deviceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SerialNo:
                    try {
                        deviceId = getSerialNo();
                        if (!TextUtils.isEmpty(deviceId)) {
                            deviceId = DigestUtil.digest(deviceId);
                        } else if (SystemClock.elapsedRealtime() < 600000) {
                            throw new Exception("获取失败");
                        }
                        if (mustLocal) return deviceId;
                        if (isLoggingEnabled())
                            Log.i(TAG, "save:" + deviceId);
                        saveDeviceId(context, type, deviceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MAC:
                    try {
                        // If getMacAddress throws, for example on the withheld placeholder
                        // address, deviceId stays "" and nothing is saved, whatever the uptime.
                        if ((deviceId = getMacAddress(context)) == null) deviceId = "";
                        if (!TextUtils.isEmpty(deviceId)) {
                            if (isLoggingEnabled())
                                Log.i(TAG, "mac:" + deviceId);
                            deviceId = DigestUtil.digest(deviceId);
                        } else if (SystemClock.elapsedRealtime() < 600000) {
                            throw new Exception("获取失败");
                        }
                        if (mustLocal) return deviceId;
                        if (isLoggingEnabled()) Log.i(TAG, "save:" + deviceId);
                        saveDeviceId(context, type, deviceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case M2:
                    // Each part stays "" when reading it throws, so one missing source does not
                    // block the combined id. Unlike the other types, M2 has no uptime check and is
                    // saved even when all parts are empty.
                    String imei = "";
                    try {
                        imei = getImei(context);
                    } catch (Exception e) {
                    }
                    String androidId = "";
                    try {
                        androidId = getAndroidId(context);
                        if (androidId == null) androidId = "";
                    } catch (Exception e) {
                    }
                    try {
                        serialNo = getSerialNo();
                    } catch (Exception e) {
                    }
                    // The raw parts are joined without separators before digesting: imei "A",
                    // androidId "B" and serialNo "C" are digested as the single string "ABC".
                    String m2Id = DigestUtil.digest(imei + androidId + serialNo);
                    logLine = "imei=" + imei + ", androidId=" + androidId + ", serialNo=" + serialNo + ", sImei2=" + m2Id;
                    if (isLoggingEnabled())
                        Log.i(TAG, logLine);
                    if (mustLocal) return m2Id;
                    if (isLoggingEnabled())
                        Log.i(TAG, "save:" + m2Id);
                    saveDeviceId(context, type, m2Id);
                    deviceId = m2Id;
                    break;
                default:
                    deviceId = "";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            deviceId = "";
        } catch (StackOverflowError e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    private static String getImei(Context context) {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without the telephony service yields "".
        if (tm == null) return "";
        imei = (imei = tm.getDeviceId()) == null ? "" : imei;
        return imei;
    }

    private static String getAndroidId(Context context) {
        String androidId = null;
        // Settings.System is tried first and Settings.Secure only when it returns null, so the
        // result can still be null.
        androidId = Settings.System.getString(context.getContentResolver(), "android_id");
        if (androidId == null) androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        return androidId;
    }

    private static String getSerialNo() throws Exception {
        // android.os.SystemProperties is hidden from the public SDK and is reached by reflection.
        // Its get method is static, so the receiver passed to invoke is ignored.
        Class systemProperties = Class.forName("android.os.SystemProperties");
        Method get = systemProperties.getMethod("get", String.class);
        return (String) get.invoke(systemProperties, "ro.serialno");
    }

    private static String getMacAddress(Context context) throws Exception {
        String mac = "";
        // From API 23 on, three direct sources are tried before the Wi-Fi service: the wlan0
        // interface, the wlan0 sysfs file read through a shell command, and the eth0 sysfs file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (Iterator i = interfaces.iterator(); i.hasNext(); ) {
                    NetworkInterface ni = (NetworkInterface) i.next();
                    if (ni.getName().equalsIgnoreCase("wlan0")) {
                        byte[] hardwareAddress = ni.getHardwareAddress();
                        if (hardwareAddress != null) {
                            StringBuilder buf = new StringBuilder();
                            for (byte octet : hardwareAddress)
                                buf.append(String.format("%02X:", octet));
                            if (buf.length() > 0)
                                buf.deleteCharAt(buf.length() - 1);
                            // Returned without the colon check the later sources get, so an empty
                            // address array yields "".
                            return buf.toString();
                        }
                        // If wlan0 is found but has no address, the loop stops and the sysfs
                        // sources are tried.
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String fileMac = "";
            LineNumberReader input = null;
            InputStreamReader ir = null;
            Process process = null;
            try {
                process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                ir = new InputStreamReader(process.getInputStream());
                input = new LineNumberReader(ir);
                String line = "";
                // Only the first line of the command output is kept.
                while (line != null) {
                    line = input.readLine();
                    if (line != null) {
                        fileMac = line.trim();
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                DeviceFileStore.closeQuietly(input);
                DeviceFileStore.closeQuietly(ir);
                if (process != null) process.destroy();
            }
            if (isLoggingEnabled()) Log.i(TAG, "macSerial方案二:" + fileMac);
            // Output without a colon, such as an error message, is discarded so that the next
            // source is tried.
            if (!fileMac.contains(":")) fileMac = "";
            if (!TextUtils.isEmpty(fileMac)) return fileMac; //多种方案

            if ("".equals(fileMac)) {
                try {
                    // 17 is the length of a colon-separated six-byte address. Shorter contents
                    // make substring throw and leave fileMac as "".
                    fileMac = readFileText("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (isLoggingEnabled()) Log.i(TAG, "macSerial方案三:" + fileMac);
            if (!fileMac.contains(":")) fileMac = "";
            if (!TextUtils.isEmpty(fileMac)) return fileMac; //多种方案
        }

        // Reached below API 23, or when every direct source above has failed.
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMan == null) return mac;
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        if (wifiInf == null) return mac;
        mac = wifiInf.getMacAddress();
        if (mac == null) mac = "";
        if (mac.equals("02:00:00:00:00:00")) throw new Exception("权限不足");
        return mac;
    }

    private static String readFileText(String filePath) throws Exception {
        String text = null;
        FileReader fileReader = new FileReader(filePath);
        text = readAll(fileReader);
        fileReader.close();
        return text;
    }

    private static String readAll(Reader reader) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        char buf[] = new char[4096];
        int len = reader.read(buf);
        // read returns -1 at end of stream, which ends the loop, so the whole file is collected.
        while (len >= 0) {
            stringBuilder.append(buf, 0, len);
            len = reader.read(buf);
        }
        return stringBuilder.toString();
    }

    /**
     * Writes the external file first, and its result only decides the log line. SsoStore, the
     * settings and PrefsStore are updated whether or not the file write succeeded.
     */
    private static void saveDeviceId(Context context, DataType type, String deviceId) {
        if (DeviceFileStore.writeDeviceValue(context, type.name(), deviceId)) {
            if (isLoggingEnabled())
                Log.i(TAG, "file saved");
        }
        persistToSsoAndPrefs(context, type, deviceId);
    }

    private static void persistToSsoAndPrefs(Context context, DataType type, String deviceId) {
        SsoStore.put(context, type.name(), deviceId);
        saveToSettings(context, type, deviceId);
    }

    private static void saveToSettings(Context context, DataType type, String deviceId) {
        if (type == DataType.M2) {
            try {
                // Writing a secure setting normally needs a system-level permission, so any
                // exception is dropped and PrefsStore below still receives the value.
                Settings.Secure.putString(context.getContentResolver(), "at_m2", deviceId);
            } catch (Exception e) {
            }
        }
        PrefsStore.put(context, type.name(), deviceId);
    }

    /**
     * Affects logging in both QHDevice and DeviceFileStore, and takes effect from the next log
     * check.
     */
    public static void setLoggingEnabled(boolean enable) {
        loggingEnabled = enable;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

}
