/*
 * Confirmation dialog inflated from view_my_dialog. The constructor sets the title, the message
 * and whether the back key closes the dialog. Each setter gives one button its text and click
 * listener.
 */
package com.ZalteZa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltarex.scrm.R;

/**
 * 确认对话框：标题、内容、取消按钮（R.id.no）和确定按钮（R.id.yes）
 */
public class MyDialog extends Dialog {
    private TextView mNegative;
    private TextView mPositive;

    public MyDialog(Context context, String title, String message, boolean cancelable) {
        super(context, R.style.dialog);
        setContentView(R.layout.view_my_dialog);
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.view_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.view_dialog_message)).setText(message);
        // Kept for the setters. Clicking a button does not dismiss the dialog here, so a listener
        // must call dismiss() if the dialog should close.
        mNegative = (TextView) findViewById(R.id.no);
        mPositive = (TextView) findViewById(R.id.yes);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        mNegative.setText(text);
        mNegative.setOnClickListener(listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        mPositive.setText(text);
        mPositive.setOnClickListener(listener);
    }
}
