/*
 * Holds the file helpers used by the logging code. They write and read whole files as strings, zip
 * a directory tree or the direct children of one folder, and upload a file as a multipart request
 * through Retrofit. Upload results are reported back through a listener. Each method opens its own
 * streams, and the methods share no state except the TAG constant. Both zip helpers delete any
 * existing target file first, then write the entries and finish the stream.
 */
package com.qihoo.billkeeper.utils;

import android.support.v4.util.ArrayMap;

import com.qihoo.billkeeper.model.BaseResponse;
import com.qihoo.billkeeper.net.api.FileUploadApi;
import com.qihoo.billkeeper.test.DebugConfigs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FileUtils {
    private static final String TAG = "FileUtil";

    /**
     * Orders files oldest first by modification time, with equal times comparing as 0. LogReporter
     * uses it so that index 0 after sorting is the oldest log.
     */
    static class CompareByLastModified implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            return lhs.lastModified() < rhs.lastModified() ? -1 : lhs.lastModified() == rhs.lastModified() ? 0 : 1;
        }
    }

    /**
     * Writes content in the platform default charset. When appending to an existing file, the
     * stream opens in append mode. Otherwise the file is deleted or newly created, so the write
     * starts from empty. Exceptions are logged through LogHelper and swallowed, so the caller gets
     * no signal of failure.
     */
    public static void saveStrToFile(String fullPath, String content, boolean isAppend) {
        File file = new File(fullPath);
        FileOutputStream outputStream = null;

        try {
            if (isAppend && file.exists()) {
                outputStream = new FileOutputStream(file, true);
            } else if (file.exists()) {
                file.delete();
                outputStream = new FileOutputStream(file);
            } else {
                file.createNewFile();
                outputStream = new FileOutputStream(file);
            }

            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            LogHelper.e(TAG, "LogReporter Err: " + e.toString());
        }
    }

    /**
     * Sizes the buffer from available() and reads once into it. A missing file or any exception
     * gives an empty string, never null.
     */
    public static String getStrFromFile(String fullPath) {
        File file = new File(fullPath);
        String resultStr = "";
        FileInputStream inputStream = null;

        if (file.exists()) {
            try {
                inputStream = new FileInputStream(fullPath);
                int length = inputStream.available();

                byte[] buff = new byte[length];
                inputStream.read(buff);
                resultStr = new String(buff);

                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultStr;
    }

    /**
     * Does the same as the path overload, but takes a File directly.
     */
    public static String getStrFromFile(File file) {
        String resultStr = "";
        FileInputStream inputStream = null;

        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                int length = inputStream.available();

                byte[] buff = new byte[length];
                inputStream.read(buff);
                resultStr = new String(buff);

                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultStr;
    }

    /**
     * Zips a file or directory into zipFileString. Entry names are relative to the source's
     * parent, so zipping /a/logs produces entries such as logs/x.txt. Exceptions propagate to the
     * caller, and the stream is still closed in finally.
     */
    public static void zipFolder(String srcFileString, String zipFileString) throws Exception {
        LogHelper.d(TAG, "ZipFolder, src = " + srcFileString + ", zip = " + zipFileString);

        File file = new File(srcFileString);
        File zipFile = new File(zipFileString);
        if (zipFile.exists()) {
            zipFile.delete();
        }

        //open zip output stream
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));

        try {
            //zip file
            zipFiles(file.getParent() + File.separator, file.getName(), outZip);

            // finish writes the zip central directory before close releases the underlying file
            // stream.
            outZip.finish();
        } finally {
            //close zip stream
            outZip.close();
        }
    }


    /**
     * Recursively adds folderString + fileString to the zip, using fileString as the entry name.
     * fileString grows by one path segment at each level, while folderString stays fixed. A file
     * is copied in 4096-byte chunks under its own entry.
     */
    private static void zipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam) throws Exception {
        LogHelper.d(TAG, "ZipFiles");

        // A null stream makes the call a no-op.
        if (zipOutputSteam == null)
            return;

        File file = new File(folderString + fileString);

        if (file.isFile()) {
            LogHelper.d(TAG, "zipFiles file");
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            inputStream.close();

            zipOutputSteam.closeEntry();
        } else {
            LogHelper.d(TAG, "zipFiles folder");

            //the child file list
            String fileList[] = file.list();

            //the sub directory has nothing and output it.
            if (fileList.length <= 0) {
                LogHelper.d(TAG, "zipFiles empty folder");

                // A name ending in the separator marks a directory entry, so an empty folder still
                // appears when the zip is extracted.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }

            //zip each child recursively
            for (int i = 0; i < fileList.length; i++) {
                LogHelper.d(TAG, "zipFiles child");
                // folderString is passed unchanged so that entry names stay relative to the top
                // folder's parent.
                zipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
            }
        }
    }


    //zips only the direct children of the folder, without sub folders
    public static void zipFilesInSimpleFolder(String srcFolderString, String zipFileString) throws Exception {
        LogHelper.d(TAG, "zipFilesInFolder, src = " + srcFolderString + ", zip = " + zipFileString);

        File file = new File(srcFolderString);
        File zipFile = new File(zipFileString);
        if (zipFile.exists()) {
            zipFile.delete();
        }

        //open zip output stream
        ZipOutputStream zipOutputSteam = new ZipOutputStream(new FileOutputStream(zipFileString));

        // Each listed name becomes an entry named by the file name alone, so the zip has no folder
        // structure. Every child is opened as a file and copied in 4096-byte chunks.
        String fileList[] = file.list();
        for (int i = 0; i < fileList.length; i++) {
            String filePath = srcFolderString + File.separator + fileList[i];
            ZipEntry zipEntry = new ZipEntry(fileList[i]);
            FileInputStream inputStream = new FileInputStream(new File(filePath));
            zipOutputSteam.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            inputStream.close();

            zipOutputSteam.closeEntry();
        }


        //close zip stream
        zipOutputSteam.finish();
        // finish writes the central directory first, and close then releases the file.
        zipOutputSteam.close();
    }

    /**
     * Receives the result of uploadFile. Exactly one of the two methods is called for each
     * enqueued upload.
     */
    public interface FileUploadListener {
        void fileOperateSuc(List<String> filesList, String url);
        void fileOperateFail(String errorMsg);
    }

    /**
     * Sends the file as a multipart part named rec, plus the text fields file, app_version and
     * timestamp, to the upload base URL from DebugConfigs. The timestamp is in seconds since the
     * epoch. fileName is not used; both the part and the file field take the File's own name.
     */
    public static void uploadFile(String absoluteFile, String fileName, final FileUploadListener listener) {
        LogHelper.d(TAG, "uploadFile");

        File fileToUpload = new File(absoluteFile);

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), fileToUpload);
        MultipartBody.Part bodyPart = MultipartBody.Part.createFormData("rec", fileToUpload.getName(), requestBody);

        // TreeMap keeps the fields sorted by key: app_version, file, timestamp.
        Map<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("file", fileToUpload.getName());
        paramsMap.put("app_version", SystemUtil.getVersion());
        paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        MapUtils.mapToUrlParams(paramsMap);

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Connection failures are not retried, so a failed connect goes straight to onFailure.
        okHttpBuilder
                // 连接超时
                .connectTimeout(5, TimeUnit.SECONDS)
                // 读取超时
                .readTimeout(5, TimeUnit.SECONDS)
                // 写入超时
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false);
        // A new client and a new Retrofit instance are built for every upload.
        OkHttpClient okHttpClient = okHttpBuilder.build();
        Retrofit uploadFileRetrofit = new Retrofit.Builder()
                .baseUrl(DebugConfigs.getUploadBaseUrl())
                // 设置数据解析器
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        Map<String, RequestBody> paramsBodyMap = new ArrayMap<>();
        MediaType textMediaType = MediaType.parse("text/plain");
        // Each field is sent as its own text/plain part.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            paramsBodyMap.put(entry.getKey(), RequestBody.create(textMediaType, entry.getValue()));
        }
        FileUploadApi fileUploadApi = uploadFileRetrofit.create(FileUploadApi.class);
        Call<BaseResponse> call = fileUploadApi.postFileUpload(paramsBodyMap, bodyPart);
        call.enqueue(new Callback<BaseResponse>() {
            //收到响应时调用
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                boolean isSuc;

                // Success needs a parsed body whose code equals "0000". For an HTTP error status
                // Retrofit leaves body() null, so that case counts as failure.
                if (response != null && response.body() != null && response.body().getCode().equals("0000"))
                    isSuc = true;
                else
                    isSuc = false;

                if (isSuc) {
                    LogHelper.d(TAG, "uploadFile suc");
                    // The listener gets null for both the file list and the URL.
                    listener.fileOperateSuc(null, null);
                } else {
                    LogHelper.d(TAG, "uploadFile fail");
                    listener.fileOperateFail("onResponse Fail");
                }
            }

            //请求失败时候的回调
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                LogHelper.d(TAG, "uploadFile fail");
                // Network or conversion errors arrive here, and their description is passed on as
                // the error message.
                listener.fileOperateFail(t.toString());
            }
        });
    }
}
