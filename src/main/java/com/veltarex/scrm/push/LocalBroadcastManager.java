package com.veltarex.scrm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内广播：只发给本应用注册的接收者，在主线程上分发。
 */
public class LocalBroadcastManager {
    private static LocalBroadcastManager mInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> mReceivers = new ArrayList<>();
    private final List<IntentFilter> mFilters = new ArrayList<>();

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(receiver);
        mFilters.add(filter);
    }

    // 未注册过的或 null 都可以传入
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        int i;
        while ((i = mReceivers.indexOf(receiver)) >= 0) {
            mReceivers.remove(i);
            mFilters.remove(i);
        }
    }

    /**
     * 发给过滤器匹配的接收者，返回是否有接收者。
     */
    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (int i = 0; i < mReceivers.size(); i++) {
            if (mFilters.get(i).match(mAppContext.getContentResolver(), intent, false, "LocalBroadcastManager") < 0) {
                continue;
            }
            matched = true;
            final BroadcastReceiver receiver = mReceivers.get(i);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 分发前已注销的不再收到
                    synchronized (LocalBroadcastManager.this) {
                        if (!mReceivers.contains(receiver)) {
                            return;
                        }
                    }
                    receiver.onReceive(mAppContext, intent);
                }
            });
        }
        return matched;
    }
}
