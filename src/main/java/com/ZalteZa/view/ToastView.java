/*
 * Wraps one short-duration Toast made at construction. setGravity and show pass straight through,
 * so each instance shows a single message.
 */
package com.ZalteZa.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 文字提示
 */
public class ToastView {
    private Toast mToast;

    public ToastView(Context context, String text) {
        mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        mToast.show();
    }
}
