/* Stand-in for the WXPay helper: the served WeChat API, and a payment that answers unpaid. */
package com.tsy.sdk.pay.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPay {
    /** Error codes: 1 WeChat missing or too old, 3 payment failed. */
    public static final int NO_OR_LOW_WX = 1;
    public static final int ERROR_PAY = 3;

    private static WXPay instance;
    private final IWXAPI api;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private WXPay(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId);
    }

    public static void init(Context context, String appId) {
        instance = new WXPay(context, appId);
    }

    public static WXPay getInstance() {
        return instance;
    }

    public IWXAPI getWXApi() {
        return api;
    }

    /** No payment service here: unpaid, with 1 when WeChat is absent, else 3. */
    public void doPay(String payParam, WXPayResultCallBack callback) {
        callback.onError(api.isWXAppInstalled() ? ERROR_PAY : NO_OR_LOW_WX);
    }
}
