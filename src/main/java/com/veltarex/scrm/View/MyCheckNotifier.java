/*
 * Builds the "new version found" dialog for the update plugin. It shows the update text and
 * version, and the positive button asks the plugin to start the download.
 */
package com.veltarex.scrm.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.CheckNotifier;

/**
 * 发现新版本时的对话框：立即更新开始下载，以后再说关闭对话框。
 */
public class MyCheckNotifier extends CheckNotifier {

    @Override
    public Dialog create(Activity activity) {
        // update and sendDownloadRequest come from CheckNotifier. The dialog only triggers them;
        // the download itself is the plugin's.
        return new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(update.getUpdateContent() + "\n\n版本：" + update.getVersionName())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDownloadRequest();
                    }
                })
                .setNegativeButton("以后再说", null)
                .setCancelable(!update.isForced())
                .create();
    }
}
