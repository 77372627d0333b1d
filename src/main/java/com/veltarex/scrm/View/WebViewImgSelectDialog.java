/*
 * Shows a bottom dialog when a web page asks for a file. It offers shoot, file and album. The
 * chosen option is passed to an OnBottomClick. If the dialog closes without a choice, through
 * cancel, back or an outside touch, the dismiss listener answers the page's ValueCallback with
 * null. The chosen flag links the click handler and the dismiss listener.
 */
package com.veltarex.scrm.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;

import com.veltarex.scrm.R;

/**
 * 网页选择文件时的底部选择框：拍照、文件、相册；不选而关闭时告诉网页没有文件
 */
public class WebViewImgSelectDialog {
    private Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Set by the click handler and read by the dismiss listener. It starts false, so any close
     * that is not a choice counts as giving up.
     */
    private boolean chosen = false;

    public interface OnBottomClick {
        void OnShootClick();

        void OnChooseClick();

        void OnPhotoAlbumClick();
    }

    /**
     * The callback belongs to one file request from the page, so a new instance is built per
     * request.
     */
    public WebViewImgSelectDialog(Activity activity, ValueCallback<Uri[]> filePathCallback) {
        mActivity = activity;
        mFilePathCallback = filePathCallback;
    }

    public void ShowDialog(final OnBottomClick onBottomClick) {
        final Dialog dialog = new Dialog(mActivity, R.style.dialog);
        dialog.setContentView(R.layout.view_img_select);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // An outside touch dismisses without a click, leaving chosen false.
        dialog.setCanceledOnTouchOutside(true);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Set before dismiss() so the dismiss listener sees the right value. Only
                // view_select_cancel counts as no choice.
                chosen = id != R.id.view_select_cancel;
                dialog.dismiss();
                if (id == R.id.view_select_shoot) {
                    // After a real choice the dialog stays silent. Answering the page is left to
                    // whatever the chosen action leads to.
                    onBottomClick.OnShootClick();
                } else if (id == R.id.view_select_file) {
                    onBottomClick.OnChooseClick();
                } else if (id == R.id.view_select_album) {
                    onBottomClick.OnPhotoAlbumClick();
                }
            }
        };
        dialog.findViewById(R.id.view_select_shoot).setOnClickListener(click);
        dialog.findViewById(R.id.view_select_file).setOnClickListener(click);
        dialog.findViewById(R.id.view_select_album).setOnClickListener(click);
        dialog.findViewById(R.id.view_select_cancel).setOnClickListener(click);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // 没有选择：结束网页的文件选择
                if (!chosen && mFilePathCallback != null) {
                    // Passing null is how WebView's file chooser is told that nothing was picked.
                    mFilePathCallback.onReceiveValue(null);
                }
            }
        });
        dialog.show();
    }
}
