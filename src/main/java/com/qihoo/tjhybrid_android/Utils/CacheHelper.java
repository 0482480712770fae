/*
 * Downloads URLs into per-directory disk LRU caches and reads them back, keyed by the MD5 hex of
 * the URL. Every public method first gets the cache for its directory through getDiskLruCache,
 * which opens each directory once and keeps it in a shared map, then derives the key with
 * hashKeyForDisk. Writes go through an editor: bytes are copied by downloadUrlToStream or
 * re-encoded by saveImageAsPng, then the edit is committed and flushed on success or aborted on
 * failure. The sync methods return a success flag, while cacheFile and cacheImage do the same work
 * on the RxJava io scheduler and emit the snapshot or decoded bitmap.
 */
package com.qihoo.tjhybrid_android.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.qihoo.tjhybrid_android.application.TJAppScopeComponents;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于缓存文件
 * <p>
 * 基于{@link DiskLruCache}
 */
@SuppressWarnings("unused")
public class CacheHelper {

    /**
     * Open caches keyed by cache directory path; read and written only inside the synchronized
     * getDiskLruCache.
     */
    private static final Map<String, DiskLruCache> diskLruCaches = new HashMap<>();

    public static boolean cacheFileSync(String url, String dirName) {
        boolean result = false;
        // Each entry holds one value at index 0, and the directory is capped at 1024*1024*10 =
        // 10,485,760 bytes.
        DiskLruCache diskLruCache = getDiskLruCache(TJAppScopeComponents.getAppContext(), dirName, 1, 1024 *1024*10);
        String key = hashKeyForDisk(url);

        try {
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            // edit returns null while another edit of the same key is open, so nothing is written
            // and false is returned.
            if (editor == null) {
                return result;
            }
            OutputStream outputStream = editor.newOutputStream(0);
            if (outputStream == null) {
                return result;
            }
            // downloadUrlToStream closes the editor stream in its finally block, so the entry file
            // is complete before commit; abort discards only this edit and keeps any value
            // committed earlier.
            if (downloadUrlToStream(url, outputStream)) {
                editor.commit();
                result = true;
                diskLruCache.flush();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            logError(e);
        }
        return result;
    }

    /**
     * 同步缓存图片（除图片外的文件建议使用更加高效的{@link CacheHelper#cacheFileSync(String,String)}）
     * @param url url
     * @param dirName 缓存目录
     * @return 是否成功完成缓存
     */
    public static boolean cacheImagePngSync(String url, String dirName){
        boolean result = false;
        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            return result;
        }
        DiskLruCache diskLruCache = getDiskLruCache(TJAppScopeComponents.getAppContext(), dirName, 1, 1024 *1024*10);
        String key = hashKeyForDisk(url);

        try {
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor == null) {
                return result;
            }
            OutputStream outputStream = editor.newOutputStream(0);
            if (outputStream == null) {
                return result;
            }
            // The image is decoded and re-encoded, so the cached bytes are PNG whatever format the
            // server sent.
            if (saveImageAsPng(url, outputStream)) {
                editor.commit();
                result = true;
                diskLruCache.flush();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            logError(e);
        }
        return result;
    }

    private static boolean saveImageAsPng(String urlString, OutputStream outputStream){
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            inputStream = urlConnection.getInputStream();
            // decodeStream returns null for data it cannot decode; compress then throws, the broad
            // catch logs it, and false makes the caller abort the edit.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return true;
        } catch (Exception e) {
            logError(e);
        } finally {
            // Cleanup runs on both paths, and closing outputStream here finishes the editor's file
            // before the caller commits or aborts.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                logError(e);
            }
        }
        return false;
    }

    /**
     * 添加到缓存, 并返回磁盘缓存对象
     *
     * @param url     缓存的URL
     * @param dirName 存储的目录名
     */
    public static Observable<DiskLruCache.Snapshot> cacheFile(final String url, final String dirName) {

        // subscribeOn moves the download and disk work onto the io scheduler; the emitted snapshot
        // is whatever get(key) returns after the commit or abort.
        return Observable.just(url).subscribeOn(Schedulers.io()).flatMap(new Function<String, ObservableSource<DiskLruCache.Snapshot>>() {
            @Override
            public ObservableSource<DiskLruCache.Snapshot> apply(@NonNull String s) throws Exception {
                DiskLruCache diskLruCache = getDiskLruCache(TJAppScopeComponents.getAppContext(), dirName, 1, 1024 * 1024 * 10);
                String key = hashKeyForDisk(url);
                DiskLruCache.Editor editor = diskLruCache.edit(key);
                OutputStream outputStream = editor.newOutputStream(0);
                if (downloadUrlToStream(url, outputStream)) {
                    editor.commit();
                } else {
                    editor.abort();
                }
                diskLruCache.flush();

                return Observable.just(diskLruCache.get(key));
            }
        });
    }

    /**
     * 添加到缓存并返回, 并返回缓存图片
     *
     * @param url     缓存的URL
     * @param dirName 存储的目录名
     */
    public static Observable<Bitmap> cacheImage(String url, String dirName) {

        return cacheFile(url, dirName).flatMap(new Function<DiskLruCache.Snapshot, ObservableSource<Bitmap>>() {
            @Override
            public ObservableSource<Bitmap> apply(@NonNull DiskLruCache.Snapshot snapshot) throws Exception {
                // Value 0 is decoded fully before the snapshot is closed, because closing the
                // snapshot also closes this stream.
                InputStream inputStream = snapshot.getInputStream(0);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                snapshot.close();
                return Observable.just(bitmap);
            }
        });
    }

    public static boolean isFileCached(String url, String dirName){
        DiskLruCache diskLruCache = getDiskLruCache(TJAppScopeComponents.getAppContext(), dirName, 1, 1024 * 1024 * 10);
        String key = hashKeyForDisk(url);

        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskLruCache.get(key);
        } catch (IOException e) {
            logError(e);
        }
        // The snapshot is opened only to test presence and is closed at once; an IOException from
        // get is logged and reported as not cached.
        if (snapshot != null) {
            snapshot.close();
        }

        return snapshot != null;
    }

    public static InputStream getCacheInputStream(String url, String dirName){
        DiskLruCache diskLruCache = getDiskLruCache(TJAppScopeComponents.getAppContext(), dirName, 1, 1024 * 1024 * 10);
        String key = hashKeyForDisk(url);

        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskLruCache.get(key);
        } catch (IOException e) {
            logError(e);
        }

        // The stream of value 0 stays tied to its open snapshot; null means no entry or a failed
        // read.
        return snapshot != null ? snapshot.getInputStream(0) : null;
    }

    /**
     * 根据传入的uniqueName获取硬盘缓存的路径地址。
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // External cache storage is used when it is mounted or built in; only removable storage
        // that is not mounted falls back to the app's internal cache directory.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()){
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * One open cache per folder, shared by every call: DiskLruCache needs sole use of its journal.
     */
    private static synchronized DiskLruCache getDiskLruCache(Context context, String dirName, int appVersion, long size){

        DiskLruCache diskLruCache = null;
        try {
            File diskCacheDir = getDiskCacheDir(context, dirName);
            diskLruCache = diskLruCaches.get(diskCacheDir.getPath());
            // Reusing the mapped instance keeps one DiskLruCache per directory, so the appVersion
            // and size passed by later calls have no effect.
            if (diskLruCache != null) {
                return diskLruCache;
            }
            if (!diskCacheDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                diskCacheDir.mkdirs();
            }
            // valueCount is 1, which is why every reader and writer uses index 0; if open throws,
            // nothing is stored and null is returned.
            diskLruCache = DiskLruCache.open(diskCacheDir, appVersion, 1, size);
            diskLruCaches.put(diskCacheDir.getPath(), diskLruCache);
        } catch (IOException e) {
            logError(e);
        }

        return diskLruCache;
    }

    private static boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);
            int b;
            // Copies one byte per call, but both ends are wrapped in 8 KiB buffers, so the network
            // and disk see block-sized reads and writes.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            // Reached only after reading to end of stream; any IOException on connect, read or
            // write ends in false.
            return true;
        } catch (final IOException e) {
            logError(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    // Closing the buffered wrapper flushes its last bytes and closes the editor
                    // stream it wraps.
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                logError(e);
            }
        }
        return false;
    }

    /**
     * 获取磁盘缓存文件名对应的key值
     */
    private static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            // MD5 gives 16 bytes, so the key is 32 lowercase hex characters whatever characters
            // the URL holds.
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback key is the decimal String.hashCode, which can carry a minus sign.
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    /**
     * bytes转为十六进制字符串
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF maps the signed byte to 0–255, so byte -1 becomes "ff" rather than
            // "ffffffff"; 0x0A gives "a" and is padded to "0a", keeping two characters per byte.
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    private static void logError(Exception e) {
        Log.e("CacheHelper", e.getMessage());
    }
}
