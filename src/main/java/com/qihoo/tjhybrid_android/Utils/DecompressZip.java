/*
 * Extracts every entry of a zip, read from a file path or from a caller's stream, under a target
 * directory, creating parent folders as needed. unzip closes the source either way, since closing
 * the ZipInputStream closes the stream it wraps.
 */
package com.qihoo.tjhybrid_android.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip 到目标目录
 */
public class DecompressZip {
    private final String zipPath;
    private final InputStream input;
    private final String targetDir;

    public DecompressZip(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.input = null;
        this.targetDir = targetDir;
    }

    public DecompressZip(InputStream input, String targetDir) {
        this.zipPath = null;
        this.input = input;
        this.targetDir = targetDir;
    }

    /**
     * 解压全部条目，成功返回 "0"，失败抛出异常
     */
    public String unzip() throws IOException {
        File target = new File(targetDir);
        // An input stream given to the constructor takes priority; otherwise the file at zipPath
        // is opened.
        try (ZipInputStream zip = new ZipInputStream(input != null ? input : new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are resolved against the target directory, so "a/b.html" lands in
                // targetDir/a/b.html.
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    // Directory entries only create folders; mkdirs result is not checked.
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because a file entry can come before, or without, its
                // directory entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
        // "0" is the only return value; any read or write error is thrown as IOException instead.
        return "0";
    }
}
