/*
 * Adjusts an activity's status bar through its window and decor view. It can make the bar
 * transparent with content drawn beneath it, tint the bar, or switch its icons to dark. Each
 * setting is guarded by the API level where the platform supports it and does nothing on older
 * systems. setRootViewFitsSystemWindows pairs with setTranslucentStatus: once content reaches
 * under the bar, it decides whether the layout root pads itself back below it.
 */
package com.veltarex.scrm.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：透明状态栏、状态栏颜色、状态栏文字深浅
 */
public class StatusBarUtil {

    /**
     * 内容根布局是否为状态栏留出位置
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        // The first child of android.R.id.content is the root of the activity's own layout. If no
        // layout is set, nothing is changed.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content == null ? null : content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindows);
        }
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the translucent flag is cleared in favour of a real bar
            // colour. The layout flags let content extend under the bar while keeping insets
            // stable. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what makes setStatusBarColor take
            // effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat a colour cannot be set, so the translucent flag is the only way to get
            // content under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * dark为true时状态栏文字和图标为深色（用于浅色状态栏）
     */
    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Reads and then rewrites the visibility flags, so other flags such as the layout
            // flags from setTranslucentStatus survive. Only the light-status-bar bit changes.
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    /**
     * 状态栏颜色（ARGB颜色值）
     */
    public static void setStatusBarColor(Activity activity, int colour) {
        // Below Lollipop the call does nothing, so the bar keeps its system colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(colour);
        }
    }
}
