/*
 * Sets the status bar colour during onCreate. A subclass override of getStatusBarColor() runs
 * inside its own super.onCreate call, before the fields that call sets up later.
 */
package com.ZalteZa.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.veltarex.scrm.Utils.StatusBarUtil;

/**
 * 页面基类：创建时按getStatusBarColor()设置状态栏
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getStatusBarColor());
    }

    /**
     * 状态栏颜色，子类可覆盖
     */
    public int getStatusBarColor() {
        return Color.WHITE;
    }
}
