/*
 * Shows short or long system toasts through one shared instance that holds the application
 * context.
 */
package com.veltarex.scrm.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 系统Toast提示
 */
public class ToastUtil {
    private static ToastUtil instance;
    private Context mContext;

    private ToastUtil(Context context) {
        // Keeping only the application context means the shared instance never holds on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the context from the first call is used. Later callers' contexts are ignored because
     * the instance already exists.
     */
    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil(context);
        }
        return instance;
    }

    public void shortToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void longToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
