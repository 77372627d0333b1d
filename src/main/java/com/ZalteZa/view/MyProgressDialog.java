/*
 * Loading dialog showing the given message. Touches outside it do not close it, but the back key
 * still can, because setCancelable is left unchanged.
 */
package com.ZalteZa.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.veltarex.scrm.R;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, String message) {
        super(context, R.style.dialog);
        setContentView(R.layout.view_progress_dialog);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.view_progress_message)).setText(message);
    }
}
