/*
 * Keeps a small key/value map of device identifiers in an encrypted JSON file on external storage,
 * at <storage root>/360/.deviceId, outside the app's private storage. readDeviceValue and
 * writeDeviceValue both resolve the path with getDeviceFilePath, read the raw bytes with
 * readFileBytes, decrypt them with CipherUtil and parse the JSON. A write adds or replaces one key
 * and re-encrypts the whole object through writeFileBytes. Failures are logged and turned into
 * null or false rather than thrown, and the storage root is cached in a static field after the
 * first successful lookup.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

class DeviceFileStore {
    /**
     * Set only once external storage is found mounted; while it is null, each call checks the
     * storage state again.
     */
    private static String storageDirPath;

    protected static String getDeviceFilePath(Context context) {
        if (storageDirPath == null) {
            String dir = getExternalStorageRoot();
            // An empty path tells both public callers to skip the file entirely.
            if (dir == null) return "";
            storageDirPath = dir;
        }
        String basePath = joinPath(storageDirPath, "360/");
        // Creates the directory if missing. Its result is ignored, and writeFileBytes calls mkdirs
        // on the parent again itself.
        ensureDir(basePath);
        // For a storage root of "/sdcard" this yields "/sdcard/360/.deviceId", because joinPath
        // adds a slash only when the base does not already end with one.
        return joinPath(basePath, ".deviceId");
    }

    private static String getExternalStorageRoot() {
        String dir = null;
        try {
            String status = Environment.getExternalStorageState();
            // Any exception from the storage API is swallowed, leaving dir null so the caller
            // returns "".
            if (!TextUtils.isEmpty(status) && status.equals(Environment.MEDIA_MOUNTED)) {
                dir = Environment.getExternalStorageDirectory().toString();
            }
        } catch (Exception e) {
        }
        return dir;
    }

    private static String joinPath(String basePath, String appendPath) {
        // Null parts count as empty, so joinPath(null, "x") gives "/x".
        basePath = basePath == null ? "" : basePath;
        appendPath = appendPath == null ? "" : appendPath;
        StringBuffer buffer = new StringBuffer(basePath);
        if (!basePath.endsWith("/")) buffer.append('/');
        buffer.append(appendPath);
        return buffer.toString();
    }

    private static boolean ensureDir(String dir) {
        File file = new File(dir);
        if (file.isDirectory()) return true;
        // When a plain file occupies the path, this returns false instead of trying to create the
        // directory.
        if (file.exists()) return false;
        return file.mkdirs();
    }

    /**
     * Returns an empty array for an empty path, for a missing file (which is first created empty),
     * for a file over 102400 bytes (which is deleted) and for a read error (which also deletes the
     * file). Callers treat the empty array as "nothing stored yet".
     */
    private static byte[] readFileBytes(String filePath, long maxSize) {
        byte[] ret = new byte[0];

        if (!TextUtils.isEmpty(filePath)) {

            File file = new File(filePath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ret;
            }
            // This limit is fixed whatever maxSize is passed, so an oversized file is dropped and
            // the next write rebuilds it from an empty object.
            if (file.length() > 102400L) {
                Log.w("FileUtils", "超出大小限制:102400");
                file.delete();
                return ret;
            }

            FileInputStream fis = null;
            ByteArrayOutputStream os = null;
            try {
                os = new ByteArrayOutputStream();
                fis = new FileInputStream(file);
                byte[] buff = new byte[1024];
                int c;
                // A chunk holds at most 1024 bytes, so with the callers' maxSize of 102400 the
                // early stop never fires and the loop reads to end of file.
                while ((c = fis.read(buff)) > 0) {
                    os.write(buff, 0, c);
                    // stop once a single chunk reaches the requested size
                    if (c >= maxSize && maxSize > 0) break;
                }
                ret = os.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                // A file that cannot be read is deleted, so the next write starts from an empty
                // JSON object.
                file.delete();
                ret = new byte[0];
            } finally {
                closeQuietly(fis);
                closeQuietly(os);
            }
        }

        return ret;
    }

    private static boolean writeFileBytes(String filePath, byte[] bytes) {
        boolean written = false;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // Creates any missing parent directories, since ensureDir's result is not checked.
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                if (QHDevice.isLoggingEnabled()) Log.i("FileUtils", "开始创建文件" + filePath);
                file = new File(filePath);
                try {
                    file.createNewFile();
                    if (QHDevice.isLoggingEnabled()) Log.i("FileUtils", "文件" + filePath + "创建成功");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With null bytes the file may still be created empty, but nothing is written and
            // false is returned.
            if (bytes != null) {
                FileOutputStream outputStream = null;
                try {
                    // Opened with append set to false, so the old contents are fully replaced and
                    // not extended.
                    outputStream = new FileOutputStream(filePath, false);
                    outputStream.write(bytes);
                    outputStream.flush();
                    written = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(outputStream);
                }
            }
        }
        return written;
    }

    /**
     * Shared with QHDevice. Close errors are dropped so cleanup inside finally blocks cannot
     * throw.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null when the path is unavailable, the file is empty, the key is absent, or
     * decrypting or parsing throws. QHDevice relies on that null to move on to its next source.
     */
    public static String readDeviceValue(Context context, String key) {
        String value = null;
        try {
            String filePath = getDeviceFilePath(context);
            if (!TextUtils.isEmpty(filePath)) {
                // An empty file means nothing has been stored yet, so decryption is skipped.
                byte[] bytes = readFileBytes(filePath, 102400);
                if (bytes.length != 0) {
                    String json = CipherUtil.decrypt("YOUR_FILE_CIPHER_KEY", bytes);
                    if (QHDevice.isLoggingEnabled())
                        Log.i("FileUtils", json);
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has(key)) {
                        value = jsonObject.getString(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Synchronized so two writers in this process cannot interleave their read-modify-write cycles
     * and lose each other's keys.
     */
    public static synchronized boolean writeDeviceValue(Context context, String key, String value) {
        boolean written = false;
        try {
            String filePath = getDeviceFilePath(context);
            if (!TextUtils.isEmpty(filePath)) {
                byte[] bytes = readFileBytes(filePath, 102400);
                JSONObject jsonObject;
                // An empty or newly created file starts a fresh object. Otherwise the existing
                // keys are kept and only this key is added or overwritten.
                if (bytes.length > 0) {
                    String json = CipherUtil.decrypt("YOUR_FILE_CIPHER_KEY", bytes);
                    if (QHDevice.isLoggingEnabled())
                        Log.i("FileUtils", json);
                    jsonObject = new JSONObject(json);
                } else {
                    jsonObject = new JSONObject();
                }
                jsonObject.put(key, value);
                // If decrypting or parsing the old contents throws, control jumps to the catch,
                // the file is left as it was, and false is returned.
                written = writeFileBytes(filePath, CipherUtil.encrypt("YOUR_FILE_CIPHER_KEY", jsonObject.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return written;
    }
}
