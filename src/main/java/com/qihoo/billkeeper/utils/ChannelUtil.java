/*
 * Finds the distribution channel by opening the installed APK as a zip and scanning it for an
 * entry whose name contains META-INF/channel_. The rest of that entry's name becomes the channel.
 * The result is cached in a static field. When no such entry exists or the APK cannot be read, the
 * channel falls back to "standard".
 */
package com.qihoo.billkeeper.utils;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.qihoo.billkeeper.base.BillApp;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {


    private static final String TAG = "ChannelUtil";

    private static String channel;

    public static String getChannel() {
        LogHelper.d(TAG, "getChannel");

        // The cache is reused whenever it is non-empty, so the "standard" fallback is also cached
        // after the first lookup.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        ApplicationInfo appinfo = BillApp.getAppContext().getApplicationInfo();
        String sourceDir = appinfo.sourceDir;

        LogHelper.d(TAG, "sourceDir = " + sourceDir);

        ZipFile zipfile = null;

        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                if (entryName.contains("META-INF/channel_")) {
                    // replaceAll strips the prefix, so an entry named META-INF/channel_abc gives
                    // the channel abc.
                    channel = entryName.replaceAll("META-INF/channel_", "");
                    LogHelper.d(TAG, "channel = " + channel);
                    // The finally block still closes the zip before this return completes.
                    return channel;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the loop found no channel entry or opening the zip threw an IOException.
        if (TextUtils.isEmpty(channel)) {
            channel = "standard";
        }
        LogHelper.d(TAG, "channel = " + channel);
        return channel;
    }

}
