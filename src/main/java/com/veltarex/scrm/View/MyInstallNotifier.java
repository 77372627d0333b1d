/*
 * Builds the "download finished" dialog for the update plugin. It repeats the update text and
 * version, and the positive button hands the downloaded package to the plugin's install step.
 */
package com.veltarex.scrm.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.InstallNotifier;

/**
 * 新版本下载完成时的对话框：立即安装打开安装界面，取消关闭对话框。
 */
public class MyInstallNotifier extends InstallNotifier {

    @Override
    public Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("下载完成")
                .setMessage(update.getUpdateContent() + "\n\n版本：" + update.getVersionName())
                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sendToInstall is inherited from InstallNotifier. This class only decides
                        // when it is called.
                        sendToInstall();
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(!update.isForced())
                .create();
    }
}
