package com.veltarex.scrm.paysdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

/**
 * 调起 POS 支付应用收款。
 */
public class PaySDK {
    public static final int REQUEST_CODE = 1010;

    private PayListener mPayListener;

    public void setPayListener(PayListener listener) {
        mPayListener = listener;
    }

    /**
     * 以 data 为参数打开 POS 应用的收款页；未安装时回调 onFail。
     */
    public void toPayApp(Activity activity, String packageName, String className, Map<String, Object> data) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Serializable) {
                intent.putExtra(entry.getKey(), (Serializable) value);
            } else if (value != null) {
                intent.putExtra(entry.getKey(), value.toString());
            }
        }
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            fail("未安装POS支付应用");
            return;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("未安装POS支付应用");
        }
    }

    private void fail(String errMsg) {
        if (mPayListener != null) {
            mPayListener.onFail(errMsg);
        }
    }
}
