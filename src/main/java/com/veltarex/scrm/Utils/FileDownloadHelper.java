/*
 * Downloads one image into files/ad and posts the saved path on the EventBus. The bytes go to a
 * .tmp sibling first and move to the final name only after the whole non-empty body is written.
 */
package com.veltarex.scrm.Utils;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.external.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadHelper {
    private Context mContext;

    public FileDownloadHelper(Context context) {
        mContext = context;
    }

    /**
     * 下载广告图片到 files/ad/name（在后台线程调用），成功后发送 what=2、obj=文件路径 的 Message。
     * 失败时不发送，也不留下半截文件。
     */
    public void savePicture(String name, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File dir = new File(mContext.getFilesDir(), "ad");
        File file = new File(dir, name);
        File tmp = new File(dir, name + ".tmp");
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Any status other than 200 ends the download here, and no message is posted.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            // An empty body or a rename that returns false also ends without posting.
            if (tmp.length() == 0 || !tmp.renameTo(file)) {
                return;
            }
        } catch (Exception e) {
            return;
        } finally {
            // Runs on every exit. After a successful rename the temporary file no longer exists
            // and this does nothing; otherwise it removes the partial download.
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when the rename succeeded, because every failure path above returns first.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = file.getAbsolutePath();
        EventBus.getDefault().post(message);
    }
}
