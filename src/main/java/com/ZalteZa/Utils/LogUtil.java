/*
 * Writes messages to the Android log at info level under one fixed tag.
 */
package com.ZalteZa.Utils;

import android.util.Log;

/**
 * 调试输出
 */
public class LogUtil {
    private static final String TAG = "ZalteZa";

    public static void output(String msg) {
        Log.i(TAG, msg);
    }
}
