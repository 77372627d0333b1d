/*
 * Starts a POS payment app's collection screen for a payment and reports the result to a
 * PayListener. toPayApp turns the data map into intent extras and checks that the target activity
 * exists. It then adds a headless ResultFragment and starts the screen from it, so the result
 * arrives in that fragment. The fragment removes itself and calls back through the PaySDK that
 * created it. Failures go through fail, which does nothing when no listener is set.
 */
package com.veltarex.scrm.paysdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 调起 POS 支付应用收款，并把它的返回结果交给 PayListener。
 */
public class PaySDK {
    /**
     * The request code used on the fragment, so the result comes back to that fragment.
     */
    public static final int REQUEST_CODE = 1010;

    private PayListener mPayListener;

    public void setPayListener(PayListener listener) {
        mPayListener = listener;
    }

    /**
     * 以 data 为参数打开 POS 应用的收款页；未安装时回调 onFail。收款页由一个不显示的 Fragment
     * 打开，返回结果不经过调用方的 onActivityResult。
     */
    public void toPayApp(Activity activity, String packageName, String className, Map<String, Object> data) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // Serializable values, including strings and boxed numbers, keep their type as extras.
        // Other non-null values are sent as toString(), and null values are dropped. For example,
        // an Integer 5 stays an Integer extra.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Serializable) {
                intent.putExtra(entry.getKey(), (Serializable) value);
            } else if (value != null) {
                intent.putExtra(entry.getKey(), value.toString());
            }
        }
        // If no activity matches, the caller hears onFail and no fragment is added.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            fail("未安装POS支付应用");
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.sdk = this;
        // commitNow attaches the fragment at once. startActivityForResult on a fragment that is
        // not yet attached would throw.
        activity.getFragmentManager().beginTransaction().add(fragment, "PaySDK").commitNow();
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("未安装POS支付应用");
        }
    }

    private void fail(String errMsg) {
        if (mPayListener != null) {
            mPayListener.onFail(errMsg);
        }
    }

    /** 接收 POS 应用的返回：RESULT_OK 时以结果的 extras 回调 onSuccess，否则回调 onFail。 */
    public static class ResultFragment extends Fragment {
        /**
         * Set right after construction. A fragment the system recreates on its own has it null,
         * which the check below handles.
         */
        PaySDK sdk;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment removes itself on every result. Allowing state loss keeps the removal
            // from throwing when the result arrives after state was saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (sdk == null) {
                return;
            }
            // Every code other than RESULT_OK, including RESULT_CANCELED, is reported as a cancel.
            if (resultCode != Activity.RESULT_OK) {
                sdk.fail("支付已取消");
                return;
            }
            // All result extras are copied as they are. For example, return_code "00" becomes
            // {return_code: "00"}. With no data the success map is empty.
            Map<String, Object> rspParams = new HashMap<String, Object>();
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    rspParams.put(key, extras.get(key));
                }
            }
            if (sdk.mPayListener != null) {
                sdk.mPayListener.onSuccess(rspParams);
            }
        }
    }
}
