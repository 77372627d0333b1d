/*
 * Wraps the support library's LocalBroadcastManager behind the same three calls.
 */
package com.veltarex.scrm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用内广播：交给支持库的 LocalBroadcastManager，只发给本应用注册的接收者，在主线程上分发。
 */
public class LocalBroadcastManager {
    private final android.support.v4.content.LocalBroadcastManager mManager;

    private LocalBroadcastManager(Context context) {
        mManager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    /**
     * Each call makes a new wrapper, but the support manager it wraps is one per process.
     * Receivers registered through one wrapper hear broadcasts sent through another.
     */
    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mManager.registerReceiver(receiver, filter);
    }

    // 未注册过的或 null 都可以传入
    public void unregisterReceiver(BroadcastReceiver receiver) {
        mManager.unregisterReceiver(receiver);
    }

    /**
     * Returns true when at least one registered receiver matched the intent.
     */
    public boolean sendBroadcast(Intent intent) {
        return mManager.sendBroadcast(intent);
    }
}
