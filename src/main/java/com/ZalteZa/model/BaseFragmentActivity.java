/*
 * FragmentActivity base that sets the status bar colour in onCreate. Overrides of
 * getStatusBarColor() run during the subclass's super.onCreate call, so they cannot use state set
 * after it.
 */
package com.ZalteZa.model;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.veltarex.scrm.Utils.StatusBarUtil;

/**
 * 含Fragment页面的基类：创建时按getStatusBarColor()设置状态栏
 */
public class BaseFragmentActivity extends FragmentActivity {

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
