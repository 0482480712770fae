package com.melsaria.hybirdLibrary.utils;

import com.melsaria.hybirdLibrary.http.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地文件读写
 */
public class FileUtil {

    /**
     * 按UTF-8读取文件内容，读取失败返回null
     */
    public static String readFileToString(String path) {
        InputStream in = null;
        try {
            in = readFile(path);
            return new String(readStream(in), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static InputStream readFile(String path) throws IOException {
        return new FileInputStream(path);
    }

    /**
     * 读完并关闭输入流
     */
    public static byte[] readStream(InputStream in) throws IOException {
        try {
            return Tools.inputStream2ByteArrary(in);
        } finally {
            in.close();
        }
    }

    /**
     * 把输入流写入文件，目录不存在时创建；写完关闭输入流
     */
    public static void saveFile2SDCard(String path, InputStream in) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
