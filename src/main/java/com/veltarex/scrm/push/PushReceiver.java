/*
 * Takes push library broadcasts and forwards only custom messages. It forwards them only while the
 * home activity reports it is in the foreground, re-sending the message text and extras as a local
 * broadcast on IndexActivity's action.
 */
package com.veltarex.scrm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veltarex.scrm.Activity.IndexActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送的自定义消息，首页在前台时转给首页的 MessageReceiver。
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        // Messages that arrive while the home screen is not in front are dropped, not queued.
        if (!IndexActivity.isForeground) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        Intent msgIntent = new Intent(IndexActivity.MESSAGE_RECEIVED_ACTION);
        msgIntent.putExtra(IndexActivity.KEY_MESSAGE, message);
        // Empty extras are left out, so the receiver sees a missing key instead of an empty
        // string.
        if (!TextUtils.isEmpty(extras)) {
            msgIntent.putExtra(IndexActivity.KEY_EXTRAS, extras);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
    }
}
