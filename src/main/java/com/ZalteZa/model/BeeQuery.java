package com.ZalteZa.model;

import android.content.Context;

import com.ZalteZa.ZalteZaApp;
import com.androidquery.AQuery;
import com.veltarex.scrm.R;

/**
 * AQuery with the addresses of the server. Both addresses are settings in res/values/config.xml.
 */
public class BeeQuery extends AQuery {
    // 1 正式环境，2 开发环境
    public static final int ENVIRONMENT = 2;

    public BeeQuery(Context context) {
        super(context);
    }

    public static int environment() {
        return ENVIRONMENT;
    }

    // 接口地址，请求为 serviceUrl() + "?no=NN"
    public static String serviceUrl() {
        return ZalteZaApp.getInstance().getString(R.string.service_url);
    }

    // 页面地址，页面为 hostUrl() + "mmalls/x.html"
    public static String hostUrl() {
        return ZalteZaApp.getInstance().getString(R.string.host_url);
    }
}
