package com.garlavo.media.core;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

/**
 * This class is use for logging.
 */
@SuppressWarnings("WeakerAccess")
public class NLog {

    // Parameters
    private static NLog mInstance = null;
    /**
     * File output needs mLogLevel above zero and a message level at or above it; zero or below
     * turns file output off, but Logcat output stays on.
     */
    private static int mLogLevel = 1;
    private PrintWriter mWriter = null;
    private final String mLogPath = Environment.getExternalStorageDirectory().getPath() + "/NeuPlayer_log/";
    /**
     * 1 * 1024 * 1024 = 1048576 bytes; once the current file reaches this size, the monitor moves
     * on to the next numbered file.
     */
    private final int logFileMaxSize = 1 * 1024 * 1024;
    private String mLogFileName = "";
    File mLogFile = null;
    int mLogFileIndex = 0;
    /**
     * The handler binds to the Looper of the thread that first calls getInstance, and the monitor
     * runs on that thread.
     */
    Handler mHandler = new Handler();
    private boolean mCanWrite = true;
    TimerTask mLogFileMonitor = new TimerTask() {
        public void run() {
            // Reposts itself before the size check, so the check repeats every second for as long
            // as the instance exists.
            mHandler.postDelayed(mLogFileMonitor, 1000);
            long size = mLogFile.length();
            if (size >= logFileMaxSize) {
                mLogFileIndex ++;
                generateLogFileName();
                updateFile();
            }
        }
    };

    /**
     * Constructor of NLog.
     */
    private NLog() {
        try {
            // The first size check runs 5 s after creation.
            mHandler.postDelayed(mLogFileMonitor, 5 * 1000);
            // Clears files from other days before today's name is built.
            checkOldLogFile();
            generateLogFileName();
            File file = new File(mLogPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            mLogFile = new File(mLogPath + mLogFileName);
            if (mWriter != null) {
                mWriter.close();
            }
            // Opens in append mode, so a restart on the same day keeps adding to the existing
            // file.
            mWriter = new PrintWriter(new FileWriter(mLogFile, true));
            // PrintWriter does not throw on write errors; checkError is the only signal.
            if (mWriter.checkError()) {
                mCanWrite = false;
            }
        }catch (IOException e){
            mCanWrite = false;
            e.printStackTrace();
        }
    }

    public static String getLogFilePath() {
        // Calling this creates the instance if needed; the name changes after each rollover.
        return getInstance().mLogPath + getInstance().mLogFileName;
    }

    /**
     * Get the single instance of class NLog.
     * If there is no one, it will create a new instance.
     */
    synchronized
    public static NLog getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        // Thread safe
        if (mInstance == null) {
            mInstance = new NLog();
        }

        return mInstance;
    }

    /**
     * Set print level of logging info.
     * @param level
     */
    public static void setLevel(int level) {
        mLogLevel = level;
    }

    /**
     * ensure that logging only in current day.
     */
    private void checkOldLogFile() {
        // "neuPlayer_" plus eight date digits is 18 characters, the length compared below.
        String dateString = "neuPlayer_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format( new Date());
        File logDir = new File(mLogPath);
        File[] logList = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".log");
            }
        });
        if (logList != null) {
            for (File log : logList) {
                String logName = log.getName();
                // Any .log file that is shorter than 18 characters, or has a different prefix, is
                // deleted.
                if (logName.length() >= 18) {
                    if (logName.substring(0, 18).compareTo(dateString) == 0) {
                        continue;
                    }
                }
                log.delete();
            }
        }
    }

    /**
     * Generate the log file name.
     */
    final
    void generateLogFileName() {
        // Index 0 gives neuPlayer_yyyyMMdd.log and index 2 gives neuPlayer_yyyyMMdd_2.log; the
        // date is read on each call.
        mLogFileName = "neuPlayer";

        mLogFileName += "_";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        mLogFileName += simpleDateFormat.format(new Date());

        if (mLogFileIndex > 0) {
            mLogFileName += "_";
            mLogFileName += mLogFileIndex;
        }

        mLogFileName += ".log";
    }

    final
    void updateFile() {
        // Locks the writer being replaced, which is the same object logPrint locks, so a write in
        // progress finishes before the close.
        synchronized (mWriter) {
            try{
                mLogFile = new File(mLogPath + mLogFileName);
                if (mWriter != null) {
                    mWriter.flush();
                    mWriter.close();
                }
                // Opens in append mode, so an existing file with this name keeps its content.
                mWriter = new PrintWriter(new FileWriter(mLogFile, true));
                if (mWriter.checkError()) {
                    mCanWrite = false;
                }
            }
            catch (IOException e) {
                mCanWrite = false;
                e.printStackTrace();
            }
        }
    }
    /**
     * Write logging info to Logcat and log file; the throwable is not used.
     * @param tag
     * @param level
     * @param msg
     * @param tr
     */
    public static void log(String tag, int level, String msg, Throwable tr) {
        // The throwable is dropped here.
        getInstance().logPrint(tag, level, msg);
    }

    /**
     * Write logging info to Logcat and log file.
     * @param tag
     * @param level
     * @param msg
     */
    public static void log(String tag, int level, String msg) {
        getInstance().logPrint(tag, level, msg);
    }

    /**
     * Write logging info to Logcat and log file.
     * @param level
     * @param msg
     */
    public static void log(int level, String msg) {
        getInstance().logPrint("NeuPlayer", level, msg);
    }

    /**
     * Write logging info to Logcat and log file with debug level.
     * @param msg
     */
    public static void d(String msg) {
        getInstance().logPrint("NeuPlayer", 1, msg);
    }

    public static void d(String tag, String msg) {
        getInstance().logPrint(tag, 1, msg);
    }

    public static void e(String msg) {
        getInstance().logPrint("NeuPlayer", 4, msg);
    }

    public static void e(String tag, String msg) {
        getInstance().logPrint(tag, 4, msg);
    }

    public static void exception(Throwable t) {
        // Logs an empty message followed by the stack trace.
        getInstance().logPrint("NeuPlayer", 4, "", t);
    }

    public static void exception(String tag, Throwable t) {
        getInstance().logPrint(tag, 4, "", t);
    }

    public static void w(String msg) {
        getInstance().logPrint("NeuPlayer", 2, msg);
    }

    public static void w(String tag, String msg) {
        getInstance().logPrint(tag, 2, msg);
    }

    /**
     * Write logging info and throwable to Logcat and log file.
     * @param tag
     * @param level
     * @param msg
     * @param tr
     */
    void logPrint(String tag, int level, String msg, Throwable tr) {
        // Levels 4 and up go to error, 2 and 3 to warn, 1 to debug; zero and below do not reach
        // Logcat.
        if (level >= 4) {
            Log.e(tag, msg, tr);
        } else if (level >= 2) {
            Log.w(tag, msg, tr);
        } else if (level >= 1) {
            Log.d(tag, msg, tr);
        }

        if (mCanWrite) {
            synchronized (mWriter) {
                if (mLogLevel > 0 && level >= mLogLevel) {
                    // Only msg goes to the file, with no tag, level or line break.
                    mWriter.write(msg);
                    tr.printStackTrace(mWriter);
                    mWriter.flush();
                }

                // After one error, file output stays off for this instance; nothing turns it back
                // on.
                if (mWriter.checkError()) {
                    mCanWrite = false;
                }
            }
        }
    }

    /**
     * Write logging info to Logcat and log file.
     * @param tag
     * @param level
     * @param msg
     */
    void logPrint(String tag, int level, String msg) {
        if (level >= 4) {
            Log.e(tag, msg);
        } else if (level >= 2) {
            Log.w(tag, msg);
        } else if (level >= 1) {
            Log.d(tag, msg);
        }

        if (mCanWrite) {
            synchronized (mWriter) {
                if (mLogLevel > 0 && level >= mLogLevel) {
                    mWriter.write(msg);
                    mWriter.flush();
                }

                if (mWriter.checkError()) {
                    mCanWrite = false;
                }
            }
        }
    }
}
