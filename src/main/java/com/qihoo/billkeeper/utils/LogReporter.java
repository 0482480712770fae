/*
 * Writes encrypted log records to timestamped files in the log directory, and can zip and upload
 * those files. Each file starts with a random 20-character key, RSA-encrypted under the service
 * public key and followed by a dot. After that comes one Base64 AES-encrypted line per record, all
 * using that key. A singleton created on first use owns the open stream, and WriteLog rolls over
 * to a new file once the current one passes 1 MiB. saveLogToFile closes the stream and clears the
 * singleton, and a successful upload deletes the local logs and zips.
 */
package com.qihoo.billkeeper.utils;

import com.melsaria.loan.utils.AESUtils;
import com.melsaria.loan.utils.DeviceHandle;
import com.melsaria.loan.utils.SecurityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LogReporter {

    /**
     * saveLogToFile clears this field, so the next getInstance call builds a new instance with a
     * new file.
     */
    private static LogReporter INSTANCE;
    public static final String TAG = "LogReporter";

    /**
     * This is 1048576 bytes, or 1 MiB. The size is checked before each write, so a file can grow
     * past it by one record.
     */
    private static final int LOG_FILE_MAX_SIZE = 1048576;
    /**
     * createFile deletes at most one file, the oldest, each time the count goes above 30.
     */
    private static final int LOG_FILES_MAX_NUM = 30;

    /**
     * Log random string
     */
    private String mRandomKey;

    /**
     * Log file output
     */
    private FileOutputStream mFileOutStm;

    /**
     * Log file
     */
    private File mLogFile;

    public static LogReporter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LogReporter();
        }

        return INSTANCE;
    }

    private LogReporter(){
        createFile();
    }

    /**
     * The file name is the current time to the second, so a second call within the same second
     * finds the file already there. In that case the file is opened for append and no header is
     * written, although a new random key is still drawn.
     */
    private void createFile(){
        String logFullPath = PathUtils.getLogPath() + TimeUtil.getNowDate("yyyyMMddHHmmss");
        mRandomKey = StringUtils.getRandomString(20);
        mLogFile = new File(logFullPath);
        try {
            if (!mLogFile.exists()) {
                LogHelper.d(TAG, "LogReporter, file create");
                mLogFile.createNewFile();
                mFileOutStm = new FileOutputStream(mLogFile);

                // The header is the RSA-encrypted key followed by '.'. After it, the first
                // encrypted line records the device m2 value.
                String rsaEncKey = SecurityUtils.RSAEncodeSection(mRandomKey, SecurityUtils.SERVICE_PUBLIC_KEY);
                mFileOutStm.write((rsaEncKey + ".").getBytes());
                mFileOutStm.write(encStr("m2:" + DeviceHandle.getInstance().getM2()));
            }else{
                LogHelper.d(TAG, "LogReporter, file exist");
                mFileOutStm = new FileOutputStream(mLogFile, true);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "LogReporter file Err: " + e.toString());
        }

        //check if log file reached max number and delete old log file
        File dir = new File(PathUtils.getLogPath());
        File[] files = dir.listFiles();
        // Sorted oldest first, so files[0] is the oldest log in the directory.
        Arrays.sort(files, new FileUtils.CompareByLastModified());
        if (files.length > LOG_FILES_MAX_NUM) {
            files[0].delete();
        }
    }

    public void WriteLog(String logStr) {
        //check if log file reached max size and create a new one
        if (mLogFile.length() > LOG_FILE_MAX_SIZE) {
            try {
                if (mFileOutStm != null) mFileOutStm.close();
            } catch (IOException e) {
                LogHelper.d(TAG, "WriteLog Err: " + e.toString());
            }
            mFileOutStm = null;
            createFile();
        }

        LogHelper.d(TAG, "WriteLog info = " + logStr);
        StringBuilder logStrBld = new StringBuilder();
        // Each record is prefixed with the time in yyyy-MM-dd HH:mm:ss form, followed by a space.
        logStrBld.append(TimeUtil.getNowDate("yyyy-MM-dd HH:mm:ss "));
        logStrBld.append(logStr);

        try {
            if (mFileOutStm == null) {
                // Reopens in append mode when an earlier rollover or failure left the stream null.
                mFileOutStm = new FileOutputStream(mLogFile, true);
            }

            mFileOutStm.write(encStr(logStrBld.toString()));
        } catch (IOException e) {
            LogHelper.d(TAG, "WriteLog Err: " + e.toString());
        }
    }

    public void WriteLog(String logStr1, String logStr2){
        WriteLog(logStr1 + " -> " + logStr2);
    }

    /**
     * Closes the stream and drops the singleton, so callers should get a fresh instance through
     * getInstance before writing again.
     */
    public void saveLogToFile() {
        LogHelper.d(TAG, "saveLogToFile");

        try {
            // A stream is opened here just so it can be closed, which keeps the null case from
            // throwing.
            if (mFileOutStm == null) {
                mFileOutStm = new FileOutputStream(mLogFile, true);
            }

            mFileOutStm.flush();
            mFileOutStm.close();
        } catch (IOException e) {
            LogHelper.d(TAG, "saveLogToFile Err: " + e.toString());
        }

        INSTANCE = null;
    }

    /**
     * The record is AES-encrypted with mRandomKey, Base64-encoded and ended with a newline, giving
     * one encrypted record per line in the file.
     */
    private byte[] encStr(String oriStr){
        return (AESUtils.encryptToBase64(mRandomKey, oriStr) + "\n").getBytes();
    }

    private void decStrAndStore(String kStr){
        String encStr = FileUtils.getStrFromFile(mLogFile);
        String oriStr= AESUtils.decrypt(kStr, encStr);
        FileUtils.saveStrToFile(PathUtils.getLogPath() + "log-d-" + TimeUtil.getNowDate("yyyyMMdd"), oriStr, false);
    }

    /**
     * Zips the direct children of the log directory into the file directory as android_ followed
     * by the current time. The upload only starts if that zip exists after zipping.
     */
    public void zipAndUploadLogFiles(){
        LogHelper.d(TAG, "zipAndUploadLogFiles");
        String zipLogName = "android_" + TimeUtil.getNowDate("yyyyMMddHHmmss");
        String zipLogFullPath = PathUtils.getFilePath() + zipLogName;

        try {
            FileUtils.zipFilesInSimpleFolder(PathUtils.getLogPath(), zipLogFullPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        File file = new File(zipLogFullPath);
        if (file.exists()) {
            LogHelper.d(TAG, "zipAndUploadLogFiles do");
            FileUtils.uploadFile(zipLogFullPath, zipLogName, new FileUtils.FileUploadListener() {
                @Override
                public void fileOperateSuc(List<String> filesList, String url) {
                    LogHelper.d(TAG, "uploadLogFiles Suc");

                    //close this logger: the next line starts a new log file
                    saveLogToFile();

                    //delete log files if upload successful
                    File logFolder = new File(PathUtils.getLogPath());
                    // Empties the log directory, then deletes every file in the file directory
                    // whose name contains android_, which includes earlier zips.
                    File[] logfileList = logFolder.listFiles();
                    for (File logFile : logfileList) {
                        logFile.delete();
                    }

                    //delete zip files if upload successful
                    File fileFolder = new File(PathUtils.getFilePath());
                    File[] fileList = fileFolder.listFiles();
                    for (File file : fileList) {
                        if (file.getName().contains("android_"))
                            file.delete();
                    }
                }

                @Override
                public void fileOperateFail(String errorMsg) {
                    // After a failed upload, the logs and zips are left in place.
                    LogHelper.d(TAG, "uploadLogFiles Fail: " + errorMsg);
                }
            });
        }
    }

    public String getCurrentLogFile(){
        return mLogFile.getName();
    }
}
