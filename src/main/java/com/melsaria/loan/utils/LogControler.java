/*
 * Sends tagged messages at five priority levels to Logcat and, if enabled, appends them to a text
 * file under external storage. Each public level method runs the same steps: the security switch,
 * the tag override, null-message and caller-position handling, then a Logcat write gated by
 * IS_DEBUG and DEBUG_LEVEL, and a disk write gated by that level's save flag. A disk write finds a
 * storage directory, picks or creates the target file, deletes other files beside it, and appends
 * one timestamped line. initLog should run first so files go under the app's storage root, not the
 * writable volume with the most free space; setLogSaveLevel sets all five save flags together.
 */
package com.melsaria.loan.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogControler {
  /**
   * A null file name makes getLogFile choose the file from SAVE_MODE and LOG_FILE_NAME.
   */
  public static final String FILE_NAME_DEFAULT    = null;
  /**
   * SAVE_MODE_1 writes to the fixed LOG_FILE_NAME file; SAVE_MODE_2 writes to one file per day,
   * named with LOG_FILE_FORMAT.
   */
  public static final int    SAVE_MODE_1          = 1;
  public static final int    SAVE_MODE_2          = 2;
  /**
   * Levels rise with severity; a message reaches Logcat when DEBUG_LEVEL is at or below its level,
   * e.g. DEBUG_LEVEL = LEVEL_W (4) passes w and e but not i (3).
   */
  public static final int    LEVEL_V              = 1;
  public static final int    LEVEL_D              = 2;
  public static final int    LEVEL_I              = 3;
  public static final int    LEVEL_W              = 4;
  public static final int    LEVEL_E              = 5;
  public static final String FILE_NAME_SESSION    = "txt_session";
  private static final String TAG = "LogControler";
  private static final String LOG_SPLIT="  \t<||>  ";
  /**
   * When non-null, replaces every caller's tag, in Logcat and in saved lines alike.
   */
  public static String  LOG_TAG                   = null;
  public static int     SAVE_MODE                 = SAVE_MODE_1;
  public static String  LOG_PRE                   = "";
  /**
   * While true, every level method returns at once, so nothing reaches Logcat or disk whatever the
   * other switches say.
   */
  public static boolean IS_SECURITY_LOG           = true;
  public static boolean IS_DEBUG                  = false;
  public static int     DEBUG_LEVEL               = LEVEL_V;
  public static boolean IS_LOG_POSITION           = false;
  public static boolean IS_SAVE_LOG_E             = false;
  public static boolean IS_SAVE_LOG_W             = false;
  public static boolean IS_SAVE_LOG_I             = false;
  public static boolean IS_SAVE_LOG_D             = false;
  public static boolean IS_SAVE_LOG_V             = false;
  public static String  LOG_DIR                   = "LogDir";
  /**
   * Set only by initLog; while null, getLogPath and isEnoughFreeSize fall back to getSDCardDir.
   */
  private static String  LOG_ABS_PATH_PRE         = null;
  /**
   * Recomputed on each save by both getLogPath and isEnoughFreeSize.
   */
  private static String  LOG_ABS_PATH             = null;


  public static String  LOG_FILE_SUFFIX           = ".log";
  public static String  LOG_FILE_NAME             = "android";
  /**
   * SimpleDateFormat is not thread-safe; this private instance is formatted only inside the
   * synchronized saveLog.
   */
  private static SimpleDateFormat LOG_TIME_FORMAT       = new SimpleDateFormat(
      "yyyy-MM-dd_HH-mm-ss");
  /**
   * Gives the day stamp that names the file in SAVE_MODE_2, e.g. yyyy-MM-dd.log.
   */
  public static SimpleDateFormat LOG_FILE_FORMAT       = new SimpleDateFormat(
      "yyyy-MM-dd");

  public static void initLog(Context context){
    LOG_ABS_PATH_PRE = LogControler.getAppStorageDir( context );
    LogControler.i(TAG, "日志保存路径："+LOG_ABS_PATH_PRE);
  }

  public static void e(String TAG, String msg) {
    // Passing "" gives a one-element array holding an empty name, which getLogFile treats like no
    // name.
    e(TAG, msg, "");
  }

  public static void e(String TAG, String msg, String... fileName) {
    if (IS_SECURITY_LOG)
      return;
    // Only the local copy is replaced; the caller's tag is dropped for both Logcat and file
    // output.
    if (null!=LOG_TAG) {
      TAG = LOG_TAG;
    }
    msg = msg == null ? "" : msg;
    if (IS_LOG_POSITION) {
      // The caller's position is prepended before either output, so Logcat and the file both carry
      // it.
      msg = getPositionInfo() + LOG_SPLIT + msg;
    }
    if (IS_DEBUG && (DEBUG_LEVEL <= LEVEL_E)) {
      Log.e(LOG_PRE + TAG, msg);
    }
    if (IS_SAVE_LOG_E) {
      // Each entry in fileName writes the same line to its own file.
      saveLog(TAG, msg, "E", fileName);
    }
  }

  public static void w(String TAG, String msg) {
    w(TAG, msg, "");
  }

  /**
   * Same steps as e, gated by LEVEL_W and IS_SAVE_LOG_W.
   */
  public static void w(String TAG, String msg, String... fileName) {
    if (IS_SECURITY_LOG)
      return;
    if (null!=LOG_TAG) {
      TAG = LOG_TAG;
    }
    msg = msg == null ? "" : msg;
    if (IS_LOG_POSITION) {
      msg = getPositionInfo() + LOG_SPLIT + msg;
    }
    if (IS_DEBUG && (DEBUG_LEVEL <= LEVEL_W)) {
      Log.w(LOG_PRE + TAG, msg);
    }
    if (IS_SAVE_LOG_W) {
      saveLog(TAG, msg, "W", fileName);
    }
  }

  public static void i(String TAG, String msg) {
    i(TAG, msg, "");
  }

  /**
   * Same steps as e, gated by LEVEL_I and IS_SAVE_LOG_I.
   */
  public static void i(String TAG, String msg, String... fileName) {
    if (IS_SECURITY_LOG)
      return;
    if (null!=LOG_TAG) {
      TAG = LOG_TAG;
    }
    msg = msg == null ? "" : msg;
    if (IS_LOG_POSITION) {
      msg = getPositionInfo() + LOG_SPLIT + msg;
    }
    if (IS_DEBUG && (DEBUG_LEVEL <= LEVEL_I)) {
      Log.i(LOG_PRE + TAG, msg);
    }
    if (IS_SAVE_LOG_I) {
      saveLog(TAG, msg, "I", fileName);
    }
  }

  public static void d(String TAG, String msg) {
    d(TAG, msg, "");
  }

  /**
   * Same steps as e, gated by LEVEL_D and IS_SAVE_LOG_D.
   */
  public static void d(String TAG, String msg, String... fileName) {
    if (IS_SECURITY_LOG)
      return;
    if (null!=LOG_TAG) {
      TAG = LOG_TAG;
    }
    msg = msg == null ? "" : msg;
    if (IS_LOG_POSITION) {
      msg = getPositionInfo() + LOG_SPLIT + msg;
    }
    if (IS_DEBUG && (DEBUG_LEVEL <= LEVEL_D)) {
      Log.d(LOG_PRE + TAG, msg);
    }
    if (IS_SAVE_LOG_D) {
      saveLog(TAG, msg, "D", fileName);
    }
  }

  public static void v(String TAG, String msg) {
    v(TAG, msg, "");
  }

  /**
   * Same steps as e; LEVEL_V is the lowest level, so any DEBUG_LEVEL of 1 or below passes.
   */
  public static void v(String TAG, String msg, String... fileName) {
    if (IS_SECURITY_LOG)
      return;
    if (null!=LOG_TAG) {
      TAG = LOG_TAG;
    }
    msg = msg == null ? "" : msg;
    if (IS_LOG_POSITION) {
      msg = getPositionInfo() + LOG_SPLIT + msg;
    }
    if (IS_DEBUG && (DEBUG_LEVEL <= LEVEL_V)) {
      Log.v(LOG_PRE + TAG, msg);
    }
    if (IS_SAVE_LOG_V) {
      saveLog(TAG, msg, "V", fileName);
    }
  }

  private static String getPositionInfo() {
    // The first frame outside this class is the caller, however many of the logging overloads
    // it went through.
    for (StackTraceElement ste : new Throwable().getStackTrace()) {
      if (!LogControler.class.getName().equals(ste.getClassName())) {
        return ste.getFileName() + " : Line " + ste.getLineNumber();
      }
    }
    return "";
  }

  private static synchronized void saveLog(String TAG, String msg, String priority,
                                           String[] fileNames) {
    // An explicit null array writes to the default file; an empty array writes nothing.
    if (fileNames != null) {
      for (int i = 0; i < fileNames.length; i++) {
        saveLog(TAG, msg, priority, fileNames[i]);
      }
    } else {
      saveLog(TAG, msg, priority, FILE_NAME_DEFAULT);
    }
  }

  private static synchronized void saveLog(String TAG, String msg, String priority,
                                           String fileName) {
    // One Date feeds both formats, so a line's timestamp and its file's day stamp always agree,
    // even at midnight.
    Date date = new Date(System.currentTimeMillis());
    String curTime = LOG_TIME_FORMAT.format(date);
    String curDay = LOG_FILE_FORMAT.format(date);
    File logFile = getLogFile(curDay, fileName);
    FileWriter pw = null;
    if (logFile != null) {
      try {
        if (logFile.isFile()) {
          // The append flag keeps earlier lines; the resulting line looks like "time : E /
          // tag<split>msg" ending in CRLF.
          pw = new FileWriter(logFile, true);
          pw.append(curTime+" : "+priority+" / "+TAG+LOG_SPLIT+msg+"\r\n");
          pw.flush();
        }
      } catch (FileNotFoundException e) {
        Log.e(LOG_PRE + LogControler.TAG, e.toString());
      } catch (IOException e) {
        Log.e(LOG_PRE + LogControler.TAG, e.toString());
      } finally {
        // The writer is closed even when the append fails.
        if (pw != null) {
          try {
            pw.close();
          } catch (IOException e) {
            Log.e(LOG_PRE + LogControler.TAG, e.toString());
          }
        }
      }
    }
  }

  /**
   * curTime holds the day stamp. The name is chosen in this order: the explicit fileName, then the
   * day stamp in SAVE_MODE_2, then LOG_FILE_NAME. Returns null if storage is unmounted, free space
   * is 2MB or less, no directory or name can be found, creation fails, or anything throws.
   */
  private static  synchronized File getLogFile(String curTime, String fileName) {
    File logFile = null;
    try {
      if (!isSDCardEnable() || !isEnoughFreeSize()) {
        Log.e(LOG_PRE + TAG, "SDCard 不可用 或者 SDCard 空间不足2MB");
        return logFile;
      }
      String logDirectory = getLogPath();
      if (logDirectory != null && !logDirectory.trim().equals("")) {
        String tempLogFilePath = null;
        if (fileName != null && !fileName.trim().equals("")) {
          // E.g. fileName "txt_session" becomes <dir>/txt_session.log.
          tempLogFilePath = logDirectory + File.separator + fileName + LOG_FILE_SUFFIX;
        } else if (SAVE_MODE == SAVE_MODE_2) {
          tempLogFilePath = logDirectory + File.separator + curTime + LOG_FILE_SUFFIX;
        } else if (LOG_FILE_NAME != null && !LOG_FILE_NAME.trim().equals("")) {
          tempLogFilePath = logDirectory + File.separator + LOG_FILE_NAME + LOG_FILE_SUFFIX;
        } else {
          return logFile;
        }
        logFile = new File(tempLogFilePath);
        if (logFile != null && !logFile.exists()) {
          if (!logFile.createNewFile()) {
            logFile = null;
          }
        }
        if (logFile != null && !logFile.isFile()) {
          logFile = null;
        }
        // Deletes every regular file in the directory except the target and names containing
        // "crash". In SAVE_MODE_2 this removes earlier days' files, and switching between two
        // names deletes the other file each time.
        File logDir = new File(logDirectory);
        if (logDir.isDirectory() && logFile != null) {
          File[] files = logDir.listFiles();
          for (int i=0; i<files.length; i++) {
            if(files[i]==null){
              continue;
            }
            if(files[i].isFile()) {
              if(!files[i].getName().equals(logFile.getName())){
                if(!files[i].getName().contains("crash")){
                  files[i].delete();
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Log.e(LOG_PRE + TAG, e.toString());
      logFile = null;
    }
    return logFile;
  }

  /**
   * Builds root + LOG_DIR, replaces a plain file at that path with a directory, and returns null
   * only if mkdirs fails.
   */
  private static String getLogPath() {
    String path = null;
    if(LOG_ABS_PATH_PRE==null){
      LOG_ABS_PATH = getSDCardDir() + File.separator + LOG_DIR;
    }else{
      LOG_ABS_PATH = LOG_ABS_PATH_PRE + File.separator+ LOG_DIR;
    }
    File logDir = new File(LOG_ABS_PATH);
    if (logDir.exists() && !logDir.isDirectory()) {
      logDir.delete();
      logDir = new File(LOG_ABS_PATH);
      if (!logDir.mkdirs()) {
        return path;
      }
    } else if (logDir != null && !logDir.exists()) {
      if (!logDir.mkdirs()) {
        return path;
      }
    }
    path = LOG_ABS_PATH;
    return path;
  }

  private static boolean isSDCardEnable() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Tries in order: the app's external files dir; the shared external root plus package name, if
   * writable; the writable volume with the most free space plus package name; the internal cache
   * dir.
   */
  private static String getAppStorageDir(Context context){
    String storageDirectory;
    File externalDir = context.getExternalFilesDir( null );
    if (externalDir == null){
      storageDirectory = Environment.getExternalStorageDirectory().toString();
      File fDir = new File( storageDirectory );
      if (!fDir.canWrite()){
        storageDirectory = getSDCardDir();
        if (storageDirectory != null){
          storageDirectory += File.separator + context.getApplicationInfo().packageName;
        }else {
          storageDirectory = context.getCacheDir().toString();
        }
      }else{
        storageDirectory += File.separator + context.getApplicationInfo().packageName;
      } // Storage is writeable
    } else {
      storageDirectory = externalDir.getAbsolutePath();
    }
    return storageDirectory;
  }

  /**
   * Looks at the entries in the primary external dir's parent and keeps the writable one with the
   * most free bytes, e.g. 5GB versus 8GB picks the 8GB one. If nothing is writable with free
   * space, it returns null; if the parent can't be listed, it returns the primary path.
   */
  private static String getSDCardDir() {
    String pathDir = null;
    File storageDir = Environment.getExternalStorageDirectory();
    File parentFile = storageDir.getParentFile();
    File[] listFiles = parentFile.listFiles();
    if (listFiles != null) {
      long freeSizeMax = 0;
      for (int i = 0; i < listFiles.length; i++) {
        if(listFiles[i].canWrite()){
          String tempPathDir = listFiles[i].getAbsolutePath();
          long tempSize = getSDFreeSize(tempPathDir);
          if(tempSize > freeSizeMax){
            freeSizeMax = tempSize;
            pathDir = tempPathDir;
          }
        }
      }
    }else{
      pathDir = storageDir.getAbsolutePath();
    }
    return pathDir;
  }


  @SuppressWarnings("deprecation")
  private static long getSDFreeSize(String filePath) {
    // Free bytes = available blocks × block size, e.g. 1000 × 4096 = 4,096,000; the long variables
    // keep the product from overflowing int.
    StatFs statfs = new StatFs(filePath);
    long blockSize = statfs.getBlockSize();
    long availableBlocks = statfs.getAvailableBlocks();
    long freeSize = availableBlocks * blockSize;
    return freeSize;
  }

  /**
   * The threshold is 2,097,152 bytes, and exactly that much counts as not enough. If StatFs
   * throws, the check passes and saving goes ahead.
   */
  private static boolean isEnoughFreeSize() {
    if(LOG_ABS_PATH_PRE==null){
      LOG_ABS_PATH = getSDCardDir() + File.separator + LOG_DIR;
    }else{
      LOG_ABS_PATH = LOG_ABS_PATH_PRE + File.separator+ LOG_DIR;
    }
    try {
      long freeSize = getSDFreeSize(LOG_ABS_PATH);
      long minFreeSize = 2 * 1024 * 1024;
      if (freeSize <= minFreeSize) {
        return false;
      }
    } catch (Exception e) {
      return true;
    }
    return true;
  }

  /**
   * Turns on saving for the given level and every level above it, e.g. LEVEL_I (3) saves i, w and
   * e. Any value outside 1–5 turns all saving off.
   */
  public static void setLogSaveLevel(int logLevel) {
    if (logLevel == LogControler.LEVEL_V) {
      // save v above
      IS_SAVE_LOG_V = true;
      IS_SAVE_LOG_D = true;
      IS_SAVE_LOG_I = true;
      IS_SAVE_LOG_W = true;
      IS_SAVE_LOG_E = true;
    } else if (logLevel == LogControler.LEVEL_D) {
      // save d above
      IS_SAVE_LOG_V = false;
      IS_SAVE_LOG_D = true;
      IS_SAVE_LOG_I = true;
      IS_SAVE_LOG_W = true;
      IS_SAVE_LOG_E = true;
    } else if (logLevel == LogControler.LEVEL_I) {
      // save i above
      IS_SAVE_LOG_V = false;
      IS_SAVE_LOG_D = false;
      IS_SAVE_LOG_I = true;
      IS_SAVE_LOG_W = true;
      IS_SAVE_LOG_E = true;
    } else if (logLevel == LogControler.LEVEL_W) {
      // save w above
      IS_SAVE_LOG_V = false;
      IS_SAVE_LOG_D = false;
      IS_SAVE_LOG_I = false;
      IS_SAVE_LOG_W = true;
      IS_SAVE_LOG_E = true;
    } else if (logLevel == LogControler.LEVEL_E) {
      // save e above
      IS_SAVE_LOG_V = false;
      IS_SAVE_LOG_D = false;
      IS_SAVE_LOG_I = false;
      IS_SAVE_LOG_W = false;
      IS_SAVE_LOG_E = true;
    } else {
      // not save
      IS_SAVE_LOG_V = false;
      IS_SAVE_LOG_D = false;
      IS_SAVE_LOG_I = false;
      IS_SAVE_LOG_W = false;
      IS_SAVE_LOG_E = false;
    }
  }

  /**
   * Returns only this exception's own frames, not its causes; the first line ends in "\n" and each
   * "\tat" frame line ends in "\r\n".
   */
  public static String getExceptionAllinformation(Exception ex) {
    String sOut = ex.toString() + "\n";
    StackTraceElement[] trace = ex.getStackTrace();
    for (StackTraceElement s : trace){
      sOut += "\tat " + s + "\r\n";
    }
    return sOut;
  }
}
