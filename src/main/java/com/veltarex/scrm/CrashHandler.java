/*
 * Keeps only one instance, and init must run once before crashes are caught. The saved log holds
 * the thread name and the full stack trace, including causes.
 */
package com.veltarex.scrm;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps the trace of an uncaught exception in files/crash/ of the app, then hands the exception
 * on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held by this long-lived singleton.
        mContext = context.getApplicationContext();
        // 重复初始化时不把自己当作之前的处理器
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            // With no earlier handler, the method returns after saving the log and the exception
            // goes no further.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        File dir = new File(mContext.getFilesDir(), "crash");
        dir.mkdirs();
        // Names have one-second resolution, and FileWriter overwrites. Two crashes within the same
        // second therefore share one file, and the later log replaces the earlier one.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
