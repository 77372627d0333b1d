package com.ZalteZa.model;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.ColorUtils;

import com.veltarex.scrm.Utils.StatusBarUtil;

/**
 * 含Fragment页面的基类：创建时按getStatusBarColor()设置状态栏
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = getStatusBarColor();
        // 子类也可返回颜色资源id（R.color.xxx）
        if ((color >>> 24) == 0x7f) {
            try {
                color = getResources().getColor(color);
            } catch (Resources.NotFoundException e) {
                // 是颜色值
            }
        }
        StatusBarUtil.setStatusBarDarkTheme(this, ColorUtils.calculateLuminance(color) > 0.5);
        StatusBarUtil.setStatusBarColor(this, color);
    }

    /**
     * 状态栏颜色，子类可覆盖
     */
    public int getStatusBarColor() {
        return Color.WHITE;
    }
}
