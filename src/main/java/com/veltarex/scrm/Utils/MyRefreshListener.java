/*
 * Holds one process-wide listener. setListener replaces any earlier one, and remove clears it only
 * if that same object is still set. onNotity calls it at once on the caller's thread, and does
 * nothing when none is set.
 */
package com.veltarex.scrm.Utils;

/**
 * 首页数据刷新通知：其他页面调用onNotity()，注册的监听者（首页）重新加载数据
 */
public class MyRefreshListener {
    private static MyRefreshListener instance;
    private Listener mListener;

    public interface Listener {
        void toNotify();
    }

    public static synchronized MyRefreshListener getInstance() {
        if (instance == null) {
            instance = new MyRefreshListener();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void remove(Listener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void onNotity() {
        if (mListener != null) {
            mListener.toNotify();
        }
    }
}
