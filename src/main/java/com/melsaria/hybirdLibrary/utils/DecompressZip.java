package com.melsaria.hybirdLibrary.utils;

import java.io.InputStream;

/**
 * 解压模块包到目标目录，unzip()成功返回"0"
 */
public class DecompressZip extends com.qihoo.tjhybrid_android.Utils.DecompressZip {

    public DecompressZip(String zipPath, String targetDir) {
        super(zipPath, targetDir);
    }

    public DecompressZip(InputStream input, String targetDir) {
        super(input, targetDir);
    }
}
