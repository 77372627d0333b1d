/*
 * Debug-level logging under the fixed tag scrm or a tag the caller gives.
 */
package com.veltarex.scrm.Utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtils {
    private static final String TAG = "scrm";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
